/*
 * Reads a JSON array stored in SharedPreferences and turns each element into a CacheDirConfig.
 * Each config gets a name, a path, six boolean flags and an optional list of exclude strings. An
 * Activity context reads CacheApplication.getPrefs(), and a Service context opens a named
 * preferences file directly. A parse failure is printed, and the configs built before it are
 * returned.
 */
package app.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvovia.lonly.staer.junk.bean.CacheDirConfig;
import com.ixvovia.lonly.staer.main.CacheApplication;

import java.util.ArrayList;

import org.json.JSONArray;

public final class ItemListStore {
    public static ArrayList loadItems(Context context) {
        SharedPreferences prefs = null;
        ArrayList itemList = new ArrayList();
        // The context must be an Activity or a Service. Any other context leaves prefs null, and
        // the getString call below then fails.
        if (context instanceof Activity) {
            prefs = ((CacheApplication) ((Activity) context).getApplication()).getPrefs();
        } else if (context instanceof Service) {
            prefs = context.getSharedPreferences(StringDecoder.decode(""), 0);
        }
        String storedJson = prefs.getString(StringDecoder.decode(""), StringDecoder.decode(""));
        // When the stored value equals the decoded default, nothing is parsed and an empty list is
        // returned.
        if (!storedJson.equals(StringDecoder.decode(""))) {
            try {
                JSONArray jsonArray = new JSONArray(storedJson);
                for (int index = 0; index < jsonArray.length(); index++) {
                    CacheDirConfig config = new CacheDirConfig();
                    // optString and optBoolean return "" and false for missing keys, so an object
                    // with only some keys still yields a config.
                    config.name = jsonArray.getJSONObject(index).optString(StringDecoder.decode(""));
                    config.path = jsonArray.getJSONObject(index).optString(StringDecoder.decode(""));
                    config.enabled = jsonArray.getJSONObject(index).optBoolean(StringDecoder.decode(""));
                    config.includeSubdirs = jsonArray.getJSONObject(index).optBoolean(StringDecoder.decode(""));
                    config.deleteEmptyDir = jsonArray.getJSONObject(index).optBoolean(StringDecoder.decode(""));
                    config.deleteFile = jsonArray.getJSONObject(index).optBoolean(StringDecoder.decode(""));
                    config.keepRoot = jsonArray.getJSONObject(index).optBoolean(StringDecoder.decode(""));
                    config.skipHidden = jsonArray.getJSONObject(index).optBoolean(StringDecoder.decode(""));
                    // opt returns null when the key is missing, and then excludes stays unset. A
                    // value that is present but not a JSON array makes the cast throw. The catch
                    // below then ends the whole parse.
                    if (jsonArray.getJSONObject(index).opt(StringDecoder.decode("")) != null) {
                        JSONArray excludes = (JSONArray) jsonArray.getJSONObject(index).get(StringDecoder.decode(""));
                        ArrayList excludeList = new ArrayList();
                        for (int excludeIndex = 0; excludeIndex < excludes.length(); excludeIndex++) {
                            // Empty strings are dropped, so ["a", "", "b"] gives [a, b].
                            if (!TextUtils.isEmpty(excludes.optString(excludeIndex))) {
                                excludeList.add(excludes.optString(excludeIndex));
                            }
                        }
                        config.excludes = excludeList;
                    }
                    // Configs are appended in the order they are stored.
                    itemList.add(config);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return itemList;
    }
}
