package com.dalvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

public class WordListTest extends AppTestBase {

    @Test
    public void listsEveryWordSortedByWord() {
        MainActivity main = startMain();
        ListAdapter adapter = ((ListView) main.findViewById(R.id.lv_wordList)).getAdapter();
        assertEquals(44, adapter.getCount());
        assertEquals("Aaron", ((DicEntity) adapter.getItem(0)).getWord());
        for (int i = 1; i < adapter.getCount(); i++) {
            String before = ((DicEntity) adapter.getItem(i - 1)).getWord();
            assertTrue(before.compareTo(((DicEntity) adapter.getItem(i)).getWord()) < 0);
        }
    }
}
