/*
 * Shows a form for a new property listing, validates it and inserts one row through the database
 * helper before closing the screen. Choosing the commercial or residential property type reshapes
 * the form: it toggles the commercial-only rows and the balcony row, relabels the sub-type spinner
 * and reloads that spinner's items. A date picker writes the chosen availability date into a
 * shared Calendar field and formats it into the availability text field. On submit every value is
 * read from the views first, then checked; failed checks set field errors and move focus, and only
 * a form with no failed check reaches the insert.
 */
package net.tordador.brokxgold;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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

public class AddProperty extends AppCompatActivity {
    private Spinner residenceTypeSpinner;
    /**
     * Replaced by a new adapter on each property type change; it is null until the first
     * changeResidenceSpinnerItems call in onCreate.
     */
    private ArrayAdapter<String> residenceTypeAdapter;
    private EditText contactName, contactNumber, contactEmail, numberOfBalconies, floorNumbers, totalFloors,
            numberOfBathrooms, locality, address, superBuiltUpArea, builtUpArea, carpetArea, expectedPrice, availableFrom;
    private RadioGroup userType, dealType, propertyType, isFurnished,
            personalWashroom, pantry, cornerShop, mainRoad, transactionType;
    private TextView residentialTypeLabel;

    private LinearLayout layoutPersonalWashroom,
            layoutPantry,
            layoutCornerShop,
            layoutRoadFacing,
            layoutNoOfBalconies;
    /**
     * Holds the chosen availability date; it starts at the current moment and keeps the last
     * picked day so the picker reopens on it.
     */
    private Calendar calendarPropertyAvailableFrom;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets that library apply its font handling to
        // every view inflated on this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_property);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        // Generate the Toolbar:
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_add_property);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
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

        layoutPersonalWashroom = (LinearLayout) findViewById(R.id.layout_personal_washroom);
        layoutPantry = (LinearLayout) findViewById(R.id.layout_pantry);
        layoutCornerShop = (LinearLayout) findViewById(R.id.layout_corner_shop);
        layoutRoadFacing = (LinearLayout) findViewById(R.id.layout_road_facing);
        layoutNoOfBalconies = (LinearLayout) findViewById(R.id.layout_no_of_balconies);
        Button bt_add_property = (Button) findViewById(R.id.bt_add_property);

        residenceTypeSpinner = (Spinner) findViewById(R.id.sp_residence_type);

        // Must exist before the date listener and click handler below, which both read and write
        // it.
        calendarPropertyAvailableFrom = Calendar.getInstance();


        bt_add_property.setOnClickListener(view -> addProperty());

        // The spinner starts with residential sub-types; false is required because no adapter
        // exists yet, so clearing would dereference null.
        changeResidenceSpinnerItems(getString(R.string.label_property_type_residential), false);

        // DatePicker hands over a zero-based month, which matches Calendar.MONTH, so the values
        // are stored without adjustment.
        final DatePickerDialog.OnDateSetListener datePropertyAvailableFrom = (view, year, monthOfYear, dayOfMonth) -> {
            calendarPropertyAvailableFrom.set(Calendar.YEAR, year);
            calendarPropertyAvailableFrom.set(Calendar.MONTH, monthOfYear);
            calendarPropertyAvailableFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePropertyAvailableFrom();
        };

        // Each tap builds a new picker seeded from the stored Calendar, so it opens on the last
        // picked date or today.
        availableFrom.setOnClickListener(view -> new DatePickerDialog(this, datePropertyAvailableFrom, calendarPropertyAvailableFrom
                .get(Calendar.YEAR), calendarPropertyAvailableFrom.get(Calendar.MONTH),
                calendarPropertyAvailableFrom.get(Calendar.DAY_OF_MONTH)).show());

        // Any button whose text is not the commercial label is handled as residential, so the
        // comparison depends on the radio texts matching those string resources.
        propertyType.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            RadioButton selectedRadioButton = (RadioButton) radioGroup.findViewById(checkedId);
            if (selectedRadioButton.getText().toString().equals(getString(R.string.label_property_type_commercial))) {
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

            // true empties the old adapter before a new one replaces it on the spinner.
            changeResidenceSpinnerItems(selectedRadioButton.getText().toString(), true);
        });

        // Analytics:
        Tracker tracker = ((App) getApplication()).getDefaultTracker();
        tracker.setScreenName(getString(R.string.title_activity_add_property));
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Loads the commercial sub-type array when selectedType equals the commercial label and the
     * residence array for any other value, building a fresh adapter and attaching it to the
     * spinner.
     */
    private void changeResidenceSpinnerItems(String selectedType, boolean clearItems) {
        if (clearItems) {
            residenceTypeAdapter.clear();
            residenceTypeAdapter.notifyDataSetChanged();
        }
        if (selectedType.equals(getString(R.string.label_property_type_commercial))) {
            String[] residenceTypeValues = getResources().getStringArray(R.array.commercial_type_array);
            // The array is copied into an ArrayList because ArrayAdapter.clear on a fixed-size
            // Arrays.asList list throws UnsupportedOperationException; the copy lets the next type
            // change clear it.
            List<String> residenceTypeList = new ArrayList<String>(Arrays.asList(residenceTypeValues));

            residenceTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, residenceTypeList);
        } else {
            String[] residenceTypeValues = getResources().getStringArray(R.array.residence_type_array);
            List<String> residenceTypeList = new ArrayList<String>(Arrays.asList(residenceTypeValues));

            residenceTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, residenceTypeList);
        }

        residenceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        residenceTypeSpinner.setAdapter(residenceTypeAdapter);
    }

    private void updatePropertyAvailableFrom() {
        String dateFormat = "dd/MM/yyyy";
        // Day and month are zero-padded to two digits with a four-digit year, and Locale.US keeps
        // the digits Western whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        availableFrom.setText(sdf.format(calendarPropertyAvailableFrom.getTime()));
    }

    /**
     * Reads every field first, then runs the checks in a fixed order; each failing check marks the
     * form and overwrites focusView, so the last failing check in this sequence decides where
     * focus lands.
     */
    private void addProperty() {
        // Reset errors.
        resetErrors();

        // Store values at the time of the form submission.
        String contactNameValue = contactName.getText().toString();
        String contactNumberValue = contactNumber.getText().toString();
        String contactEmailValue = contactEmail.getText().toString();
        String residenceTypeValue = residenceTypeSpinner.getSelectedItem().toString();
        String floorNumberValue = floorNumbers.getText().toString();
        String totalFloorsValue = totalFloors.getText().toString();
        String numberOfBathroomsValue = numberOfBathrooms.getText().toString();
        String localityValue = locality.getText().toString();
        String addressValue = address.getText().toString();
        String superBuiltUpAreaValue = superBuiltUpArea.getText().toString();
        String builtUpAreaValue = builtUpArea.getText().toString();
        String carpetAreaValue = carpetArea.getText().toString();
        String availableFromValue = availableFrom.getText().toString();
        String expectedPriceValue = expectedPrice.getText().toString();
        int userTypeSelectedId = userType.getCheckedRadioButtonId();
        int dealTypeSelectedId = dealType.getCheckedRadioButtonId();
        int propertyTypeSelectedId = propertyType.getCheckedRadioButtonId();
        int isFurnishedSelectedId = isFurnished.getCheckedRadioButtonId();
        int personalWashroomSelectedId = personalWashroom.getCheckedRadioButtonId();
        int pantrySelectedId = pantry.getCheckedRadioButtonId();
        int cornerShopSelectedId = cornerShop.getCheckedRadioButtonId();
        int mainRoadSelectedId = mainRoad.getCheckedRadioButtonId();
        int transactionTypeSelectedId = transactionType.getCheckedRadioButtonId();

        // getCheckedRadioButtonId returns the selected button's id and findViewById resolves it to
        // the button, whose label text becomes the stored value.
        RadioButton selectedRadioButtonUserType = (RadioButton) findViewById(userTypeSelectedId);
        RadioButton selectedRadioButtonDealType = (RadioButton) findViewById(dealTypeSelectedId);
        RadioButton selectedRadioButtonPropertyType = (RadioButton) findViewById(propertyTypeSelectedId);
        RadioButton selectedRadioButtonIsFurnished = (RadioButton) findViewById(isFurnishedSelectedId);
        RadioButton selectedRadioButtonPersonalWashroom = (RadioButton) findViewById(personalWashroomSelectedId);
        RadioButton selectedRadioButtonPantry = (RadioButton) findViewById(pantrySelectedId);
        RadioButton selectedRadioButtonCornerShop = (RadioButton) findViewById(cornerShopSelectedId);
        RadioButton selectedRadioButtonMainRoad = (RadioButton) findViewById(mainRoadSelectedId);
        RadioButton selectedRadioButtonTransactionType = (RadioButton) findViewById(transactionTypeSelectedId);

        String userTypeValue = selectedRadioButtonUserType.getText().toString();
        String dealTypeValue = selectedRadioButtonDealType.getText().toString();
        String propertyTypeValue = selectedRadioButtonPropertyType.getText().toString();
        String isFurnishedValue = selectedRadioButtonIsFurnished.getText().toString();

        // Balcony count is kept only for residential listings and the four commercial extras only
        // for commercial ones; the other type's fields are stored as empty strings even if they
        // hold input.
        String numberOfBalconiesValue = propertyTypeValue.equals(getString(R.string.label_property_type_residential)) ? numberOfBalconies.getText().toString() : "";
        String personalWashroomValue = propertyTypeValue.equals(getString(R.string.label_property_type_commercial)) ? selectedRadioButtonPersonalWashroom.getText().toString() : "";
        String pantryValue = propertyTypeValue.equals(getString(R.string.label_property_type_commercial)) ? selectedRadioButtonPantry.getText().toString() : "";
        String cornerShopValue = propertyTypeValue.equals(getString(R.string.label_property_type_commercial)) ? selectedRadioButtonCornerShop.getText().toString() : "";
        String mainRoadValue = propertyTypeValue.equals(getString(R.string.label_property_type_commercial)) ? selectedRadioButtonMainRoad.getText().toString() : "";

        String transactionTypeValue = selectedRadioButtonTransactionType.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check expected price:
        if (TextUtils.isEmpty(expectedPriceValue)) {
            cancel = true;
            expectedPrice.setError(getString(R.string.error_expected_price));
            focusView = expectedPrice;
        }

        // Check carpet area value:
        if (TextUtils.isEmpty(carpetAreaValue)) {
            cancel = true;
            carpetArea.setError(getString(R.string.error_carpet_area));
            focusView = carpetArea;
        }

        // Check built-up area value:
        if (TextUtils.isEmpty(builtUpAreaValue)) {
            cancel = true;
            builtUpArea.setError(getString(R.string.error_built_up_area));
            focusView = builtUpArea;
        }

        // Check super built-up area value:
        if (TextUtils.isEmpty(superBuiltUpAreaValue)) {
            cancel = true;
            superBuiltUpArea.setError(getString(R.string.error_super_built_up_area));
            focusView = superBuiltUpArea;
        }

        // Check locality value:
        if (TextUtils.isEmpty(localityValue)) {
            cancel = true;
            locality.setError(getString(R.string.error_locality));
            focusView = locality;
        }

        // Areas must satisfy carpet <= built-up <= super built-up; carpet 900, built-up 1000 and
        // super 1200 pass, while carpet 1100 against built-up 1000 fails.
        try {
            // Validate carpet area and built-up area:
            if (Integer.parseInt(carpetAreaValue) > Integer.parseInt(builtUpAreaValue)
                    || Integer.parseInt(carpetAreaValue) > Integer.parseInt(superBuiltUpAreaValue)) {
                cancel = true;
                carpetArea.setError(getString(R.string.error_carpet_area_value));
                focusView = carpetArea;
            }

            if (Integer.parseInt(builtUpAreaValue) > Integer.parseInt(superBuiltUpAreaValue)) {
                cancel = true;
                builtUpArea.setError(getString(R.string.error_super_built_up_value));
                focusView = builtUpArea;
            }

            // Validate floor number and total floors:
            if (Integer.parseInt(floorNumberValue) > Integer.parseInt(totalFloorsValue)) {
                cancel = true;
                floorNumbers.setError(getString(R.string.error_floor_number));
                focusView = floorNumbers;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Check for a valid email address.
        if (!TextUtils.isEmpty(contactEmailValue) && !CommonHelper.isValidEmail(contactEmailValue)) {
            cancel = true;
            contactEmail.setError(getString(R.string.error_invalid_email_address));
            focusView = contactEmail;
        }

        // Check for a valid mobile number.
        if (!CommonHelper.isValidMobile(contactNumberValue)) {
            cancel = true;
            contactNumber.setError(getString(R.string.error_invalid_mobile_number));
            focusView = contactNumber;
        }

        // Check for a valid mobile number.
        if (TextUtils.isEmpty(contactNumberValue)) {
            cancel = true;
            contactNumber.setError(getString(R.string.error_contact_number));
            focusView = contactNumber;
        }

        // Contact name is checked last, so whenever it is empty it receives the focus regardless
        // of the other failures.
        if (TextUtils.isEmpty(contactNameValue)) {
            contactName.setError(getString(R.string.error_contact_name));
            focusView = contactName;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt to insert/update and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            long currentTimeStamp = DateFormatHelper.getCurrentTimeStamp();

            DBHelper dbHelper = DBHelper.getInstance(this);
            try {
                // The same timestamp fills both time arguments, so a new property starts with
                // equal values in them.
                boolean isSuccess = dbHelper.insertProperty(
                        "1",
                        userTypeValue,
                        contactNameValue,
                        contactNumberValue,
                        contactEmailValue,
                        dealTypeValue,
                        propertyTypeValue,
                        residenceTypeValue,
                        numberOfBalconiesValue,
                        floorNumberValue,
                        totalFloorsValue,
                        isFurnishedValue,
                        numberOfBathroomsValue,
                        personalWashroomValue,
                        pantryValue,
                        cornerShopValue,
                        mainRoadValue,
                        localityValue,
                        addressValue,
                        superBuiltUpAreaValue,
                        builtUpAreaValue,
                        carpetAreaValue,
                        transactionTypeValue,
                        availableFromValue,
                        expectedPriceValue,
                        currentTimeStamp,
                        currentTimeStamp,
                        "Y"
                );

                if (isSuccess) {
                    Toast.makeText(getApplicationContext(), "New property added successfully!", Toast.LENGTH_SHORT).show();
                    // On success the screen closes with no result intent, unlike the note screen.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A failure is told as above and the form stays open for another attempt.
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                // The helper is closed after every attempt, whether the insert succeeded, returned
                // false or threw.
                dbHelper.close();
            }
        }
    }


    /**
     * Runs before each submit so errors from an earlier attempt do not linger on fields that now
     * pass.
     */
    private void resetErrors() {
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
