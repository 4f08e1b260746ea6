/*
 * Starts the app the way a launcher does, through MainActivityTest.launch, and prints the class
 * name and text of each TextView on the first screen. It asserts nothing. The print walk starts at
 * the window's decor view and reaches a view only if the view and all its parents are VISIBLE.
 */
package amazing.mypic.lyricalvideostatusmaker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric through its launcher intent and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity home = MainActivityTest.launch();
        System.out.println("Started " + home.getClass().getName() + ", the screen shows:");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so nothing under a GONE or INVISIBLE
        // container is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView subclass such as Button prints here, and the walk does not descend further,
        // since only ViewGroup branches recurse.
        if (view instanceof TextView) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
