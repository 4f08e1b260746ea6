/*
 * Checks that the home screen's privacy button opens a screen whose WebView loads the policy HTML
 * bundled in the assets, and that the back icon finishes that screen.
 */
package amazing.mypic.lyricalvideostatusmaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazing.mypic.lyricalvideostatusmaker.MainActivity;
import amazing.mypic.lyricalvideostatusmaker.R;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bundled privacy policy, and its back icon. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void showsBundledPolicyAndBackIconLeaves() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_privacy).performClick();
        PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        WebView page = a.findViewById(R.id.wv_privacy_policy);
        // The shadow WebView records the URL it was asked to load; it does not render the page.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws IOException if the file is missing, so the test proves the
        // loaded URL points to a real bundled file.
        a.getAssets().open("privacy_policy.html").close();
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }
}
