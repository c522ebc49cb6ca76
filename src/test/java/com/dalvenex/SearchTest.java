/*
 * Tests the search screen, which is reached from MainActivity's menu_speak toolbar item. search()
 * types the text, sends the IME done action and runs the main looper, so the results are in the
 * adapter before the assertions. The mode radio buttons choose whether the word, the content or
 * both are searched. colouredIn counts the highlight spans to show which column was searched.
 * Other tests cover empty results, clearing, opening a result, the favourite star before and after
 * purchase, sound playback in a row, and the voice-input result.
 */
package com.dalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen, opened from MainActivity's toolbar. */
public class SearchTest extends AppTestBase {

    static SearchActivity openSearch() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_speak);
        // The search screen is the activity that the menu_speak click started; next() returns it.
        return next(main, SearchActivity.class);
    }

    static ListView search(SearchActivity search, String text) {
        EditText field = search.findViewById(R.id.search_page_search_text);
        field.setText(text);
        // The done action submits the query, and idle() then lets the results reach the adapter
        // before the list is returned.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        return search.findViewById(R.id.lv_wordList);
    }

    static int colouredIn(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        // Counts ForegroundColorSpan spans over the whole text; text that is not Spanned counts as
        // zero highlights.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length : 0;
    }

    @Test
    public void eachModeSearchesAndColoursWhatItSearched() {
        SearchActivity search = openSearch();
        ListView lv = search(search, "el");
        // In the default mode "el" returns only Elijah, highlighted once in the word and not at
        // all in the content.
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Elijah", ((TextView) row.findViewById(R.id.kwordtv)).getText().toString());
        assertEquals(1, colouredIn(row, R.id.kwordtv));
        assertEquals(0, colouredIn(row, R.id.disctv));

        ((RadioButton) search.findViewById(R.id.rdWordContentOnly)).setChecked(true);
        // Checking the radio button alone reruns the search with the text already typed, and
        // idle() lets the new results arrive.
        idle();
        assertEquals(Arrays.asList("Daniel", "Gabriel", "Michael", "Rachel", "Samuel"), words(lv));
        row = lv.getAdapter().getView(0, null, lv);
        // In word-and-content mode the first row carries highlights in both columns.
        assertTrue(colouredIn(row, R.id.kwordtv) > 0 && colouredIn(row, R.id.disctv) > 0);

        ((RadioButton) search.findViewById(R.id.rdContentOnly)).setChecked(true);
        idle();
        // In content-only mode "lord" lists eight words, and each row highlights only the content
        // column.
        search(search, "lord");
        assertEquals(Arrays.asList("Elijah", "Isaiah", "Jeremiah", "Joel", "John", "Joshua", "Matthew", "Zechariah"), words(lv));
        row = lv.getAdapter().getView(0, null, lv);
        assertEquals(0, colouredIn(row, R.id.kwordtv));
        assertEquals(1, colouredIn(row, R.id.disctv));
    }

    /**
     * Collects getWord() of every adapter row in order; the other test classes use it as well.
     */
    static ArrayList<String> words(ListView lv) {
        ArrayList<String> words = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            words.add(((DicEntity) lv.getAdapter().getItem(i)).getWord());
        }
        return words;
    }

    @Test
    public void noMatchEmptyTextAndClear() {
        SearchActivity search = openSearch();
        ListView lv = search(search, "Ab");
        assertEquals(3, lv.getAdapter().getCount());
        // Background work is held so the moment between the background result and its delivery on
        // the main thread can be observed.
        List<Runnable> background = holdBackground();
        search(search, "Mo");
        // Running the held task alone leaves the three "Ab" rows; idle() then swaps in Moses.
        background.remove(0).run();
        // The shown rows change only back on the main thread.
        assertEquals(3, lv.getAdapter().getCount());
        idle();
        assertEquals(Arrays.asList("Moses"), words(lv));
        // Later AsyncTasks run inline, so the "xyz" search completes within search().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        search(search, "xyz");
        // With no match, the empty-state text is shown and the list itself is hidden.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvNoWord).getVisibility());
        assertEquals(View.GONE, lv.getVisibility());

        // The cancel button empties the field; after that, the search icon shows the search_enter
        // toast instead of searching.
        search.findViewById(R.id.search_cancel_btn).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.search_page_search_text)).getText().toString());
        search.findViewById(R.id.ivSearch).performClick();
        assertEquals(search.getString(R.string.search_enter), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultOpensDetailAndStarNeedsPurchase() {
        SearchActivity search = openSearch();
        ListView lv = search(search, "Mo");
        // Opening a result starts the detail screen and also records the word as the newest
        // history entry.
        lv.performItemClick(null, 0, 0);
        DicDetailActivity detail = next(search, DicDetailActivity.class);
        assertEquals("Moses", ((TextView) detail.findViewById(R.id.tvWord)).getText().toString());
        assertEquals("Moses", new DatabaseHelper(search).getAllHistory().get(0).getWord());

        // Before purchase the row star leads to PaidActivity; after purchase() the same click
        // stores Moses as a favourite.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.fav_list_btn).performClick();
        next(search, PaidActivity.class);
        purchase();
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.fav_list_btn).performClick();
        assertEquals("Moses", new DatabaseHelper(search).getAllFav().get(0).getWord());
    }

    @Test
    public void playInARowPlaysTheWordsSound() {
        List<DataSource> played = recordPlays();
        ListView lv = search(openSearch(), "Sam");
        // The play button in a result row plays exactly one source, as counted by recordPlays().
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.play_btn).performClick();
        assertEquals(1, played.size());
    }

    @Test
    public void voiceResultFillsTheField() {
        SearchActivity search = openSearch();
        View speak = search.findViewById(R.id.search_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        // The voice button must be visible, and its click starts an ACTION_RECOGNIZE_SPEECH
        // intent.
        speak.performClick();
        Intent voice = shadowOf(search).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Ruth")));
        // A RESULT_OK reply with "Ruth" in EXTRA_RESULTS puts that text into the search field.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK, result);
        assertEquals("Ruth", ((EditText) search.findViewById(R.id.search_page_search_text)).getText().toString());
    }
}
