package app.core;

/**
 * Looks up the SubscriberInfo stored for a given subscriber class.
 */
public interface SubscriberInfoIndex {
    SubscriberInfo getSubscriberInfo(Class<?> subscriberClass);
}
