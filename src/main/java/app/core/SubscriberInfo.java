package app.core;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();
    org.greenrobot.eventbus.k[] getSubscriberMethods();
    SubscriberInfo getSuperSubscriberInfo();
}
