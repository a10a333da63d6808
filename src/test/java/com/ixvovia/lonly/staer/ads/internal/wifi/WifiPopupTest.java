/*
 * Tests the connectivity broadcast receiver that opens the CaWiActi popup. connect sends
 * CONNECTIVITY_ACTION, runs the main looper and returns the activity that was started, or null.
 * setNetwork sets the active network type, and preferences decide whether and how often the popup
 * shows. The popup screen is then built from the started intent and its views are checked.
 */
package com.ixvovia.lonly.staer.ads.internal.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import app.core.AppPrefs;

import com.ixvovia.lonly.staer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiPopupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent connect() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles long enough for work the receiver posts with a delay; the returned intent is null
        // when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type; only the type differs between tests.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiConnectOpensPopupOncePerInterval() {
        // the synced configuration: popup on, at most one a minute
        AppPrefs.prefs(app).edit().putBoolean("notify_enabled", true).putInt("preload_interval", 60).commit();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Intent popup = connect();
        assertEquals(CaWiActi.class.getName(), popup.getComponent().getClassName());
        assertEquals(wifi.getSSID(), popup.getStringExtra(CaWiRece.EXTRA_SSID));
        // A second connect right away opens nothing, because the stored shown time is less than
        // the 60-second interval back.
        assertNull(connect());
        // the receiver reads the wall clock: let the last popup lie a minute back
        AppPrefs.setWifiShownTime(app, System.currentTimeMillis() - 61000);
        assertNotNull(connect());

        CaWiActi screen = Robolectric.buildActivity(CaWiActi.class, popup).setup().get();
        // Two seconds let the screen's posted work fill in its texts before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(wifi.getSSID(), ((TextView) screen.findViewById(R.id.tv_number)).getText().toString());
        // Only membership in wifi_text is checked, so any string chosen from the array passes.
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.wifi_text))
                .contains(((TextView) screen.findViewById(R.id.tv_wifi_text)).getText().toString()));
        assertNotNull(screen.findViewById(R.id.root).getBackground());
        assertFalse(((TextView) screen.findViewById(R.id.tv_body)).getText().toString().isEmpty());
        screen.findViewById(R.id.tv_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mobileDataOpensPopupOnlyWhenSwitchedOn() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // notify_enabled is not set yet at this point, so mobile data opens nothing.
        assertNull(connect());
        AppPrefs.prefs(app).edit().putBoolean("notify_enabled", true).commit();
        // mobile data has no SSID: the receiver hands on its (hidden, "") placeholder
        assertEquals("", connect().getStringExtra(CaWiRece.EXTRA_SSID));
    }
}
