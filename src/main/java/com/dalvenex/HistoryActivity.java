package com.dalvenex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * Lists the words opened before, on the favourites screen's layout; a menu item clears them.
 */
public class HistoryActivity extends FavouriteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.menu_history));
    }

    @Override
    protected ArrayList<DicEntity> loadWords() {
        return databaseHelper.getAllHistory();
    }

    /**
     * The star toggles the favourite as in the main list; the word stays in history.
     */
    @Override
    protected void onClickStar(DicEntity entity) {
        entity.setFav(entity.getFav() == 1 ? 0 : 1);
        databaseHelper.addFav(entity);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear_history) {
            databaseHelper.deleteAllHistory();
            dicEntities.clear();
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
