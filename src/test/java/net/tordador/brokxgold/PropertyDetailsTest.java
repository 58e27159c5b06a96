/*
 * Tests the property details screen against properties stored straight through DBHelper after a
 * database reset. A user name and mobile are placed in the preferences for the share text. Each
 * test builds PropertyDetails from an intent carrying the property id and the listing as parent,
 * then idles the main looper so the details load before views are read or clicked. Results from
 * the edit form are handed back by hand with receiveResult. The delete test goes through the real
 * listing, so the listing's reload after resume can be checked.
 */
package net.tordador.brokxgold;

import static android.os.Looper.getMainLooper;
import static net.tordador.brokxgold.TestSupport.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.tordador.brokxgold.Constants.ApplicationConstants;
import net.tordador.brokxgold.Helpers.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5-7 of issue 2: the property details screen's Information tab, its share, dial and mail
 * actions, and editing and deleting from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyDetailsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is the private mode; the sender's name and mobile set here appear in the share
        // text checked below.
        app.getSharedPreferences("userPreferences", 0).edit()
                .putString("_userName", "Ravi").putString("_userMobile", "9123456780").commit();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Stores a property the way AddProperty does (hidden fields as "") and returns its _id. */
    private String insert(boolean commercial) {
        DBHelper db = DBHelper.getInstance(app);
        // Fields that apply only to the other property type are stored as empty strings.
        // Commercial rows leave the balcony count blank, and residential rows leave the four
        // commercial answers blank. The last argument marks the row so that getAllActiveProperties
        // returns it.
        db.insertProperty("1", string(R.string.label_radio_agent), "Asha Rao", "9876543210",
                "asha@example.com", string(R.string.label_radio_sale),
                string(commercial ? R.string.label_property_type_commercial : R.string.label_property_type_residential),
                string(commercial ? R.string.label_shop : R.string.label_2bhk), commercial ? "" : "2", "3", "10",
                string(R.string.label_radio_semi_furnished), "4",
                commercial ? string(R.string.label_radio_yes) : "", commercial ? string(R.string.label_radio_wet) : "",
                commercial ? string(R.string.label_radio_no) : "", commercial ? string(R.string.label_radio_yes) : "",
                "Andheri", "12, MG Road", "1200", "1000", "900", string(R.string.label_radio_new), "01/01/2027",
                "5500000", 1000L, 1000L, "Y");
        // Try-with-resources closes the cursor; with a reset database the only active row is the
        // one just stored, so the first row is it.
        try (Cursor cursor = db.getAllActiveProperties()) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("_id"));
        }
    }

    /** Opens the details as the listing's row does. */
    private ActivityController<PropertyDetails> open(String id) {
        Intent intent = new Intent(app, PropertyDetails.class)
                .putExtra("property_id", id).putExtra("parent_activity", "PropertyListing");
        ActivityController<PropertyDetails> controller = Robolectric.buildActivity(PropertyDetails.class, intent).setup();
        // Idling lets work the screen posted during setup finish before fields are read.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void informationShowsEveryFieldAndSharesDialsAndMails() {
        PropertyDetails activity = open(insert(false)).get();

        // Pairs with ids by position: entry i is the expected text of view i. For example, the
        // stored price 5500000 must show with thousands separators.
        String[] expected = {"Andheri", "12, MG Road", "Sale", "Residential", "5,500,000", "2BHK",
                "Residence Type", "Agent details", "Asha Rao", "9876543210", "asha@example.com", "3", "10",
                "4", "Semi", "2", "01/01/2027", "New", "900", "1000", "1200"};
        int[] ids = {R.id.tv_locality_value, R.id.tv_address_value, R.id.tv_deal_type_value,
                R.id.tv_property_type_value, R.id.tv_expected_price_value, R.id.tv_residence_type_value,
                R.id.tv_residence_type_label, R.id.tv_contact_details, R.id.tv_contact_name_value,
                R.id.tv_contact_number_value, R.id.tv_contact_email_value, R.id.tv_floor_number_value,
                R.id.tv_total_floors_value, R.id.tv_number_of_bathrooms_value, R.id.tv_is_furnished_value,
                R.id.tv_number_of_balconies_value, R.id.tv_available_from_value, R.id.tv_transaction_type_value,
                R.id.tv_carpet_area_value, R.id.tv_built_up_area_value, R.id.tv_super_built_up_area_value};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(activity, ids[i]));
        }
        // Residential properties hide the commercial section entirely.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_commercial_details).getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.fab_share_property).performClick();
        // The share action starts a chooser, and the message lives in the wrapped intent under
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // One line each, in this order: residence type with transaction type and deal type, then
        // locality, address, the formatted price, the sender from the preferences, and the website
        // constant.
        assertEquals("2BHK (New) for Sale\nLocality: Andheri\nAddress: 12, MG Road\nExpected price: Rs. 5,500,000\n"
                + "Shared by Ravi, 9123456780\n" + ApplicationConstants.WEBSITE_URL, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.tv_contact_number_value).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the number opens the dialer with it filled in, not a direct call.
        assertEquals("tel:9876543210", dial.getDataString());

        activity.findViewById(R.id.tv_contact_email_value).performClick();
        Intent mail = shadow.getNextStartedActivity();
        // Mail also goes through a chooser, wrapping a send intent addressed to the contact's
        // email.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"asha@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void commercialPropertyShowsItsOwnDetailsWithoutBalconies() {
        PropertyDetails activity = open(insert(true)).get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_commercial_details).getVisibility());
        // Balconies are not shown for commercial properties, matching the empty value stored for
        // them.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_number_of_balconies_value).getVisibility());
        // The same label view switches its text with the property type.
        assertEquals("Commercial Type", text(activity, R.id.tv_residence_type_label));
        assertEquals("Shop", text(activity, R.id.tv_residence_type_value));
        // The four commercial answers are joined into one string, so a single assertion reports
        // them all.
        assertEquals("Yes|Wet|No|Yes", text(activity, R.id.tv_personal_washroom_value) + "|" + text(activity, R.id.tv_pantry_value)
                + "|" + text(activity, R.id.tv_corner_shop_value) + "|" + text(activity, R.id.tv_main_road_value));
    }

    @Test
    public void editFromTheMenuSavesAndReloadsTheDetails() {
        String id = insert(false);
        PropertyDetails activity = open(id).get();

        shadowOf(activity).clickMenuItem(R.id.action_edit_property_details);
        // Edit starts EditPropertyDetails for result, and the captured request keeps the intent
        // needed to hand the result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditPropertyDetails.class.getName(), request.intent.getComponent().getClassName());
        EditPropertyDetails edit = Robolectric.buildActivity(EditPropertyDetails.class, request.intent).setup().get();
        // The form opens prefilled from the stored property.
        assertEquals("Andheri", ((EditText) edit.findViewById(R.id.et_locality)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_locality)).setText("Bandra");
        ((EditText) edit.findViewById(R.id.et_expected_price)).setText("6000000");
        edit.findViewById(R.id.bt_edit_property).performClick();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is delivered by hand with the original request intent, after which the screen
        // must show the saved values.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Bandra", text(activity, R.id.tv_locality_value));
        assertEquals("6,000,000", text(activity, R.id.tv_expected_price_value));
        // Fields not touched in the form keep their values
        assertEquals("2BHK", text(activity, R.id.tv_residence_type_value));
        assertEquals("Semi", text(activity, R.id.tv_is_furnished_value));
    }

    @Test
    public void deleteFromTheMenuAfterConfirmingRemovesItFromTheListing() {
        // The listing is opened first, so the details screen is reached the way a user reaches it.
        insert(false);
        ActivityController<PropertyListing> listing = Robolectric.buildActivity(PropertyListing.class).setup();
        RecyclerView rows = listing.get().findViewById(R.id.rv_property_listing);
        assertEquals(1, TestSupport.rowTexts(rows, R.id.tv_first_row).size());
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(listing.get()).getNextStartedActivity();
        // Pausing the listing now lets the later resume run its reload, as returning from the
        // details would.
        listing.pause();
        PropertyDetails activity = Robolectric.buildActivity(PropertyDetails.class, opened).setup().get();
        shadowOf(getMainLooper()).idle();

        shadowOf(activity).clickMenuItem(R.id.action_deactivate_property_details);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.confirm_dialog_delete_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted, after which the screen closes and shows
        // its toast.
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(string(R.string.message_property_details_deleted), ShadowToast.getTextOfLatestToast());
        // Resuming the listing reloads it; with its only property gone, it shows the empty layout
        // and hides the list.
        listing.resume();
        assertEquals(View.VISIBLE, listing.get().findViewById(R.id.layout_listing_no_records).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }
}
