/*
 * Sends screen views and events to a Google Analytics Tracker through static helpers and logs each
 * send. getInstance lazily creates one shared instance, though the helpers do not use it.
 */
package com.dallario.show.muse.analytics;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager {

    public static AnalyticsManager analyticsManager;

    /**
     * Creates the instance on the first call and returns that same one afterward.
     */
    public static AnalyticsManager getInstance(){
        if(analyticsManager!=null){
            return analyticsManager;
        }else{
            analyticsManager=new AnalyticsManager();
            return analyticsManager;
        }
    }

    public static void sendScreensToAnalytics(Tracker tracker,String token,String screenName){
        // The screen name gets the token and a colon as a prefix; for example, token "u1" and
        // screen "Home" give "u1:Home".
        tracker.setScreenName(token+":"+screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("Analytics","send screens");
    }
    public static void sendScreensToAnalytics(Tracker tracker,String screenName){
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("Analytics", "send screens");
    }
    public static void sendEventsToAnalytics(Tracker tracker,String category,String action,String lable){
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(lable).build());
        Log.i("Analytics","send event");
    }
}
