/*
 * Covers favourites, history and notes, the screens behind the drawer's paid items. Each test
 * starts MainActivity and calls purchase(), then creates data by clicking rows or saving notes. It
 * opens the target screen with the intent that the drawer item produced, and compares the listed
 * words with the DatabaseHelper contents. Rows are addressed by their position in MainActivity's
 * sorted list through helpers from WordListTest, DrawerTest and SearchTest. Two steps hold
 * AsyncTask work with holdBackground() to show that the list adapter changes only once main-thread
 * work runs.
 */
package com.dalvenex;

import static com.dalvenex.DrawerTest.drawer;
import static com.dalvenex.WordListTest.list;
import static com.dalvenex.WordListTest.open;
import static com.dalvenex.WordListTest.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.util.DateFormatUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Favourites, history and notes, opened from the drawer after a purchase. */
public class SavedWordsTest extends AppTestBase {

    @Test
    public void paidScreensOpenPaidActivityWhileUnpaid() {
        MainActivity main = startMain();
        // Before purchase() each of the three drawer items yields an intent for PaidActivity
        // instead of its own screen.
        for (int item : new int[]{R.id.menu_go_fav, R.id.menu_go_history, R.id.menu_go_note}) {
            assertEquals(PaidActivity.class.getName(), drawer(main, item).getComponent().getClassName());
        }
    }

    @Test
    public void favouritesListStarredWordsAndUnstarRemoves() {
        MainActivity main = startMain();
        purchase();
        // Position 32 (Moses) is starred before position 1 (Abel), yet the favourites screen lists
        // Abel first.
        rowView(main, 32).findViewById(R.id.fav_list_btn).performClick();
        rowView(main, 1).findViewById(R.id.fav_list_btn).performClick();
        FavouriteActivity favourites = start(FavouriteActivity.class, drawer(main, R.id.menu_go_fav));
        assertEquals(Arrays.asList("Abel", "Moses"), SearchTest.words(list(favourites)));

        // Unstarring row 0 inside the favourites screen removes Abel from the list and from the
        // table at once, leaving one favourite.
        rowView(favourites, 0).findViewById(R.id.fav_list_btn).performClick();
        assertEquals(Arrays.asList("Moses"), SearchTest.words(list(favourites)));
        assertEquals(1, new DatabaseHelper(main).getAllFav().size());
        assertEquals("Moses", ((TextView) open(favourites, "Moses").findViewById(R.id.tvWord)).getText().toString());
    }

    @Test
    public void historyListsOpenedWordsAndClears() {
        MainActivity main = startMain();
        purchase();
        // Moses is opened first and Abel second, and the history list shows Abel first.
        open(main, "Moses");
        open(main, "Abel");
        HistoryActivity history = start(HistoryActivity.class, drawer(main, R.id.menu_go_history));
        assertEquals(Arrays.asList("Abel", "Moses"), SearchTest.words(list(history)));
        assertEquals("Abel", ((TextView) open(history, "Abel").findViewById(R.id.tvWord)).getText().toString());

        // Clearing from the options menu empties both the adapter and the history table.
        shadowOf(history).clickMenuItem(R.id.menu_clear_history);
        assertEquals(0, list(history).getAdapter().getCount());
        assertTrue(new DatabaseHelper(main).getAllHistory().isEmpty());
    }

    /**
     * Fills the note field and taps save; callers check the outcome through the finishing state,
     * the database or a toast.
     */
    static void writeNote(AddNoteActivity addNote, String note) {
        ((EditText) addNote.findViewById(R.id.etNote)).setText(note);
        addNote.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void notesAreKeptAsTypedNewestFirst() {
        MainActivity main = startMain();
        purchase();
        DicDetailActivity detail = open(main, "Ruth");
        detail.findViewById(R.id.btnNote).performClick();
        AddNoteActivity addNote = next(detail, AddNoteActivity.class);
        // The text holds both a quote and a question mark, and it must come back unchanged from
        // the database.
        writeNote(addNote, "Why so? It's 'kind'");
        assertTrue(addNote.isFinishing());
        // Moving the shadow clock on one minute gives the Adam note a later date than the Ruth
        // note, so the expected order Adam, Ruth is the newest-first order.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        detail = open(main, "Adam");
        detail.findViewById(R.id.btnNote).performClick();
        writeNote(next(detail, AddNoteActivity.class), "First man");

        NoteActivity notes = start(NoteActivity.class, drawer(main, R.id.menu_go_note));
        ListView lv = list(notes);
        assertEquals(Arrays.asList("Adam", "Ruth"), SearchTest.words(lv));
        DicEntity ruth = (DicEntity) lv.getAdapter().getItem(1);
        TextView note = lv.getAdapter().getView(1, null, lv).findViewById(R.id.disctv2);
        TextView date = lv.getAdapter().getView(1, null, lv).findViewById(R.id.BookNameTV2);
        assertEquals("Why so? It's 'kind'", note.getText().toString());
        // The date column must equal the stored note date formatted by getBookmarkTime.
        assertEquals(DateFormatUtil.getInstance().getBookmarkTime(ruth.getNoteDate()), date.getText().toString());
    }

    @Test
    public void noteIsEditedKeptOnEmptySaveAndDeleted() {
        MainActivity main = startMain();
        purchase();
        DicEntity abel = WordListTest.row(main, 1);
        // The note screen can be started directly with the entity in the "dic" extra, without
        // going through the detail screen.
        writeNote(start(AddNoteActivity.class, new Intent().putExtra("dic", abel)), "Shepherd");
        // The controller is kept so the list can later be paused and resumed, which triggers its
        // reload.
        ActivityController<NoteActivity> shown = Robolectric.buildActivity(NoteActivity.class, drawer(main, R.id.menu_go_note)).setup();
        idle();
        NoteActivity notes = shown.get();
        // Tapping a note row opens AddNoteActivity with the stored text already in the field.
        list(notes).performItemClick(null, 0, 0);
        AddNoteActivity addNote = next(notes, AddNoteActivity.class);
        assertEquals("Shepherd", ((EditText) addNote.findViewById(R.id.etNote)).getText().toString());
        writeNote(addNote, "Keeper of sheep");
        assertEquals("Keeper of sheep", new DatabaseHelper(main).getNote(1));
        // Back on the list, the reload changes the shown rows only on the main thread.
        List<Runnable> background = holdBackground();
        // Pausing and resuming starts the reload; running only its held background part still
        // shows the old "Shepherd" note until idle() delivers the result.
        shown.pause().resume();
        background.remove(0).run();
        assertEquals("Shepherd", ((DicEntity) list(notes).getAdapter().getItem(0)).getNote());
        idle();
        assertEquals("Keeper of sheep", ((DicEntity) list(notes).getAdapter().getItem(0)).getNote());
        // From here AsyncTask work runs inline again, so the later steps need no held tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        addNote = start(AddNoteActivity.class, new Intent().putExtra("dic", abel));
        // A note of spaces only counts as empty: the note_empty toast shows and the stored note is
        // kept.
        writeNote(addNote, "  ");
        assertEquals(main.getString(R.string.note_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Keeper of sheep", new DatabaseHelper(main).getNote(1));

        // Delete finishes the screen and leaves no notes in the table.
        addNote.findViewById(R.id.btnDelete).performClick();
        assertTrue(addNote.isFinishing());
        assertTrue(new DatabaseHelper(main).getAllNote().isEmpty());
    }
}
