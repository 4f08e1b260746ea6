/*
 * Checks that the manifest's launcher intent opens MainActivity. Each home button, and then Back,
 * must start its own screen. Robolectric only records the intents the activity starts, so the one
 * home instance stays in place through every click. Each recorded intent is taken off in order
 * before the next action. launch() is also the entry point that AppStart uses.
 */
package amazing.mypic.lyricalvideostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import amazing.mypic.lyricalvideostatusmaker.activity.BackActivity;
import amazing.mypic.lyricalvideostatusmaker.activity.MyCreationActivity;
import amazing.mypic.lyricalvideostatusmaker.activity.PrivacyPolicyActivity;
import amazing.mypic.lyricalvideostatusmaker.online_videos.VideoActivity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the home screen, whose buttons and Back start the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest's launcher intent names. */
    static Activity launch() throws Exception {
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and the
        // next line then throws NullPointerException.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the component the launcher names is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launcher intent gives the activity the same intent it would get from a real
        // launch. setup() drives it through create, start and resume to a visible window.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void homeButtonsAndBackOpenTheirScreens() throws Exception {
        Activity home = launch();
        assertEquals(MainActivity.class, home.getClass());
        // The buttons and screens arrays pair by index: the button at position i must start the
        // screen at position i.
        int[] buttons = {R.id.btn_video, R.id.btn_creation, R.id.btn_privacy};
        Class<?>[] screens = {VideoActivity.class, MyCreationActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the oldest recorded intent, so each click is matched
            // against its own intent and not against an earlier one.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Back is checked last, after the three button intents have been taken off, so the next
        // recorded intent is the one Back started.
        home.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
