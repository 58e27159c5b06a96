/*
 * Intro slideshow built on AppIntro. Before anything is shown, it checks the "_userLoggedIn" flag
 * in "userPreferences"; if the flag is true it opens PropertyListing and finishes. Otherwise it
 * adds five layout-based slides, and both the skip and done buttons lead to Register, closing this
 * screen.
 */
package net.tordador.brokxgold;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.tordador.brokxgold.Fragments.SampleSlide;

public class Introduction extends AppIntro {

    private SharedPreferences sharedPreferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sharedPreferences = getApplicationContext().getSharedPreferences("userPreferences", MODE_PRIVATE);
        // finish() inside the session check only schedules closing, so the rest of onCreate still
        // runs after a redirect.
        checkUserActiveSession();

        // Slides appear in the order they are added.
        addSlide(SampleSlide.newInstance(R.layout.fragment_slide_property_listing));
        addSlide(SampleSlide.newInstance(R.layout.fragment_slide_add_property));
        addSlide(SampleSlide.newInstance(R.layout.fragment_slide_quick_search));
        addSlide(SampleSlide.newInstance(R.layout.fragment_slide_backups));
        addSlide(SampleSlide.newInstance(R.layout.fragment_slide_advance_search));
        //Animation style
        setFlowAnimation();
        //Google Analytics
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        mTracker.setScreenName(getString(R.string.title_activity_introduction));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The library's own handling runs first, then the user is moved on to registration.
        super.onSkipPressed(currentFragment);
        startRegisterActivity();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        startRegisterActivity();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    private void startRegisterActivity(){
        // Finishing here means pressing back in Register does not return to the slideshow.
        startActivity(new Intent(this, Register.class));
        finish();
    }

    private void checkUserActiveSession(){

        // The flag defaults to false when it was never written; EditProfile sets it to true after
        // a successful save.
        boolean isLoggedIn = sharedPreferences.getBoolean("_userLoggedIn", false);

        if (isLoggedIn){
            Intent intent = new Intent(this, PropertyListing.class);
            startActivity(intent);
            finish();
        }

    }
}
