/*
 * Shows the terms and conditions from a bundled HTML asset in a WebView under a toolbar with an up
 * button, and reports a screen view to Google Analytics. Entering uses a left slide animation and
 * navigating up uses a right slide.
 */
package net.tordador.brokxgold;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TermsAndConditions extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        /*
        * content
        * */
        setContentView(R.layout.activity_terms_and_conditions);
        /*
        * animation [use pending transition]
        * */
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        /*
        * toolbar
        * */
        Toolbar upperToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(upperToolbar);
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        /*
        * view
        * */
        //load the terms and conditions
        WebView wvTNC = (WebView) findViewById(R.id.web_view_terms_and_conditions);
        wvTNC.loadUrl("file:///android_asset/webpages/terms_and_services.html");
        /*
        * google analytic
        */
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        // The screen name is taken from the activity title string resource.
        mTracker.setScreenName(getString(R.string.title_activity_terms_and_conditions));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /*
    *
    * when user navigates back to the parent activity
    */
    @Override
    public boolean onSupportNavigateUp() {
        // The activity finishes first; the transition override that follows sets the exit
        // animation to a right slide.
        finish();
        /*
        * animation [use pending transition]
        * */
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        // Returning true reports the up navigation as handled.
        return true;
    }
}
