/*
 * Checks the Profile screen and its EditProfile form against a user stored both in the database
 * and in the shared preferences. The first test reads the stored details and edits the name
 * through the menu. It then hands EditProfile's result back to Profile by hand, expecting both the
 * name and its initials to update. The second test checks that a blank name is refused on the
 * form.
 */
package net.tordador.brokxgold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.tordador.brokxgold.Helpers.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static net.tordador.brokxgold.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // Written to both the database and the preferences, so each screen finds the same user
        // whichever store it reads.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertUser("Asha Rao", "asha@example.com", "9876543210", "Andheri", "", 1L, 1L);
        RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit()
                .putString("_userName", "Asha Rao").putString("_userEmail", "asha@example.com")
                .putString("_userMobile", "9876543210").commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndSavesANewName() {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // The initials are the first letters of the two words of the stored name.
        assertEquals("AR", text(profile, R.id.tv_profile_initials));
        assertEquals("Asha Rao", text(profile, R.id.tv_profile_name));
        assertEquals("asha@example.com", text(profile, R.id.tv_profile_email));
        assertEquals("9876543210", text(profile, R.id.tv_profile_mobile));

        shadowOf(profile).clickMenuItem(R.id.action_edit_profile_details);
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditProfile editProfile = Robolectric.buildActivity(EditProfile.class, edit).setup().get();
        ((EditText) editProfile.findViewById(R.id.et_profile_name)).setText("Meera Shah");
        editProfile.findViewById(R.id.bt_edit_profile).performClick();
        // Robolectric does not deliver the form's result by itself, so it is passed back to
        // Profile with the form's own result code and intent.
        shadowOf(profile).receiveResult(edit, shadowOf(editProfile).getResultCode(), shadowOf(editProfile).getResultIntent());

        assertEquals("Meera Shah", text(profile, R.id.tv_profile_name));
        assertEquals("MS", text(profile, R.id.tv_profile_initials));
    }

    @Test
    public void refusesAnEmptyName() {
        EditProfile editProfile = Robolectric.buildActivity(EditProfile.class).setup().get();
        ((EditText) editProfile.findViewById(R.id.et_profile_name)).setText(" ");
        editProfile.findViewById(R.id.bt_edit_profile).performClick();

        assertEquals(string(R.string.error_user_name), ((EditText) editProfile.findViewById(R.id.et_profile_name)).getError().toString());
        // A refused save leaves the form open.
        assertFalse(editProfile.isFinishing());
    }
}
