/*
 * Picks random app resources for display: a background drawable, a WiFi text string, and an avatar
 * or SMS icon resource id. Each call makes a new Random and picks one index uniformly. The
 * background list is fixed in code, while the others read arrays from resources through the given
 * context.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;

import com.ixvovia.lonly.staer.R;

import java.util.Random;

/**
 * 类描述：获取随机的WIFI相关信息 随机的头像 随机的背景
**/

public class RandomResources {

    /**
     * Maps a random index 0..9 to bg_0..bg_9; for example k = 4 returns bg_4.
     */
    public static int randomBackgroundRes() {
        // Must equal the number of cases below, or some backgrounds are never chosen.
        int length = 10;

        Random r = new Random();
        int k = r.nextInt(length);
        int ret = R.drawable.bg_0;
        switch (k) {
            case 0:
                ret = R.drawable.bg_0;
                break;
            case 1:
                ret = R.drawable.bg_1;
                break;
            case 2:
                ret = R.drawable.bg_2;
                break;
            case 3:
                ret = R.drawable.bg_3;
                break;
            case 4:
                ret = R.drawable.bg_4;
                break;
            case 5:
                ret = R.drawable.bg_5;
                break;
            case 6:
                ret = R.drawable.bg_6;
                break;
            case 7:
                ret = R.drawable.bg_7;
                break;
            case 8:
                ret = R.drawable.bg_8;
                break;
            case 9:
                ret = R.drawable.bg_9;
                break;
            default:
                ret = R.drawable.bg_0;
                break;
        }

        return ret;
    }

    public static String randomWifiText(Context context) {
        String[] texts = context.getResources().getStringArray(R.array.wifi_text);
        // An empty wifi_text array yields an empty string instead of calling nextInt(0), which
        // throws.
        if (texts.length == 0)
            return "";
        else {
            Random r = new Random();
            // nextInt(n) already returns 0..n-1, so the modulo leaves k unchanged; with 5 texts k
            // is 0..4.
            int k = r.nextInt(texts.length) % texts.length;
            return texts[k];
        }

    }

    public static int randomAvatarRes(Context context) {
        int ret = 0;

        TypedArray names = context.getResources().obtainTypedArray(
                R.array.avater_png);
        Random r = new Random();
        // The avatar array must not be empty: nextInt(0) throws IllegalArgumentException.
        int k = r.nextInt(names.length()) % names.length();

        // Returns 0 when the chosen entry is not a resource reference.
        ret = names.getResourceId(k, 0);
        // The TypedArray is recycled after reading, so no reads may follow.
        names.recycle();

        return ret;
    }

    public static int randomSmsRes(Context context) {
        int ret = 0;

        TypedArray names = context.getResources().obtainTypedArray(
                R.array.sms_png);
        Random r = new Random();
        // Same rule as avatars: sms_png must not be empty.
        int k = r.nextInt(names.length()) % names.length();

        ret = names.getResourceId(k, 0);
        names.recycle();

        return ret;
    }

}
