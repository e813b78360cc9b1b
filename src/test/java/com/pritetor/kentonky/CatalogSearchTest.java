/*
 * Checks the catalog search flow against the service reached through standIn: the search menu's
 * launch intents, the results list with its rows and covers, the search rules of the base search
 * screen, the filter form and the new-items screen. Results arrive asynchronously, so searched and
 * the inline waits poll until the list has an adapter. Robolectric is then told to lay out rows,
 * so that rows can read their labels. The params extra is compared through the map's toString
 * form, e.g. "{material=DVD}".
 */
package com.pritetor.kentonky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritetor.ctsearchmanager.CTSearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Catalog search: search menu, search and results, filters, new items. */
public class CatalogSearchTest extends StandInTest {

    /** Starts the screen and waits until its first search has filled the list. */
    static <T extends CTSearchCatalogActivity> T searched(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The adapter is set only once results arrive, so its presence marks the end of the first
        // search.
        waitUntil(() -> activity.listView.getAdapter() != null);
        shadowOf(activity.listView).populateItems();
        return activity;
    }

    /** "title|material|author|publisher" of each row, one per line. */
    static String rows(CTSearchCatalogActivity screen) {
        // Reads the four labels of each laid-out row in order. A row becomes
        // "title|material|author|publisher" plus a newline, so two rows give two lines.
        String all = "";
        for (int i = 0; i < screen.listView.getChildCount(); i++) {
            View row = screen.listView.getChildAt(i);
            for (int id : new int[]{R.id.lblTitle, R.id.lblMaterial, R.id.lblAuthor, R.id.lblPublisher}) {
                // The publisher is the last label of a row, so it ends the line instead of adding
                // a separator.
                all += ((TextView) row.findViewById(id)).getText() + (id == R.id.lblPublisher ? "\n" : "|");
            }
        }
        return all;
    }

    private static int coverRes(CTSearchCatalogActivity screen, int row) {
        ImageView cover = screen.listView.getChildAt(row).findViewById(R.id.coverImage);
        // The resource id the cover drawable was created from. Only the placeholder equals
        // R.drawable.defaultcover, so any other value shows that a cover was fetched.
        return shadowOf(cover.getDrawable()).getCreatedFromResId();
    }

    private static void search(CTSearchCatalogActivity screen, String terms) {
        screen.txtSearchTerms.setText(terms);
        click(screen, "Search");
    }

    /** Search menu: empty terms refused; typed terms, material buttons, Filter and New on Order open their screens. */
    @Test
    public void searchMenuOpensSearches() {
        SearchMenuActivity menu = Robolectric.buildActivity(SearchMenuActivity.class).setup().get();
        click(menu, "Search");
        // Empty terms are refused with a dialog and launch nothing.
        waitForDialog("Invalid Search Terms");
        assertNull(nextStarted());

        menu.txtSearchTerms.setText("river");
        // The IME Done action submits just like the Search button. A typed search carries an empty
        // MATERIAL extra.
        menu.txtSearchTerms.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent typed = nextStarted();
        assertEquals(SearchCatalogActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("river|", typed.getStringExtra("searchterm") + "|" + typed.getStringExtra("MATERIAL"));
        click(menu, "Search");
        assertEquals("river", nextStarted().getStringExtra("searchterm"));

        Intent dvd = opened(menu, "DVDs");
        assertEquals(SearchCatalogActivity.class.getName(), dvd.getComponent().getClassName());
        // A material button sets the MATERIAL extra and a params map naming that material.
        assertEquals("DVD|{material=DVD}", dvd.getStringExtra("MATERIAL") + "|" + dvd.getSerializableExtra("params"));
        assertEquals(SearchFiltersActivity.class.getName(), opened(menu, "Filter").getComponent().getClassName());
        assertEquals("https://catalog.library.example/new", opened(menu, "New on Order").getDataString());
    }

    /** Search results: rows with covers (fetched, broken, none), a tap opens details; a material button's params narrow. */
    @Test
    public void resultsShowRowsCoversAndOpenDetails() {
        SearchCatalogActivity results = searched(SearchCatalogActivity.class,
                new Intent().putExtra("searchterm", "FAMILY").putExtra("MATERIAL", ""));
        assertEquals("The Lighthouse Keeper's Daughter|Book|Marian Holt|Riverbend Press\n"
                + "Gardening for Beginners|Book|Tom Reyes|Greenleaf House\n"
                + "The River Festival|DVD|Lena Marsh|Paper Lantern Pictures\n"
                + "Whispers in the Orchard|Audiobook|Marian Holt|Clearwater Audio\n", rows(results));
        // Rows 0 and 2 have covers to download, so the test waits until both leave the
        // placeholder. Rows 1 and 3 keep it, one with a broken cover and one with none.
        waitUntil(() -> coverRes(results, 0) != R.drawable.defaultcover && coverRes(results, 2) != R.drawable.defaultcover);
        assertEquals(R.drawable.defaultcover, coverRes(results, 1));
        assertEquals(R.drawable.defaultcover, coverRes(results, 3));

        // Row 2 is the DVD result, record r1007, which is passed on as the JSON ITEM extra.
        shadowOf(results.listView).performItemClick(2);
        Intent details = nextStarted();
        assertEquals(CTItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("r1007", new Gson().fromJson(details.getStringExtra("ITEM"), CTSearchResult.class).recordId);

        SearchMenuActivity menu = Robolectric.buildActivity(SearchMenuActivity.class).setup().get();
        SearchCatalogActivity dvds = Robolectric.buildActivity(SearchCatalogActivity.class, opened(menu, "DVDs")).setup().get();
        assertEquals("SEARCH DVD", dvds.lblTopTitle.getText().toString());
        // Opened from a material button, the screen waits for terms instead of searching, so it
        // has no adapter yet.
        assertNull(dvds.listView.getAdapter());
        search(dvds, "river");
        waitUntil(() -> dvds.listView.getAdapter() != null);
        shadowOf(dvds.listView).populateItems();
        // The same material narrows "river" to the single DVD hit.
        assertEquals("The River Festival|DVD|Lena Marsh|Paper Lantern Pictures\n", rows(dvds));
    }

    /** Search: no terms, no hits, a material with terms on the base screen, and a service error. */
    @Test
    public void searchRules() {
        // Built without an intent, the base screen rejects empty terms and reports a search with
        // no hits.
        SearchCatalogActivity search = Robolectric.buildActivity(SearchCatalogActivity.class).setup().get();
        click(search, "Search");
        waitForDialog("No Search Terms");
        search(search, "zebra unicorn");
        waitForDialog("No Results");

        // Given only a MATERIAL extra, the base screen still narrows typed terms to that material.
        CTSearchCatalogActivity audio = Robolectric.buildActivity(CTSearchCatalogActivity.class,
                new Intent().putExtra("MATERIAL", "Audiobook")).setup().get();
        audio.txtSearchTerms.setText("History");
        audio.txtSearchTerms.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> audio.listView.getAdapter() != null);
        shadowOf(audio.listView).populateItems();
        assertEquals("A Short History of Bridges|Audiobook|Paul Dunmore|Clearwater Audio\n", rows(audio));

        // Stopping the service turns the next search into an Error dialog.
        standIn.stop();
        search(search, "river");
        waitForDialog("Error");
    }

    /** Search filters: QUERY prefill, empty query refused, "All Materials" sends no material, Title narrows the index. */
    @Test
    public void filtersSendParams() {
        SearchFiltersActivity form = Robolectric.buildActivity(SearchFiltersActivity.class,
                new Intent().putExtra("QUERY", "river")).setup().get();
        // The QUERY extra prefills the terms field.
        assertEquals("river", form.txtSearchTerms.getText().toString());
        form.txtSearchTerms.setText("");
        click(form, "Search");
        waitForDialog("No Search Query");
        assertNull(nextStarted());

        form.txtSearchTerms.setText("river");
        Spinner type = form.spnrSearchType;
        // Index 2 of the search type spinner is Title. The material spinner is left on its first
        // entry, All Materials.
        type.setSelection(2);
        assertEquals("All Materials|Title", form.spnrMaterial.getSelectedItem() + "|" + type.getSelectedItem());
        click(form, "Search");
        Intent search = nextStarted();
        // The form finishes itself after launching the search.
        assertTrue(form.isFinishing());
        // All Materials is sent as an empty material, both in the MATERIAL extra and in params,
        // beside index=Title.
        assertEquals("river||{material=, index=Title}", search.getStringExtra("searchterm") + "|"
                + search.getStringExtra("MATERIAL") + "|" + search.getSerializableExtra("params"));
        assertEquals("Kentucky River Country|Book|James Whitfield|Bluegrass Valley Press\n"
                + "The River Festival|DVD|Lena Marsh|Paper Lantern Pictures\n", rows(searched(SearchCatalogActivity.class, search)));
    }

    /** New items: opens with a "*" search for its material under "SEARCH <MATERIAL>". */
    @Test
    public void newItemsListsTheMaterial() {
        // The title is "SEARCH " plus the material in upper case. The search bar is hidden, and
        // the list comes from the screen's own search for that material.
        NewItemsActivity items = searched(NewItemsActivity.class, new Intent().putExtra("MATERIAL", "Music CD"));
        assertEquals("SEARCH MUSIC CD", items.lblTopTitle.getText().toString());
        assertEquals(View.GONE, items.findViewById(R.id.searchBarLayout).getVisibility());
        assertEquals("Songs of the Ohio Valley|Music CD|The Licking River Band|Covebridge Records\n"
                + "Midnight Jazz Sessions|Music CD|Clara Benton Quartet|Nightowl Records\n", rows(items));
    }
}
