/*
 * Edits the user profile kept in the "userPreferences" SharedPreferences file. onCreate fills the
 * fields through loadDefaultValues and locks the email field against editing. The button runs
 * checkFieldInputs, which validates the input and updates user row "1" through
 * DBHelper.updateUser. When that update succeeds, it copies the values into the same preference
 * keys Profile reads, then finishes with RESULT_OK so Profile reloads its view.
 */
package net.tordador.brokxgold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.tordador.brokxgold.Helpers.CommonHelper;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Helpers.DateFormatHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditProfile extends AppCompatActivity {

    private EditText etName, etEmail, etMobile;
    private SharedPreferences sharedPreferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        //Activity transition
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        //Back button activation from toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.editProfileToolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Introduction and Profile open the same preferences file and use the same "_user…" keys.
        sharedPreferences = getApplicationContext().getSharedPreferences("userPreferences", MODE_PRIVATE);
        etName = (EditText) findViewById(R.id.et_profile_name);
        etEmail = (EditText) findViewById(R.id.et_profile_email);
        etMobile = (EditText) findViewById(R.id.et_profile_number);
        Button btEdit = (Button) findViewById(R.id.bt_edit_profile);
        btEdit.setOnClickListener((view) -> checkFieldInputs());
        //Email edit text disabled
        etEmail.setFocusable(false);
        etEmail.setLongClickable(false);
        etEmail.setClickable(false);
        loadDefaultValues();
        //Google Analytics
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        mTracker.setScreenName(getString(R.string.title_activity_edit_profile));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void loadDefaultValues() {
        // A missing key shows "NA". That text is non-empty, so it goes through the same format
        // checks below as a typed value.
        etName.setText(sharedPreferences.getString("_userName", "NA"));
        etEmail.setText(sharedPreferences.getString("_userEmail", "NA"));
        etMobile.setText(sharedPreferences.getString("_userMobile", "NA"));
    }

    private void checkFieldInputs() {

        //Getting values from EditText
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String mobile = etMobile.getText().toString();

        boolean isValid = true;
        View focusView = null;

        // Mobile and email are optional: a blank value, after trimming, passes, and only non-empty
        // values go to CommonHelper. Focus goes to the last failing check in code order, so name
        // wins over email and email over mobile. For example, a bad mobile plus an empty name puts
        // focus on the name.
        if (!(TextUtils.isEmpty(mobile.trim())) && !(CommonHelper.isValidMobile(mobile.trim()))) {
            etMobile.setError(getString(R.string.error_user_mobile));
            focusView = etMobile;
            isValid = false;
        }

        if (!(TextUtils.isEmpty(email.trim())) && !(CommonHelper.isValidEmail(email.trim()))) {
            etEmail.setError(getString(R.string.error_user_email));
            focusView = etEmail;
            isValid = false;
        }

        //Check user name is empty
        if (TextUtils.isEmpty(name.trim())) {
            etName.setError(getString(R.string.error_user_name));
            focusView = etName;
            isValid = false;
        }

        if (isValid) {
            // Validation used trimmed text, but the untrimmed name, email and mobile are what get
            // stored.
            long timeStamp = DateFormatHelper.getCurrentTimeStamp();

            DBHelper dbHelper = DBHelper.getInstance(this);
            try {

                //Update the stored user
                boolean isUserExist = dbHelper.updateUser("1", name, email, mobile, timeStamp);

                if (isUserExist) {
                    // Preferences change only after the database update reports success, so the
                    // two stores are not left holding different values. Setting "_userLoggedIn" to
                    // true makes Introduction skip straight to PropertyListing on later launches.
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putString("_userName", name);
                    sharedPreferencesEditor.putString("_userMobile", mobile);
                    sharedPreferencesEditor.putString("_userEmail", email);
                    sharedPreferencesEditor.putBoolean("_userLoggedIn", true);
                    sharedPreferencesEditor.apply();
                    Toast.makeText(getApplicationContext(), getString(R.string.message_success_profile_updated), Toast.LENGTH_SHORT).show();
                    Intent resultIntent = new Intent();
                    // The result intent has no extras; Profile only checks the request code and
                    // RESULT_OK.
                    setResult(RESULT_OK, resultIntent);
                    finish();

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // On an exception the user sees the generic error toast, and the screen stays open
                // with the input intact.
                Toast.makeText(getApplicationContext(), getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }

        } else {
            // focusView is set in every branch that clears isValid, so it is non-null here.
            focusView.requestFocus();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing without setResult leaves the default RESULT_CANCELED, so Profile does not
        // reload.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        return true;
    }
}
