/*
 * Shows one stored property in a fragment, lets the user share a text summary of it, and offers
 * edit and delete actions from the options menu. onCreateView reads the property_id argument,
 * wires the share button, opens the "userPreferences" store and calls LoadPropertyDetails, which
 * queries DBHelper for the row and fills the layout. Editing launches EditPropertyDetails with the
 * same id; on RESULT_OK the returned id replaces propertyID and the details are reloaded. Deleting
 * goes through a confirm dialog, removes the row and finishes the host activity. Every method that
 * queries or deletes obtains the DBHelper instance and closes it in a finally block.
 */
package net.tordador.brokxgold.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import net.tordador.brokxgold.EditPropertyDetails;
import net.tordador.brokxgold.Helpers.CurrencyHelper;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.R;

import static net.tordador.brokxgold.Constants.ApplicationConstants.WEBSITE_URL;

    /**
     * Fragment that renders one property row by id and handles share, edit and delete for that
     * row; the id must arrive in the "property_id" argument before onCreateView runs.
     */
    public class PropertyInfo extends Fragment {

        /**
         * Root view kept so the later helper methods can find child views and borrow its Context
         * long after onCreateView has returned.
         */
        private View mainView;
        /**
         * Key of the row being shown; it is shared by the share, load and delete queries and is
         * replaced by the id the edit screen returns.
         */
        private String propertyID;
        /**
         * Request code sent with the edit intent and checked in onActivityResult, so only results
         * from that launch trigger a reload.
         */
        private int EDIT_REQUEST_CODE = 1001;
        /**
         * Holds the sharer's name and mobile for the share message; it is assigned in onCreateView
         * before the share button can be tapped.
         */
        private SharedPreferences sharedPreferences;
        /**
         * Used only by SharePropertyDetails; LoadPropertyDetails creates its own local
         * CurrencyHelper instead.
         */
        private CurrencyHelper currencyHelper = new CurrencyHelper();

        /**
         * The framework recreates fragments through this no-argument constructor, so data must
         * come through arguments rather than constructor parameters.
         */
        public PropertyInfo() {
            // Required empty public constructor
        }

        /**
         * Builds the view, then immediately loads the row, so the screen is filled before it first
         * appears.
         */
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            mainView = inflater.inflate(R.layout.fragment_property_info, container, false);

            // set has options to true
            setHasOptionsMenu(true);

            // get property id from arguments
            propertyID = this.getArguments().getString("property_id");

            // The share button builds its message at tap time from a fresh query, so it reflects
            // any edits made since the fragment opened.
            FloatingActionButton fabShare = mainView.findViewById(R.id.fab_share_property);
            fabShare.setOnClickListener(view -> SharePropertyDetails());

            // shared pref
            sharedPreferences = mainView.getContext().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            // load property details
            LoadPropertyDetails();

            return mainView;
        }

        /**
         * The lint check that compares the format arguments with the placeholder string is
         * silenced; the placeholder must consume nine arguments in the order passed below.
         */
        @SuppressLint("StringFormatMatches")
        private void SharePropertyDetails() {

            // The helper is closed in the finally block once the share attempt ends, whether it
            // succeeded or failed.
            DBHelper db = DBHelper.getInstance(mainView.getContext());

            // Outer try catches failures from the query, the column reads and the intent, while
            // its finally closes the helper after the inner try has already closed the cursor.
            try {
                try (Cursor cursor = db.getPropertyDetailsById(propertyID)) {
                    // With no matching row nothing is shared and the user gets no message.
                    if (cursor.getCount() > 0) {

                        // Only the first row is read; any further rows for the same id are
                        // ignored.
                        cursor.moveToFirst();

                        // Get property details
                        String locality = cursor.getString(cursor.getColumnIndex("locality"));
                        String address = cursor.getString(cursor.getColumnIndex("address"));
                        // The raw stored price goes through convertToINR so the shared text shows
                        // the same formatted amount the screen does.
                        String expected_price = currencyHelper.convertToINR(cursor.getString(cursor.getColumnIndex("expected_price")));
                        String deal_type = cursor.getString(cursor.getColumnIndex("deal_type"));
                        String residence_type = cursor.getString(cursor.getColumnIndex("residence_type"));
                        String transaction_type = cursor.getString(cursor.getColumnIndex("transaction_type"));

                        // "NA" is substituted when the preference keys were never written, so the
                        // message still formats.
                        String user_name = sharedPreferences.getString("_userName", "NA");
                        String user_mobile = sharedPreferences.getString("_userMobile", "NA");

                        // prepare message
                        String message = String.format(mainView.getContext().getResources()
                                        .getString(R.string.placeholder_share_property_details),
                                residence_type, transaction_type, deal_type, locality, address, expected_price,
                                user_name, user_mobile, WEBSITE_URL
                        );

                        // open share
                        Intent sendIntent = new Intent();
                        // ACTION_SEND with a text/plain EXTRA_TEXT lets any app that accepts plain
                        // text receive the message.
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        sendIntent.setType("text/plain");
                        // The chooser titled "Share" makes the app picker appear every time
                        // instead of reusing a default target.
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    }
                }
            } catch (Exception e) {
                // Any failure is only printed to the log; the user sees no error.
                e.printStackTrace();
            } finally {
                db.close();
            }
        }

        /**
         * Queries the row for propertyID and fills every detail view, switching between the
         * residential and commercial layouts; it is called again after a successful edit and
         * simply overwrites the texts and click listeners.
         */
        private void LoadPropertyDetails() {

            CurrencyHelper currencyHelper = new CurrencyHelper();
            DBHelper db = DBHelper.getInstance(mainView.getContext());

            // A resource in a try-with-resources is closed before the catch and finally blocks
            // run, so the cursor is already closed when the helper is closed.
            try (Cursor cursor = db.getPropertyDetailsById(propertyID)) {
                // When the id matches no row the views keep whatever the layout or an earlier load
                // put there.
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    // Find views
                    LinearLayout layout_commercial_details = mainView.findViewById(R.id.layout_commercial_details);
                    TextView tv_residence_type_label = mainView.findViewById(R.id.tv_residence_type_label);
                    TextView tv_locality_value = mainView.findViewById(R.id.tv_locality_value);
                    TextView tv_address_value = mainView.findViewById(R.id.tv_address_value);
                    TextView tv_deal_type_value = mainView.findViewById(R.id.tv_deal_type_value);
                    TextView tv_property_type_value = mainView.findViewById(R.id.tv_property_type_value);
                    TextView tv_residence_type_value = mainView.findViewById(R.id.tv_residence_type_value);
                    TextView tv_expected_price_value = mainView.findViewById(R.id.tv_expected_price_value);
                    TextView tv_contact_details = mainView.findViewById(R.id.tv_contact_details);
                    TextView tv_contact_name_value = mainView.findViewById(R.id.tv_contact_name_value);
                    TextView tv_contact_number_value = mainView.findViewById(R.id.tv_contact_number_value);
                    TextView tv_contact_email_value = mainView.findViewById(R.id.tv_contact_email_value);
                    TextView tv_floor_number_value = mainView.findViewById(R.id.tv_floor_number_value);
                    TextView tv_total_floors_value = mainView.findViewById(R.id.tv_total_floors_value);
                    TextView tv_number_of_bathrooms_value = mainView.findViewById(R.id.tv_number_of_bathrooms_value);
                    TextView tv_is_furnished_value = mainView.findViewById(R.id.tv_is_furnished_value);
                    TextView tv_number_of_balconies_label = mainView.findViewById(R.id.tv_number_of_balconies_label);
                    TextView tv_number_of_balconies_value = mainView.findViewById(R.id.tv_number_of_balconies_value);
                    TextView tv_available_from_value = mainView.findViewById(R.id.tv_available_from_value);
                    TextView tv_personal_washroom_value = mainView.findViewById(R.id.tv_personal_washroom_value);
                    TextView tv_pantry_value = mainView.findViewById(R.id.tv_pantry_value);
                    TextView tv_corner_shop_value = mainView.findViewById(R.id.tv_corner_shop_value);
                    TextView tv_main_road_value = mainView.findViewById(R.id.tv_main_road_value);
                    TextView tv_transaction_type_value = mainView.findViewById(R.id.tv_transaction_type_value);
                    TextView tv_carpet_area_value = mainView.findViewById(R.id.tv_carpet_area_value);
                    TextView tv_built_up_area_value = mainView.findViewById(R.id.tv_built_up_area_value);
                    TextView tv_super_built_up_area_value = mainView.findViewById(R.id.tv_super_built_up_area_value);

                    // Get property details
                    String contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                    String contact_number = cursor.getString(cursor.getColumnIndex("contact_number"));
                    String contact_email = cursor.getString(cursor.getColumnIndex("contact_email"));
                    String balconies = cursor.getString(cursor.getColumnIndex("balconies"));
                    String floor_number = cursor.getString(cursor.getColumnIndex("floor_number"));
                    String total_floor = cursor.getString(cursor.getColumnIndex("total_floor"));
                    String no_of_bathrooms = cursor.getString(cursor.getColumnIndex("no_of_bathrooms"));

                    String locality = cursor.getString(cursor.getColumnIndex("locality"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String super_built_up = cursor.getString(cursor.getColumnIndex("super_built_up"));
                    String built_up = cursor.getString(cursor.getColumnIndex("built_up"));
                    String carpet_area = cursor.getString(cursor.getColumnIndex("carpet_area"));
                    String available_from = cursor.getString(cursor.getColumnIndex("available_from"));
                    String expected_price = cursor.getString(cursor.getColumnIndex("expected_price"));
                    String user_type = cursor.getString(cursor.getColumnIndex("user_type"));

                    String deal_type = cursor.getString(cursor.getColumnIndex("deal_type"));
                    String property_type = cursor.getString(cursor.getColumnIndex("property_type"));
                    String residence_type = cursor.getString(cursor.getColumnIndex("residence_type"));
                    String furnished_status = cursor.getString(cursor.getColumnIndex("furnished_status"));
                    String personal_washroom = cursor.getString(cursor.getColumnIndex("personal_washroom"));
                    String pantry = cursor.getString(cursor.getColumnIndex("pantry"));
                    String corner_shop = cursor.getString(cursor.getColumnIndex("corner_shop"));
                    String main_road = cursor.getString(cursor.getColumnIndex("main_road"));
                    String transaction_type = cursor.getString(cursor.getColumnIndex("transaction_type"));

                    // The stored type is compared with the residential label string, so it must
                    // match that resource text exactly; any other value takes the commercial
                    // branch, and a null type throws and skips all later view updates.
                    if (property_type.equals(getString(R.string.label_property_type_residential))) {

                        // hide commercial details
                        layout_commercial_details.setVisibility(View.GONE);

                        // set visibility
                        tv_number_of_balconies_label.setVisibility(View.VISIBLE);
                        // Balcony rows appear only for residential properties; the commercial
                        // branch hides them again, so a reload after the type changes leaves the
                        // right set visible.
                        tv_number_of_balconies_value.setVisibility(View.VISIBLE);

                        // set residence type
                        tv_residence_type_label.setText(getString(R.string.label_property_type_residential_type));

                        // set value
                        tv_number_of_balconies_value.setText(balconies);

                    } else {

                        // show commercial details
                        layout_commercial_details.setVisibility(View.VISIBLE);

                        // set visibility
                        tv_number_of_balconies_label.setVisibility(View.GONE);
                        // Commercial properties show the commercial block and hide balconies; the
                        // balcony value is not written in this branch.
                        tv_number_of_balconies_value.setVisibility(View.GONE);

                        // set residence type
                        tv_residence_type_label.setText(getString(R.string.label_property_type_commercial_type));

                    }

                    // prepare data of expected price
                    expected_price = currencyHelper.convertToINR(expected_price);


                    // set values
                    tv_locality_value.setText(locality);
                    // Price is set after conversion, so the screen shows the formatted amount
                    // rather than the stored string.
                    tv_address_value.setText(address);
                    tv_deal_type_value.setText(deal_type);
                    tv_property_type_value.setText(property_type);
                    tv_expected_price_value.setText(expected_price);
                    tv_residence_type_value.setText(residence_type);

                    // compose category of User type
                    String user_type_value;
                    // Values matching the agent or owner label keep that label; anything else,
                    // including an empty string, is shown as builder, so a stored value "X" would
                    // display the builder label.
                    if (user_type.equals(getString(R.string.label_radio_agent))) {
                        user_type_value = getString(R.string.label_radio_agent);
                    } else if (user_type.equals(getString(R.string.label_radio_owner))) {
                        user_type_value = getString(R.string.label_radio_owner);
                    } else {
                        user_type_value = getString(R.string.label_radio_builder);
                    }

                    // The chosen label is inserted into the contact heading placeholder, for
                    // example an owner row gets the owner label in the heading.
                    tv_contact_details.setText(String.format(mainView.getContext().getResources()
                            .getString(R.string.placeholder_user_details), user_type_value));

                    // Contact, floor, amenity and area values are written exactly as stored,
                    // without any formatting.
                    tv_contact_name_value.setText(contact_name);
                    tv_contact_number_value.setText(contact_number);
                    tv_contact_email_value.setText(contact_email);
                    tv_floor_number_value.setText(floor_number);
                    tv_total_floors_value.setText(total_floor);
                    tv_number_of_bathrooms_value.setText(no_of_bathrooms);
                    tv_is_furnished_value.setText(furnished_status);
                    tv_available_from_value.setText(available_from);
                    tv_personal_washroom_value.setText(personal_washroom);
                    tv_pantry_value.setText(pantry);
                    tv_corner_shop_value.setText(corner_shop);
                    tv_main_road_value.setText(main_road);
                    tv_transaction_type_value.setText(transaction_type);
                    tv_carpet_area_value.setText(carpet_area);
                    tv_built_up_area_value.setText(built_up);
                    tv_super_built_up_area_value.setText(super_built_up);

                    // set on contact phone click
                    tv_contact_number_value.setOnClickListener(view -> {
                        // ACTION_DIAL opens the dialer with the number filled in but places no
                        // call, so no call permission is involved.
                        Intent dial = new Intent(Intent.ACTION_DIAL);
                        // The number read from this load is captured by the lambda, so a later
                        // reload installs a new listener with the new number.
                        dial.setData(Uri.parse("tel:" + contact_number));
                        startActivity(dial);
                    });

                    // set on contact email click
                    tv_contact_email_value.setOnClickListener(view -> {
                        // EXTRA_EMAIL takes an array of recipients; only the stored contact
                        // address is prefilled, with no subject or body.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact_email});
                        intent.setType("text/html");
                        // A chooser titled "Send Mail" lists every app that accepts this send
                        // intent.
                        startActivity(Intent.createChooser(intent, "Send Mail"));
                    });
                }
            } catch (Exception e) {
                // A failed load is only logged, which can leave the screen partly filled.
                e.printStackTrace();
            } finally {
                // Closing here runs after the cursor has already been closed by the
                // try-with-resources.
                db.close();
            }
        }

        /**
         * Called only because onCreateView enabled the options menu; it adds the edit and
         * deactivate actions.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_property_info, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem menuItem) {

            // get item id
            int itemId = menuItem.getItemId();

            // handle item
            if (itemId == R.id.action_edit_property_details) {
                // The current id is passed so the edit screen loads the same row.
                Intent intent = new Intent(mainView.getContext(), EditPropertyDetails.class);
                intent.putExtra("property_id", propertyID);
                // Launched from the fragment so the result comes back to this fragment's
                // onActivityResult with EDIT_REQUEST_CODE.
                startActivityForResult(intent, EDIT_REQUEST_CODE);
                return true;
            } else if (itemId == R.id.action_deactivate_property_details) {
                // show confirm dialog
                showConfirmDialog();
                // Returning true marks the tap as handled; deletion waits for the dialog's
                // positive button.
                return true;
            } else {
                // Items not handled here are passed on to the default handling.
                return super.onOptionsItemSelected(menuItem);
            }
        }

        /**
         * Asks for confirmation before deleting; resolving the four dialog strings throws
         * Resources.NotFoundException if any resource is missing.
         */
        private void showConfirmDialog() throws Resources.NotFoundException {
            new AlertDialog.Builder(mainView.getContext())
                    .setTitle(getResources().getString(R.string.confirm_dialog_delete_title))
                    .setMessage(getResources().getString(R.string.confirm_dialog_delete_message))
                    .setPositiveButton(getResources().getString(R.string.confirm_dialog_delete_positive_button), (dialog, which) -> {
                        // delete property details
                        deletePropertyDetails();
                    })
                    .setNegativeButton(getResources().getString(R.string.confirm_dialog_delete_negative_button), (dialog, which) -> {
                        // close dialog
                        dialog.dismiss();
                    })
                    .show();
        }

        /**
         * Deletes the row for propertyID and, on success, closes the screen, since the details
         * shown no longer exist.
         */
        private void deletePropertyDetails() {

            // get DB helper
            DBHelper db = DBHelper.getInstance(mainView.getContext());

            try {
                // delete property details
                boolean result = db.deletePropertyDetailsById(propertyID);
                // A false result shows the generic error toast and keeps the screen open.
                if (result) {
                    Toast.makeText(mainView.getContext(), R.string.message_property_details_deleted, Toast.LENGTH_SHORT).show();
                    // requireNonNull throws when the fragment has no activity; that exception is
                    // caught below, after the success toast has already appeared.
                    Objects.requireNonNull(PropertyInfo.this.getActivity()).finish();
                } else {
                    Toast.makeText(mainView.getContext(), R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Failures are only logged; no toast is shown in this path.
                e.printStackTrace();
            } finally {
                db.close();
            }
        }

        /**
         * Reloads only when the edit launched above returns RESULT_OK; cancelled edits and other
         * request codes leave the screen unchanged.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The returned intent is expected to carry the "property_id" extra, which replaces the
            // current id before the reload runs.
            if (requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // get property id
                propertyID = data.getStringExtra("property_id");

                // reload property details
                LoadPropertyDetails();
            }
        }
    }
