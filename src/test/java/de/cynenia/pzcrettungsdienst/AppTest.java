/*
 * Static helpers that every test class extends to drive activities under Robolectric. The tests
 * seed the private preferences file "settings" before a screen starts and read it again
 * afterwards. The list helpers find a list by id and work on rows freshly built from its adapter.
 */
package de.cynenia.pzcrettungsdienst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the app's tests: stored settings, starting screens, list rows. */
abstract class AppTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Stores a chosen region, as the chooser does, and marks the instruction as seen. */
    static void region(int region) {
        // commit() writes at once, so a screen started right after this call reads the stored
        // region.
        prefs().edit().putInt("region", region).putBoolean("first", false).commit();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through creation, start and resume, so its views and lists
        // are ready to use.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent the activity started last, checked to target the given screen. */
    static Intent next(Activity from, Class<?> target) {
        // Each call takes the intent off Robolectric's queue, so repeated calls walk through the
        // started activities in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Builds a new row from the adapter rather than reading a laid-out child, so it also works
        // for rows that are off screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void click(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(row(activity, listId, position), position, position);
    }

    static boolean longPress(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getOnItemLongClickListener().onItemLongClick(list, row(activity, listId, position), position, position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
