/*
 * Shows the active properties from the local database in a RecyclerView, or a no-records panel
 * when there are none. loadPropertyListing rebuilds the list in onCreate and again in onResume, so
 * returning from AddProperty or other screens shows fresh rows. The toolbar's quick search filters
 * whichever adapter the latest load created. On first launch a ShowcaseView walkthrough moves from
 * the add button to two toolbar icons, stepped by the counter field. The options menu opens other
 * screens or exports the list, and the permission callback also starts the export once storage
 * access is granted.
 */
package net.tordador.brokxgold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

import net.tordador.brokxgold.Adapters.PropertyListingAdapter;
import net.tordador.brokxgold.Async.ExportPropertyDetails;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Helpers.RequestPermissionsHelper;
import net.tordador.brokxgold.Models.PropertyModel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static net.tordador.brokxgold.Constants.ApplicationConstants.STORAGE_PERMISSION_REQUEST_CODE;

public class PropertyListing extends AppCompatActivity {

    /**
     * Walkthrough step for loadNextShowcaseView: 0 and 1 move the highlight to toolbar icons and 2
     * hides it. It is bumped on every showcase click, so values past 2 match no case and do
     * nothing.
     */
    private int counter = 0;
    private RecyclerView rvPropertyListing;
    /**
     * Replaced by a new instance on every load that finds rows. It stays null until the first
     * non-empty load, which is why the search listener checks it before filtering.
     */
    private PropertyListingAdapter adapterPropertyListing;
    private LinearLayout linearLayoutNoRecords;

    private Resources resources;
    private ShowcaseView showcaseView;
    /**
     * The toolbar icon currently highlighted. If the toolbar's second child is not a ViewGroup it
     * keeps its last value, which is null before any assignment.
     */
    private View menu3dots;
    private Toolbar toolbar;

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set leaves
     * the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Backing list handed to each new adapter. It is cleared before every reload, so the loads
     * from onCreate and onResume do not append duplicates.
     */
    private ArrayList<PropertyModel> propertyModelList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_listing);

        toolbar = (Toolbar) findViewById(R.id.toolbar_property_listing);
        setSupportActionBar(toolbar);

        resources = getResources();

        /**
         * Attach floating action button and show case view for the FAB
         */

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the showcase button to the bottom-left corner; these params are applied to the
        // showcase after it is built.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Converts 16 dp to pixels, e.g. a density of 2.0 gives 32 px on each side.
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        layoutParams.setMargins(margin, margin, margin, margin);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_add_property);
        fab.setOnClickListener(view -> PropertyListing.this.startActivity(new Intent(PropertyListing.this.getBaseContext(), AddProperty.class)));

        // The walkthrough starts on the add button, and each click on the showcase calls
        // loadNextShowcaseView to advance it. singleShot ties the walkthrough to the given id so
        // the library shows it only once.
        showcaseView = new ShowcaseView.Builder(PropertyListing.this)
                .setTarget(new ViewTarget(fab))
                .setOnClickListener(view -> loadNextShowcaseView())
                .setContentTitle(resources.getString(R.string.showcase_add_property_title))
                .setContentText(resources.getString(R.string.showcase_add_property_content))
                .singleShot(1989)
                .build();

        showcaseView.setButtonPosition(layoutParams);
        showcaseView.setStyle(R.style.CustomShowcaseTheme);
        showcaseView.setButtonText(resources.getString(R.string.showcase_next_button));

        // Setting recycler view and other resources
        rvPropertyListing = (RecyclerView) findViewById(R.id.rv_property_listing);

        // The RecyclerView's own size does not depend on its items, so adapter updates can skip a
        // full relayout of the view.
        rvPropertyListing.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(PropertyListing.this, DividerItemDecoration.VERTICAL);
        rvPropertyListing.addItemDecoration(dividerItemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(PropertyListing.this);
        rvPropertyListing.setLayoutManager(layoutManager);

        // Must be looked up before loadPropertyListing runs, because that method toggles its
        // visibility.
        linearLayoutNoRecords = (LinearLayout) findViewById(R.id.layout_listing_no_records);

        // Load property listing from the sqlite database
        loadPropertyListing();

        // Reports a screen view for this activity to Google Analytics through the application's
        // shared tracker.
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();

        mTracker.setScreenName(getString(R.string.title_activity_properties));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Method to do the walkthrough when the application is launched
     */
    private void loadNextShowcaseView() {

        // Assumes the toolbar's second child holds the action icons; the walkthrough picks icons
        // from it by position.
        View overflowIcon = toolbar.getChildAt(1);
        // Example: the first click (counter 0) highlights child 0, the second (1) highlights child
        // 1 and relabels the button as close, and the third (2) hides the showcase.
        switch (counter) {
            case 0:
                if (overflowIcon instanceof ViewGroup) {
                    menu3dots = ((ViewGroup) overflowIcon).getChildAt(0);
                }

                // The true argument animates the highlight moving over from the previous target.
                showcaseView.setShowcase(new ViewTarget(menu3dots), true);
                showcaseView.setContentTitle(resources.getString(R.string.showcase_quick_search_title));
                showcaseView.setContentText(resources.getString(R.string.showcase_quick_search_content));
                break;

            case 1:
                if (overflowIcon instanceof ViewGroup) {
                    menu3dots = ((ViewGroup) overflowIcon).getChildAt(1);
                }

                showcaseView.setShowcase(new ViewTarget(menu3dots), true);
                showcaseView.setContentTitle(resources.getString(R.string.showcase_more_features_title));
                showcaseView.setContentText(resources.getString(R.string.showcase_more_features_content));
                showcaseView.setButtonText(resources.getString(R.string.showcase_close_button));
                break;

            case 2:
                showcaseView.hide();
                break;
        }

        counter++;
    }

    /**
     * Method to load the property list from DB
     */
    private void loadPropertyListing() {

        // The helper is fetched once per load and closed in finally. The cursor is closed first by
        // try-with-resources, before catch and finally run.
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        try (Cursor cursor = dbHelper.getAllActiveProperties()) {
            if (!propertyModelList.isEmpty()) {
                propertyModelList.clear();
            }

            // Zero rows swaps in the no-records panel; the adapter field keeps any adapter from an
            // earlier load.
            if (cursor.getCount() > 0) {
                linearLayoutNoRecords.setVisibility(View.GONE);
                rvPropertyListing.setVisibility(View.VISIBLE);

                // Each row becomes one PropertyModel with its columns read by name, so the query
                // from getAllActiveProperties must supply every one of them.
                while (cursor.moveToNext()) {
                    PropertyModel propertyModel = new PropertyModel(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("expected_price")),
                            cursor.getString(cursor.getColumnIndex("residence_type")),
                            cursor.getString(cursor.getColumnIndex("transaction_type")),
                            cursor.getString(cursor.getColumnIndex("locality")),
                            cursor.getString(cursor.getColumnIndex("address")),
                            cursor.getString(cursor.getColumnIndex("property_type")),
                            cursor.getString(cursor.getColumnIndex("deal_type")),
                            cursor.getString(cursor.getColumnIndex("user_type")),
                            cursor.getLong(cursor.getColumnIndex("updated_on"))
                    );

                    // Adding property details model to the list
                    propertyModelList.add(propertyModel);
                }

                // A fresh adapter is built on the refilled list each time, so filtering always
                // starts from the latest rows.
                adapterPropertyListing = new PropertyListingAdapter(propertyModelList, PropertyListing.this, rvPropertyListing, "PropertyListing");

                rvPropertyListing.setAdapter(adapterPropertyListing);

                // Notify the adapter after associating the data changes made
                adapterPropertyListing.notifyDataSetChanged();
            } else {
                linearLayoutNoRecords.setVisibility(View.VISIBLE);
                rvPropertyListing.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure while loading is only logged, and the views keep whatever visibility they
            // already had.
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_property_listing, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search_property).getActionView();

        searchView.setQueryHint(getString(R.string.label_quick_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting adds nothing, since filtering already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // No rows were ever loaded, so there is nothing to filter.
                if (adapterPropertyListing == null) {
                    return false;
                }

                // Queries are lower-cased with the device locale before filtering, e.g. typing
                // Villa filters on villa. Returning false leaves the SearchView's default handling
                // in place.
                adapterPropertyListing.filter(query.toLowerCase(Locale.getDefault()));
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Action for the advance search icon
            case R.id.action_advance_search:
                PropertyListing.this.startActivity(new Intent(PropertyListing.this.getBaseContext(), AdvanceSearch.class));
                return true;

            // Action for the profile icon
            case R.id.action_my_profile:
                PropertyListing.this.startActivity(new Intent(PropertyListing.this.getBaseContext(), Profile.class));
                return true;

            // Action for the backup/restore
            case R.id.action_backup_restore:
                PropertyListing.this.startActivity(new Intent(PropertyListing.this.getBaseContext(), DataBackup.class));
                return true;

            // Action for the about us icon
            case R.id.action_about_us:
                PropertyListing.this.startActivity(new Intent(PropertyListing.this.getBaseContext(), About.class));
                return true;

            // Action for the terms and conditions icon
            case R.id.action_terms:
                PropertyListing.this.startActivity(new Intent(PropertyListing.this.getBaseContext(), TermsAndConditions.class));
                return true;

            // Action to export the property details
            case R.id.action_export_details:
                // When the check passes, the export starts at once. Otherwise nothing is exported
                // here, and onRequestPermissionsResult starts the export when a
                // STORAGE_PERMISSION_REQUEST_CODE result comes back granted.
                if (RequestPermissionsHelper.checkStoragePermission(PropertyListing.this.getBaseContext(), PropertyListing.this)) {
                    ExportPropertyDetails exportPropertyDetails = new ExportPropertyDetails(rvPropertyListing, PropertyListing.this);
                    exportPropertyDetails.execute();
                }
                return true;

            // Action for the quick search
            case R.id.action_search_property:
                // The search item needs no handling here, because its SearchView listener does the
                // filtering.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // This also runs right after onCreate, so the first start loads the list twice. Later
        // resumes pick up rows added or changed in other screens.
        super.onResume();

        // Refresh the property listing by reloading the list from DB
        loadPropertyListing();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty result array, which Android returns when the request is interrupted, counts
            // as a denial. Only the first permission's result is checked.
            if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                Snackbar.make(rvPropertyListing, getString(R.string.error_message_storage_permission), Snackbar.LENGTH_LONG).show();
            } else {

                // If the permissions are granted, trigger the function to export the property details
                ExportPropertyDetails exportPropertyDetails = new ExportPropertyDetails(rvPropertyListing, PropertyListing.this);
                exportPropertyDetails.execute();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing and committing the SharedPreference for Advance Search Filters, since that has to be refreshed once the activity is destroyed
        SharedPreferences.Editor editor = getSharedPreferences("AdvanceSearchSavedState", MODE_PRIVATE).edit();
        editor.clear();
        // apply writes the cleared file in the background, so onDestroy does not wait on disk.
        editor.apply();

        // Clearing and committing the SharedPreference for Advance Search Filter result, since that has to be refreshed once the activity is destroyed
        SharedPreferences.Editor searchResultEditor = getSharedPreferences("AdvanceSearchResultSavedState", MODE_PRIVATE).edit();
        searchResultEditor.clear();
        searchResultEditor.apply();
    }

    @Override
    public void onBackPressed() {

        // If the double tap to exit is set, then those functions will be used
        // otherwise the default back press function will be invoked
        if (!doubleBackToExitPressedOnce) {
            // Example: presses at 0 s and 1.5 s leave the screen, but a press at 2.5 s only shows
            // the toast again, because the flag was reset at 2 s.
            doubleBackToExitPressedOnce = true;

            Toast.makeText(PropertyListing.this, getString(R.string.message_double_tap_exit), Toast.LENGTH_SHORT).show();

            // Reset the flag, after 2 seconds
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 2000);
        } else {
            super.onBackPressed();
        }

    }
}
