package app.core;

/** Posted when a junk scan has been cancelled; every scan stage counts as done. */
public class CancelEvent {
}
