/*
 * Registers the device user and checks their account with a web service before opening the
 * property list. On start it looks for an active user in the local database. If one exists, their
 * stored details are posted to the server after a short delay; otherwise the signup form is shown.
 * Submitting the form validates the fields, saves the user locally and posts the same JSON.
 * SendUserDetails makes the request off the main thread and passes any non-empty answer to
 * checkAuthenticationResponse, which opens PropertyListing with a saved session, shows the success
 * view, or returns to Introduction. showProgress switches between the form, spinner and success
 * views throughout.
 */
package net.tordador.brokxgold;

import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import net.tordador.brokxgold.Constants.ApplicationConstants;
import net.tordador.brokxgold.Helpers.CommonHelper;
import net.tordador.brokxgold.Helpers.DBHelper;
import net.tordador.brokxgold.Helpers.DateFormatHelper;
import net.tordador.brokxgold.Helpers.NetworkConnectivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Register extends AppCompatActivity {

    private View registerView;
    private View progressView;
    private View registerSuccessView;
    /**
     * Links the account chooser launched from the email field to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_EMAIL = 1001;

    private EditText etName;
    private EditText etEmail;
    private EditText etMobile;
    private EditText etLocality;
    private EditText etReference;

    /**
     * Shared by checkUserActiveSession and validateCreateAccountFields. Each fetches the helper
     * again and closes it in its own finally block.
     */
    private DBHelper dbHandleShare;
    private String userDetailsStr;
    /**
     * Rebuilt each time details are gathered; only its string form, userDetailsStr, is passed to
     * SendUserDetails.
     */
    private JSONObject userDetailsObj;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Set up the create account fields
        etName = (EditText) findViewById(R.id.et_user_name);
        etEmail = (EditText) findViewById(R.id.et_user_email);
        etMobile = (EditText) findViewById(R.id.et_user_mobile);
        etLocality = (EditText) findViewById(R.id.et_user_locality);
        etReference = (EditText) findViewById(R.id.et_user_reference);
        progressView = findViewById(R.id.progress_bar);
        registerView = findViewById(R.id.register_form);
        registerSuccessView = findViewById(R.id.register_success);

        Button registerSubmitButton = (Button) findViewById(R.id.sign_up_button);

        // Runs before the listeners are set and may hide the form at once when a stored user
        // exists.
        checkUserActiveSession();

        // With focus and long-click turned off, the keyboard and paste menu never open, so the
        // email can only come from the Google account chooser.
        etEmail.setFocusable(false);
        etEmail.setLongClickable(false);
        etEmail.setClickable(true);

        etEmail.setOnClickListener(view -> {
            try {
                String[] accountTypes = new String[]{"com.google"};
                // Limits the chooser to Google accounts. If no activity can handle the intent, the
                // exception is only logged and the field stays unchanged.
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
                Register.this.startActivityForResult(intent, REQUEST_CODE_EMAIL);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });

        registerSubmitButton.setOnClickListener(view -> {
            // The network is checked before validation, so no local insert happens while offline.
            if (NetworkConnectivityHelper.isConnected(Register.this.getBaseContext())) {
                Register.this.validateCreateAccountFields();
            } else {
                Snackbar.make(view, Register.this.getString(R.string.error_default_network_connectivity), Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick from this request fills the email; a cancelled chooser leaves the
        // field as it was.
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            etEmail.setText(accountName);
        }
    }

    /**
     * Method to check whether the current mobile is already registered or not
     */
    private void checkUserActiveSession() {

        dbHandleShare = DBHelper.getInstance(this);
        // The cursor is closed by try-with-resources before the finally block closes the helper.
        try (Cursor cursor = dbHandleShare.getActiveUser()) {
            if (cursor.getCount() > 0) {
                // Hides the form and shows the spinner while the stored account is checked again
                // with the server.
                showProgress(true, false);

                if (cursor.moveToFirst()) {
                    userDetailsObj = new JSONObject();

                    // A JSONException here is only logged, so any fields put before it are still
                    // sent.
                    try {
                        userDetailsObj.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        userDetailsObj.put("mobile", cursor.getString(cursor.getColumnIndex("mobile")));
                        userDetailsObj.put("email", cursor.getString(cursor.getColumnIndex("email")));
                        userDetailsObj.put("locality", cursor.getString(cursor.getColumnIndex("locality")));
                        userDetailsObj.put("reference", cursor.getString(cursor.getColumnIndex("reference")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The JSON string is built now because the cursor is already closed when the
                    // delayed task below runs.
                    userDetailsStr = userDetailsObj.toString();

                    // After 1500 ms the connection is checked again. If offline, the user is sent
                    // back to Introduction instead of seeing the form.
                    new Handler().postDelayed(() -> {
                        if (NetworkConnectivityHelper.isConnected(Register.this.getBaseContext())) {
                            new SendUserDetails(Register.this, userDetailsStr).execute();
                        } else {
                            Toast.makeText(Register.this, Register.this.getResources().getString(R.string.error_default_network_connectivity), Toast.LENGTH_LONG).show();
                            Register.this.goBackToIntroduction();
                        }
                    }, 1500);
                }
            } else {
                // With no stored user, the empty form is shown.
                showProgress(false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHandleShare.close();
        }
    }

    /**
     * Method to validate the properties user form field
     * If the validation is done properly, then only the user is created, otherwise
     * an error will be thrown and the field is focused
     */
    private void validateCreateAccountFields() {

        // True here means the form may be submitted. It starts false, only the email check can set
        // it true, and any later failing check sets it back to false.
        boolean cancelProceed = false;
        View focusView = null;

        // Store values of the input fields
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String mobile = etMobile.getText().toString();
        String locality = etLocality.getText().toString();
        String reference = etReference.getText().toString();

        // Email is optional: an empty value passes, and so does any value CommonHelper accepts;
        // anything else is flagged.
        if (TextUtils.isEmpty(email.trim()) || CommonHelper.isValidEmail(email.trim())) {
            cancelProceed = true;
        } else {
            etEmail.setError(getString(R.string.error_user_email));
            focusView = etEmail;
        }

        // Mobile is optional too, but a non-empty value must pass isValidMobile.
        if (!TextUtils.isEmpty(mobile.trim()) && !CommonHelper.isValidMobile(mobile.trim())) {
            etMobile.setError(getString(R.string.error_user_mobile));
            focusView = etMobile;
            cancelProceed = false;
        }

        // Name is required. Each failing check overwrites focusView, so the last one wins: an
        // empty name and a bad mobile show both errors but focus the name field.
        if (TextUtils.isEmpty(name.trim())) {
            etName.setError(getString(R.string.error_user_name));
            focusView = etName;
            cancelProceed = false;
        }

        // If everything is validated properly, register the user
        if (cancelProceed) {
            try {
                showProgress(true, false);

                dbHandleShare = DBHelper.getInstance(this);
                // The same timestamp is stored as both the created and the updated time.
                long createdOn = DateFormatHelper.getCurrentTimeStamp();

                boolean isInsertSuccess = dbHandleShare.insertUser(name, email, mobile, locality, reference, createdOn, createdOn);

                // Only a successful local insert leads to the server call; a failed insert shows a
                // toast instead.
                if (isInsertSuccess) {
                    userDetailsObj = new JSONObject();
                    try {
                        userDetailsObj.put("name", name);
                        userDetailsObj.put("mobile", mobile);
                        userDetailsObj.put("email", email);
                        userDetailsObj.put("locality", locality);
                        userDetailsObj.put("reference", reference);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    userDetailsStr = userDetailsObj.toString();
                    // Posts the details just saved, the same request a returning user makes in
                    // checkUserActiveSession.
                    new SendUserDetails(this, userDetailsStr).execute();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHandleShare.close();
            }
        } else {
            // Reaching this branch means at least one check failed and set focusView, so it is not
            // null here.
            focusView.requestFocus();
        }
    }

    /**
     * Switches between three states: (true, false) shows only the spinner, (false, false) only the
     * form, and (false, true) only the success view. Visibility is set at once and again when each
     * fade ends, so the final state holds even if the alpha animation is cut short.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show, final boolean success) {
        // Fade the register form and the progress spinner in or out
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        registerView.setVisibility(show || success ? View.GONE : View.VISIBLE);
        registerSuccessView.setVisibility(show || !success ? View.GONE : View.VISIBLE);
        registerView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                registerView.setVisibility(show || success ? View.GONE : View.VISIBLE);
                registerSuccessView.setVisibility(!show && success ? View.VISIBLE : View.GONE);
            }
        });

        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Inner class to send the user details to the webservice
     */
    public class SendUserDetails extends AsyncTask<Void, Void, String> {

        /**
         * The activity passed in, used as the context for the toasts in onPostExecute.
         */
        private Context mainContext;
        /**
         * The details JSON to post. It is also passed on to checkAuthenticationResponse, which
         * reads the session fields from it.
         */
        private final String atJsonDetails;

        SendUserDetails(Context activity, String jsonDetails) {
            this.atJsonDetails = jsonDetails;
            this.mainContext = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            // Creating the result string builder
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(ApplicationConstants.CHECK_USER_DETAILS_API);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // Connecting and reading each give up after 15 seconds. A timeout returns null,
                // which onPostExecute reports as a weak network.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // Sends one form field, json_details, holding the URL-encoded JSON; e.g.
                // {"name":"A"} becomes json_details=%7B%22name%22%3A%22A%22%7D.
                String requestBody = URLEncoder.encode("json_details", "utf-8") + "=" + URLEncoder.encode(this.atJsonDetails, "utf-8");

                writer.write(requestBody);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = connection.getResponseCode();

                // Any other status leaves the result empty, which onPostExecute treats as a
                // generic error.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;

                    // Lines are joined without separators, which still leaves a JSON body
                    // parseable.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                }

            } catch (SocketTimeoutException e) {
                // Timeouts and other I/O failures both give null.
                return null;
            } catch (IOException e) {
                return null;
            } catch (Exception e) {
                // Any other failure is logged, and whatever was read so far is returned, which may
                // be an empty string.
                e.printStackTrace();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(final String response) {
            // Three outcomes: null means the request failed, a non-empty string is checked for a
            // status, and an empty string, e.g. after an HTTP 500, gets the generic error. Both
            // null and empty end in goBackToIntroduction, each with its own message.
            super.onPostExecute(response);

            // If the response is null, show an error message and connection to introduction screen
            // If the response is some other, then check for the authentication response
            if (response == null) {
                Toast.makeText(mainContext, getResources().getString(R.string.error_low_network_message), Toast.LENGTH_LONG).show();
                goBackToIntroduction();
            } else if (response != null && !response.isEmpty()) {
                checkAuthenticationResponse(response, atJsonDetails);
            } else {
                Toast.makeText(mainContext, getResources().getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                goBackToIntroduction();
            }
        }
    }


    private void checkInternetConnection() {

        boolean isConnected = NetworkConnectivityHelper.isConnected(getBaseContext());

        if (!isConnected) {
            Toast.makeText(this, getResources().getString(R.string.error_default_network_connectivity), Toast.LENGTH_LONG).show();
            goBackToIntroduction();
        }

    }

    /**
     * Checks the authentication response returned by the server
     * 1) Status "Y" - The session is stored in the shared preference and the property listing is opened
     * 2) Status "N" - The registration success view is shown
     * 3) No status - An error message is shown and the user is sent back to the introduction page
     *
     * @param stringResponse - Response from the server
     * @param jsonUserDetails - JSON Object of user details
     */
    private void checkAuthenticationResponse(String stringResponse, String jsonUserDetails) {

        try {
            JSONObject jsonObject = new JSONObject(stringResponse);
            JSONObject jsonUserDetailsObj = new JSONObject(jsonUserDetails);

            // If it is to be validated online, then check the status
            if (jsonObject.has("status")) {
                // Expects a nested object such as {"status":{"status_code":"Y"}}. A missing
                // status_code gives an empty string, and a status that is not an object throws
                // into the catch below.
                String authenticationStatus = jsonObject.getJSONObject("status").optString("status_code");

                // Codes other than Y and N match no case, so nothing changes on screen and the
                // spinner stays up.
                switch (authenticationStatus) {
                    // In the first case, create the session and store the values in the shared preference
                    case "Y":
                        // Saved under userPreferences with _userLoggedIn set to true. The values
                        // come from the details that were sent, not from the server response.
                        SharedPreferences.Editor editor = this.getBaseContext().getSharedPreferences("userPreferences", MODE_PRIVATE).edit();

                        editor.putString("_userMobile", jsonUserDetailsObj.optString("mobile"));
                        editor.putString("_userEmail", jsonUserDetailsObj.optString("email"));
                        editor.putString("_userName", jsonUserDetailsObj.optString("name"));
                        editor.putBoolean("_userLoggedIn",true);

                        editor.apply();

                        // finish removes this screen from the back stack, and the slide animation
                        // set after it applies to the move into the list.
                        Register.this.startActivity(new Intent(Register.this, PropertyListing.class));
                        Register.this.finish();
                        Register.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;

                    // In the second case, show the registration success view
                    case "N":
                        // Hides the spinner and shows the success view instead of the form.
                        showProgress(false, true);
                        break;
                }
            } else {
                showProgress(false, false);
                Toast.makeText(this, getResources().getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
                goBackToIntroduction();
            }

        } catch (Exception e) {
            // An answer that is not the expected JSON is handled as one without a status.
            e.printStackTrace();
            showProgress(false, false);
            Toast.makeText(this, getResources().getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG).show();
            goBackToIntroduction();
        }
    }

    /**
     * Method to send the user back to the introduction page
     */
    private void goBackToIntroduction() {
        // finish stops Back in Introduction from returning to this screen.
        Register.this.startActivity(new Intent(Register.this, Introduction.class));
        Register.this.finish();
    }
}
