package app.core;

/**
 * Describes a subscriber class, its EventBus subscriber methods and a parent info.
 */
public interface SubscriberInfo {
    Class<?> getSubscriberClass();
    org.greenrobot.eventbus.SubscriberMethod[] getSubscriberMethods();
    SubscriberInfo getSuperSubscriberInfo();
}
