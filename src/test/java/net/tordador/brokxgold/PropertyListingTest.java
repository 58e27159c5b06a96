/*
 * Drives the property listing screen under Robolectric against a database that setUp empties
 * before each test. Rows are stored with TestSupport.insertProperty and read back with rowTexts,
 * which lays the RecyclerView out and then collects one TextView's text per row. The tests cover
 * the order and formatting of rows, the empty state, the search action's keyword filter, the
 * three-step walkthrough and the double back press that exits.
 */
package net.tordador.brokxgold;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import static android.os.Looper.getMainLooper;
import static net.tordador.brokxgold.TestSupport.insertProperty;
import static net.tordador.brokxgold.TestSupport.rowTexts;
import static net.tordador.brokxgold.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PropertyListingTest {

    /**
     * Forgets the shared database helper, so rows stored by an earlier test cannot appear in this
     * test's listing.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * setup() runs create, start and resume, so the list is filled and the options menu exists
     * before a test inspects them.
     */
    private PropertyListing open() {
        return Robolectric.buildActivity(PropertyListing.class).setup().get();
    }

    @Test
    public void listsActivePropertiesNewestFirstWithTheirIcons() {
        // Updated in the last days of a year
        long older = new GregorianCalendar(2025, Calendar.DECEMBER, 29, 12, 0).getTimeInMillis();
        insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale, R.string.label_2bhk, "Andheri", "5000000", older);
        // Stored one day (86400000 ms) after the first property, so it must be the top row when
        // the list sorts newest first.
        insertProperty(R.string.label_property_type_commercial, R.string.label_radio_rent, R.string.label_shop, "Bandra", "90000", older + 86400000L);

        RecyclerView list = open().findViewById(R.id.rv_property_listing);

        // The first row joins property type and deal type; the commercial rent is stored later, so
        // it comes first.
        assertEquals(Arrays.asList("Commercial for Rent", "Residential for Sale"), rowTexts(list, R.id.tv_first_row));
        assertEquals(Arrays.asList("Bandra", "Andheri"), rowTexts(list, R.id.tv_second_row));
        // The stored price "5000000" must be shown grouped in thousands, together with the
        // residence type and the condition label from insertProperty; index 1 is the older,
        // residential row.
        assertEquals(String.format(string(R.string.placeholder_property_listing_third_row), "5,000,000", "2BHK", "New"),
                rowTexts(list, R.id.tv_third_row).get(1));
        // insertProperty always stores the owner label, so the fourth row of the top row carries
        // it.
        assertEquals(String.format(string(R.string.placeholder_property_listing_forth_row), "Owner"), rowTexts(list, R.id.tv_fourth_row).get(0));
        // Added-on times appear as day, short month and year, in the same newest-first order as
        // the first row.
        assertEquals(Arrays.asList("30 Dec, 2025", "29 Dec, 2025"), rowTexts(list, R.id.tv_fifth_row));
        // Child 0 is the commercial shop row; getCreatedFromResId reports which drawable resource
        // the icon was loaded from.
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_property_image);
        assertEquals(R.drawable.ic_shop, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsTheEmptyStateWithoutProperties() {
        PropertyListing activity = open();

        // With no rows, the placeholder layout shows and the list is removed from layout (GONE),
        // not just made invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_listing_no_records).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_property_listing).getVisibility());
    }

    @Test
    public void quickSearchKeepsRowsMatchingEveryKeyword() {
        // Two of the three rows are 2BHK and two have an Andheri locality, but only this first row
        // has both.
        insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale, R.string.label_2bhk, "Andheri", "5000000", 1000L);
        insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale, R.string.label_2bhk, "Bandra", "6000000", 2000L);
        insertProperty(R.string.label_property_type_residential, R.string.label_radio_sale, R.string.label_3bhk, "Andheri East", "7000000", 3000L);
        PropertyListing activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_property_listing);

        // The search box is the action view of the menu item, reached through the options menu
        // that Robolectric recorded.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search_property).getActionView();
        // The keywords are lower case while the stored labels and locality are not, so matching
        // must ignore case. Bandra fails on "andheri" and the 3BHK row fails on "2bhk".
        search.setQuery("2bhk andheri", false);
        assertEquals(Collections.singletonList("Andheri"), rowTexts(list, R.id.tv_second_row));

        // An empty query must bring back all three rows.
        search.setQuery("", false);
        assertEquals(3, rowTexts(list, R.id.tv_second_row).size());
    }

    @Test
    public void walkthroughStepsThroughItsThreeTexts() {
        PropertyListing activity = open();
        // The button id comes from the showcase library's resources, not the app's.
        Button next = activity.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        // The button's parent is the showcase view itself, kept to check at the end that it was
        // dismissed.
        View showcase = (View) next.getParent();

        assertEquals(string(R.string.showcase_next_button), next.getText().toString());
        next.performClick();
        // The label stays "next" through the second step and switches to "close" only on the
        // third.
        assertEquals(string(R.string.showcase_next_button), next.getText().toString());
        next.performClick();
        assertEquals(string(R.string.showcase_close_button), next.getText().toString());
        next.performClick();
        // Lets work posted to the main looper by the last click run before the check.
        shadowOf(getMainLooper()).idle();
        // Either hidden or detached from its parent counts as dismissed.
        assertTrue(showcase.getVisibility() != View.VISIBLE || showcase.getParent() == null);
    }

    @Test
    public void backTwiceExits() {
        PropertyListing activity = open();

        // The first press only shows the double-tap toast and keeps the activity open.
        activity.onBackPressed();
        assertEquals(string(R.string.message_double_tap_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press straight after the first finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
