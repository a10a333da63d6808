/*
 * init stores the context and builds a LocationInfoBean from it; both stay in static fields until
 * init runs again.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;

import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;

public class LocationHolder {
    private static LocationInfoBean locationInfo;
    private static Context context;
    public static void init(Context ctx){
        context = ctx;
        locationInfo = new LocationInfoBean(context);
    }
}
