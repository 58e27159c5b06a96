/*
 * Shows a form for editing one stored property listing and writes the edited values back through
 * DBHelper. onCreate binds the views, registers the click, date and property-type listeners, reads
 * the property_id extra, and then fills the form through LoadPropertyDetails. LoadPropertyDetails
 * copies one cursor row into string fields and hands them to loadSelectedValues. The property-type
 * radio group decides which commercial or residential sections are visible and which list feeds
 * the residence-type spinner, by replacing the shared residenceTypeAdapter. Saving runs
 * editPropertyDetails, which validates the input, calls DBHelper.updateProperty and, on success,
 * returns the id to the caller through goBackAction.
 */
package net.tordador.brokxgold;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.tordador.brokxgold.Helpers.CommonHelper;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Helpers.DateFormatHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditPropertyDetails extends AppCompatActivity {

    /**
     * Values of the loaded row, filled by LoadPropertyDetails and read only by loadSelectedValues
     * to preset the form. str_locality, str_address and str_pantry are shadowed by same-named
     * locals in editPropertyDetails, so saving never reads these fields.
     */
    private String propertyID, contact_name, contact_number, contact_email, property_type,
            residence_type, number_of_balconies, floor_number, total_floors, number_of_bathrooms,
            str_locality, str_address, super_built_up_area, built_up_area, expected_price, carpet_area,
            available_from, user_type, deal_type, furnished_status, personal_washroom, str_pantry,
            corner_shop, main_road, transaction_type;

    /**
     * Groups whose checked button's text is what gets saved, because editPropertyDetails stores
     * the label text rather than an id.
     */
    private RadioGroup userType, dealType, propertyType, isFurnished;

    /**
     * Groups that only matter for commercial properties; their values are saved as empty strings
     * unless the commercial button is checked.
     */
    private RadioGroup personalWashroom, pantry, cornerShop, mainRoad, transactionType;

    private EditText contactName, contactNumber, contactEmail, numberOfBalconies, floorNumbers, totalFloors,
            numberOfBathrooms, locality, address, superBuiltUpArea, builtUpArea,
            carpetArea, availableFrom, expectedPrice;

    /**
     * Individual buttons that loadSelectedValues checks to reproduce the stored choices, one per
     * possible stored label.
     */
    private RadioButton rb_userTypeOwner, rb_userTypeAgent, rb_userTypeBuilder, rb_dealTypeSale, rb_dealTypeRent, rb_propertyTypeCommercial,
            rb_propertyTypeResidential, rb_isFurnishedFur, rb_isFurnishedSemiFur, rb_isFurnishedNo, rb_transactionTypeNew, rb_transactionTypeResale,
            rb_personalWashroomYes, rb_personalWashroomNo, rb_pantryDry, rb_pantryWet, rb_pantryNa, rb_cornerShopYes, rb_cornerShopNo, rb_mainRoadYes,
            rb_mainRoadNo;

    /**
     * Sections shown or hidden together when the property type flips: the first four are visible
     * only for commercial, and the balconies section only for residential.
     */
    private LinearLayout layoutPersonalWashroom, layoutPantry, layoutCornerShop, layoutRoadFacing, layoutNoOfBalconies;

    private TextView residentialTypeLabel;

    private Spinner residenceTypeSpinner;

    /**
     * Replaced by a new instance each time the property type changes, so any code holding the old
     * adapter sees a stale list; getPosition in loadSelectedValues relies on this field being the
     * current one.
     */
    private ArrayAdapter<String> residenceTypeAdapter;

    /**
     * Backs the date picker; it starts at the moment the activity is created and changes only when
     * a date is picked, so it never reflects the loaded available_from text.
     */
    private Calendar calendarPropertyAvailableFrom;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before any view is inflated lets the Calligraphy wrapper apply
        // its font handling to every view in this screen's layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_property_details);
        // Slide-in animation for entering; goBackAction plays the matching slide-right pair on
        // exit.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.editPropertyDetailsToolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The up arrow is handled in onOptionsItemSelected, which routes it through
            // goBackAction so a result is always set.
            ab.setDisplayHomeAsUpEnabled(true);
        }

        residentialTypeLabel = (TextView) findViewById(R.id.tv_residential_type);

        contactName = (EditText) findViewById(R.id.et_contact_name);
        contactNumber = (EditText) findViewById(R.id.et_contact_number);
        contactEmail = (EditText) findViewById(R.id.et_contact_email);

        numberOfBalconies = (EditText) findViewById(R.id.et_number_of_balconies);
        floorNumbers = (EditText) findViewById(R.id.et_floor_number);
        totalFloors = (EditText) findViewById(R.id.et_total_floors);
        numberOfBathrooms = (EditText) findViewById(R.id.et_number_of_bathrooms);
        locality = (EditText) findViewById(R.id.et_locality);

        address = (EditText) findViewById(R.id.et_address);
        superBuiltUpArea = (EditText) findViewById(R.id.et_super_built_up_area);
        builtUpArea = (EditText) findViewById(R.id.et_built_up_area);
        carpetArea = (EditText) findViewById(R.id.et_carpet_area);
        availableFrom = (EditText) findViewById(R.id.et_available_from);
        expectedPrice = (EditText) findViewById(R.id.et_expected_price);

        userType = (RadioGroup) findViewById(R.id.rg_user_type);
        dealType = (RadioGroup) findViewById(R.id.rg_deal_type);
        propertyType = (RadioGroup) findViewById(R.id.rg_property_type);
        isFurnished = (RadioGroup) findViewById(R.id.rg_is_furnished);
        personalWashroom = (RadioGroup) findViewById(R.id.rg_personal_washroom);
        pantry = (RadioGroup) findViewById(R.id.rg_pantry);
        cornerShop = (RadioGroup) findViewById(R.id.rg_corner_shop);
        mainRoad = (RadioGroup) findViewById(R.id.rg_is_road_facing);
        transactionType = (RadioGroup) findViewById(R.id.rg_transaction_type);

        rb_userTypeOwner = (RadioButton) findViewById(R.id.rb_owner);
        rb_userTypeAgent = (RadioButton) findViewById(R.id.rb_agent);
        rb_userTypeBuilder = (RadioButton) findViewById(R.id.rb_builder);
        rb_dealTypeSale = (RadioButton) findViewById(R.id.rb_sale);
        rb_dealTypeRent = (RadioButton) findViewById(R.id.rb_rent);
        rb_propertyTypeResidential = (RadioButton) findViewById(R.id.rb_residential);
        rb_propertyTypeCommercial = (RadioButton) findViewById(R.id.rb_commercial);
        rb_isFurnishedFur = (RadioButton) findViewById(R.id.rb_furnished_furnished);
        rb_isFurnishedSemiFur = (RadioButton) findViewById(R.id.rb_furnished_semi_furnished);
        rb_isFurnishedNo = (RadioButton) findViewById(R.id.rb_furnished_no);
        rb_transactionTypeNew = (RadioButton) findViewById(R.id.rb_transaction_type_new);
        rb_transactionTypeResale = (RadioButton) findViewById(R.id.rb_transaction_type_resale);
        rb_personalWashroomYes = (RadioButton) findViewById(R.id.rb_personal_washroom_yes);
        rb_personalWashroomNo = (RadioButton) findViewById(R.id.rb_personal_washroom_no);
        rb_pantryDry = (RadioButton) findViewById(R.id.rb_pantry_dry);
        rb_pantryWet = (RadioButton) findViewById(R.id.rb_pantry_wet);
        rb_pantryNa = (RadioButton) findViewById(R.id.rb_pantry_na);
        rb_cornerShopYes = (RadioButton) findViewById(R.id.rb_corner_shop_yes);
        rb_cornerShopNo = (RadioButton) findViewById(R.id.rb_corner_shop_no);
        rb_mainRoadYes = (RadioButton) findViewById(R.id.rb_road_facing_yes);
        rb_mainRoadNo = (RadioButton) findViewById(R.id.rb_road_facing_no);

        layoutPersonalWashroom = (LinearLayout) findViewById(R.id.layout_personal_washroom);
        layoutPantry = (LinearLayout) findViewById(R.id.layout_pantry);
        layoutCornerShop = (LinearLayout) findViewById(R.id.layout_corner_shop);
        layoutRoadFacing = (LinearLayout) findViewById(R.id.layout_road_facing);
        layoutNoOfBalconies = (LinearLayout) findViewById(R.id.layout_no_of_balconies);

        /**
         * On Saving property
         * */
        Button btnEditProperty = (Button) findViewById(R.id.bt_edit_property);
        residenceTypeSpinner = (Spinner) findViewById(R.id.sp_residence_type);
        calendarPropertyAvailableFrom = Calendar.getInstance();

        // Saving goes through validation first; nothing is written unless every check in
        // editPropertyDetails passes.
        btnEditProperty.setOnClickListener(v -> editPropertyDetails());

        // clear is false here because residenceTypeAdapter is still null on this first call, and
        // clearing it would throw; later calls from the type listener pass true.
        changeResidenceSpinnerItems(getString(R.string.label_property_type_residential), false);

        // DatePickerDialog reports a zero-based month, the same base Calendar.MONTH uses, so it is
        // stored unchanged; the dd/MM/yyyy pattern then prints it one-based, e.g. monthOfYear 0
        // shows as "01".
        DatePickerDialog.OnDateSetListener datePicker = (view, year, monthOfYear, dayOfMonth) -> {
            calendarPropertyAvailableFrom.set(Calendar.YEAR, year);
            calendarPropertyAvailableFrom.set(Calendar.MONTH, monthOfYear);
            calendarPropertyAvailableFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePropertyAvailableFrom();
        };

        // The dialog opens on the calendar's current value, which is the creation time until the
        // user first picks a date.
        availableFrom.setOnClickListener(v -> new DatePickerDialog(EditPropertyDetails.this, datePicker, calendarPropertyAvailableFrom
                .get(Calendar.YEAR), calendarPropertyAvailableFrom.get(Calendar.MONTH),
                calendarPropertyAvailableFrom.get(Calendar.DAY_OF_MONTH)).show());

        // Registered before LoadPropertyDetails runs, so the setChecked calls in
        // loadSelectedValues also trigger this listener whenever they change the group's checked
        // button.
        propertyType.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

            // The decision compares the button's visible text with the string resource, so labels
            // and stored values must match those resources exactly.
            if (radioButton.getText().toString().equals(getString(R.string.label_property_type_commercial))){
                layoutPersonalWashroom.setVisibility(View.VISIBLE);
                layoutPantry.setVisibility(View.VISIBLE);
                layoutCornerShop.setVisibility(View.VISIBLE);
                layoutRoadFacing.setVisibility(View.VISIBLE);
                layoutNoOfBalconies.setVisibility(View.GONE);
                residentialTypeLabel.setText(getString(R.string.label_property_type_commercial_type));
            } else {
                layoutPersonalWashroom.setVisibility(View.GONE);
                layoutPantry.setVisibility(View.GONE);
                layoutCornerShop.setVisibility(View.GONE);
                layoutRoadFacing.setVisibility(View.GONE);
                layoutNoOfBalconies.setVisibility(View.VISIBLE);
                residentialTypeLabel.setText(getString(R.string.label_property_type_residential_type));
            }

            // Rebuilds the spinner list for the new type. The previous selection is lost, so
            // switching type resets the residence-type choice to the new list's default.
            changeResidenceSpinnerItems(radioButton.getText().toString(), true);
        });

        // get the property id from previous activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null if the extra is missing; the lookup and the update then receive null or
            // the text "null".
            propertyID = extras.getString("property_id");
        }

        // Load the data from DB according to the property id
        LoadPropertyDetails();

        // Mobile Analytics Integration
        // A screen view is sent on every onCreate, including re-creation after a rotation.
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        mTracker.setScreenName(getString(R.string.title_activity_edit_property_details));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Swaps the spinner's data between the commercial and residential arrays: any text other than
     * the commercial label selects the residential array. Each call builds a fresh ArrayAdapter
     * over a mutable ArrayList copy; a fixed-size Arrays.asList list would make a later clear()
     * throw.
     */
    private void changeResidenceSpinnerItems(String propertyType, boolean clear){

        if (clear) {
            // Empties and notifies the adapter currently attached to the spinner before it is
            // replaced below.
            residenceTypeAdapter.clear();
            residenceTypeAdapter.notifyDataSetChanged();
        }

        if (propertyType.equals(getString(R.string.label_property_type_commercial))){
            String[] residenceItems = getResources().getStringArray(R.array.commercial_type_array);
            List<String> residenceList = new ArrayList<>(Arrays.asList(residenceItems));
            residenceTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, residenceList);
        } else {
            String[] residenceItems = getResources().getStringArray(R.array.residence_type_array);
            List<String> residenceList = new ArrayList<>(Arrays.asList(residenceItems));
            residenceTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, residenceList);
        }

        residenceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Attaching a new adapter makes the spinner select its first item by default.
        residenceTypeSpinner.setAdapter(residenceTypeAdapter);

    }

    private void updatePropertyAvailableFrom() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // Locale.US keeps the digits and separators fixed regardless of the device language, so
        // the stored text stays in one format.
        availableFrom.setText(sdf.format(calendarPropertyAvailableFrom.getTime()));
    }

    /**
     * Loads the stored details of the property from the local SQLite DB
     * and shows them in the form
     */
    private void LoadPropertyDetails() {
        // The cursor is opened from this helper instance and closed by the try-with-resources
        // before finally closes the helper.
        DBHelper helper = DBHelper.getInstance(getApplicationContext());

        try (Cursor cursor = helper.getPropertyDetailsById(propertyID)) {

            // With no matching row the form keeps its layout defaults, and propertyID is still
            // kept for the later update.
            if (cursor.getCount() > 0) {
                // Only the first row is read; any further rows for the same id are ignored.
                cursor.moveToFirst(); // Move cursor to first
                contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                contact_number = cursor.getString(cursor.getColumnIndex("contact_number"));
                contact_email = cursor.getString(cursor.getColumnIndex("contact_email"));
                number_of_balconies = cursor.getString(cursor.getColumnIndex("balconies"));
                floor_number = cursor.getString(cursor.getColumnIndex("floor_number"));
                total_floors = cursor.getString(cursor.getColumnIndex("total_floor"));
                number_of_bathrooms = cursor.getString(cursor.getColumnIndex("no_of_bathrooms"));
                str_locality = cursor.getString(cursor.getColumnIndex("locality"));
                str_address = cursor.getString(cursor.getColumnIndex("address"));
                super_built_up_area = cursor.getString(cursor.getColumnIndex("super_built_up"));
                built_up_area = cursor.getString(cursor.getColumnIndex("built_up"));
                carpet_area = cursor.getString(cursor.getColumnIndex("carpet_area"));
                available_from = cursor.getString(cursor.getColumnIndex("available_from"));
                expected_price = cursor.getString(cursor.getColumnIndex("expected_price"));
                user_type = cursor.getString(cursor.getColumnIndex("user_type"));
                deal_type = cursor.getString(cursor.getColumnIndex("deal_type"));
                property_type = cursor.getString(cursor.getColumnIndex("property_type"));
                residence_type = cursor.getString(cursor.getColumnIndex("residence_type"));
                furnished_status = cursor.getString(cursor.getColumnIndex("furnished_status"));
                personal_washroom = cursor.getString(cursor.getColumnIndex("personal_washroom"));
                str_pantry = cursor.getString(cursor.getColumnIndex("pantry"));
                corner_shop = cursor.getString(cursor.getColumnIndex("corner_shop"));
                main_road = cursor.getString(cursor.getColumnIndex("main_road"));
                transaction_type = cursor.getString(cursor.getColumnIndex("transaction_type"));

                // Called inside the try, so an exception raised while presetting the form is also
                // caught below.
                loadSelectedValues();
            }
        } catch (Exception e) {
            // A failure here, such as a null column reaching an equals call in loadSelectedValues,
            // is only printed; the form stays filled as far as it got.
            e.printStackTrace();
        } finally {
            // Closes the helper after reading, whether the query succeeded, matched nothing or
            // threw.
            helper.close();
        }
    }

    /**
     * Show the values loaded from the SQLite DB
     * */
    private void loadSelectedValues(){

        // Only an exact match with the residential label counts as residential; any other stored
        // value shows the commercial sections.
        if (property_type.equals(getString(R.string.label_property_type_residential))){
            layoutPersonalWashroom.setVisibility(View.GONE);
            layoutPantry.setVisibility(View.GONE);
            layoutCornerShop.setVisibility(View.GONE);
            layoutRoadFacing.setVisibility(View.GONE);
            rb_propertyTypeResidential.setChecked(true);
            layoutNoOfBalconies.setVisibility(View.VISIBLE);
            residentialTypeLabel.setText(getString(R.string.label_property_type_residential_type));
        } else {
            layoutPersonalWashroom.setVisibility(View.VISIBLE);
            layoutPantry.setVisibility(View.VISIBLE);
            layoutCornerShop.setVisibility(View.VISIBLE);
            layoutRoadFacing.setVisibility(View.VISIBLE);
            // Checking a button that was not already checked fires the property-type listener,
            // which rebuilds residenceTypeAdapter for that type. That is why the getPosition call
            // below searches the matching list.
            rb_propertyTypeCommercial.setChecked(true);
            layoutNoOfBalconies.setVisibility(View.GONE);
            residentialTypeLabel.setText(getString(R.string.label_property_type_commercial_type));
        }
        // getPosition returns -1 when the stored residence type is not in the current list, for
        // example a value saved under the other property type.
        int spinnerPosition = residenceTypeAdapter.getPosition(residence_type);
        residenceTypeSpinner.setSelection(spinnerPosition);

        // Each group below falls back to its last option when the stored text matches none of the
        // labels: builder, rent, unfurnished, resale, no for the yes/no groups, and NA for pantry.
        if (user_type.equals(getString(R.string.label_radio_agent)))
            rb_userTypeAgent.setChecked(true);
        else if (user_type.equals(getString(R.string.label_radio_owner)))
            rb_userTypeOwner.setChecked(true);
        else
            rb_userTypeBuilder.setChecked(true);
        if (deal_type.equals(getString(R.string.label_radio_sale)))
            rb_dealTypeSale.setChecked(true);
        else
            rb_dealTypeRent.setChecked(true);
        if (furnished_status.equals(getString(R.string.label_radio_furnished)))
            rb_isFurnishedFur.setChecked(true);
        else if (furnished_status.equals(getString(R.string.label_radio_semi_furnished)))
            rb_isFurnishedSemiFur.setChecked(true);
        else
            rb_isFurnishedNo.setChecked(true);
        if (transaction_type.equals(getString(R.string.label_radio_new)))
            rb_transactionTypeNew.setChecked(true);
        else
            rb_transactionTypeResale.setChecked(true);
        // The commercial-only groups are preset even for residential rows, where their saved
        // values are empty strings and so select the fallback options.
        if (personal_washroom.equals(getString(R.string.label_radio_yes)))
            rb_personalWashroomYes.setChecked(true);
        else
            rb_personalWashroomNo.setChecked(true);
        if (str_pantry.equals(getString(R.string.label_radio_dry)))
            rb_pantryDry.setChecked(true);
        else if (str_pantry.equals(getString(R.string.label_radio_wet)))
            rb_pantryWet.setChecked(true);
        else
            rb_pantryNa.setChecked(true);
        if (corner_shop.equals(getString(R.string.label_radio_yes)))
            rb_cornerShopYes.setChecked(true);
        else
            rb_cornerShopNo.setChecked(true);
        if (main_road.equals(getString(R.string.label_radio_yes)))
            rb_mainRoadYes.setChecked(true);
        else
            rb_mainRoadNo.setChecked(true);

        // Text fields are filled after the radio buttons; a null column leaves its field empty
        // rather than throwing.
        contactName.setText(contact_name);
        contactNumber.setText(contact_number);
        contactEmail.setText(contact_email);
        locality.setText(str_locality);
        address.setText(str_address);
        expectedPrice.setText(expected_price);
        floorNumbers.setText(floor_number);
        totalFloors.setText(total_floors);
        numberOfBathrooms.setText(number_of_bathrooms);
        numberOfBalconies.setText(number_of_balconies);
        availableFrom.setText(available_from);
        carpetArea.setText(carpet_area);
        builtUpArea.setText(built_up_area);
        superBuiltUpArea.setText(super_built_up_area);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Treats the toolbar's up arrow like leaving normally, so the caller still receives
        // property_id with RESULT_OK.
        if (id == android.R.id.home) {
            goBackAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On going back to previous activity property id will be sent
     * */
    private void goBackAction(){
        // The id is returned even when nothing was saved, so the caller can reload the same
        // property either way.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("property_id", propertyID);
        setResult(RESULT_OK, returnIntent);
        finish();
        // Called after finish so the exit uses the slide-right pair instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Reads every field and radio selection, runs the checks, and either focuses a failing field
     * or writes the row and returns. Checks do not stop at the first failure: every error is
     * marked, and focusView ends on the last failing check in code order.
     */
    private void editPropertyDetails() {

        // Reset errors.
        resetErrors();

        // Store values at the time of the update attempt.
        String str_contact_name = contactName.getText().toString();
        String str_contact_number = contactNumber.getText().toString();
        String str_contact_email = contactEmail.getText().toString();
        // Reads the spinner's current item, which belongs to whichever list the property type last
        // loaded.
        String str_residence_type = residenceTypeSpinner.getSelectedItem().toString();
        String str_number_of_floors = floorNumbers.getText().toString();
        String str_total_floors = totalFloors.getText().toString();
        String str_number_bathrooms = numberOfBathrooms.getText().toString();
        String str_locality = locality.getText().toString();
        String str_address = address.getText().toString();
        String str_super_built_up_area = superBuiltUpArea.getText().toString();
        String str_built_up_area = builtUpArea.getText().toString();
        String str_carpet_area = carpetArea.getText().toString();
        String str_available_from = availableFrom.getText().toString();
        String str_expected_price = expectedPrice.getText().toString();

        // get selected radio button from radioGroup
        int selectedUserTypeID = userType.getCheckedRadioButtonId();
        int selectedDealTypeID = dealType.getCheckedRadioButtonId();
        int selectedPropertyTypeID = propertyType.getCheckedRadioButtonId();
        int selectedIsFurnishedID = isFurnished.getCheckedRadioButtonId();
        int selectedPersonalWashroomID = personalWashroom.getCheckedRadioButtonId();
        int selectedPantryID = pantry.getCheckedRadioButtonId();
        int selectedCornerShopID = cornerShop.getCheckedRadioButtonId();
        int selectedMainRoadID = mainRoad.getCheckedRadioButtonId();
        int selectedTransactionTypeID = transactionType.getCheckedRadioButtonId();

        // find the radio button by returned id
        RadioButton selectedUserType = (RadioButton) findViewById(selectedUserTypeID);
        RadioButton selectedDealType = (RadioButton) findViewById(selectedDealTypeID);
        RadioButton selectedPropertyType = (RadioButton) findViewById(selectedPropertyTypeID);
        RadioButton selectedIsFurnished = (RadioButton) findViewById(selectedIsFurnishedID);
        RadioButton selectedPersonalWashroom = (RadioButton) findViewById(selectedPersonalWashroomID);
        RadioButton selectedPantry = (RadioButton) findViewById(selectedPantryID);
        RadioButton selectedCornerShop = (RadioButton) findViewById(selectedCornerShopID);
        RadioButton selectedMainRoad = (RadioButton) findViewById(selectedMainRoadID);
        RadioButton selectedTransactionType = (RadioButton) findViewById(selectedTransactionTypeID);

        // The saved values are the visible label texts, the same strings loadSelectedValues
        // compares against when reloading.
        String str_user_type = selectedUserType.getText().toString();
        String str_deal_type = selectedDealType.getText().toString();
        String str_property_type = selectedPropertyType.getText().toString();
        String str_is_furnished = selectedIsFurnished.getText().toString();
        // Fields that do not apply to the chosen type are saved as "": for a commercial property
        // the balcony count becomes "", and for a residential one the four commercial answers
        // become "", clearing any earlier values in the row.
        String str_number_balconies = str_property_type.equals(getString(R.string.label_property_type_residential)) ? numberOfBalconies.getText().toString() : "";
        String str_personal_washroom = str_property_type.equals(getString(R.string.label_property_type_commercial)) ? selectedPersonalWashroom.getText().toString() : "";
        String str_pantry = str_property_type.equals(getString(R.string.label_property_type_commercial)) ? selectedPantry.getText().toString() : "";
        String str_corner_shop = str_property_type.equals(getString(R.string.label_property_type_commercial)) ? selectedCornerShop.getText().toString() : "";
        String str_main_road = str_property_type.equals(getString(R.string.label_property_type_commercial)) ? selectedMainRoad.getText().toString() : "";
        String str_transaction_type = selectedTransactionType.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // Check for a valid expected price
        if(TextUtils.isEmpty(str_expected_price)) {
            expectedPrice.setError(getString(R.string.error_expected_price));
            focusView = expectedPrice;
            cancel = true;
        }

        // Check for a valid carpet area
        if(TextUtils.isEmpty(str_carpet_area)) {
            carpetArea.setError(getString(R.string.error_carpet_area));
            focusView = carpetArea;
            cancel = true;
        }

        // Check for a valid built up area
        if(TextUtils.isEmpty(str_built_up_area)) {
            builtUpArea.setError(getString(R.string.error_built_up_area));
            focusView = builtUpArea;
            cancel = true;
        }

        // Check for a valid super built up area
        if(TextUtils.isEmpty(str_super_built_up_area)) {
            superBuiltUpArea.setError(getString(R.string.error_super_built_up_area));
            focusView = superBuiltUpArea;
            cancel = true;
        }

        // Check for a valid locality
        if(TextUtils.isEmpty(str_locality)) {
            locality.setError(getString(R.string.error_locality));
            focusView = locality;
            cancel = true;
        }

        // The size and floor rules compare whole numbers, so any empty or non-integer field makes
        // parseInt throw and skips the comparisons still left in this block.
        try {
            // Carpet area may not exceed either larger area: carpet 500 with built-up 400 fails
            // here, while carpet 400, built-up 450 and super built-up 500 pass.
            if(Integer.parseInt(str_carpet_area) > Integer.parseInt(str_built_up_area) || Integer.parseInt(str_carpet_area) > Integer.parseInt(str_super_built_up_area)) {
                carpetArea.setError(getString(R.string.error_carpet_area_value));
                focusView = carpetArea;
                cancel = true;
            }

            // Built-up must not exceed super built-up; 600 against 550 marks the built-up field.
            if(Integer.parseInt(str_built_up_area) > Integer.parseInt(str_super_built_up_area)) {
                builtUpArea.setError(getString(R.string.error_super_built_up_value));
                focusView = builtUpArea;
                cancel = true;
            }

            // The floor number must not exceed the total floors; floor 7 of 5 fails, and floor 5
            // of 5 passes.
            if(Integer.parseInt(str_number_of_floors) > Integer.parseInt(str_total_floors)) {
                floorNumbers.setError(getString(R.string.error_floor_number));
                focusView = floorNumbers;
                cancel = true;
            }
        } catch (NumberFormatException e) {
            // A parse failure is only logged and does not set cancel; the empty checks above
            // already cover the area fields, but empty floor fields are not otherwise flagged.
            e.printStackTrace();
        }

        // Check for a valid email address
        if (!TextUtils.isEmpty(str_contact_email) && !CommonHelper.isValidEmail(str_contact_email)) {
            contactEmail.setError(getString(R.string.error_invalid_email_address));
            focusView = contactEmail;
            cancel = true;
        }

        // Check for a valid mobile number
        if(!CommonHelper.isValidMobile(str_contact_number)) {
            contactNumber.setError(getString(R.string.error_invalid_mobile_number));
            focusView = contactNumber;
            cancel = true;
        }

        // Check that a contact number is given
        if(TextUtils.isEmpty(str_contact_number)) {
            contactNumber.setError(getString(R.string.error_contact_number));
            focusView = contactNumber;
            cancel = true;
        }

        // Check for a valid contact name
        if(TextUtils.isEmpty(str_contact_name)) {
            contactName.setError(getString(R.string.error_contact_name));
            focusView = contactName;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null whenever cancel is true, because every branch that sets cancel
            // also sets focusView.
            focusView.requestFocus();
        } else {
            // The timestamp is taken only after validation passes and is passed to updateProperty
            // with the edited values.
            long updatedTimeStamp = DateFormatHelper.getCurrentTimeStamp();
            DBHelper helper = DBHelper.getInstance(this);

            try {
                // Concatenating with "" turns a null id into the text "null": propertyID becomes
                // "null" when the extra was absent.
                boolean isPropertyUpdated = helper.updateProperty(
                        propertyID + "",
                        str_user_type,
                        str_contact_name,
                        str_contact_number,
                        str_contact_email,
                        str_deal_type,
                        str_property_type,
                        str_residence_type,
                        str_number_balconies,
                        str_number_of_floors,
                        str_total_floors,
                        str_is_furnished,
                        str_number_bathrooms,
                        str_personal_washroom,
                        str_pantry,
                        str_corner_shop,
                        str_main_road,
                        str_locality,
                        str_address,
                        str_super_built_up_area,
                        str_built_up_area,
                        str_carpet_area,
                        str_transaction_type,
                        str_available_from,
                        str_expected_price,
                        updatedTimeStamp
                );

                // A false result from updateProperty keeps the user on the form with their edits,
                // the same as a thrown exception.
                if (isPropertyUpdated) {
                    Toast.makeText(getApplicationContext(),
                            "Property details updated successfully!", Toast.LENGTH_SHORT).show();
                    // Leaves the screen only after a successful write, returning the id with
                    // RESULT_OK.
                    goBackAction();
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong!",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Something went wrong!",
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                // Closes the helper whether the update returned true, returned false or threw.
                helper.close();
            }
        }
    }

    /**
     * Reset errors
     * */
    private void resetErrors(){
        // Clears the error markers from the previous attempt so that fixed fields stop showing
        // stale messages before the checks run again.
        contactName.setError(null);
        contactNumber.setError(null);
        contactEmail.setError(null);
        numberOfBalconies.setError(null);
        floorNumbers.setError(null);
        totalFloors.setError(null);
        numberOfBathrooms.setError(null);
        locality.setError(null);
        address.setError(null);
        superBuiltUpArea.setError(null);
        builtUpArea.setError(null);
        carpetArea.setError(null);
        expectedPrice.setError(null);
    }
}
