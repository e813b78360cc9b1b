/*
 * Covers the events feature against the service reached through standIn. The parameters form
 * builds a search intent, CTEventsActivity lists the matching events, and the details screen
 * offers registration and a calendar insert intent. results waits for the list adapter and lays
 * out rows. texts flattens a view's labels for comparison. local builds expected times in the
 * default time zone so that the calendar extras can be compared exactly.
 */
package com.pritetor.kentonky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

public class EventsTest extends StandInTest {

    private static CTEventsActivity results(Intent intent) {
        // The adapter appears only after the service answers; populateItems then creates the rows
        // that texts reads.
        CTEventsActivity events = Robolectric.buildActivity(CTEventsActivity.class, intent).setup().get();
        waitUntil(() -> events.listView.getAdapter() != null);
        shadowOf(events.listView).populateItems();
        return events;
    }

    /**
     * Depth-first join of every TextView's text with "|" after each; other leaves add nothing, and
     * Buttons count as TextViews.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    /**
     * Selects the entry whose adapter item equals the given text; if several match, the last wins.
     * An unmatched text leaves the spinner as it was.
     */
    private static void pick(Activity form, int spinnerId, String entry) {
        Spinner spinner = form.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    /**
     * The calendar insert is an ACTION_EDIT intent with the calendar event MIME type.
     */
    private static Intent calendarAfterClick(Activity details) {
        click(details, "Add to Calendar");
        Intent calendar = nextStarted();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        return calendar;
    }

    /**
     * GregorianCalendar months start at 0, so 0 is January. local(8, 18, 30) is 6:30 PM on the
     * 8th, in the default zone.
     */
    private static long local(int day, int hour, int minute) {
        return new GregorianCalendar(2027, 0, day, hour, minute).getTimeInMillis();
    }

    /** Event search form spinners -> filtered event rows and filter icon -> event details without signup, 45-minute default end. */
    @Test
    public void searchFormFiltersListAndDetails() {
        Activity form = Robolectric.buildActivity(EventsParametersActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txtSearchTerms)).setText("storytime");
        pick(form, R.id.spn_locations, "Erlanger");
        pick(form, R.id.spn_ages, "Children");
        pick(form, R.id.spn_category, "Storytime");
        click(form, "Search");
        Intent search = nextStarted();
        assertEquals(CTEventsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("storytime|Erlanger|Children|Storytime", search.getStringExtra("searchterm") + "|"
                + search.getStringExtra("LOCATION") + "|" + search.getStringExtra("AGES") + "|" + search.getStringExtra("CATEGORY"));
        // The form finishes itself after launching the search.
        assertTrue(form.isFinishing());

        CTEventsActivity events = results(search);
        ListView list = events.listView;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pajama Storytime|January 8, 2027 at 6:30 PM|Story Room|Erlanger|", texts(list.getChildAt(0)));
        // The filter icon reopens the parameters form.
        events.findViewById(R.id.imgFilter).performClick();
        assertEquals(EventsParametersActivity.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(list).performItemClick(0);
        Intent chosen = nextStarted();
        assertEquals(CTEventDetailsActivity.class.getName(), chosen.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(CTEventDetailsActivity.class, chosen).setup().get();
        // An event without signup hides Register. The button still appears in texts because hidden
        // views stay in the tree.
        assertEquals(View.GONE, details.findViewById(R.id.btnRegister).getVisibility());
        assertEquals("Pajama Storytime|January 8, 2027|6:30 PM|Register|Add to Calendar|Bedtime stories in your pajamas. Bring a stuffed friend.|",
                texts((View) details.findViewById(R.id.eventTitle).getParent()));
        Intent calendar = calendarAfterClick(details);
        assertEquals(local(8, 18, 30), calendar.getLongExtra("beginTime", 0));
        // The event gives no end, so the end is the start plus 45 minutes: 45 × 60 × 1000 =
        // 2,700,000 ms.
        assertEquals(local(8, 18, 30) + 45 * 60 * 1000, calendar.getLongExtra("endTime", 0));
        assertEquals("Pajama Storytime", calendar.getStringExtra("title"));
        assertEquals("Bedtime stories in your pajamas. Bring a stuffed friend.", calendar.getStringExtra("description"));
        // The event location is the room and the library joined by " - ".
        assertEquals("Story Room - Erlanger", calendar.getStringExtra("eventLocation"));

        // With checkActivities on, Robolectric rejects intents that no activity resolves. The
        // calendar launch then fails, and the screen shows its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(details, "Add to Calendar");
        waitForDialog("Unable to Store Event. Do you have a calendar installed?");
    }

    /** "All ..." entries send no filter; Done needs terms; a signup event offers Register and keeps its end. */
    @Test
    public void allMeansNoFilterDoneNeedsTermsAndSignup() {
        Activity form = Robolectric.buildActivity(EventsParametersActivity.class).setup().get();
        EditText terms = form.findViewById(R.id.txtSearchTerms);
        // Done with empty terms is refused and launches nothing.
        terms.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForDialog("Invalid Search Terms");
        assertNull(nextStarted());

        terms.setText("CLUB");
        terms.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent search = nextStarted();
        // The "All ..." entries produce empty extras, not missing ones; a missing extra would
        // print as "null" here.
        assertEquals("||", search.getStringExtra("LOCATION") + "|" + search.getStringExtra("AGES") + "|" + search.getStringExtra("CATEGORY"));
        ListView list = results(search).listView;
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Teen Coding Club|January 9, 2027 at 3:00 PM|Computer Lab|William E. Durr|", texts(list.getChildAt(0)));
        // The second row's library label shows its own branch.
        assertEquals("Covington|", texts(list.getChildAt(1).findViewById(R.id.eventLibrary)));

        shadowOf(list).performItemClick(0);
        Activity details = Robolectric.buildActivity(CTEventDetailsActivity.class, nextStarted()).setup().get();
        click(details, "Register");
        // Register opens the event's signup page.
        assertEquals("https://events.library.example/teen-coding-club", nextStarted().getDataString());
        Intent calendar = calendarAfterClick(details);
        assertEquals(local(9, 15, 0), calendar.getLongExtra("beginTime", 0));
        // Here the event has its own end, 3:00 to 4:30 PM, which is used in place of the 45-minute
        // default.
        assertEquals(local(9, 16, 30), calendar.getLongExtra("endTime", 0));
    }

    /** Events: a service error shows "Error". */
    @Test
    public void serviceErrorShowsError() {
        // Built without search extras after the service stops, the list screen still queries and
        // shows Error.
        standIn.stop();
        Robolectric.buildActivity(CTEventsActivity.class).setup();
        waitForDialog("Error");
    }
}
