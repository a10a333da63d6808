package app.core;

public class BoostReturnEvent {
}
