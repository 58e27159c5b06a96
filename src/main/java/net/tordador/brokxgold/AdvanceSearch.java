/*
 * Runs an advanced property search form. onCreate binds the radio groups, checkboxes and three
 * spinners, fills the spinners, restores the last saved selections from a private
 * SharedPreferences file, and then attaches the mutual-exclusion listeners for balcony and
 * bathroom counts. Tapping search runs searchProperties. It turns each group of checked boxes into
 * a quoted comma list and each spinner label into a SQL-style comparison fragment, then passes
 * them as string extras to AdvanceSearchResult. onSaveInstanceState writes every control's state
 * to the same preferences file and checkSavedSharedPreference reads it back on the next creation,
 * so both must use the same file name and keys.
 */
package net.tordador.brokxgold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * View references are kept in fields because searchProperties, onSaveInstanceState and
 * checkSavedSharedPreference all read them after onCreate has bound them.
 */
public class AdvanceSearch extends AppCompatActivity {

    /**
     * rgPropertyType decides which checkbox panel is visible and is listened to. searchProperties
     * reads rgDealType only for its checked id.
     */
    private RadioGroup rgPropertyType, rgDealType;
    private RadioButton rbDealTypeRent, rbDealTypeSale, rbResidential, rbCommercial;
    /**
     * lyNoOfBalconies is hidden and shown together with the residential panel, because balcony
     * counts only feed the search when residential is chosen.
     */
    private LinearLayout lyResidentialProperties, lyCommercialProperties, lyNoOfBalconies;
    /**
     * Each checkbox has a preference key for saving. When checked, each one also adds a resource
     * label or a count condition to a filter string in searchProperties.
     */
    private CheckBox cbTransactionNew, cbTransactionResale,
                        cbFurnishedYes, cbFurnishedSemi, cbFurnishedNo,
                        cbUserOwner, cbUserAgent, cbUserBuilder,
                        cbBalconiesOne, cbBalconiesTwo, cbBalconiesMore,
                        cbBathroomsOne, cbBathroomsTwo, cbBathroomsMore,

    // BHK Checkboxes
                        cb1rk, cb1bhk, cb2bhk, cb3bhk, cb4bhk, cb5bhk, cbStudio, cbPg, cbPenthouse, cbBungalow,

    // Commercial checkboxes
                        cbOffice, cbShop, cbGala, cbWarehouse, cbKiosk;

    /**
     * Spinner state is saved as an item position, but searchProperties interprets the selected
     * item's label text.
     */
    private Spinner spExpectedPrice, spNoOfFloors, spTotalFloors;

    // For implementing Shared Preference Saved State
    private SharedPreferences sharedPreferences;
    /**
     * Each value is a key in the AdvanceSearchSavedState preferences file, shared by the writer in
     * onSaveInstanceState and the reader in checkSavedSharedPreference. If a value changes, the
     * reader falls back to its default (false, or position 0) for anything saved under the old
     * key.
     */
    private String DEAL_TYPE_SALE = "deal_type_sale", DEAL_TYPE_RENT = "deal_type_rent",
                    TRANSACTION_TYPE_NEW = "transaction_type_new", TRANSACTION_TYPE_RESALE = "transaction_type_resale",
                    PROPERTY_TYPE_RES = "property_type_res", PROPERTY_TYPE_COM = "property_type_com",
                    PT1RK = "1rk", PT1BHK = "1bhk", PT2BHK = "2bhk", PT3BHK = "3bhk", PT4BHK = "4bhk", PT5BHK = "5bhk",
                    STUDIO = "studio", PG = "pg", PENTHOUSE = "penthouse", BUNGALOW = "bungalow",
                    OFFICE = "office", SHOP = "shop", GALA = "gala", WAREHOUSE = "warehouse", KIOSK = "kiosk",
                    EXPECTED_PRICE = "expected_price", FLOOR_NO = "floor_number", TOTAL_FLOORS = "total_floors",
                    IS_FURNISHED_YES = "is_furnished_yes", IS_FURNISHED_SEMI = "is_furnished_semo", IS_FURNISHED_NO = "is_furnished_no",
                    OWNER = "owner", AGENT = "agent", BUILDER = "builder",
                    BALCONY_ONE = "balcony_one", BALCONY_TWO = "balcony_two", BALCONY_MORE = "balcony_more",
                    BATHROOM_ONE = "bathroom_one", BATHROOM_TWO = "bathroom_two", BATHROOM_MORE = "bathroom_more";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the views inflated by this activity get its
        // font handling. This has to happen here, before any layout is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before every findViewById below; without the layout those lookups return null.
        setContentView(R.layout.activity_advance_search);

        // AnimationSet
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_advance_search);
        // After setSupportActionBar the support action bar is non-null. The up arrow enabled here
        // routes to onSupportNavigateUp.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Radio Groups
        rgPropertyType = (RadioGroup) findViewById(R.id.rg_property_type);
        rgDealType = (RadioGroup) findViewById(R.id.rg_deal_type);

        // Individual Radio Buttons
        rbDealTypeRent = (RadioButton) findViewById(R.id.rb_rent);
        rbDealTypeSale = (RadioButton) findViewById(R.id.rb_sale);
        rbResidential = (RadioButton) findViewById(R.id.rb_residential);
        rbCommercial = (RadioButton) findViewById(R.id.rb_commercial);

        // Linear Layouts
        lyResidentialProperties = (LinearLayout) findViewById(R.id.layout_residential_checkboxes);
        lyCommercialProperties = (LinearLayout) findViewById(R.id.layout_commercial_checkboxes);
        lyNoOfBalconies = (LinearLayout) findViewById(R.id.layout_number_of_balconies);

        // Spinners
        spExpectedPrice = (Spinner) findViewById(R.id.sp_expected_price);
        spTotalFloors = (Spinner) findViewById(R.id.sp_total_floors);
        spNoOfFloors = (Spinner) findViewById(R.id.sp_floor_number);

        // Add items to Spinner View
        addItemsToSpinnerView();

        // Checkboxes
        cbTransactionNew = (CheckBox) findViewById(R.id.checkbox_new);
        cbTransactionResale = (CheckBox) findViewById(R.id.checkbox_resale);
        cbFurnishedYes = (CheckBox) findViewById(R.id.checkbox_yes);
        cbFurnishedSemi = (CheckBox) findViewById(R.id.checkbox_semi);
        cbFurnishedNo = (CheckBox) findViewById(R.id.checkbox_no);
        cbUserOwner = (CheckBox) findViewById(R.id.checkbox_owner);
        cbUserAgent = (CheckBox) findViewById(R.id.checkbox_agent);
        cbUserBuilder = (CheckBox) findViewById(R.id.checkbox_builder);
        cbBalconiesOne = (CheckBox) findViewById(R.id.checkbox_balcony_one);
        cbBalconiesTwo = (CheckBox) findViewById(R.id.checkbox_balcony_two);
        cbBalconiesMore = (CheckBox) findViewById(R.id.checkbox_balcony_more);
        cbBathroomsOne = (CheckBox) findViewById(R.id.checkbox_bathroom_one);
        cbBathroomsTwo = (CheckBox) findViewById(R.id.checkbox_bathroom_two);
        cbBathroomsMore = (CheckBox) findViewById(R.id.checkbox_bathroom_more);
        cb1rk = (CheckBox) findViewById(R.id.checkbox_1rk);
        cb1bhk = (CheckBox) findViewById(R.id.checkbox_1bhk);
        cb2bhk = (CheckBox) findViewById(R.id.checkbox_2bhk);
        cb3bhk = (CheckBox) findViewById(R.id.checkbox_3bhk);
        cb4bhk = (CheckBox) findViewById(R.id.checkbox_4bhk);
        cb5bhk = (CheckBox) findViewById(R.id.checkbox_5bhk);
        cbStudio = (CheckBox) findViewById(R.id.checkbox_studio);
        cbPg = (CheckBox) findViewById(R.id.checkbox_pg);
        cbPenthouse = (CheckBox) findViewById(R.id.checkbox_penthouse);
        cbBungalow = (CheckBox) findViewById(R.id.checkbox_bungalow);

        // Commercial checkboxes
        cbOffice = (CheckBox) findViewById(R.id.checkbox_office);
        cbShop = (CheckBox) findViewById(R.id.checkbox_shop);
        cbGala = (CheckBox) findViewById(R.id.checkbox_gala);
        cbWarehouse = (CheckBox) findViewById(R.id.checkbox_warehouse);
        cbKiosk = (CheckBox) findViewById(R.id.checkbox_kiosk);

        // Listen to Radio Buttons
        rgPropertyType.setOnCheckedChangeListener((group, checkedId) -> {
            // The panel choice compares the checked button's visible text with the commercial
            // label rather than its id. Any button whose text differs from that label, including
            // residential, takes the else branch.
            RadioButton rb = (RadioButton)group.findViewById(checkedId);
            String label = rb.getText().toString();
            if(label.equals(getString(R.string.label_property_type_commercial))) {
                // When selected commercial
                lyNoOfBalconies.setVisibility(View.GONE);
                lyResidentialProperties.setVisibility(View.GONE);
                lyCommercialProperties.setVisibility(View.VISIBLE);
            } else {
                // When selected residential
                lyNoOfBalconies.setVisibility(View.VISIBLE);
                lyResidentialProperties.setVisibility(View.VISIBLE);
                lyCommercialProperties.setVisibility(View.GONE);
            }
        });

        // Search button click Listener
        Button searchPropertyButton = (Button) findViewById(R.id.bt_search_properties);
        // The click handler reads the controls only at tap time, so it always sees the current
        // selections.
        searchPropertyButton.setOnClickListener(v -> searchProperties());

        // Restore the saved checkbox state before the validation listeners are attached
        checkSavedSharedPreference();

        // Check the Balcony CheckBox Validation
        checkboxValidations();

        // Obtain the shared Tracker instance.
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        // Sends one screen-view hit per onCreate through the tracker held by the application
        // object, so a recreated activity is counted again.
        mTracker.setScreenName(getString(R.string.title_activity_advance_search));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    } // onCreate


    // Validate CheckBox for Balconies and BathRooms
    private void checkboxValidations() {
        // Checking One or Two clears More, and checking More clears One and Two, so a count filter
        // is never both exact and "more". Unchecking does nothing. A setChecked(false) made inside
        // a listener fires the other listener with isChecked false, so the calls stop there and do
        // not loop.
        cbBalconiesOne.setOnCheckedChangeListener((buttonView, isChecked) -> { if (isChecked) cbBalconiesMore.setChecked(false); });
        cbBalconiesTwo.setOnCheckedChangeListener((buttonView, isChecked) -> { if (isChecked) cbBalconiesMore.setChecked(false); });
        cbBalconiesMore.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbBalconiesOne.setChecked(false);
                cbBalconiesTwo.setChecked(false);
            }
        });

        // Bathrooms follow the same pairing as balconies above.
        cbBathroomsOne.setOnCheckedChangeListener((buttonView, isChecked) -> { if (isChecked) cbBathroomsMore.setChecked(false); });
        cbBathroomsTwo.setOnCheckedChangeListener((buttonView, isChecked) -> { if (isChecked) cbBathroomsMore.setChecked(false); });
        cbBathroomsMore.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbBathroomsOne.setChecked(false);
                cbBathroomsTwo.setChecked(false);
            }
        });
    }


    // Add items to the Spinners
    private void addItemsToSpinnerView() {
        // Each spinner is filled from a string-array resource copied into an ArrayList. Item
        // positions follow the array order, and the saved positions depend on that order.
        String[] exPrice = getResources().getStringArray(R.array.expected_price_array);
        List<String> exPriceList = new ArrayList<>(Arrays.asList(exPrice));
        ArrayAdapter adapter_exPrice = new ArrayAdapter(this, android.R.layout.simple_spinner_item, exPriceList);
        adapter_exPrice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spExpectedPrice.setAdapter(adapter_exPrice);

        String[] floorNo = getResources().getStringArray(R.array.number_of_floor_array);
        List<String> floorNoList = new ArrayList<>(Arrays.asList(floorNo));
        ArrayAdapter adapter_floorNo = new ArrayAdapter(this, android.R.layout.simple_spinner_item, floorNoList);
        adapter_floorNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNoOfFloors.setAdapter(adapter_floorNo);

        String[] totalFloors = getResources().getStringArray(R.array.total_floors_array);
        List<String> totalFloorsList = new ArrayList<>(Arrays.asList(totalFloors));
        ArrayAdapter adapter_totalFloors = new ArrayAdapter(this, android.R.layout.simple_spinner_item, totalFloorsList);
        adapter_totalFloors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTotalFloors.setAdapter(adapter_totalFloors);
    }


    private void searchProperties() {
        // These ids are resolved to buttons through the activity's view tree, and the chosen
        // buttons' texts become the deal and property type extras.
        int selectedDealTypeId = rgDealType.getCheckedRadioButtonId();
        int selectedPropertyTypeId = rgPropertyType.getCheckedRadioButtonId();

        RadioButton radioDealTypeButton = (RadioButton) findViewById(selectedDealTypeId);
        RadioButton radioPropertyTypeButton = (RadioButton) findViewById(selectedPropertyTypeId);

        // Every filter starts as an empty string. A filter left empty is sent as an empty extra,
        // which marks that field as having no choice.
        String expectedPrice = "", floorNo = "", totalFloors = "";
        String transactionTypes="",
                propertyTypes="",
                expectedPriceRange = "",
                floorNumberRange="",
                totalFloorsRange="",
                isFurnished ="",
                userType="",
                noOfBalconies = "",
                noOfBathRooms = "";

        // The selected item's text is compared with string resources further down, so the spinner
        // arrays and those labels must match exactly.
        expectedPrice = spExpectedPrice.getSelectedItem().toString();
        floorNo = spNoOfFloors.getSelectedItem().toString();
        totalFloors = spTotalFloors.getSelectedItem().toString();

        // Each checked box appends a separator, a space and a quoted label. For example, checking
        // both boxes with labels A and B gives ", 'A', 'B'", which later becomes " 'A', 'B'".
        if (cbTransactionNew.isChecked())
            transactionTypes += ", '" + getResources().getString(R.string.label_radio_new) + "'";
        if (cbTransactionResale.isChecked())
            transactionTypes += ", '" + getResources().getString(R.string.label_radio_resale) + "'";

        // Only the panel matching the checked property-type button is read. Boxes left checked in
        // the hidden panel are ignored.
        if (rbResidential.isChecked()) {
            if (cb1rk.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_1rk) + "'";
            if (cb1bhk.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_1bhk) + "'";
            if (cb2bhk.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_2bhk) + "'";
            if (cb3bhk.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_3bhk) + "'";
            if (cb4bhk.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_4bhk) + "'";
            if (cb5bhk.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_5bhk) + "'";
            if (cbStudio.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_studio) + "'";
            if (cbPg.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_pg) + "'";
            if (cbPenthouse.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_penthouse) + "'";
            if (cbBungalow.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_bungalow) + "'";

            // Number of balconies
            if (cbBalconiesOne.isChecked() && ! cbBalconiesTwo.isChecked())
                noOfBalconies = noOfBalconies + " IN (1) ";
            // The first three balcony conditions exclude one another, so at most one of them
            // appends. One alone gives " IN (1) " and Two alone gives " IN (2) ".
            if (cbBalconiesTwo.isChecked() && ! cbBalconiesOne.isChecked()) {
                noOfBalconies = noOfBalconies + " IN (2) ";
            }
            // With both checked the fragment is " IN (1, 2) ". After the first character is cut it
            // is sent as "IN (1, 2) ".
            if (cbBalconiesTwo.isChecked() && cbBalconiesOne.isChecked()) {
                noOfBalconies = noOfBalconies + " IN (1, 2) ";
            }
            // This assigns rather than appends, so More replaces anything built above. The value
            // has two leading spaces, and after one is cut it is sent as " > 2 ".
            if (cbBalconiesMore.isChecked())
                noOfBalconies = " " + " > 2 ";

        }
        // Commercial types go into the same propertyTypes list as residential ones, and the two
        // panels are never read together.
        if (rbCommercial.isChecked()) {
            if (cbOffice.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_office) + "'";
            if (cbShop.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_shop) + "'";
            if (cbGala.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_gala) + "'";
            if (cbWarehouse.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_warehouse) + "'";
            if (cbKiosk.isChecked())
                propertyTypes += ", '" + getResources().getString(R.string.label_kiosk) + "'";
        }

        // The selected label picks exactly one comparison fragment. A label that matches none of
        // these branches leaves the range empty. For example, the 25-50 label produces " BETWEEN
        // 2500000 AND 5000000 ".
        if (expectedPrice.equals(getString(R.string.label_below_25l)))
            expectedPriceRange = " < 2499999 ";
        else if (expectedPrice.equals(getString(R.string.label_between_25l_and_50l)))
            expectedPriceRange = " BETWEEN 2500000 AND 5000000 ";
        else if (expectedPrice.equals(getString(R.string.label_between_50l_and_75l)))
            expectedPriceRange = " BETWEEN 5000001 AND 7500000 ";
        else if (expectedPrice.equals(getString(R.string.label_between_75l_and_1cr)))
            expectedPriceRange = " BETWEEN 7500001 AND 10000000 ";
        else if (expectedPrice.equals(getString(R.string.label_between_1cr_and_5cr)))
            expectedPriceRange = " BETWEEN 10000001 AND 50000000 ";
        else if (expectedPrice.equals(getString(R.string.label_between_5cr_and_10cr)))
            expectedPriceRange = " BETWEEN 50000001 AND 100000000 ";
        else if (expectedPrice.equals(getString(R.string.label_above_10cr)))
            expectedPriceRange = " > 100000000 ";

        // Same matching for floor number. The ground-floor label maps to an exact " = 0 " and the
        // top bucket to " > 35 ".
        if (floorNo.equals(getString(R.string.label_ground_floor)))
            floorNumberRange = " = 0 ";
        else if (floorNo.equals(getString(R.string.label_between_1_and_7)))
            floorNumberRange = " BETWEEN 1 AND 7 ";
        else if (floorNo.equals(getString(R.string.label_between_8_and_14)))
            floorNumberRange = " BETWEEN 8 AND 14 ";
        else if (floorNo.equals(getString(R.string.label_between_15_and_21)))
            floorNumberRange = " BETWEEN 15 AND 21 ";
        else if (floorNo.equals(getString(R.string.label_between_22_and_28)))
            floorNumberRange = " BETWEEN 22 AND 28 ";
        else if (floorNo.equals(getString(R.string.label_between_29_and_35)))
            floorNumberRange = " BETWEEN 29 AND 35 ";
        else if (floorNo.equals(getString(R.string.label_above_35)))
            floorNumberRange = " > 35 ";

        // Total floors reuses several floor-number labels but starts with " <= 7 " and has no
        // ground-floor case. Identical labels still map to the same BETWEEN bounds here.
        if (totalFloors.equals(getString(R.string.label_below_7)))
            totalFloorsRange = " <= 7 ";
        else if (totalFloors.equals(getString(R.string.label_between_8_and_14)))
            totalFloorsRange = " BETWEEN 8 AND 14 ";
        else if (totalFloors.equals(getString(R.string.label_between_15_and_21)))
            totalFloorsRange = " BETWEEN 15 AND 21 ";
        else if (totalFloors.equals(getString(R.string.label_between_22_and_28)))
            totalFloorsRange = " BETWEEN 22 AND 28 ";
        else if (totalFloors.equals(getString(R.string.label_between_29_and_35)))
            totalFloorsRange = " BETWEEN 29 AND 35 ";
        else if (totalFloors.equals(getString(R.string.label_above_35)))
            totalFloorsRange = " > 35 ";

        // Furnishing and user type build quoted lists in the same ", 'Label'" form as the
        // transaction types.
        if (cbFurnishedYes.isChecked())
            isFurnished += ", '" + getResources().getString(R.string.label_radio_yes) + "'";
        if (cbFurnishedSemi.isChecked())
            isFurnished += ", '" + getResources().getString(R.string.label_radio_semi_furnished) + "'";
        if (cbFurnishedNo.isChecked())
            isFurnished += ", '" + getResources().getString(R.string.label_radio_no) + "'";

        if (cbUserOwner.isChecked())
            userType += ", '" + getResources().getString(R.string.label_radio_owner) + "'";
        if (cbUserAgent.isChecked())
            userType += ", '" + getResources().getString(R.string.label_radio_agent) + "'";
        if (cbUserBuilder.isChecked())
            userType += ", '" + getResources().getString(R.string.label_radio_builder) + "'";

        // Bathroom counts are read whatever the property type, unlike balconies, which are read
        // only in the residential branch. The logic is otherwise identical: for example, One and
        // Two together give " IN (1, 2) ", and More overrides both with "  > 2 ".
        if (cbBathroomsOne.isChecked() && ! cbBathroomsTwo.isChecked())
            noOfBathRooms = noOfBathRooms + " IN (1) ";
        if (cbBathroomsTwo.isChecked() && ! cbBathroomsOne.isChecked()) {
            noOfBathRooms = noOfBathRooms + " IN (2) ";
        }
        if (cbBathroomsTwo.isChecked() && cbBathroomsOne.isChecked()) {
            noOfBathRooms = noOfBathRooms + " IN (1, 2) ";
        }
        if (cbBathroomsMore.isChecked())
            noOfBathRooms = " " + " > 2 ";

        // Drop the leading separator character of each list
        String dealType = radioDealTypeButton.getText().toString(),
                transactionType = (!TextUtils.isEmpty(transactionTypes)) ? transactionTypes.substring(1) : "" ,
                propertyType = radioPropertyTypeButton.getText().toString(),
                residenceType = (!TextUtils.isEmpty(propertyTypes)) ? propertyTypes.substring(1) : "",
                isFurnish = (!TextUtils.isEmpty(isFurnished)) ? isFurnished.substring(1) : "",
                user = (!TextUtils.isEmpty(userType)) ? userType.substring(1) : "",
                noBalconies = (!TextUtils.isEmpty(noOfBalconies)) ? noOfBalconies.substring(1) : "",
                noBathRooms = (!TextUtils.isEmpty(noOfBathRooms)) ? noOfBathRooms.substring(1) : "";

        // These keys are the contract with AdvanceSearchResult. Every extra is always present, and
        // an empty string means there is no filter for that field.
        Bundle extras = new Bundle();
        extras.putString("_deal_type_", dealType);
        extras.putString("_transaction_type_", transactionType);
        extras.putString("_property_type_", propertyType);
        extras.putString("_residence_type_", residenceType);
        extras.putString("_expected_price_", expectedPriceRange);
        extras.putString("_floor_number_", floorNumberRange);
        extras.putString("_total_floors_", totalFloorsRange);
        extras.putString("_is_furnished_", isFurnish);
        extras.putString("_user_type_", user);
        extras.putString("_no_of_balconies_", noBalconies);
        extras.putString("_no_of_bathrooms_", noBathRooms);

        // Intent to open the AdvanceSearchResult activity
        Intent intent = new Intent(AdvanceSearch.this, AdvanceSearchResult.class);
        // The bundle's contents are merged into the intent's extras before the activity starts.
        intent.putExtras(extras);
        startActivity(intent);

        // AnimationSet
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass saves the view hierarchy into the Bundle. The lines that follow also copy
        // the same state into SharedPreferences, which outlasts the process, so the selections
        // come back even on a fresh launch.
        super.onSaveInstanceState(outState);

        // The file name must equal the one in checkSavedSharedPreference. MODE_PRIVATE keeps the
        // file readable only by this app.
        sharedPreferences = getBaseContext().getSharedPreferences("AdvanceSearchSavedState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Both radio buttons are stored separately, so the reader can restore whichever was
        // checked without knowing about the group.
        editor.putBoolean(DEAL_TYPE_RENT, rbDealTypeRent.isChecked());
        editor.putBoolean(DEAL_TYPE_SALE, rbDealTypeSale.isChecked());

        editor.putBoolean(TRANSACTION_TYPE_NEW, cbTransactionNew.isChecked());
        editor.putBoolean(TRANSACTION_TYPE_RESALE, cbTransactionResale.isChecked());

        editor.putBoolean(PROPERTY_TYPE_RES, rbResidential.isChecked());
        editor.putBoolean(PROPERTY_TYPE_COM, rbCommercial.isChecked());

        // BHK Values
        editor.putBoolean(PT1RK, cb1rk.isChecked());
        editor.putBoolean(PT1BHK, cb1bhk.isChecked());
        editor.putBoolean(PT2BHK, cb2bhk.isChecked());
        editor.putBoolean(PT3BHK, cb3bhk.isChecked());
        editor.putBoolean(PT4BHK, cb4bhk.isChecked());
        editor.putBoolean(PT5BHK, cb5bhk.isChecked());
        editor.putBoolean(STUDIO, cbStudio.isChecked());
        editor.putBoolean(PG, cbPg.isChecked());
        editor.putBoolean(PENTHOUSE, cbPenthouse.isChecked());
        editor.putBoolean(BUNGALOW, cbBungalow.isChecked());

        // Commercial
        editor.putBoolean(OFFICE, cbOffice.isChecked());
        editor.putBoolean(SHOP, cbShop.isChecked());
        editor.putBoolean(GALA, cbGala.isChecked());
        editor.putBoolean(WAREHOUSE, cbWarehouse.isChecked());
        editor.putBoolean(KIOSK, cbKiosk.isChecked());

        // Spinners
        editor.putInt(EXPECTED_PRICE, spExpectedPrice.getSelectedItemPosition());
        editor.putInt(FLOOR_NO, spNoOfFloors.getSelectedItemPosition());
        editor.putInt(TOTAL_FLOORS, spTotalFloors.getSelectedItemPosition());

        editor.putBoolean(IS_FURNISHED_YES, cbFurnishedYes.isChecked());
        editor.putBoolean(IS_FURNISHED_SEMI, cbFurnishedSemi.isChecked());
        editor.putBoolean(IS_FURNISHED_NO, cbFurnishedNo.isChecked());

        editor.putBoolean(OWNER, cbUserOwner.isChecked());
        editor.putBoolean(AGENT, cbUserAgent.isChecked());
        editor.putBoolean(BUILDER, cbUserBuilder.isChecked());

        editor.putBoolean(BALCONY_ONE, cbBalconiesOne.isChecked());
        editor.putBoolean(BALCONY_TWO, cbBalconiesTwo.isChecked());
        editor.putBoolean(BALCONY_MORE, cbBalconiesMore.isChecked());

        editor.putBoolean(BATHROOM_ONE, cbBathroomsOne.isChecked());
        editor.putBoolean(BATHROOM_TWO, cbBathroomsTwo.isChecked());
        editor.putBoolean(BATHROOM_MORE, cbBathroomsMore.isChecked());

        // Marker the reader checks first. Until this has been written once, the reader restores
        // nothing.
        editor.putBoolean("saved_status", true);
        // apply writes asynchronously and does not report failure, so a save can be lost if the
        // process dies right after.
        editor.apply();
    }

    // SharedPreference for checkbox status
    private void checkSavedSharedPreference() {
        // Opens the same file that onSaveInstanceState writes. Every missing key falls back to
        // false or 0.
        sharedPreferences = getSharedPreferences("AdvanceSearchSavedState", Context.MODE_PRIVATE);
        boolean status = sharedPreferences.getBoolean("saved_status", false);

        // On a first run the flag is false, so every control keeps the default from the layout.
        if(status) {
            boolean dealTypeRent = sharedPreferences.getBoolean(DEAL_TYPE_RENT, false);
            boolean dealTypeSale = sharedPreferences.getBoolean(DEAL_TYPE_SALE, false);
            boolean newTransaction = sharedPreferences.getBoolean(TRANSACTION_TYPE_NEW, false);
            boolean resaleTransaction = sharedPreferences.getBoolean(TRANSACTION_TYPE_RESALE, false);
            boolean propertyTypeRes = sharedPreferences.getBoolean(PROPERTY_TYPE_RES, false);
            boolean propertyTypeCom = sharedPreferences.getBoolean(PROPERTY_TYPE_COM, false);
            boolean pt1rk = sharedPreferences.getBoolean(PT1RK, false);
            boolean pt1bhk = sharedPreferences.getBoolean(PT1BHK, false);
            boolean pt2bhk = sharedPreferences.getBoolean(PT2BHK, false);
            boolean pt3bhk = sharedPreferences.getBoolean(PT3BHK, false);
            boolean pt4bhk = sharedPreferences.getBoolean(PT4BHK, false);
            boolean pt5bhk = sharedPreferences.getBoolean(PT5BHK, false);
            boolean studio = sharedPreferences.getBoolean(STUDIO, false);
            boolean pg = sharedPreferences.getBoolean(PG, false);
            boolean penthouse = sharedPreferences.getBoolean(PENTHOUSE, false);
            boolean bungalow = sharedPreferences.getBoolean(BUNGALOW, false);
            boolean office = sharedPreferences.getBoolean(OFFICE, false);
            boolean shop = sharedPreferences.getBoolean(SHOP, false);
            boolean gala = sharedPreferences.getBoolean(GALA, false);
            boolean warehouse = sharedPreferences.getBoolean(WAREHOUSE, false);
            boolean kiosk = sharedPreferences.getBoolean(KIOSK, false);

            // Default 0 selects the first item of each spinner.
            int expectedPrice = sharedPreferences.getInt(EXPECTED_PRICE, 0);
            int floorNo = sharedPreferences.getInt(FLOOR_NO, 0);
            int totalFloors = sharedPreferences.getInt(TOTAL_FLOORS, 0);

            boolean furnishedYes = sharedPreferences.getBoolean(IS_FURNISHED_YES, false);
            boolean furnishedSemi = sharedPreferences.getBoolean(IS_FURNISHED_SEMI, false);
            boolean furnishedNo = sharedPreferences.getBoolean(IS_FURNISHED_NO, false);

            boolean userOwner = sharedPreferences.getBoolean(OWNER, false);
            boolean userAgent = sharedPreferences.getBoolean(AGENT, false);
            boolean userBuilder = sharedPreferences.getBoolean(BUILDER, false);

            boolean noOfBalconiesOne = sharedPreferences.getBoolean(BALCONY_ONE, false);
            boolean noOfBalconiesTwo = sharedPreferences.getBoolean(BALCONY_TWO, false);
            boolean noOfBalconiesMore = sharedPreferences.getBoolean(BALCONY_MORE, false);

            boolean noOfBathroomOne = sharedPreferences.getBoolean(BATHROOM_ONE, false);
            boolean noOfBathroomTwo = sharedPreferences.getBoolean(BATHROOM_TWO, false);
            boolean noOfBathroomMore = sharedPreferences.getBoolean(BATHROOM_MORE, false);

            // Radio buttons inside a RadioGroup uncheck their siblings when checked. Since the
            // saved pair came from one group, at most one of each pair is true.
            rbDealTypeSale.setChecked(dealTypeSale);
            rbDealTypeRent.setChecked(dealTypeRent);
            cbTransactionNew.setChecked(newTransaction);
            cbTransactionResale.setChecked(resaleTransaction);
            // The rgPropertyType listener is already attached, so checking residential or
            // commercial here fires it. That sets the panel and balcony visibilities to match the
            // restored choice.
            rbResidential.setChecked(propertyTypeRes);
            rbCommercial.setChecked(propertyTypeCom);

            // BHK
            cb1rk.setChecked(pt1rk);
            cb1bhk.setChecked(pt1bhk);
            cb2bhk.setChecked(pt2bhk);
            cb3bhk.setChecked(pt3bhk);
            cb4bhk.setChecked(pt4bhk);
            cb5bhk.setChecked(pt5bhk);
            cbStudio.setChecked(studio);
            cbPg.setChecked(pg);
            cbPenthouse.setChecked(penthouse);
            cbBungalow.setChecked(bungalow);

            // Commercial
            cbOffice.setChecked(office);
            cbShop.setChecked(shop);
            cbGala.setChecked(gala);
            cbWarehouse.setChecked(warehouse);
            cbKiosk.setChecked(kiosk);

            // Spinners
            spExpectedPrice.setSelection(expectedPrice);
            spNoOfFloors.setSelection(floorNo);
            spTotalFloors.setSelection(totalFloors);

            cbFurnishedYes.setChecked(furnishedYes);
            cbFurnishedSemi.setChecked(furnishedSemi);
            cbFurnishedNo.setChecked(furnishedNo);

            cbUserOwner.setChecked(userOwner);
            cbUserAgent.setChecked(userAgent);
            cbUserBuilder.setChecked(userBuilder);

            // The balcony and bathroom listeners are attached only after this method returns.
            // Restoring these boxes therefore sets each one exactly as saved, without clearing its
            // siblings.
            cbBalconiesOne.setChecked(noOfBalconiesOne);
            cbBalconiesTwo.setChecked(noOfBalconiesTwo);
            cbBalconiesMore.setChecked(noOfBalconiesMore);

            cbBathroomsOne.setChecked(noOfBathroomOne);
            cbBathroomsTwo.setChecked(noOfBathroomTwo);
            cbBathroomsMore.setChecked(noOfBathroomMore);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen and plays the slide-right pair, the reverse of the slide-left used on
        // entry. Returning true marks the up navigation as handled.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        return true;
    }
}
