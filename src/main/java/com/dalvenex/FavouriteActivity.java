/*
 * Shares one ArrayList with a DicAdapter. onResume refills it from loadWords, a row tap records
 * history and opens DicDetailActivity with the entity and its index, and the star removes the
 * favourite from both the database and the list. loadWords and onClickStar are protected hooks, so
 * a subclass can reuse this screen with another source and another star action; play taps do
 * nothing here.
 */
package com.dalvenex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.MyApplication;

import java.util.ArrayList;

/**
 * Lists the favourite words; the star takes a word off the list. HistoryActivity lists history
 * the same way.
 */
public class FavouriteActivity extends AppCompatActivity {

    DicAdapter adapter;
    DatabaseHelper databaseHelper;
    /**
     * The adapter holds this same list object, so each change to it must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<DicEntity> dicEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication MyApp = MyApplication.getAppInstance();

        if (MyApp.getNight()) {
            setContentView(R.layout.activity_favourite_n);
        } else {
            setContentView(R.layout.activity_favourite);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.menu_favourite));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        databaseHelper = new DatabaseHelper(getApplicationContext());
        dicEntities = new ArrayList<>();
        adapter = new DicAdapter(dicEntities, getApplicationContext());
        ListView lv = findViewById(R.id.lv_wordList);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener((adapterView, view, pos, id) -> {
            // pos indexes the adapter's rows, which line up with dicEntities because no header
            // rows are added.
            DicEntity entity = dicEntities.get(pos);
            // History is written before the detail screen opens, so the visit counts even if that
            // screen is closed at once.
            databaseHelper.addHistory(entity);
            Intent i = new Intent(getApplicationContext(), DicDetailActivity.class);
            i.putExtra("dic", entity);
            // The position goes along, but this screen does not wait for a result; onResume
            // reloads the list instead.
            i.putExtra("pos", pos);
            startActivity(i);
        });

        adapter.setOnClickDic(new DicAdapter.OnClickDic() {
            @Override
            public void OnClickFav(DicEntity entity) {
                onClickStar(entity);
            }

            @Override
            public void OnClickPlay(DicEntity entity) {
            }
        });
    }

    protected ArrayList<DicEntity> loadWords() {
        return databaseHelper.getAllFav();
    }

    protected void onClickStar(DicEntity entity) {
        databaseHelper.deleteFav(entity.getId());
        // remove(Object) compares with equals, which DicEntity does not override, so the entity
        // must be the very instance held in dicEntities.
        dicEntities.remove(entity);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the detail screen show on return.
        dicEntities.clear();
        dicEntities.addAll(loadWords());
        adapter.notifyDataSetChanged();
    }
}
