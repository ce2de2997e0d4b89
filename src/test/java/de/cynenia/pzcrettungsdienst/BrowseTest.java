/*
 * Robolectric tests that drive the main screen, sub-category list, code list and menus through the
 * AppTest helpers. Each test seeds a region first, then follows each started intent into the next
 * screen. They check how mainId and subId travel between screens and what search and long presses
 * do to results and favourites. They also check that every screen's menu reaches every target.
 */
package de.cynenia.pzcrettungsdienst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 7, 14 and 15: browsing, search, favourites, menu and About from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTest {

    private static Intent codes(String mainId, String subId) {
        // Both ids are put as strings, the form in which the list screens are seen to send them.
        return new Intent().putExtra("mainId", mainId).putExtra("subId", subId);
    }

    @Test
    public void instructionOpensOnFirstMainLaunchOnlyAndLeadsBack() {
        // Only the region is stored and the "first" flag is left unset, so the first launch must
        // open the instruction while the second launch starts nothing.
        prefs().edit().putInt("region", 1).commit();
        Intent inst = next(start(MainActivity.class, null), Instruction.class);
        assertNull(shadowOf(start(MainActivity.class, null)).getNextStartedActivity());

        Instruction instruction = start(Instruction.class, inst);
        instruction.findViewById(R.id.backMain).performClick();
        next(instruction, MainActivity.class);
    }

    @Test
    public void categoryWithoutSubsOpensItsCodes() {
        region(1);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.mainList, 0);
        Intent intent = next(main, CodeList.class);
        // A category without subs is sent with its own id and a subId of "0".
        assertEquals("1", intent.getStringExtra("mainId"));
        assertEquals("0", intent.getStringExtra("subId"));

        CodeList list = start(CodeList.class, intent);
        assertEquals(3, ((ListView) list.findViewById(R.id.codeList)).getAdapter().getCount());
        View row = row(list, R.id.codeList, 0);
        assertEquals("000", text(row, R.id.code_layout));
        assertEquals("Reanimation", text(row, R.id.name_layout));
        // Each priority level has its own dot view; this row marks only the first level, while row
        // 2 marks all three.
        assertEquals("●", text(row, R.id.prio1));
        assertEquals("", text(row, R.id.prio2));
        row = row(list, R.id.codeList, 2);
        assertEquals("341 ●●●", text(row, R.id.code_layout) + " " + text(row, R.id.prio1) + text(row, R.id.prio2) + text(row, R.id.prio3));
    }

    @Test
    public void categoryWithSubsOpensSubListThenTheSubsCodes() {
        region(1);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.mainList, 1);
        SubList subs = start(SubList.class, next(main, SubList.class));
        // The region header shows the stored region's name on the sub list as well.
        assertEquals("PZC Brandenburg", text(subs.getWindow().getDecorView(), R.id.region_header));
        ListAdapter adapter = ((ListView) subs.findViewById(R.id.subList)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Gefäßchirurgie", adapter.getItem(1));

        click(subs, R.id.subList, 1);
        Intent intent = next(subs, CodeList.class);
        // From the sub list, mainId is "0" and only subId names the chosen sub.
        assertEquals("0", intent.getStringExtra("mainId"));
        assertEquals("2", intent.getStringExtra("subId"));
        CodeList list = start(CodeList.class, intent);
        assertEquals(1, ((ListView) list.findViewById(R.id.codeList)).getAdapter().getCount());
        assertEquals("Aortenaneurysma", text(row(list, R.id.codeList, 0), R.id.name_layout));
    }

    @Test
    public void searchFindsRegionCodesByNameOrCodeAndOpensOrSavesThem() {
        region(1);
        MainActivity main = start(MainActivity.class, null);
        EditText box = main.findViewById(R.id.searchBox);
        ListAdapter results = ((ListView) main.findViewById(R.id.listSearch)).getAdapter();

        // Typing filters at once. "HERZ" shows that matching ignores case, and "41" matches the
        // codes 341 and 411 by their digits.
        box.setText("HERZ");
        assertEquals(1, results.getCount());
        assertEquals("2", text(row(main, R.id.listSearch, 0), R.id.code_id));
        box.setText("41");
        assertEquals(2, results.getCount());
        assertEquals("Lungenembolie", text(row(main, R.id.listSearch, 0), R.id.name_layout));
        assertEquals("411", text(row(main, R.id.listSearch, 1), R.id.code_layout));

        click(main, R.id.listSearch, 1);
        assertEquals("4", next(main, PzcDetail.class).getStringExtra("pzcId"));
        // A long press on a search row adds that code, here 341, to the favourites and returns
        // true as handled.
        assertTrue(longPress(main, R.id.listSearch, 0));
        assertEquals("Zu den Favoriten hinzugefügt!", ShadowToast.getTextOfLatestToast());
        assertEquals("341", new SqlHelper(main).getCodeByFav().get(0).get("code"));

        // An empty query clears the results instead of listing all codes.
        box.setText("");
        assertEquals(0, results.getCount());
    }

    @Test
    public void favouriteIsAddedOpensItsCodeAndIsRemoved() {
        region(1);
        CodeList empty = start(CodeList.class, new Intent().putExtra("fav", true));
        // With the "fav" extra the code list shows favourites; when none are stored, the
        // empty-state view is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noHistory).getVisibility());

        CodeList codes = start(CodeList.class, codes("3", "0"));
        longPress(codes, R.id.codeList, 1);
        longPress(codes, R.id.codeList, 0);
        assertEquals("Zu den Favoriten hinzugefügt!", ShadowToast.getTextOfLatestToast());

        shadowOf(codes).clickMenuItem(R.id.fav);
        CodeList favs = start(CodeList.class, next(codes, CodeList.class));
        assertEquals(View.GONE, favs.findViewById(R.id.noHistory).getVisibility());
        assertEquals("Schlaganfall", text(row(favs, R.id.codeList, 0), R.id.name_layout));
        click(favs, R.id.codeList, 1);
        PzcDetail detail = start(PzcDetail.class, next(favs, PzcDetail.class));
        assertEquals("Krampfanfall", text(detail.getWindow().getDecorView(), R.id.title));

        // A long press on a row that is already a favourite removes it, and the open list drops
        // the row at once.
        longPress(favs, R.id.codeList, 0);
        assertEquals("Aus den Favoriten gelöscht!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) favs.findViewById(R.id.codeList)).getAdapter().getCount());
        assertEquals("Krampfanfall", text(row(favs, R.id.codeList, 0), R.id.name_layout));
        assertEquals(1, new SqlHelper(favs).getCodeByFav().size());
    }

    @Test
    public void everyScreenMenuStartsEachScreen() {
        region(3);
        Intent detail = new Intent().putExtra("pzcId", "14");
        Intent ivena = new Intent().putExtra("regionUrl", "localhost/ivena/he");
        // The eight screens are started with the minimum extras each one needs to open.
        Activity[] screens = {start(MainActivity.class, null), start(CodeList.class, codes("6", "0")),
                start(SubList.class, new Intent().putExtra("mainId", "7")), start(PzcDetail.class, detail),
                start(IvenaView.class, ivena), start(SaveView.class, null), start(Settings.class, null),
                start(Instruction.class, null)};
        int[] items = {R.id.main, R.id.history, R.id.fav, R.id.inst, R.id.about, R.id.set};
        Class<?>[] targets = {MainActivity.class, SaveView.class, CodeList.class, Instruction.class,
                AboutInfo.class, Settings.class};
        for (Activity screen : screens) {
            RoboMenu menu = new RoboMenu(screen);
            assertTrue(screen.onCreateOptionsMenu(menu));
            assertEquals(6, menu.size());
            for (int i = 0; i < items.length; i++) {
                // Each click is checked right away, because next() takes the started intent off
                // the queue.
                shadowOf(screen).clickMenuItem(items[i]);
                Intent started = next(screen, targets[i]);
                // Only the favourites item sets "fav" to true; all other items leave it false.
                assertEquals(items[i] == R.id.fav, started.getBooleanExtra("fav", false));
            }
        }
    }

    @Test
    public void aboutOpensFromTheMenuAndShowsItsText() {
        region(2);
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.about);
        AboutInfo about = start(AboutInfo.class, next(main, AboutInfo.class));
        // The about layout's root is read as the first child of the content frame, a TextView
        // holding the about string.
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about_text), text.getText().toString());
    }
}
