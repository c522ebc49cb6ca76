/*
 * Displays a DicEntity received as an extra and offers four actions: toggle the favourite, play
 * its sound, copy it, and open the note editor. Favourite, copy and note first go through
 * isLocked, which sends the user to PaidActivity when PaidUtil marks the feature as paid and
 * MyApplication reports no purchase. The entity and its list position are kept in fields so the
 * favourite handler can send them back with setResult. Back also restarts MainActivity when the
 * screen was opened from the notification.
 */
package com.dalvenex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.MyApplication;
import com.example.util.PaidUtil;

/**
 * Shows one word and its meaning. A favourite change is returned as "dic" and "pos" so the list
 * that opened it can update its row.
 */
public class DicDetailActivity extends AppCompatActivity {

    /**
     * The same object that is on screen; each favourite toggle changes it before it is written and
     * returned.
     */
    private DicEntity entity;
    /**
     * -1 when the opener gave no position; it is sent back unchanged with the favourite result.
     */
    private int pos;
    private ImageButton ivFav;
    private DatabaseHelper databaseHelper;
    private SoundPlayer soundPlayer;
    MyApplication MyApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp = MyApplication.getAppInstance();
        setContentView(MyApp.getNight() ? R.layout.activity_dic_detail_n : R.layout.activity_dic_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        databaseHelper = new DatabaseHelper(getApplicationContext());
        soundPlayer = new SoundPlayer(getApplicationContext());
        entity = (DicEntity) getIntent().getSerializableExtra("dic");
        pos = getIntent().getIntExtra("pos", -1);
        setTitle(entity.getWord());

        TextView tvWord = findViewById(R.id.tvWord);
        TextView tvMean = findViewById(R.id.tvMean);
        ivFav = findViewById(R.id.ivFav);
        tvWord.setText(entity.getWord());
        tvMean.setText(entity.getMean());
        // No font is stored until one is picked, and the settings screen shows that as Small.
        int font = MyApp.getFont();
        // A stored non-zero value is used directly as the text size, in scaled pixels.
        tvMean.setTextSize(font == 0 ? SettingActivity.FontSmall : font);
        showFav();

        ivFav.setOnClickListener(view -> {
            if (isLocked(PaidUtil.IS_FAVOURITE)) return;
            // Any value other than 1 flips to 1, so the flag ends up as exactly 0 or 1 after a
            // toggle.
            entity.setFav(entity.getFav() == 1 ? 0 : 1);
            databaseHelper.addFav(entity);
            showFav();
            Intent data = new Intent();
            data.putExtra("dic", entity);
            data.putExtra("pos", pos);
            // This may run several times; only the last result, holding the final favourite state,
            // reaches the opener when this screen finishes.
            setResult(RESULT_OK, data);
        });

        findViewById(R.id.btnPlay).setOnClickListener(view -> {
            // An empty sound name means there is nothing to play, and the tap does nothing.
            if (!entity.getSound().equals("")) {
                soundPlayer.playSound(entity.getSound());
            }
        });

        findViewById(R.id.btnCopy).setOnClickListener(view -> {
            if (isLocked(PaidUtil.IS_COPY)) return;
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clip label is the word; the clip text is the word and its meaning on two lines,
            // for example "cat", a line break, then "small animal".
            clipboard.setPrimaryClip(ClipData.newPlainText(entity.getWord(), entity.getWord() + "\n" + entity.getMean()));
            Toast.makeText(this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
        });

        findViewById(R.id.btnNote).setOnClickListener(view -> {
            if (isLocked(PaidUtil.IS_NOTE)) return;
            Intent i = new Intent(getApplicationContext(), AddNoteActivity.class);
            i.putExtra("dic", entity);
            startActivity(i);
        });
    }

    /**
     * True, with PaidActivity opened, when the feature is paid and no purchase has been made.
     */
    private boolean isLocked(boolean isPaid) {
        if (isPaid && !MyApp.isPurchased()) {
            Intent i = new Intent(this, PaidActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP reuses a PaidActivity already in the back stack, closing the screens above
            // it, instead of stacking a new one.
            startActivity(i);
            return true;
        }
        return false;
    }

    private void showFav() {
        // Called once at start and again after each toggle, so the star always matches entity.fav.
        ivFav.setImageResource(entity.getFav() == 1 ? R.drawable.ic_star_selected : R.drawable.ic_star_unselected);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; the start below then brings MainActivity forward, or
        // creates it when none is running.
        super.onBackPressed();
        // Opened from the word-of-the-day notification, there is no list behind this screen.
        if (getIntent().getBooleanExtra("isFromNotification", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
