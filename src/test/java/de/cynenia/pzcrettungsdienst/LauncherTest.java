/*
 * Robolectric test that follows the app's launch path. It asks the package manager for the launch
 * intent and starts MainActivity with it. It then picks a region and follows the intent that the
 * choice starts.
 */
package de.cynenia.pzcrettungsdienst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher activity the way the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsChooserThenMainScreenOfChosenRegion() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.cynenia.pzcrettungsdienst");
        assertNotNull(launch);
        // With no region stored, the main screen shows the region chooser.
        MainActivity chooser = start(MainActivity.class, launch);
        ((RadioGroup) chooser.findViewById(R.id.region_choose)).check(R.id.hk);
        // Checking a region stores its number at once, 2 for Hochtaunuskreis.
        assertEquals(2, prefs().getInt("region", 0));

        MainActivity main = start(MainActivity.class, next(chooser, MainActivity.class));
        assertEquals("Hochtaunuskreis", text(main.getWindow().getDecorView(), R.id.region_header));
        ListView list = main.findViewById(R.id.mainList);
        // The next main screen lists that region's two categories in order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Innere Medizin", list.getAdapter().getItem(0));
        assertEquals("Trauma", list.getAdapter().getItem(1));
    }
}
