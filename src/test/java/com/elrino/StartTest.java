/*
 * Checks the launcher step and the home screens' back handling. StartActivity picks the phone or
 * tablet home from the screen qualifiers and finishes itself. On either home, back opens a
 * confirmation dialog whose negative button keeps the activity and whose positive button finishes
 * it.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.elrino.activity.MainActivityPhone;
import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void startOpensThePhoneHomeOnANormalScreenAndTheTabletHomeOnALargeOne() {
        // Confirms that Robolectric built the app's own App class as the application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(MainActivityPhone.class.getName(), homeStartedBy(StartActivity.class));

        // A large landscape screen switches the choice to the tablet home; the first call ran
        // under the default qualifiers.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-large-land");
        assertEquals(MainActivityTablet.class.getName(), homeStartedBy(StartActivity.class));
    }

    private static String homeStartedBy(Class<StartActivity> startClass) {
        StartActivity start = Robolectric.buildActivity(startClass).setup().get();
        // StartActivity finishes right after starting a home, so it is checked as finishing before
        // the started intent is read.
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void backOnEitherHomeScreenAsksAndOnlyYesCloses() {
        for (Class<? extends Activity> home : java.util.Arrays.asList(MainActivityPhone.class, MainActivityTablet.class)) {
            Activity activity = Robolectric.buildActivity(home).setup().get();
            // Only a key-down is dispatched, and that is enough to raise the dialog.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(activity.isFinishing());

            // No closes the dialog and leaves the home running.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());

            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }
}
