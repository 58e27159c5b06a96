package net.tordador.brokxgold;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics tracker every screen sends its screen name to.
 */
public class App extends Application {

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
