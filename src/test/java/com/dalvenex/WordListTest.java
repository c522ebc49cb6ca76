/*
 * Covers MainActivity's word list and the detail screen it opens. Static helpers read rows by
 * position from lv_wordList, and the other test classes reuse them. open() finds a row by its
 * word, clicks it and returns the detail started next. Paging is tested by lowering the static
 * DatabaseHelper.DATA_LIMIT, which is put back in finally because later tests share it. Further
 * tests check the lock icon, font size, history, the favourite star in rows and in the detail,
 * sound, copy, and Up from a notification.
 */
package com.dalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

/** The word list, the detail screen, the favourite star, sound and copy. */
public class WordListTest extends AppTestBase {

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv_wordList);
    }

    static DicEntity row(Activity activity, int pos) {
        return (DicEntity) list(activity).getAdapter().getItem(pos);
    }

    static View rowView(Activity activity, int pos) {
        // Builds a new row view on each call with no recycled view, so it also works for rows that
        // are not laid out on screen.
        return list(activity).getAdapter().getView(pos, null, list(activity));
    }

    /** Taps the row of word and starts the detail screen it opened. */
    static DicDetailActivity open(Activity activity, String word) {
        ListView lv = list(activity);
        for (int pos = 0; pos < lv.getAdapter().getCount(); pos++) {
            // Words are compared exactly; a word not present in the adapter fails the test with an
            // AssertionError.
            if (row(activity, pos).getWord().equals(word)) {
                lv.performItemClick(null, pos, pos);
                return next(activity, DicDetailActivity.class);
            }
        }
        throw new AssertionError(word + " is not listed");
    }

    @Test
    public void listsEveryWordSortedByWord() {
        MainActivity main = startMain();
        ListView lv = list(main);
        // The database holds 44 words, and each one is strictly greater than the one before, so
        // the list is sorted with no duplicates.
        assertEquals(44, lv.getAdapter().getCount());
        assertEquals("Aaron", row(main, 0).getWord());
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            assertTrue(row(main, i - 1).getWord().compareTo(row(main, i).getWord()) < 0);
        }
    }

    static void scrollToEnd(ListView lv) {
        // Selecting the last row and populating the items makes the list report a scroll to its
        // end, which asks for the next page.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        idle();
        shadowOf(lv).populateItems();
        idle();
    }

    @Test
    public void endOfListLoadsTheNextPages() {
        int limit = DatabaseHelper.DATA_LIMIT;
        // The limit is static, so finally restores it even when an assertion fails.
        DatabaseHelper.DATA_LIMIT = 10;
        try {
            MainActivity main = startMain();
            ListView lv = list(main);
            assertEquals(10, lv.getAdapter().getCount());
            List<Runnable> background = holdBackground();
            scrollToEnd(lv);
            // Running the held query alone leaves 10 rows; idle() then delivers the page, giving
            // 20.
            background.remove(0).run();
            // The shown rows change only back on the main thread.
            assertEquals(10, lv.getAdapter().getCount());
            idle();
            assertEquals(20, lv.getAdapter().getCount());
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // Any other held tasks run too; three more scrolls then load 30, 40 and the last 4
            // rows, ending at Zechariah.
            background.forEach(Runnable::run);
            for (int page = 0; page < 3; page++) scrollToEnd(lv);
            assertEquals(44, lv.getAdapter().getCount());
            assertEquals("Zechariah", row(main, 43).getWord());
        } finally {
            DatabaseHelper.DATA_LIMIT = limit;
        }
    }

    @Test
    public void singleTypeListIsNotRepeatedAtItsEnd() throws Exception {
        int limit = DatabaseHelper.DATA_LIMIT;
        // With a limit of 44 the first page already holds every word.
        DatabaseHelper.DATA_LIMIT = 44;
        try {
            MainActivity main = startMain();
            // As with single_dictionary_id 1, the type of every word in the database.
            Field type = MainActivity.class.getDeclaredField("dicType");
            type.setAccessible(true);
            // dicType is set by reflection to 1, so the load at the end must not append the same
            // words again, and the count stays 44.
            type.setInt(main, 1);
            scrollToEnd(list(main));
            assertEquals(44, list(main).getAdapter().getCount());
        } finally {
            DatabaseHelper.DATA_LIMIT = limit;
        }
    }

    @Test
    public void loadMoreAsksOnceUntilComplete() {
        LoadMoreListView lv = new LoadMoreListView(app, null);
        int[] asked = {0};
        lv.setOnLoadMoreListener(() -> asked[0]++);
        // The first scroll reaches the end (0 + 5 visible of 5) and asks once; a second scroll
        // before onLoadMoreComplete is ignored.
        lv.onScroll(lv, 0, 5, 5);
        lv.onScroll(lv, 0, 5, 5);
        assertEquals(1, asked[0]);
        lv.onLoadMoreComplete();
        // After completion, 0 + 5 of 10 is not the end, while 5 + 5 of 10 is, so the second
        // request comes only there.
        lv.onScroll(lv, 0, 5, 10);
        assertEquals(1, asked[0]);
        lv.onScroll(lv, 5, 5, 10);
        assertEquals(2, asked[0]);
    }

    @Test
    public void paidWordIsLockedUntilPurchase() {
        MainActivity main = startMain();
        // Row 0 (Aaron) is a paid word and shows the lock while row 1 does not; tapping the locked
        // row starts PaidActivity.
        assertEquals(View.VISIBLE, rowView(main, 0).findViewById(R.id.imageLock).getVisibility());
        assertEquals(View.GONE, rowView(main, 1).findViewById(R.id.imageLock).getVisibility());
        list(main).performItemClick(null, 0, 0);
        next(main, PaidActivity.class);

        purchase();
        assertEquals(View.GONE, rowView(main, 0).findViewById(R.id.imageLock).getVisibility());
        assertEquals("Aaron", ((TextView) open(main, "Aaron").findViewById(R.id.tvWord)).getText().toString());
    }

    @Test
    public void tapOpensDetailAtFontSizeAndMarksHistory() {
        MainActivity main = startMain();
        DicDetailActivity detail = open(main, "Abel");
        assertEquals("Abel", ((TextView) detail.findViewById(R.id.tvWord)).getText().toString());
        TextView mean = detail.findViewById(R.id.tvMean);
        assertTrue(mean.getText().toString().startsWith("Breath; vapour."));
        // The meaning's text size must equal the stored font, FontSmall on a fresh start;
        // FontLarge applies to a detail opened afterwards.
        assertEquals(SettingActivity.FontSmall, mean.getTextSize(), 0.01);
        // Opening a word also puts it at the head of history.
        assertEquals("Abel", new DatabaseHelper(main).getAllHistory().get(0).getWord());

        app.saveFont(SettingActivity.FontLarge);
        mean = open(main, "Adam").findViewById(R.id.tvMean);
        assertEquals(SettingActivity.FontLarge, mean.getTextSize(), 0.01);
    }

    @Test
    public void starInRowOpensPaidWhileUnpaidThenTogglesFavourite() {
        MainActivity main = startMain();
        // Before purchase the row star starts PaidActivity and stores nothing; afterwards each
        // click toggles both the row's fav field and the favourites table.
        rowView(main, 1).findViewById(R.id.fav_list_btn).performClick();
        next(main, PaidActivity.class);
        assertTrue(new DatabaseHelper(main).getAllFav().isEmpty());

        purchase();
        rowView(main, 1).findViewById(R.id.fav_list_btn).performClick();
        assertEquals(1, row(main, 1).getFav());
        assertEquals("Abel", new DatabaseHelper(main).getAllFav().get(0).getWord());
        rowView(main, 1).findViewById(R.id.fav_list_btn).performClick();
        assertTrue(new DatabaseHelper(main).getAllFav().isEmpty());
    }

    @Test
    public void detailStarReturnsTheChangeToTheRow() {
        MainActivity main = startMain();
        DicDetailActivity detail = open(main, "Abel");
        detail.findViewById(R.id.ivFav).performClick();
        next(detail, PaidActivity.class);

        purchase();
        detail.findViewById(R.id.ivFav).performClick();
        // The detail returns RESULT_OK with the row position in "pos", and passing that result to
        // MainActivity updates that row's fav value.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, result.getIntExtra("pos", -1));
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals(1, row(main, 1).getFav());
        // The flag lives in the copy of the database, so a new helper and a new start see it.
        assertEquals(1, new DatabaseHelper(main).getAllFav().size());
        assertEquals(1, row(startMain(), 1).getFav());
    }

    @Test
    public void playUsesTheSoundAssetAndCopyNeedsPurchase() {
        List<DataSource> played = recordPlays();
        MainActivity main = startMain();
        open(main, "Abigail").findViewById(R.id.btnPlay).performClick();
        // Abigail plays nothing, while Abel plays one source.
        assertTrue(played.isEmpty());
        DicDetailActivity detail = open(main, "Abel");
        detail.findViewById(R.id.btnPlay).performClick();
        assertEquals(1, played.size());

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy also needs a purchase; afterwards the clip starts with the word, a newline and its
        // meaning.
        detail.findViewById(R.id.btnCopy).performClick();
        next(detail, PaidActivity.class);
        assertNull(clipboard.getPrimaryClip());
        purchase();
        detail.findViewById(R.id.btnCopy).performClick();
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Abel\nBreath; vapour."));
    }

    @Test
    public void upFromNotificationDetailGoesToTheList() {
        DicEntity entity = row(startMain(), 1);
        // With isFromNotification set, the toolbar's Up button (its ImageButton child) finishes
        // the detail and starts MainActivity.
        Intent intent = new Intent().putExtra("dic", entity).putExtra("isFromNotification", true);
        DicDetailActivity detail = start(DicDetailActivity.class, intent);
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(detail.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
