/*
 * Robolectric tests that drive MainActivity's navigation drawer by menu id, read the Intent it
 * starts, and start that Intent's activity through AppTestBase to check the screen it opens. Other
 * tests cover the rating dialog across three MainActivity starts, the exit confirmation on back,
 * and the system bar padding of a plain activity's content view.
 */
package com.dalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.example.backup.WordOfDayReceiver;
import com.example.util.RatingDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Word of the day, the rating prompt, the drawer's links and exit. */
public class DrawerTest extends AppTestBase {

    static Intent drawer(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item's handler just as a tap on it would.
        navigation.getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity consumes the Intent it returns, so later calls move on to the
        // next start, and it gives null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void wordOfTheDayOpensTheStoredWordAndMarksHistory() {
        MainActivity main = startMain();
        Intent intent = drawer(main, R.id.menu_go_wod);
        DicDetailActivity detail = start(DicDetailActivity.class, intent);
        assertEquals("Abraham", text(detail, R.id.tvWord));
        assertEquals(main.getString(R.string.wod_mean), text(detail, R.id.tvMean));
        assertEquals("Abraham", new DatabaseHelper(main).getAllHistory().get(0).getWord());

        new WordOfDayReceiver().onReceive(app, new Intent());
        detail = start(DicDetailActivity.class, drawer(main, R.id.menu_go_wod));
        assertEquals(app.getWod(), text(detail, R.id.tvWord));
        assertEquals(app.getWodMean(), text(detail, R.id.tvMean));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = startMain();
        AboutActivity about = start(AboutActivity.class, drawer(main, R.id.menu_go_about));
        // Expects the version label and versionName joined by one space.
        assertEquals("Version 1.0", text(about, R.id.tvVersion));
    }

    /**
     * The session count persists across the three starts of one test, so the dialog must be absent
     * after two and showing after the third.
     */
    static RatingDialog thirdStart() {
        startMain();
        startMain();
        // instanceof is false for null too, so this also passes when no dialog has been shown at
        // all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (RatingDialog) dialog;
    }

    @Test
    public void highRatingOpensTheStorePage() {
        RatingDialog dialog = thirdStart();
        // At least the threshold of 3 stars.
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        // The store Intent is started from the application context, so it is read from the app's
        // shadow, not an activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.dalvenex", intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lowRatingSendsTheTypedFeedbackOnly() {
        RatingDialog dialog = thirdStart();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(2);
        EditText feedback = dialog.findViewById(R.id.etFeedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        // Submitting empty feedback must start nothing and leave the dialog open.
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        feedback.setText("More names please");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The feedback reaches a chooser wrapping a SENDTO email Intent whose text is exactly what
        // was typed.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("More names please", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksStartTheirIntents() {
        MainActivity main = startMain();
        // Share text ends with this package's store link and rate uses the market scheme, while
        // more apps and privacy open the URLs taken from string resources.
        assertTrue(drawer(main, R.id.menu_go_share).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.dalvenex"));
        assertEquals("market://details?id=com.dalvenex", drawer(main, R.id.menu_go_rate).getDataString());
        assertEquals(main.getString(R.string.play_more_apps), drawer(main, R.id.menu_go_more).getDataString());
        assertEquals(main.getString(R.string.privacy_policy_url), drawer(main, R.id.menu_go_privacy).getDataString());
    }

    @Test
    public void backAsksBeforeItExits() {
        MainActivity main = startMain();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the app open; the positive one below finishes MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the dialog's posted click handling before isFinishing is checked.
        idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void contentIsPaddedClearOfTheSystemBars() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // A top inset of 24 and a bottom inset of 48 must become the content view's top and bottom
        // padding unchanged.
        content.dispatchApplyWindowInsets(new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build().toWindowInsets());
        assertEquals(24, content.getPaddingTop());
        assertEquals(48, content.getPaddingBottom());
    }
}
