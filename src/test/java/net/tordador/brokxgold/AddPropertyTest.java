/*
 * Robolectric tests of the add-property form: each fills the form, taps add, then builds a fresh
 * listing screen to see what was saved. One test saves a residential and a commercial property and
 * checks their order and row texts. The other checks that an empty contact name is refused with an
 * error on that field and nothing reaches the listing.
 */
package net.tordador.brokxgold;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static net.tordador.brokxgold.TestSupport.rowTexts;
import static net.tordador.brokxgold.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddPropertyTest {

    private AddProperty activity;

    @Before
    public void setUp() throws Exception {
        // Resetting before the form is built makes the listing checks see only what this test
        // saves, which the no-records check at the end needs.
        TestSupport.resetDatabase();
        activity = Robolectric.buildActivity(AddProperty.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Only the contact name and locality vary; the locality is what each listing row's second line
     * shows.
     */
    private void fill(String contactName, String locality) {
        type(R.id.et_contact_name, contactName);
        type(R.id.et_contact_number, "9876543210");
        type(R.id.et_locality, locality);
        type(R.id.et_address, "12, MG Road");
        type(R.id.et_super_built_up_area, "1200");
        type(R.id.et_built_up_area, "1000");
        type(R.id.et_carpet_area, "900");
        type(R.id.et_floor_number, "2");
        type(R.id.et_total_floors, "10");
        type(R.id.et_expected_price, "5000000");
    }

    /** Taps the radio button of the group that shows the given label. */
    private void choose(int groupId, int labelId) {
        RadioGroup group = activity.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            View button = group.getChildAt(i);
            // Matching the button by its shown label rather than its position keeps this working
            // if the buttons are reordered; every child is cast to RadioButton, so the group must
            // hold only those.
            if (string(labelId).equals(((android.widget.RadioButton) button).getText().toString())) {
                button.performClick();
            }
        }
    }

    private RecyclerView listing() {
        // A new listing activity is built on each call, so it reads the database as it stands now.
        return Robolectric.buildActivity(PropertyListing.class).setup().get().findViewById(R.id.rv_property_listing);
    }

    @Test
    public void savesAResidentialAndACommercialProperty() {
        fill("Asha", "Andheri");
        ((Spinner) activity.findViewById(R.id.sp_residence_type)).setSelection(2);
        activity.findViewById(R.id.bt_add_property).performClick();
        // The form finishing means the input was accepted and saved.
        assertTrue(activity.isFinishing());

        // A new form is needed because the first one finished after saving.
        activity = Robolectric.buildActivity(AddProperty.class).setup().get();
        fill("Ravi", "Bandra");
        choose(R.id.rg_property_type, R.string.label_property_type_commercial);
        // Choosing commercial shows the pantry section and relabels the type row for commercial
        // types.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_pantry).getVisibility());
        assertEquals(string(R.string.label_property_type_commercial_type),
                ((android.widget.TextView) activity.findViewById(R.id.tv_residential_type)).getText().toString());
        ((Spinner) activity.findViewById(R.id.sp_residence_type)).setSelection(1);
        activity.findViewById(R.id.bt_add_property).performClick();
        assertTrue(activity.isFinishing());

        RecyclerView list = listing();
        // Bandra, saved second, is listed first, so the listing is expected newest first.
        assertEquals(Arrays.asList("Bandra", "Andheri"), rowTexts(list, R.id.tv_second_row));
        assertEquals(Arrays.asList("Commercial for Sale", "Residential for Sale"), rowTexts(list, R.id.tv_first_row));
        // Spinner position 1 on the commercial form is expected to give a shop, and position 2 on
        // the residential form a 2 BHK.
        assertTrue(rowTexts(list, R.id.tv_third_row).get(0).contains(string(R.string.label_shop)));
        assertTrue(rowTexts(list, R.id.tv_third_row).get(1).contains(string(R.string.label_2bhk)));
    }

    @Test
    public void refusesAnEmptyContactName() {
        fill("", "Andheri");
        activity.findViewById(R.id.bt_add_property).performClick();

        // getError() is null when no error is set, so toString() would throw if the name were
        // accepted.
        assertEquals(string(R.string.error_contact_name), ((EditText) activity.findViewById(R.id.et_contact_name)).getError().toString());
        assertFalse(activity.isFinishing());
        // The listing showing its no-records layout proves nothing was saved.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(PropertyListing.class).setup().get()
                .findViewById(R.id.layout_listing_no_records).getVisibility());
    }
}
