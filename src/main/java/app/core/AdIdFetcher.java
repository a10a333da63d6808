/*
 * Reads the device's advertising ID off the main thread and returns it as the task result. When
 * the ID can't be read, the result is an empty string.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdFetcher extends AsyncTask<Void, Void, String> {

    Context context;

    public AdIdFetcher(Context context) {
        this.context = context;
    }

    // Yields an empty string when the advertising ID can't be read.
    @Override
    protected String doInBackground(Void... params) {
        String adIdString = "";
        try {
            // This is a blocking call, which is why it runs in doInBackground and not on the UI
            // thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adIdString = adInfo.getId();
        } catch (Exception e) {
        } catch (Throwable throwable) {
        }
        return adIdString;
    }
}
