/*
 * Two-tab detail screen for one property. It reads "property_id" and "parent_activity" from the
 * launching intent. It hands the id to a PropertyInfo and a PropertyNotes fragment through one
 * shared arguments Bundle, and shows them in a ViewPager linked to a TabLayout. The toolbar up
 * arrow returns to the screen named by "parent_activity".
 */
package net.tordador.brokxgold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.tordador.brokxgold.Adapters.PropertyDetailsPagerAdapter;
import net.tordador.brokxgold.Fragments.PropertyInfo;
import net.tordador.brokxgold.Fragments.PropertyNotes;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PropertyDetails extends AppCompatActivity {

    /**
     * Both fields stay null when the activity is started without extras.
     */
    private String propertyID;
    private String parentActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_details);
        //Activity transition
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.propertyDetailsToolbar);
        //Back button activation from toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            propertyID = bundle.getString("property_id");
            parentActivity = bundle.getString("parent_activity");
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.propertyDetailsViewpager);
        // Must run after the extras are read, because setupViewPager copies propertyID into the
        // fragment arguments.
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.propertyDetailsTabs);
        // The tabs are built from the pager's adapter, so the adapter has to be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        //Google Analytics
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        mTracker.setScreenName(getString(R.string.title_activity_property_details));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupViewPager(ViewPager viewPager) {

        PropertyDetailsPagerAdapter propertyDetailsPagerAdapter = new PropertyDetailsPagerAdapter(getSupportFragmentManager());
        // One Bundle instance serves as the arguments of both fragments, and each reads
        // "property_id" from it.
        Bundle bundle = new Bundle();
        bundle.putString("property_id", propertyID);

        PropertyInfo propertyInfo = new PropertyInfo();
        PropertyNotes propertyNotes = new PropertyNotes();

        propertyInfo.setArguments(bundle);
        propertyNotes.setArguments(bundle);

        // The order of addFragment calls sets the tab order: Information first, Notes second.
        propertyDetailsPagerAdapter.addFragment(propertyInfo, "Information");
        propertyDetailsPagerAdapter.addFragment(propertyNotes, "Notes");
        viewPager.setAdapter(propertyDetailsPagerAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Only the values "PropertyListing" and "AdvanceSearchResult" navigate. With any other
        // value this activity stays open and only the transition call below runs.
        if (parentActivity.equals("PropertyListing")) {
            Intent intent = new Intent(this, PropertyListing.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target back to the top
            // and closes the activities above it, so no extra copy is stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else if (parentActivity.equals("AdvanceSearchResult")) {
            Intent intent = new Intent(this, AdvanceSearchResult.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        // Slide-right pair for leaving, mirroring the slide-left entrance set in onCreate.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

        return true;
    }
}
