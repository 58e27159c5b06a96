/*
 * Shows the user profile stored in "userPreferences": a two-letter initials badge in a custom
 * font, plus the name, email and mobile. The edit menu item opens EditProfile for a result. When
 * that result carries the matching request code and RESULT_OK, loadProfileDetails refills the
 * views from the preferences EditProfile just wrote.
 */
package net.tordador.brokxgold;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Profile extends AppCompatActivity {

    private TextView tvProfileInitials, tvProfileName, tvProfileEmail, tvProfileMobile;
    private SharedPreferences sharedPreferences;
    /**
     * Request code matched in onActivityResult to recognise returns from EditProfile.
     */
    private int EDIT_REQUEST_CODE = 1001;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        //Activity transition
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        //Back button activation from toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences("userPreferences", MODE_PRIVATE);
        tvProfileInitials = (TextView) findViewById(R.id.tv_profile_initials);
        tvProfileName = (TextView) findViewById(R.id.tv_profile_name);
        tvProfileEmail = (TextView) findViewById(R.id.tv_profile_email);
        tvProfileMobile = (TextView) findViewById(R.id.tv_profile_mobile);

        //Adding custom font on profile initials
        Typeface typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/Pacifico.ttf");
        tvProfileInitials.setTypeface(typeFaceBold);

        loadProfileDetails();
        //Google Analytics
        Tracker mTracker = ((App) getApplication()).getDefaultTracker();
        mTracker.setScreenName(getString(R.string.title_activity_profile));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Builds the initials from the first character of each part of the name, splitting on runs of
     * commas and whitespace. For example, "alpha beta gamma" gives "abg" and is cut to "ab", while
     * the single word "alpha" gives "a". A missing name falls back to "NA", which yields "N".
     */
    private void loadProfileDetails() {

        String initials = "-";
        String fullName = sharedPreferences.getString("_userName", "NA");
        String email = sharedPreferences.getString("_userEmail", "NA");
        String mobile = sharedPreferences.getString("_userMobile", "NA");

        // An empty stored name skips the loop and keeps the "-" placeholder.
        if (!TextUtils.isEmpty(fullName)) {

            String[] names = fullName.split("[,\\s]+");

            StringBuilder tempInitial = new StringBuilder();

            for (String s: names) {
                //Leading separators produce an empty first part
                if (!s.isEmpty()) {
                    tempInitial.append(s.substring(0, 1));
                }
            }

            if (tempInitial.length() > 1) {
                //Check initial chars contain more then two chars to display only two
                initials = tempInitial.toString().substring(0, 2);
            } else {
                // When no non-empty part exists, tempInitial is empty and the initials become ""
                // rather than "-".
                initials = tempInitial.toString();
            }

        }

        tvProfileInitials.setText(initials);
        tvProfileName.setText(fullName);
        tvProfileEmail.setText(email);
        tvProfileMobile.setText(mobile);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // EditProfile is started for a result so the returned RESULT_OK can trigger a reload
            // here.
            case R.id.action_edit_profile_details:
                Intent intent = new Intent(this, EditProfile.class);
                startActivityForResult(intent, EDIT_REQUEST_CODE);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code or result is ignored. For example, leaving EditProfile by its up
        // arrow returns RESULT_CANCELED and the screen keeps its old values.
        if ((requestCode == EDIT_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            loadProfileDetails();
        }
    }
}
