/*
 * Shows the saved properties that match a set of advanced search filters, and lets the user narrow
 * the shown list with a text query. onCreate sets up the list and then picks where the filters
 * come from: the launching intent's extras when they hold "_deal_type_", otherwise a private
 * preferences file that onSaveInstanceState wrote earlier. loadAdvanceSearchResult passes the
 * eleven filter strings to DBHelper, turns each cursor row into a PropertyModel, and then shows
 * either the list through a new PropertyListingAdapter or the no-records layout. The menu's search
 * view filters through that adapter, so it does nothing until a load has found at least one row.
 */
package net.tordador.brokxgold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

import net.tordador.brokxgold.Adapters.PropertyListingAdapter;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Models.PropertyModel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdvanceSearchResult extends AppCompatActivity {

    /**
     * Set in onCreate before isBundleEmpty runs, because isBundleEmpty reads its extras to decide
     * where the filters come from.
     */
    private Intent searchFiltersIntent;
    private RecyclerView rvPropertyListingBySearch;
    private LinearLayout linearLayoutNoRecordsBySearch;
    private PropertyListingAdapter adapterPropertyListingBySearch;
    /**
     * Reused on every load and handed to the adapter as its data, so it is cleared before each
     * fill to keep rows from being added twice.
     */
    private ArrayList<PropertyModel> propertyModelListBySearch = new ArrayList<>();

    /**
     * Holds the filter values under keys such as "_deal_type_"; it stays null until the intent or
     * the saved preferences supply them, and onSaveInstanceState writes nothing while it is null
     * or empty.
     */
    private Bundle searchFilters;

    private SharedPreferences sharedPreferences;
    /**
     * Preference keys for the saved filters, kept apart from the bundle keys; onSaveInstanceState
     * and loadSavedInstanceState must map each bundle key to the same preference key, or a
     * restored search would read empty values.
     */
    private String DEAL_TYPE = "deal_type";
    private String TRANSACTION_TYPE = "transaction_type";
    private String PROPERTY_TYPE = "property_type";
    private String RESIDENCE_TYPE = "residence_type";
    private String EXPECTED_PRICE = "expected_price";
    private String FLOOR_NO = "floor_no";
    private String TOTAL_FLOORS = "total_floors";
    private String IS_FURNISHED = "is_furnished";
    private String USER_TYPE = "user_type";
    private String NO_OF_BALCONIES = "no_of_balconies";
    private String NO_OF_BATHROOMS = "no_of_bathrooms";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advance_search_result);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_advance_search_result);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Get the intent which contains Search Filters
        searchFiltersIntent = getIntent();

        rvPropertyListingBySearch = (RecyclerView) findViewById(R.id.rv_advance_search_result);
        linearLayoutNoRecordsBySearch = (LinearLayout) findViewById(R.id.layout_listing_by_search_no_records);

        // Ignores the RecyclerView size effect on Contents Size
        rvPropertyListingBySearch.setHasFixedSize(true);

        // Adds a Line Separator between the List Items
        DividerItemDecoration listItemDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvPropertyListingBySearch.addItemDecoration(listItemDivider);

        LinearLayoutManager listItemLayoutManager = new LinearLayoutManager(this);
        rvPropertyListingBySearch.setLayoutManager(listItemLayoutManager);

        // Runs only after the RecyclerView has its layout manager, because a load sets the adapter
        // and toggles the visibility of both views.
        isBundleEmpty();

        // Sending Google Analytics data
        Tracker googleAnalyticsTracker = ((App) getApplication()).getDefaultTracker();
        googleAnalyticsTracker.setScreenName(getString(R.string.title_activity_advance_search_result));
        googleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Checks whether the Bundle has elements or not
    private void isBundleEmpty() {
        // Only the presence of "_deal_type_" decides the source; when it is present, every other
        // filter is read from the same extras as they stand.
        if (searchFiltersIntent.hasExtra("_deal_type_")) {
            // Get the search filters from the intent
            searchFilters = searchFiltersIntent.getExtras();

            // Load the Search Result using the filter data
            loadAdvanceSearchResult();
        } else {
            // Load the Search Result using the Saved Instance State
            loadSavedInstanceState();
        }
    }

    // Loads the Advance Search Result using the search filters
    private void loadAdvanceSearchResult() {
        PropertyModel propertyModel;
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        // The eleven filter strings are passed by position, so their order must match the DBHelper
        // method's parameters; try-with-resources closes the cursor before the finally block runs.
        try (Cursor cursor = dbHelper.getAllPropertiesByAdvanceSearch(searchFilters.getString("_deal_type_"), searchFilters.getString("_transaction_type_"), searchFilters.getString("_property_type_"),
                searchFilters.getString("_residence_type_"), searchFilters.getString("_expected_price_"), searchFilters.getString("_floor_number_"),
                searchFilters.getString("_total_floors_"), searchFilters.getString("_is_furnished_"), searchFilters.getString("_user_type_"),
                searchFilters.getString("_no_of_balconies_"), searchFilters.getString("_no_of_bathrooms_"))) {
            if (!propertyModelListBySearch.isEmpty()) {
                propertyModelListBySearch.clear();
            }
            // An empty cursor hides the list and shows the no-records layout, and no adapter is
            // built, so the search box stays inactive.
            if (cursor.getCount() > 0) {
                linearLayoutNoRecordsBySearch.setVisibility(View.GONE);
                rvPropertyListingBySearch.setVisibility(View.VISIBLE);

                // The cursor starts before its first row, so moveToNext visits every row, from the
                // first to the last.
                while (cursor.moveToNext()) {
                    propertyModel = new PropertyModel(
                            cursor.getInt(cursor.getColumnIndex("_id")),                          // Property Id
                            cursor.getString(cursor.getColumnIndex("expected_price")),            // Expected Price
                            cursor.getString(cursor.getColumnIndex("residence_type")),            // Residence Type
                            cursor.getString(cursor.getColumnIndex("transaction_type")),          // Transaction Type
                            cursor.getString(cursor.getColumnIndex("locality")),                  // Property Locality
                            cursor.getString(cursor.getColumnIndex("address")),                   // Property Address
                            cursor.getString(cursor.getColumnIndex("property_type")),             // Property Type
                            cursor.getString(cursor.getColumnIndex("deal_type")),                 // Deal Type
                            cursor.getString(cursor.getColumnIndex("user_type")),                 // User Type
                            cursor.getLong(cursor.getColumnIndex("updated_on"))                   // Updated On Timestamp
                    );
                    // Link the Property Model with the Property Model List
                    propertyModelListBySearch.add(propertyModel);
                }
                // A new adapter is built on each load over the shared list; the
                // "AdvanceSearchResult" tag is passed to tell the adapter which screen it serves.
                adapterPropertyListingBySearch = new PropertyListingAdapter(propertyModelListBySearch, this, rvPropertyListingBySearch, "AdvanceSearchResult");
                rvPropertyListingBySearch.setAdapter(adapterPropertyListingBySearch);
                adapterPropertyListingBySearch.notifyDataSetChanged();
            } else {
                linearLayoutNoRecordsBySearch.setVisibility(View.VISIBLE);
                rvPropertyListingBySearch.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failing query only logs its stack trace; the list keeps whatever rows were added
            // before the failure, and the visibility already set stays as it is.
            e.printStackTrace();
        } finally {
            // Runs after the cursor has been closed, because resources in try-with-resources are
            // closed before finally.
            dbHelper.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_advance_search_result, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_advance_search_property);
        SearchView advanceSearchView = (SearchView) searchMenuItem.getActionView();
        advanceSearchView.setQueryHint(getString(R.string.label_quick_search));
        advanceSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is null until a load returns rows, so typing before that, or after
                // an empty result, is ignored.
                if (adapterPropertyListingBySearch == null) {
                    return false;
                }
                // The query is lowercased with the device locale before the adapter filters by it,
                // so typing "Flat" and "flat" give the same filter.
                adapterPropertyListingBySearch.filter(newText.toLowerCase(Locale.getDefault()));
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The filters go to a private preferences file instead of outState, and "saved_status"
        // marks that a full set was stored, so loadSavedInstanceState can rebuild the last search
        // when the screen is opened without filter extras.
        if (searchFilters != null && !searchFilters.isEmpty()) {
            sharedPreferences = getBaseContext().getSharedPreferences("AdvanceSearchResultSavedState", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.putString(DEAL_TYPE, searchFilters.getString("_deal_type_"));
            prefEditor.putString(TRANSACTION_TYPE, searchFilters.getString("_transaction_type_"));
            prefEditor.putString(PROPERTY_TYPE, searchFilters.getString("_property_type_"));
            prefEditor.putString(RESIDENCE_TYPE, searchFilters.getString("_residence_type_"));
            prefEditor.putString(EXPECTED_PRICE, searchFilters.getString("_expected_price_"));
            prefEditor.putString(FLOOR_NO, searchFilters.getString("_floor_number_"));
            prefEditor.putString(TOTAL_FLOORS, searchFilters.getString("_total_floors_"));
            prefEditor.putString(IS_FURNISHED, searchFilters.getString("_is_furnished_"));
            prefEditor.putString(USER_TYPE, searchFilters.getString("_user_type_"));
            prefEditor.putString(NO_OF_BALCONIES, searchFilters.getString("_no_of_balconies_"));
            prefEditor.putString(NO_OF_BATHROOMS, searchFilters.getString("_no_of_bathrooms_"));
            prefEditor.putBoolean("saved_status", true);
            // apply writes to disk in the background and does not wait for the write to finish.
            prefEditor.apply();
        }
    }

    // Loads the Saved Instance State and shows the previous Advance Search Result
    private void loadSavedInstanceState() {
        // The preferences are consulted only when no filters have been loaded yet.
        if (searchFilters == null) {
            sharedPreferences = getSharedPreferences("AdvanceSearchResultSavedState", Context.MODE_PRIVATE);
            // With nothing ever saved, no load happens and neither the list nor the no-records
            // layout changes visibility.
            boolean hasSavedState = sharedPreferences.getBoolean("saved_status", false);
            if (hasSavedState) {
                searchFilters = new Bundle();

                // A missing preference becomes an empty string, so the rebuilt bundle always holds
                // all eleven keys.
                searchFilters.putString("_deal_type_", sharedPreferences.getString(DEAL_TYPE, ""));
                searchFilters.putString("_transaction_type_", sharedPreferences.getString(TRANSACTION_TYPE, ""));
                searchFilters.putString("_property_type_", sharedPreferences.getString(PROPERTY_TYPE, ""));
                searchFilters.putString("_residence_type_", sharedPreferences.getString(RESIDENCE_TYPE, ""));
                searchFilters.putString("_expected_price_", sharedPreferences.getString(EXPECTED_PRICE, ""));
                searchFilters.putString("_floor_number_", sharedPreferences.getString(FLOOR_NO, ""));
                searchFilters.putString("_total_floors_", sharedPreferences.getString(TOTAL_FLOORS, ""));
                searchFilters.putString("_is_furnished_", sharedPreferences.getString(IS_FURNISHED, ""));
                searchFilters.putString("_user_type_", sharedPreferences.getString(USER_TYPE, ""));
                searchFilters.putString("_no_of_balconies_", sharedPreferences.getString(NO_OF_BALCONIES, ""));
                searchFilters.putString("_no_of_bathrooms_", sharedPreferences.getString(NO_OF_BATHROOMS, ""));

                // Load the Search Result using the filter data
                loadAdvanceSearchResult();
            }
        }
    }

    // Listens to the back press event from activity tool bar
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // Plays the slide-right animation as the screen closes.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        return true;
    }
}
