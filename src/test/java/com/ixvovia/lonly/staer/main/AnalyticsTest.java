/*
 * Checks, through Robolectric's captured log, that analytics calls made at application start and
 * during a screen's lifecycle reach their logging code. logged scans every message under one tag
 * for a substring, so assertions match on fragments and ignore order and repeats.
 */
package com.ixvovia.lonly.staer.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** J17: the Application's and a screen's analytics calls (Umeng, Google Analytics, Facebook) reach their stand-ins. */
    @Test
    public void applicationAndScreenAnalyticsReachTheStandIns() {
        // These four entries come from application startup, which Robolectric runs before the test
        // body, so no activity is needed yet.
        assertTrue(logged("MobclickAgent", "scenario E_UM_NORMAL"));
        assertTrue(logged("FacebookSdk", "sdkInitialize"));
        assertTrue(logged("AppEventsLogger", "activateApp"));
        assertTrue(logged("GoogleAnalytics", "newTracker"));

        // setup() runs create through resume; the extra pause() produces the pause and page-end
        // entries checked last.
        Robolectric.buildActivity(GuideActivity.class).setup().pause();
        assertTrue(logged("MobclickAgent", "page start GuideActivity"));
        assertTrue(logged("MobclickAgent", "resume GuideActivity"));
        assertTrue(logged("GoogleAnalytics", "screen=GuideActivity"));
        assertTrue(logged("MobclickAgent", "pause GuideActivity"));
        assertTrue(logged("MobclickAgent", "page end GuideActivity"));
    }
}
