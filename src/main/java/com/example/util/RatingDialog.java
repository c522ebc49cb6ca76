/*
 * The Builder collects the store threshold, the session number and a feedback listener, and build
 * creates a dialog that keeps that builder. show counts sessions in private SharedPreferences and
 * shows the dialog only on the matching count. onCreate wires the rating bar so a high rating
 * opens the store and dismisses, while a lower one reveals the feedback box and the submit button.
 * Submit rejects empty text and otherwise passes the trimmed feedback to the listener before
 * dismissing.
 */
package com.example.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatDialog;

import com.dalvenex.R;

/**
 * Asks for a rating at the app's session-th start. A rating of at least threshold stars opens the
 * store page; a lower one asks for feedback, handed to the form listener.
 */
public class RatingDialog extends AppCompatDialog {
    private static final String PREF_NAME = "rating_dialog";
    private static final String SESSION_COUNT = "session_count";
    /**
     * Read again at each rating change and each submit, so the values are those held by the
     * builder at that moment.
     */
    private final Builder builder;

    private RatingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        EditText etFeedback = findViewById(R.id.etFeedback);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        findViewById(R.id.btnLater).setOnClickListener(view -> dismiss());

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // Float stars are compared with an int: with threshold 3, a rating of 3.0 opens the
            // store and 2.5 shows the feedback form. A threshold left at 0 makes every rating
            // change open the store.
            if (rating >= builder.threshold) {
                openStore();
                // Dismissed after the store opens, so the dialog is gone when the user comes back.
                dismiss();
            } else {
                // The form stays shown if the rating is later raised; a rating at the threshold
                // then still opens the store.
                etFeedback.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        });

        btnSubmit.setOnClickListener(view -> {
            String feedback = etFeedback.getText().toString().trim();
            // The trimmed text is checked, so input of only spaces counts as empty; the error
            // leaves the dialog open.
            if (feedback.isEmpty()) {
                etFeedback.setError(getContext().getString(R.string.rating_feedback_hint));
                return;
            }
            // Without a listener the feedback is dropped, but the dialog still closes.
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(feedback);
            }
            dismiss();
        });
    }

    private void openStore() {
        Context context = getContext();
        String appName = context.getPackageName();
        try {
            // The market scheme needs a store app to handle it; when none can, the exception leads
            // to the web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * Counts one session on each call and shows the dialog only at the session-th one.
     */
    @Override
    public void show() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Counts up from 0, so the first call stores 1; with session 3 the dialog shows on the
        // third call only, and never again, since later counts pass 3.
        int count = prefs.getInt(SESSION_COUNT, 0) + 1;
        // apply writes to disk in the background, but the preferences in memory already hold the
        // new count for the next call.
        prefs.edit().putInt(SESSION_COUNT, count).apply();
        if (count == builder.session) {
            super.show();
        }
    }

    public static class Builder {
        private final Context context;
        private int threshold;
        /**
         * Left at its default of 0 it never equals a count, which starts at 1, so the dialog would
         * never show.
         */
        private int session;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder onRatingBarFormSubmit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }

    public interface RatingDialogFormListener {
        void onFormSubmitted(String feedback);
    }
}
