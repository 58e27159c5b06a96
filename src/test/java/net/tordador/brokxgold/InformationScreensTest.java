/*
 * Checks two information screens under Robolectric. The terms screen loads its bundled HTML page
 * into its web view. Choosing the about item from the property listing's menu starts the About
 * activity, whose title comes from the about title string.
 */
package net.tordador.brokxgold;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    @Test
    public void termsShowThePageAndAboutOpensFromTheListing() {
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        WebView page = terms.findViewById(R.id.web_view_terms_and_conditions);
        // The shadow records the last URL handed to the web view, so this shows which asset page
        // was loaded without rendering anything.
        assertEquals("file:///android_asset/webpages/terms_and_services.html", shadowOf(page).getLastLoadedUrl());

        PropertyListing listing = Robolectric.buildActivity(PropertyListing.class).setup().get();
        shadowOf(listing).clickMenuItem(R.id.action_about_us);
        android.content.Intent about = shadowOf(listing).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        // About is built from the captured intent rather than a new one, so the title check
        // applies to the very screen the menu started.
        assertEquals(TestSupport.string(R.string.title_activity_about), Robolectric.buildActivity(About.class, about).setup().get().getTitle());
    }
}
