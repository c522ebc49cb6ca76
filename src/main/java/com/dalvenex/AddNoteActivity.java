/*
 * Edits the note of one word. The word arrives as a DicEntity extra, its stored note is read by id
 * into the text box, and Save writes the note while Delete removes it through DatabaseHelper; both
 * then close the screen. The night setting chooses between two layouts, so both must hold the same
 * view ids.
 */
package com.dalvenex;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.MyApplication;

/**
 * Adds, edits or removes the note of the word passed as "dic".
 */
public class AddNoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication MyApp = MyApplication.getAppInstance();
        setContentView(MyApp.getNight() ? R.layout.activity_add_note_n : R.layout.activity_add_note);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.menu_note));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        // The cast is unchecked: the caller must put a DicEntity under "dic", since the lines
        // below read it straight away.
        DicEntity entity = (DicEntity) getIntent().getSerializableExtra("dic");
        TextView tvWord = findViewById(R.id.tvWord);
        EditText etNote = findViewById(R.id.etNote);
        tvWord.setText(entity.getWord());
        etNote.setText(databaseHelper.getNote(entity.getId()));

        findViewById(R.id.btnSave).setOnClickListener(view -> {
            String note = etNote.getText().toString();
            // Text of only spaces counts as empty and is not saved, yet a non-empty note is stored
            // untrimmed, with its spaces kept.
            if (note.trim().isEmpty()) {
                Toast.makeText(this, getString(R.string.note_empty), Toast.LENGTH_SHORT).show();
            } else {
                databaseHelper.addNote(entity.getId(), note);
                finish();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(view -> {
            // Delete asks for no confirmation and closes the screen even when the word had no
            // note.
            databaseHelper.removeNote(entity.getId());
            finish();
        });
    }
}
