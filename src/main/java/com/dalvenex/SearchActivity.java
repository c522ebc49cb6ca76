/*
 * Searches dictionary entries by typed or spoken text and lists the results, opening a detail
 * screen or the purchase screen on tap. Application settings choose the day or night layout and
 * whether the screen stays on. The search icon, the keyboard's done action, a radio-group change
 * and a checkbox click all call makeSearch, which takes the checked radio button's index as the
 * search type and starts a searchDicData task. Its onPostExecute refills the shared dicEntities
 * list, then creates the adapter on the first non-empty result or updates it after that.
 * onActivityResult copies favourite changes from the detail screen back into the list by position
 * and puts speech results into the search box.
 */
package com.dalvenex;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.util.MyApplication;
import com.example.util.PaidUtil;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    int REQUEST_CODE = 1;
    LoadMoreListView lv;
    DatabaseHelper databaseHelper;
    ArrayList<DicEntity> dicEntities;
    DicSearchAdapter adapter;
    SoundPlayer soundPlayer;
    ImageView ivBack, ivClear, ivSearch, ivSpeak;
    EditText edSearch;
    CheckBox chkDicType;
    RadioGroup rgSearch;
    RadioButton rdWordOnly, rdWordContent, rdContentOnly;
    /**
     * Read from the starting intent's "dicType" extra, default 0, and passed unchanged to every
     * makeSearch call.
     */
    private int dicType = 0;
    TextView tvNoWordFound;
    ProgressDialog progress;
    MyApplication MyApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp = MyApplication.getAppInstance();
        int layout = MyApp.getNight()?R.layout.activity_search_n:R.layout.activity_search;
        setContentView(layout);
        if (MyApp.getKeep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        databaseHelper = new DatabaseHelper(getApplicationContext());
        soundPlayer = new SoundPlayer(getApplicationContext());

        tvNoWordFound = findViewById(R.id.tvNoWord);
        ivBack = findViewById(R.id.search_page_back_btn);
        ivClear = findViewById(R.id.search_cancel_btn);
        ivSpeak = findViewById(R.id.search_speak);
        ivSearch = findViewById(R.id.ivSearch);
        edSearch = findViewById(R.id.search_page_search_text);
        rgSearch = findViewById(R.id.radioGroup);
        rdWordOnly = findViewById(R.id.rdWordOnly);
        rdWordContent = findViewById(R.id.rdWordContentOnly);
        rdContentOnly = findViewById(R.id.rdContentOnly);
        chkDicType = findViewById(R.id.dicType);
        lv = findViewById(R.id.lv_wordList);
        dicEntities = new ArrayList<>();
        progress = new ProgressDialog(this);
        dicType = getIntent().getIntExtra("dicType", 0);
        chkDicType.setText(getResources().getString(R.string.single_dictionary_name));
        // Checked and disabled here, so the user cannot uncheck it and makeSearch keeps a non-zero
        // dicType instead of switching to 0.
        chkDicType.setChecked(true);
        chkDicType.setEnabled(false);

        chkDicType.setOnClickListener(view1 -> {
            int selectedId = rgSearch.getCheckedRadioButtonId();
            // With no button checked the id is -1, findViewById returns null and indexOfChild
            // gives -1, which makeSearch rejects. The index counts every child of the group, so
            // any non-button child placed before a button would shift it.
            int searchType = rgSearch.indexOfChild(findViewById(selectedId));
            makeSearch(dicType, searchType);
        });

        // Boolean.parseBoolean gives true only for "true", ignoring case; any other resource text
        // hides the microphone icon.
        boolean isVoiceSearch = Boolean.parseBoolean(getResources().getString(R.string.is_voice_search_want_display));
        ivSpeak.setVisibility(isVoiceSearch ? VISIBLE : GONE);

        ivBack.setOnClickListener(view -> onBackPressed());

        ivClear.setOnClickListener(view -> edSearch.setText(""));

        ivSpeak.setOnClickListener(view -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // REQUEST_CODE, 1, doubles as the result count, so the recognizer is asked for one
            // match, read in onActivityResult.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, REQUEST_CODE);
            startActivityForResult(intent, REQUEST_CODE);
        });

        edSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The action id is masked with IME_MASK_ACTION to drop the IME flag bits before
                // comparing.
                // Returning false leaves the event unconsumed.
                if ((i & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    int selectedId = rgSearch.getCheckedRadioButtonId();
                    int searchType = rgSearch.indexOfChild(findViewById(selectedId));
                    makeSearch(dicType, searchType);
                }
                return false;
            }
        });


        ivSearch.setOnClickListener(view -> {
            int selectedId = rgSearch.getCheckedRadioButtonId();
            int searchType = rgSearch.indexOfChild(findViewById(selectedId));
            makeSearch(dicType, searchType);
        });

        // Choosing another option reruns the current query at once with the new type; i is the
        // newly checked id.
        rgSearch.setOnCheckedChangeListener((radioGroup, i) -> {
            int searchType = rgSearch.indexOfChild(findViewById(i));
            makeSearch(dicType, searchType);


        });


        // The tapped position indexes dicEntities, the same list the adapter shows. Paid entries
        // open the purchase screen unless the application reports a purchase.
        lv.setOnItemClickListener((adapterView, view, i, l) -> {
            DicEntity dicEntity = dicEntities.get(i);
            boolean isPaid = PaidUtil.isWordIsPaid(dicEntity.getId());
            if (isPaid) {
                if (MyApp.isPurchased()) {
                    nextActivity(dicEntity, i);
                } else {
                    Intent intent = new Intent(SearchActivity.this, PaidActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                nextActivity(dicEntity, i);
            }
        });
    }

    /**
     * The entry goes into history before the detail screen opens, and its position travels with it
     * so the returned result can update the matching row.
     */
    private void nextActivity(DicEntity dicEntity, int i) {
        databaseHelper.addHistory(dicEntity);
        Intent intent = new Intent(getApplicationContext(), DicDetailActivity.class);
        intent.putExtra("dic", dicEntity);
        intent.putExtra("pos", i);
        startActivityForResult(intent, 1001);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch runs for any OK result, not only 1001; a speech result has no "pos" extra,
        // so pos is -1 and nothing changes.
        if (resultCode == RESULT_OK) {
            int pos = data.getIntExtra("pos", -1);
            DicEntity subWordEntity = (DicEntity) data.getSerializableExtra("dic");
            if (pos != -1) {
                dicEntities.get(pos).setFav(subWordEntity.getFav());
                adapter.notifyDataSetChanged();
            }
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            ArrayList<String> stringArrayList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first match is used, and the cursor is moved to the end of the inserted
            // text.
            if (stringArrayList.size() > 0) {
                String search = stringArrayList.get(0);
                edSearch.setText(search);
                edSearch.setSelection(search.length());
            }
        }
    }

    /**
     * Empty text shows a toast and no search type (-1) returns silently. For example, text "grace"
     * with the second option checked gives searchType 1 and a new task with dicType.
     */
    private void makeSearch(int dicType, int searchType) {
        String sSearch = edSearch.getText().toString();
        if (!sSearch.isEmpty()) {
            if (searchType == -1) {
                return;
            }
            // The first argument drops to 0 only when dicType is non-zero and the checkbox is
            // unchecked; otherwise dicType passes through.
            new searchDicData(dicType != 0 && !chkDicType.isChecked() ? 0 : dicType, sSearch, searchType).execute();
        } else {
            Toast.makeText(SearchActivity.this, getString(R.string.search_enter), Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgress() {
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss the dialog; it stays until onPostExecute
        // closes it.
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Guarded so it is harmless when no dialog is showing, since it runs both after each search
     * and in onDestroy.
     */
    private void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A search still running when the screen goes would leave its dialog's window behind.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * onPreExecute shows the dialog on the main thread, doInBackground runs the database query on
     * a worker thread, and onPostExecute updates the list. The query values are captured when the
     * task is built, so later edits to the text box do not change a running search.
     */
    private class searchDicData extends AsyncTask<Object, Object, Object> {
        private final int type;
        private final int searchType;
        private final String sSearch;

        public searchDicData(int type, String sSearch, int searchType) {
            this.type = type;
            this.searchType = searchType;
            this.sSearch = sSearch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            return databaseHelper.getSearch(type, sSearch, searchType);
        }

        @Override
        protected void onPostExecute(Object o) {
            dismissProgress();
            // The list is refilled in place rather than replaced, because the adapter and the
            // click handler hold this same list object. It changes here on the main thread, where
            // the list view reads it.
            dicEntities.clear();
            dicEntities.addAll((ArrayList<DicEntity>) o);
            // The adapter is built on the first non-empty result and then kept. An empty first
            // result shows the no-word text and leaves it null until a later search finds
            // something; later searches only pass the new query and type to updateAdapter.
            if (adapter == null) {
                if (dicEntities.size() > 0) {
                    tvNoWordFound.setVisibility(GONE);
                    lv.setVisibility(VISIBLE);
                    adapter = new DicSearchAdapter(dicEntities, SearchActivity.this, sSearch, searchType);
                    lv.setAdapter(adapter);
                    adapter.setOnClickDic(new DicSearchAdapter.OnClickDic() {
                        @Override
                        public void OnClickPlay(DicEntity dicEntity) {
                            // An empty sound string means the entry has no audio, so nothing is
                            // played.
                            if (!dicEntity.getSound().equals("")) {
                                soundPlayer.playSound(dicEntity.getSound());
                            }
                        }

                        @Override
                        public void OnClickFav(DicEntity dicEntity) {
                            // PaidUtil.IS_FAVOURITE decides whether favouriting needs a purchase;
                            // see isCheckFavourite.
                            isCheckFavourite(PaidUtil.IS_FAVOURITE,dicEntity);
                        }
                    });
                } else {
                    tvNoWordFound.setVisibility(VISIBLE);
                    lv.setVisibility(GONE);
                }
            } else {
                if (dicEntities.size() > 0) {
                    tvNoWordFound.setVisibility(GONE);
                    lv.setVisibility(VISIBLE);
                    adapter.updateAdapter(sSearch, searchType);
                } else {
                    tvNoWordFound.setVisibility(VISIBLE);
                    lv.setVisibility(GONE);
                }
            }
            // Called after every search, empty or not, so the list view's load-more state is reset
            // each time.
            lv.onLoadMoreComplete();
            super.onPostExecute(o);
        }
    }

    /**
     * When isPaid is true, favouriting needs a stored purchase; otherwise it opens the purchase
     * screen.
     */
    private void isCheckFavourite(boolean isPaid, DicEntity dicEntity){
        if (isPaid) {
            if (MyApp.isPurchased()) {
                goFavourite(dicEntity);
            } else {
                goPaidActivity();
            }
        } else {
            goFavourite(dicEntity);
        }
    }

    private void goFavourite(DicEntity dicEntity) {
        // Toggles between 1 and 0, so any value other than 1 becomes 1. The change is saved and
        // the list redrawn; adapter is set because this runs only from the adapter's favourite
        // callback.
        if (dicEntity.getFav() == 1) {
            dicEntity.setFav(0);
        } else {
            dicEntity.setFav(1);
        }
        databaseHelper.addFav(dicEntity);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same intent and flag as a tap on a paid entry without a purchase.
     */
    private void goPaidActivity(){
        Intent intent = new Intent(SearchActivity.this, PaidActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
