/*
 * Builds a JSON report of the package, install key, advertising id, device brand, model, SDK level
 * and locale, and posts it to the shared server's /report path. The advertising id is fetched
 * first by AdIdFetcher, then the post runs on a new thread, and a country found in the answer is
 * stored through LocationInfoBean for later requests.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Reports the device to the server (at the address {@link AdSyncManager} uses) and keeps the
 * country the server answers with, {"country": "US"}, for {@link LocationInfoBean}. The advertising
 * id comes from {@link AdIdFetcher}; without a server address nothing is sent.
 */
public class DeviceReporter {
    /**
     * Appended to the server address, and also used as the log tag.
     */
    static final String REPORT_PATH = "/report";

    private final Context context;

    private DeviceReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One for the given context; it keeps no state between calls. */
    public static DeviceReporter getInstance(Context context) {
        return new DeviceReporter(context);
    }

    /** Reads the advertising id, then sends the report, both off the main thread. */
    public void reportAsync() {
        final String address = AdSyncManager.getServerAddress(context);
        // Without an address, no id is fetched and nothing is sent.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        new AdIdFetcher(context) {
            @Override
            protected void onPostExecute(final String adId) {
                // The post gets its own thread so the blocking network call does not run in the
                // fetcher's callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        report(address, adId);
                    }
                }).start();
            }
        }.execute();
    }

    /** Sends the report and keeps the country the server names. */
    private void report(String address, String adId) {
        JSONObject report = new JSONObject();
        try {
            report.put("package", context.getPackageName());
            report.put("key", AppPrefs.getCacheKey(context));
            report.put("ad_id", adId);
            report.put("brand", Build.BRAND);
            report.put("model", Build.MODEL);
            report.put("sdk", Build.VERSION.SDK_INT);
            report.put("locale", Locale.getDefault().toString());
        } catch (JSONException e) {
            // A failed put is only logged; the report is still sent with what was put.
            AdLog.logWarning(REPORT_PATH, e.getMessage());
        }
        String body = new HttpFetcher(context, address + REPORT_PATH,
                report.toString().getBytes(AdSyncManager.UTF8)).postBody();
        if (body == null) {
            return;
        }
        try {
            String country = new JSONObject(body).optString("country");
            // optString gives "" when the answer has no country, so a stored country is only
            // replaced by a non-empty one.
            if (!TextUtils.isEmpty(country)) {
                new LocationInfoBean(context).setRawLocation(country);
            }
        } catch (JSONException e) {
            AdLog.logWarning(REPORT_PATH, "unreadable answer: " + e.getMessage());
        }
    }
}
