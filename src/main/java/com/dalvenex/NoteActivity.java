/*
 * Lists every saved note from the database and opens the note editor for a tapped word. Each
 * onResume starts a background load that shows a progress dialog the user cannot cancel, reads all
 * notes, then replaces the shared dicEntities list and either creates a NoteAdapter over it or
 * refreshes the existing one, so edits made in AddNoteActivity appear on return. The layout
 * follows the night-mode setting, using the favourite screen's layouts.
 */
package com.dalvenex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.MyApplication;

import java.util.ArrayList;

public class NoteActivity extends AppCompatActivity {

    private NoteAdapter adapter;
    private DatabaseHelper databaseHelper;
    private ArrayList<DicEntity> dicEntities;

    ProgressDialog progress;
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication MyApp = MyApplication.getAppInstance();

        if (MyApp.getNight()){
            setContentView(R.layout.activity_favourite_n);
        }else {
            setContentView(R.layout.activity_favourite);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(getString(R.string.menu_note));
        // The up arrow sends android.R.id.home, which onOptionsItemSelected turns into a back
        // press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        databaseHelper = new DatabaseHelper(getApplicationContext());
        dicEntities = new ArrayList<>();
        lv = findViewById(R.id.lv_wordList);
        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos indexes dicEntities, which the last load filled in list order; the entity
                // goes to AddNoteActivity as the dic extra.
                DicEntity dicEntity = dicEntities.get(pos);
                    Intent i = new Intent(getApplicationContext(), AddNoteActivity.class);
                    i.putExtra("dic", dicEntity);
                    startActivity(i);
                }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one after onCreate included, so notes added or edited
        // elsewhere show on return.
        new getDicData().execute();
    }

    @Override
    protected void onDestroy() {
        // A load still running when the screen goes would leave its dialog's window behind.
        progress.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }


    private class getDicData extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... object) {

            // Runs off the main thread; the rows reach dicEntities only in onPostExecute.
            return databaseHelper.getAllNote();
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }

            // Clearing first makes each resume replace the list rather than append to it. The
            // rows change here on the main thread, where the list view reads them.
            dicEntities.clear();
            dicEntities.addAll((ArrayList<DicEntity>) result);

            if (adapter == null) {
                adapter = new NoteAdapter(dicEntities, getApplicationContext());
                lv.setAdapter(adapter);

            } else
                adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }
    }

}
