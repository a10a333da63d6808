package app.core;

import android.app.Application;

/** Application base of the app; its subclass sets up the SDKs and services. */
public class BaseApplication extends Application {
}
