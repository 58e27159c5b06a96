/*
 * Drives the Introduction screen under Robolectric in two ways. With fresh preferences it shows
 * its slide pager, and the skip button starts Register. With a logged-in flag stored beforehand,
 * it starts PropertyListing as soon as it is set up, without any click.
 */
package net.tordador.brokxgold;

import android.content.Context;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    @Test
    public void showsTheSlidesAndSkipOpensRegister() {
        Introduction activity = Robolectric.buildActivity(Introduction.class).setup().get();

        // The pager and skip button belong to the intro library's layout, so their ids come from
        // that library's R class.
        ViewPager pager = activity.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        activity.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();

        assertEquals(Register.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserGoesStraightToTheListing() {
        // The flag must be committed before the activity is built, because the redirect is checked
        // during setup; commit writes synchronously so the value is there in time.
        RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("_userLoggedIn", true).commit();

        Introduction activity = Robolectric.buildActivity(Introduction.class).setup().get();

        assertEquals(PropertyListing.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
