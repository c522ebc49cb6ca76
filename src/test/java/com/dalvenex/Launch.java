package com.dalvenex;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.util.PaidUtil;

import org.junit.Test;

/**
 * The app's start here: MainActivity with MyApplication from the manifest, under Robolectric.
 * Prints what the screen shows. Run it with the README's start command.
 */
public class Launch extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = startMain();
        ListAdapter adapter = ((ListView) main.findViewById(R.id.lv_wordList)).getAdapter();
        System.out.println("== " + main.getTitle() + " (" + adapter.getCount() + " words) ==");
        for (int i = 0; i < adapter.getCount(); i++) {
            DicEntity entity = (DicEntity) adapter.getItem(i);
            System.out.println(entity.getWord() + (PaidUtil.isWordIsPaid(entity.getId()) && !app.isPurchased() ? "  [locked]" : ""));
        }
    }
}
