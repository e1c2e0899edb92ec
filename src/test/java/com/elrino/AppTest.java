package com.elrino;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the content server stand-in runs, the user's own schedule starts empty, and
 * helpers wait for what the Cache hands to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before every test. start() returns at once when the port already answers, so only the
     * first test waits for the server to come up.
     */
    @Before
    public void startContentServer() {
        ContentServer.start();
        // The database outlives a test: what one test added to "my schedule" is dropped.
        Cache.getDatabase().delete("user_schedule", null, null);
    }

    /** Forgets when each block was fetched, so the next request reads the server's content again. */
    protected static void forgetFetchDates() {
        Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("modified_date"), null, null);
    }

    /** Runs the main looper until the condition holds; the Cache answers from its own threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The limit is 20 seconds. Each pass idles the main looper, then checks, then sleeps 50
        // ms.
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // Results posted from the Cache's threads reach the views only when the main
                // looper runs. That is why it idles before every check.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The condition is checked before the deadline, so a condition that holds at the
                // last pass still passes.
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            // fail() throws an AssertionError, which is not an Exception and passes through
            // unwrapped. Checked exceptions from call() and interrupts of the sleep are wrapped
            // here.
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        // A hidden view hides its whole subtree, even children that are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so an empty label does not take a place in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), result);
            }
        }
    }

    /** The shown TextView (or Button) under view whose text is text, or null. */
    protected static TextView viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match of the whole text counts. The first match in depth-first layout
        // order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the list row at position as a user would, once the row is laid out. */
    protected static void clickRow(ListView list, int position) {
        // Idles first so the list has laid out its rows. getChildAt counts from the first visible
        // row, so the position is shifted by getFirstVisiblePosition(). A row that is off screen
        // gives null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Lets what the click posts, such as starting the next activity, run before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
