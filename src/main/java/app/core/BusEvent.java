package app.core;

/** Posted on the EventBus by CacheApplication.postEvent(). */
public class BusEvent {
}
