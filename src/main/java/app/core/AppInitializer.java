/*
 * Loads asset data on a background thread and reports when it is done, with one shared initializer
 * per process. The constructor turns ads off on the application and starts a thread that runs
 * initialize(). initialize() loads data through AssetDataLoader, then sets ready and turns ads
 * back on. If loading throws, the exception is printed, ready stays false and ads stay off.
 * Callers poll isReady() and get the loader from getHelper().
 */
package app.core;

import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.util.AssetDataLoader;
import com.ixvovia.lonly.staer.main.CacheApplication;

public final class AppInitializer {
    private static AppInitializer instance = null;
    /**
     * volatile so that callers of isReady() see the value written by the loader thread.
     */
    private volatile boolean ready = true;
    private CacheApplication app = null;
    private AssetDataLoader helper;
    private CacheLocalService service;

    private AppInitializer(CacheLocalService service) {
        this.service = service;
        this.app = (CacheApplication) service.getApplication();
        this.ready = false;
        this.app.setAdEnabled(false);
        this.helper = new AssetDataLoader();
        new Thread(new InitTask(this)).start();
    }

    /**
     * The first call builds the instance. Later calls return that instance and ignore their
     * service argument.
     */
    public static AppInitializer getInstance(CacheLocalService service) {
        AppInitializer inst;
        if (instance != null) {
            inst = instance;
        } else {
            inst = new AppInitializer(service);
            instance = inst;
        }
        return inst;
    }

    final class InitTask implements Runnable {
        final AppInitializer owner;

        InitTask(AppInitializer owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            this.owner.initialize();
        }
    }

    private void initialize() {
        try {
            this.ready = false;
            this.helper.loadData(this.service);
            this.ready = true;
            this.app.setAdEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final AssetDataLoader getHelper() {
        return this.helper;
    }

    public final boolean isReady() {
        return this.ready;
    }
}
