/*
 * Robolectric tests for the detail screen, saved history, settings, rate dialog and database
 * upgrade, using a shadow WebView that records what is posted to IVENA. Each test stores a region,
 * opens a screen with its extras, acts on views, and checks toasts, preferences, started intents
 * or SqlHelper rows. idle() runs main-looper work that spinner selections and dialog buttons post.
 * Ages are worked out against today's date, so the expected values follow the clock.
 */
package de.cynenia.pzcrettungsdienst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 8 to 13 and 16: code detail, saving, IVENA, history, settings, rate dialog, upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailTest.PostingWebView.class)
public class DetailTest extends AppTest {

    /** Robolectric's WebView keeps no record of postUrl; this one keeps the last post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test can read the last post after the screen has sent it; the values
         * carry over between tests until they are replaced.
         */
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            body = postData;
        }
    }

    private static PzcDetail detail(int region, String pzcId) {
        region(region);
        return start(PzcDetail.class, new Intent().putExtra("pzcId", pzcId));
    }

    private static String view(PzcDetail detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }

    /**
     * Whole years from the given date to today, so the expectations match the day on which the
     * tests run.
     */
    private static String age(int year, int month, int day) {
        return String.valueOf(Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears());
    }

    private static void idle() {
        // Runs tasks posted to the main looper, such as selection callbacks and dialog button
        // clicks, which would otherwise not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailShowsCodeWithItsPrioritiesAndTakesTheAge() {
        PzcDetail detail = detail(1, "5");
        assertEquals("421", view(detail, R.id.code));
        assertEquals("Krampfanfall", view(detail, R.id.title));
        // Code 421 offers only levels 2 and 3, so its first priority button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.prio1).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.prio2).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.prio3).getVisibility());
        ((RadioGroup) detail.findViewById(R.id.prios)).check(R.id.prio3);
        assertEquals("3", view(detail, R.id.prio));
        assertEquals(age(1979, 5, 16), view(detail, R.id.age));

        ((DatePicker) detail.findViewById(R.id.datePicker)).updateDate(2010, 0, 1);
        // DatePicker months count from 0, so the 0 set just above is January, matching age(2010,
        // 1, 1).
        assertEquals(age(2010, 1, 1), view(detail, R.id.age));

        EditText day = detail.findViewById(R.id.dateTextDay);
        EditText month = detail.findViewById(R.id.dateTextMonth);
        EditText year = detail.findViewById(R.id.dateTextYear);
        View calculate = detail.findViewById(R.id.calculate);
        // With all three fields empty, calculating only shows a warning.
        calculate.performClick();
        assertEquals("Bitte alle Felder ausfüllen", ShadowToast.getTextOfLatestToast());
        day.setText("3");
        // Appending "2" to "3" would give day 32, so the range filter rejects it. Month "13" is
        // rejected in the same way and leaves the field empty.
        day.append("2");
        month.setText("13");
        assertEquals("3", day.getText().toString());
        assertEquals("", month.getText().toString());
        month.setText("1");
        month.append("1");
        // A complete, valid date updates the age without pressing calculate.
        year.setText("1990");
        assertEquals(age(1990, 11, 3), view(detail, R.id.age));
        year.setText("85");
        // The send action takes the two-digit year "85" as 1985.
        year.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(age(1985, 11, 3), view(detail, R.id.age));
        // Day 31 of February is refused with a warning, and the last valid age stays.
        day.setText("31");
        month.setText("2");
        year.setText("1990");
        assertEquals("Bitte gültiges Datum eingeben", ShadowToast.getTextOfLatestToast());
        assertEquals(age(1985, 11, 3), view(detail, R.id.age));

        ((EditText) detail.findViewById(R.id.dateTextAge)).setText("7");
        // A typed age is shown as given, with no date involved.
        assertEquals("7", view(detail, R.id.age));
    }

    @Test
    public void changeDateCyclesTheInputsAndIsRemembered() {
        PzcDetail detail = detail(1, "2");
        int[] layouts = {R.id.datePickerLayout, R.id.dateTextLayout, R.id.dateAgeLayout};
        // Four clicks cycle through picker, text, age and back to picker, so step % 3 picks the
        // visible layout. Reopening the screen at step 1 shows the text input again, which proves
        // the choice is stored.
        for (int step = 0; step < 4; step++) {
            for (int i = 0; i < 3; i++) {
                assertEquals(i == step % 3, detail.findViewById(layouts[i]).getVisibility() == View.VISIBLE);
            }
            if (step == 1) {
                detail = detail(1, "2");
                assertEquals(View.VISIBLE, detail.findViewById(R.id.dateTextLayout).getVisibility());
            }
            detail.findViewById(R.id.changeDate).performClick();
        }
    }

    @Test
    public void saveStoresCodeAgeAndPriorityOnlyWithAPriority() {
        PzcDetail detail = detail(1, "1");
        // Without a priority nothing is saved, and the saved list stays empty.
        detail.findViewById(R.id.savePzc).performClick();
        assertEquals("Bitte Priorität auswählen", ShadowToast.getTextOfLatestToast());
        assertTrue(new SqlHelper(detail).getSaved().isEmpty());

        ((EditText) detail.findViewById(R.id.dateTextAge)).setText("7");
        ((RadioGroup) detail.findViewById(R.id.prios)).check(R.id.prio1);
        detail.findViewById(R.id.savePzc).performClick();
        assertEquals("Eintrag gespeichert", ShadowToast.getTextOfLatestToast());
        HashMap<String, Object> saved = new SqlHelper(detail).getSaved().get(0);
        // The entry joins the code, the age padded to two digits and the priority, here 000, 07
        // and 1.
        assertEquals("000 07 1", saved.get("code"));
        assertEquals("Reanimation", saved.get("name"));
        // The time is stored as day.month.year, then a bar, then hours:minutes.
        assertTrue(saved.get("time").toString().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\| \\d\\d:\\d\\d"));
    }

    @Test
    public void ivenaPostsCodeAgePriorityAndChosenSection() {
        // Region 1 hides the IVENA button but keeps its space, since it is INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, detail(1, "2").findViewById(R.id.ivena).getVisibility());

        PzcDetail detail = detail(3, "14");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivena).getVisibility());
        detail.findViewById(R.id.ivena).performClick();
        assertEquals("Bitte Priorität auswählen", ShadowToast.getTextOfLatestToast());
        Spinner spinner = detail.findViewById(R.id.spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Offenbach", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        // The spinner's selection callback is posted, so idle() runs it before the button is
        // pressed.
        idle();
        ((EditText) detail.findViewById(R.id.dateTextAge)).setText("104");
        ((RadioGroup) detail.findViewById(R.id.prios)).check(R.id.prio2);
        detail.findViewById(R.id.ivena).performClick();

        // The page is posted by IvenaView, so that screen must be started before the shadow's
        // fields are checked.
        start(IvenaView.class, next(detail, IvenaView.class));
        assertEquals("https://localhost/ivena/he?auswahl_ueber_pzc=1&pzc=321992", PostingWebView.url);
        // The section chosen in the spinner goes in the body as anonymous_oe, while the code data
        // goes in the query.
        assertArrayEquals("anonymous_oe=41301".getBytes(), PostingWebView.body);
    }

    @Test
    public void sectionChoiceStaysWithItsRegion() {
        // Choosing position 2 in region 3 does not carry into region 1, whose spinner opens at 0.
        PzcDetail detail = detail(3, "14");
        ((Spinner) detail.findViewById(R.id.spinner)).setSelection(2);
        idle();
        assertEquals(0, ((Spinner) detail(1, "2").findViewById(R.id.spinner)).getSelectedItemPosition());
        idle();

        // Region 2 sends its own section id, and reopening region 3 restores position 2 and its
        // id, so each region keeps its own choice.
        detail = detail(2, "9");
        ((RadioGroup) detail.findViewById(R.id.prios)).check(R.id.prio1);
        detail.findViewById(R.id.ivena).performClick();
        assertEquals("43401", next(detail, IvenaView.class).getStringExtra("sectionId"));

        detail = detail(3, "14");
        assertEquals(2, ((Spinner) detail.findViewById(R.id.spinner)).getSelectedItemPosition());
        ((RadioGroup) detail.findViewById(R.id.prios)).check(R.id.prio1);
        detail.findViewById(R.id.ivena).performClick();
        assertEquals("57001", next(detail, IvenaView.class).getStringExtra("sectionId"));
    }

    @Test
    public void historyListsNewestFirstAndDeletesOnLongPress() {
        // Rows are written straight through SqlHelper, without going through the detail screen.
        SqlHelper db = new SqlHelper(RuntimeEnvironment.getApplication());
        assertEquals(View.VISIBLE, start(SaveView.class, null).findViewById(R.id.noHistory).getVisibility());
        db.savePzc("321 47 1", "Herzinfarkt", "01.12.2026 | 10:00");
        db.savePzc("411 07 2", "Schlaganfall", "02.12.2026 | 11:30");

        SaveView history = start(SaveView.class, null);
        assertEquals(View.GONE, history.findViewById(R.id.noHistory).getVisibility());
        View first = row(history, R.id.list, 0);
        // The entry saved last is listed first.
        assertEquals("411 07 2", text(first, R.id.savePzc));
        assertEquals("02.12.2026 | 11:30", text(first, R.id.saveTime));
        assertEquals("Schlaganfall", text(first, R.id.saveName));

        // A long press deletes the row from the open list and from the database, leaving the older
        // entry.
        longPress(history, R.id.list, 0);
        assertEquals("Eintrag gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) history.findViewById(R.id.list)).getAdapter().getCount());
        ArrayList<HashMap<String, Object>> left = db.getSaved();
        assertEquals(1, left.size());
        assertEquals("321 47 1", left.get(0).get("code"));
    }

    @Test
    public void settingsStoreTheRegionThatMainThenShows() {
        region(1);
        Settings settings = start(Settings.class, null);
        RadioGroup choose = settings.findViewById(R.id.region_choose);
        assertEquals(R.id.bb, choose.getCheckedRadioButtonId());
        // Checking a region stores it at once, 3 for Hessen here, before the user leaves the
        // screen.
        choose.check(R.id.he);
        assertEquals(3, prefs().getInt("region", 0));

        settings.findViewById(R.id.backMain).performClick();
        MainActivity main = start(MainActivity.class, next(settings, MainActivity.class));
        assertEquals("Hessen", text(main.getWindow().getDecorView(), R.id.region_header));
        // The main screen then lists the chosen region's categories.
        assertEquals("Pädiatrie", ((ListView) main.findViewById(R.id.mainList)).getAdapter().getItem(2));
    }

    private static AlertDialog rateDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateDialogOnEleventhLaunchAndItsButtons() {
        region(2);
        // A stored count of 9 gives no dialog on the next launch, but a dialog on the launch
        // after.
        prefs().edit().putInt("count", 9).commit();
        start(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity main = start(MainActivity.class, null);
        assertTrue(rateDialog().isShowing());
        // The neutral button resets the count to 0.
        rateDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, prefs().getInt("count", -1));

        // A count of 10 shows the dialog on the very next launch.
        prefs().edit().putInt("count", 10).commit();
        main = start(MainActivity.class, null);
        int[] images = {R.id.fbImg, R.id.gplusImg, R.id.twImg, R.id.pinImg};
        String[] pages = {"https://www.facebook.com/", "https://www.google.com/", "https://twitter.com/",
                "https://de.pinterest.com/"};
        for (int i = 0; i < images.length; i++) {
            // Each share image opens its page with ACTION_VIEW while the dialog stays up for the
            // next image.
            rateDialog().findViewById(images[i]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString().startsWith(pages[i]));
        }
        // The negative and positive buttons both store "rate" as false; the positive button also
        // opens the app's store page.
        rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("rate", true));

        prefs().edit().putBoolean("rate", true).commit();
        main = start(MainActivity.class, null);
        rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("rate", true));
        assertEquals("https://play.google.com/store/apps/details?id=de.cynenia.pzcrettungsdienst",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static void oldDatabase(int version, String... statements) {
        // Writes a database file named "pzc" with the given schema version, so that opening it
        // through SqlHelper upgrades from that version.
        Context context = RuntimeEnvironment.getApplication();
        // The databases folder may not exist yet in a fresh test app, and opening a file there
        // would then fail.
        context.getDatabasePath("pzc").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("pzc"), null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // setVersion sets SQLite's user_version, the number an open helper compares to decide
        // whether to upgrade.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void upgradeRebuildsBelowEightAndAddsSectionBelowTen() {
        Context context = RuntimeEnvironment.getApplication();
        // At version 7 the stale region row is gone after opening: region 3 is named Hessen and
        // has its sections, so the tables were rebuilt.
        oldDatabase(7, "CREATE TABLE pzcRegion (_id INTEGER PRIMARY KEY, name TEXT)",
                "INSERT INTO pzcRegion VALUES (3, 'old')");
        SqlHelper db = new SqlHelper(context);
        ClassRegion region = db.getRegion(3);
        assertEquals("Hessen", region.getName());
        assertEquals("57001", region.getSectionByPos(2).get("oe"));
        db.close();
        // Deleting the file gives the second case a fresh start.
        context.deleteDatabase("pzc");

        // At version 9 the existing section stays, and one more is added at position 1, making
        // two.
        oldDatabase(9, "CREATE TABLE pzcRegion (_id INTEGER PRIMARY KEY, name TEXT, pzc INTEGER, ivena INTEGER, url TEXT)",
                "CREATE TABLE pzcSection (_id INTEGER PRIMARY KEY, region INTEGER, oe TEXT, name TEXT)",
                "INSERT INTO pzcRegion VALUES (3, 'Hessen', 1, 1, 'localhost/ivena/he')",
                "INSERT INTO pzcSection VALUES (21, 3, '41201', 'Frankfurt am Main')");
        region = new SqlHelper(context).getRegion(3);
        assertEquals(2, region.getCountSections());
        assertEquals("Main-Kinzig-Kreis", region.getSectionByPos(1).get("name"));
        assertEquals("57001", region.getSectionByPos(1).get("oe"));
    }
}
