/*
 * Robolectric tests of the advance search: five properties are stored, each test sets filters on
 * the search form and taps search. The intent the form starts is captured and used to build the
 * result screen, whose rows' localities are compared with the expected matches. The first test
 * also checks that new form and result activities built without any intent or saved bundle still
 * show the last search. The second checks the total floors filter counts lower buildings as
 * matches.
 */
package net.tordador.brokxgold;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import net.tordador.brokxgold.Helpers.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static net.tordador.brokxgold.TestSupport.insertProperty;
import static net.tordador.brokxgold.TestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // The fourth argument is the locality the result rows show; each other row differs from
        // "Match" in exactly one attribute: price, sale or rent, residence type, or property type.
        insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale, R.string.label_2bhk, "Match", "3000000", 1000L);
        insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale, R.string.label_2bhk, "Too dear", "9000000", 2000L);
        insertProperty(R.string.label_property_type_residential, R.string.label_radio_rent, R.string.label_2bhk, "For rent", "3000000", 3000L);
        insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale, R.string.label_3bhk, "Other type", "3000000", 4000L);
        insertProperty(R.string.label_property_type_commercial, R.string.label_radio_sale, R.string.label_shop, "Commercial", "3000000", 5000L);
    }

    /**
     * The second row of each result item holds the locality.
     */
    private List<String> localities(AdvanceSearchResult result) {
        RecyclerView list = result.findViewById(R.id.rv_advance_search_result);
        return rowTexts(list, R.id.tv_second_row);
    }

    @Test
    public void findsOnlyTheMatchingPropertiesAndKeepsTheSearch() {
        ActivityController<AdvanceSearch> form = Robolectric.buildActivity(AdvanceSearch.class).setup();
        AdvanceSearch search = form.get();
        ((RadioButton) search.findViewById(R.id.rb_sale)).setChecked(true);
        ((RadioButton) search.findViewById(R.id.rb_residential)).setChecked(true);
        ((CheckBox) search.findViewById(R.id.checkbox_2bhk)).setChecked(true);
        ((Spinner) search.findViewById(R.id.sp_expected_price)).setSelection(2); // 25 Lac to 50 Lac
        search.findViewById(R.id.bt_search_properties).performClick();
        // Robolectric does not start the next activity itself; this returns the intent the search
        // tap started, carrying the filters.
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The reopened form below is built without this bundle, so the test expects the choices to
        // outlive it.
        form.saveInstanceState(new Bundle());

        ActivityController<AdvanceSearchResult> results = Robolectric.buildActivity(AdvanceSearchResult.class, intent).setup();
        // Only "Match" passes: "Too dear" is above the 50 Lac band, "For rent" is not for sale,
        // "Other type" is 3 BHK and "Commercial" is not residential.
        assertEquals(Collections.singletonList("Match"), localities(results.get()));
        results.saveInstanceState(new Bundle());

        AdvanceSearch reopened = Robolectric.buildActivity(AdvanceSearch.class).setup().get();
        assertTrue(((CheckBox) reopened.findViewById(R.id.checkbox_2bhk)).isChecked());
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.sp_expected_price)).getSelectedItemPosition());
        // Built with no intent at all, the result screen is still expected to show the last
        // search's matches.
        AdvanceSearchResult saved = Robolectric.buildActivity(AdvanceSearchResult.class).setup().get();
        assertEquals(Collections.singletonList("Match"), localities(saved));
    }

    @Test
    public void upToSevenTotalFloorsFindsLowerBuildingsToo() {
        // The rows are edited straight in the database because the stored properties get their
        // floor counts from the insert helper.
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // With "Match" at 3 floors and "Other type" at 7, both are expected under "Up to 7": the
        // limit includes 7 and anything lower.
        db.execSQL("UPDATE properties SET total_floor = ? WHERE locality = ?", new Object[]{3, "Match"});
        db.execSQL("UPDATE properties SET total_floor = ? WHERE locality = ?", new Object[]{7, "Other type"});
        AdvanceSearch search = Robolectric.buildActivity(AdvanceSearch.class).setup().get();
        ((Spinner) search.findViewById(R.id.sp_total_floors)).setSelection(1); // Up to 7
        // Only the floors filter is set here; the other filters keep the form's defaults.
        search.findViewById(R.id.bt_search_properties).performClick();

        Intent intent = shadowOf(search).getNextStartedActivity();
        AdvanceSearchResult result = Robolectric.buildActivity(AdvanceSearchResult.class, intent).setup().get();
        assertEquals(Arrays.asList("Match", "Other type"), localities(result));
    }
}
