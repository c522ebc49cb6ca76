/*
 * Shows a dictionary word list read from a local database on a background task, with paging when
 * the type is 0, and sends taps to a detail screen, a purchase screen or a drawer destination.
 * onCreate picks the night or day layout, builds the list, progress dialog and billing client,
 * then starts getDicData. Its result fills dicEntities, the list that the adapter, click handlers
 * and result handling all read by position. Words and drawer features flagged as paid in PaidUtil
 * open only when MyApp reports a purchase, and otherwise PaidActivity opens. The billing listener
 * stores the purchase flag, and on first run a daily repeating alarm is set for BackupUtil.
 */
package com.dalvenex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.backup.BackupUtil;
import com.example.util.InAppBillingClient;
import com.example.util.InAppBillingClientListener;
import com.example.util.MyApplication;
import com.example.util.PaidUtil;
import com.example.util.RatingDialog;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements InAppBillingClientListener {

    private LoadMoreListView lv;
    /**
     * Read from the single_dictionary_id string resource in onCreate; 0 selects the paged query
     * over all words, and any other value loads that one type whole.
     */
    private int dicType = 0;
    /**
     * The load tasks change this list in place and then notify the adapter, and click handlers
     * index it by list position, so its order must match the rows shown.
     */
    private ArrayList<DicEntity> dicEntities;
    private DatabaseHelper databaseHelper;
    /**
     * Null until the first load task finishes; onResume and the billing callback check for null
     * because they can run before then.
     */
    private DicAdapter adapter;
    /**
     * Shown only by the initial load task, before its query, and dismissed in its onPostExecute;
     * load-more requests run without it.
     */
    ProgressDialog progress;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private SoundPlayer soundPlayer;

    /**
     * Application-wide state read here: night mode, keep-screen-on, purchase flag, word-of-day
     * fields and the first-run flag.
     */
    MyApplication MyApp;

    /**
     * Created with this activity as listener, so purchase results arrive in
     * onPurchaseCompletedForWords; stopped in onDestroy.
     */
    private InAppBillingClient inAppBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        MyApp = MyApplication.getAppInstance();


        // The layout is chosen once per creation, so a change of the night setting shows only when
        // the activity is created again.
        if (MyApp.getNight()){
            setContentView(R.layout.activity_oxford_main_n);
        }else {
            setContentView(R.layout.activity_oxford_main);
        }

        // Keep Screen on
        if (MyApp.getKeep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        inAppBillingClient = new InAppBillingClient(this, this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.single_dictionary_name));
        navigationView = findViewById(R.id.navigation_view);

        databaseHelper = new DatabaseHelper(getApplicationContext());
        soundPlayer = new SoundPlayer(getApplicationContext());
        dicEntities = new ArrayList<>();
        lv = findViewById(R.id.lv_wordList);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Not cancelable, so the user cannot close it while the first query runs.
        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        // parseInt throws NumberFormatException if the resource is not an integer string.
        dicType = Integer.parseInt(getResources().getString(R.string.single_dictionary_id));
        // Starts the first load; the list stays empty and has no adapter until its onPostExecute
        // runs.
        new getDicData(dicType).execute();

        //home navigation button(menu button)
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // A new page is requested only when the row count is an exact multiple of
                // DATA_LIMIT, because a shorter last page means the table has no more rows. If the
                // limit were 20, then 40 rows fetch another page and 45 rows stop. An empty list
                // (0) also fetches. A single type is loaded whole at once, so it has no next page.
                if (dicType == 0 && dicEntities.size()%DatabaseHelper.DATA_LIMIT == 0) {
                    new getDicLoadmoreData(dicType).execute();
                }else {
                    lv.onLoadMoreComplete();
                }

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                DicEntity entity = dicEntities.get(pos);

                // A row whose id PaidUtil marks as paid opens the detail screen only after a
                // purchase; otherwise PaidActivity opens with CLEAR_TOP.
                if (PaidUtil.isWordIsPaid(entity.getId())) {

                    if (MyApp.isPurchased()) {
                        nextActivity(entity, pos);
                    }else {
                        Intent is = new Intent(MainActivity.this, PaidActivity.class);
                        is.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(is);
                    }
                }else {
                    nextActivity(entity, pos);
                }
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer closes first, whatever the chosen item.
                drawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.menu_go_wod:
                        WordOfDay();
                        break;
                    case R.id.menu_go_setting:
                        Intent i = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(i);
                        break;
                    case R.id.menu_go_rate:
                        RateApp();
                        break;
                    case R.id.menu_go_share:
                        ShareApp();
                        break;
                    case R.id.menu_go_more:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                        break;
                    case R.id.menu_go_about:
                        Intent ai = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(ai);
                        break;
                    case R.id.menu_go_note:
                        // Note, favourite and history screens pass through isCheckActivity with
                        // their own PaidUtil flag.
                        isCheckActivity(PaidUtil.IS_NOTE, NoteActivity.class);
                        break;
                    case R.id.menu_go_fav:
                        isCheckActivity(PaidUtil.IS_FAVOURITE, FavouriteActivity.class);
                        break;
                    case R.id.menu_go_privacy:
                        privacyPolicy();
                        break;
                    case R.id.menu_go_history:
                        isCheckActivity(PaidUtil.IS_HISTORY, HistoryActivity.class);
                        break;
                }
                // Returning true marks the item as handled, including ids not matched by any case.
                return true;
            }
        });

        // Both run on every creation; setBackUp acts only on the first run.
        RateMyApp();
        setBackUp();
    }

    /**
     * Records the word in history before opening the detail screen; request code 1001 and the pos
     * extra let onActivityResult copy the favourite state back to the same row.
     */
    private void nextActivity(DicEntity entity, int pos) {
        databaseHelper.addHistory(entity);
        Intent i = new Intent(getApplicationContext(), DicDetailActivity.class);
        i.putExtra("dic", entity);
        i.putExtra("pos", pos);
        startActivityForResult(i, 1001);
    }

    /**
     * Opens goA directly when the feature is free or already purchased, otherwise PaidActivity;
     * both use FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is brought forward and
     * the activities above it are closed.
     */
    private void isCheckActivity(boolean isPaid, Class<?> goA) {
        if (isPaid) {
            if (MyApp.isPurchased()) {
                goOtherActivity(goA);
            }else {
                goPaidActivity();
            }
        }else {
            goOtherActivity(goA);
        }
    }


    /**
     * Same purchase gate as isCheckActivity, applied to the favourite button of a row.
     */
    private void isCheckFavourite(boolean isPaid, DicEntity entity) {
        if (isPaid) {
            if (MyApp.isPurchased()) {
                goFavourite(entity);
            }else {
                goPaidActivity();
            }
        }else {
            goFavourite(entity);
        }
    }


    /**
     * Flips fav between 1 and 0 (any value other than 1 becomes 1), saves the entity with addFav,
     * then redraws so the row shows the new state.
     */
    private void goFavourite(DicEntity entity) {
        if (entity.getFav() == 1)
            entity.setFav(0);
        else
            entity.setFav(1);

        databaseHelper.addFav(entity);
        adapter.notifyDataSetChanged();
    }


    private void goPaidActivity() {
        Intent i = new Intent(MainActivity.this, PaidActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void goOtherActivity(Class<?> goA) {
        Intent i = new Intent(MainActivity.this, goA);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Builds an entity from the word of the day held in MyApp, takes its meaning from the database
     * by that id, marks it as history and not favourite, and records it in history. The screen
     * opens with pos 0 and without a result request, so onActivityResult never receives its
     * changes.
     */
    private void WordOfDay() {

        DicEntity entity = new DicEntity();
        entity.setId(MyApp.getWodId());
        entity.setWord(MyApp.getWod());
        entity.setMean(databaseHelper.getWordOfDayMean(String.valueOf(MyApp.getWodId())));
        entity.setFav(0);
        entity.setHis(1);
        entity.setSound(MyApp.getWodSound());
        entity.setDicType(MyApp.getWodDicType());

        databaseHelper.addHistory(entity);

        Intent intent = new Intent(getApplicationContext(), DicDetailActivity.class);
        intent.putExtra("dic", entity);
        intent.putExtra("pos", 0);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int position = data.getIntExtra("pos", -1);
            DicEntity entity = (DicEntity) data.getSerializableExtra("dic");

            if (position != -1) {
                dicEntities.get(position).setFav(entity.getFav());
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing client created in onCreate, and the loading dialog of a load still
        // running.
        inAppBillingClient.stopBillingClient();
        progress.dismiss();
    }

    /**
     * Stores the purchase result in MyApp, where the paid checks read it, then redraws any rows
     * already shown.
     */
    @Override
    public void onPurchaseCompletedForWords(boolean purchase) {
        MyApp.setIsPurchased(purchase);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        // onResume also runs straight after onCreate, before the first load has finished, hence
        // the null check.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        super.onResume();
    }

    private void ShareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The package name is appended directly after the shareapp string, with no separator
        // added.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareapp) +  getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

    }

    /**
     * Tries the market: URI for the store app first; if no activity handles it, opens the web
     * store page for the same package id.
     */
    private void RateApp() {
        final String appName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));

        }
    }

    /**
     * Yes finishes the activity and No only closes the dialog.
     */
    private void ExitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.exit_mess));
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always asks first through the exit dialog.
        ExitDialog();
    }

    private void RateMyApp() {
        // Feedback submitted through the rating form is passed to Contact.
        new RatingDialog.Builder(this)
                .threshold(3)
                .session(3)
                .onRatingBarFormSubmit(new RatingDialog.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        Contact(feedback);
                    }
                }).build().show();
    }

    private void Contact(String Feedback) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email; the
        // address and subject come from resources and the body is the feedback text.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, Feedback);
        startActivity(Intent.createChooser(emailIntent, "Send suggestion..."));
    }

    // BackUp
    private void setBackUp() {
        // The flag is cleared before scheduling, so later launches do not register the alarm
        // again. If the resources give 02:30 and it is now 14:00, today's 02:30 has passed and the
        // first firing moves to tomorrow; at 01:00 it would fire today.
        if (MyApp.isFirstRun()) {
            MyApp.setFirstRun(false);
            Intent i = new Intent(MainActivity.this, BackupUtil.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and this intent identify the PendingIntent; its flags come from
            // PaidUtil.pendingIntentFlag.
            PendingIntent pi = PendingIntent.getBroadcast(MainActivity.this, 0, i, PaidUtil.pendingIntentFlag);

            Calendar firingCal= Calendar.getInstance();
            Calendar currentCal = Calendar.getInstance();


            firingCal.set(Calendar.HOUR_OF_DAY, getResources().getInteger(R.integer.hour)); // At the hour you wanna fire
            firingCal.set(Calendar.MINUTE, getResources().getInteger(R.integer.minute)); // minutes
            // Milliseconds keep the value from getInstance, so the firing time is not an exact
            // second.
            firingCal.set(Calendar.SECOND, 00); // seconds

            long intendedTime = firingCal.getTimeInMillis();

            long currentTime = currentCal.getTimeInMillis();

            if (intendedTime < currentTime)
            {
                // Add one day
                firingCal.add(Calendar.DATE, 1);
                intendedTime = firingCal.getTimeInMillis();
            }

            // RTC_WAKEUP wakes the device at the wall-clock time, and the alarm then repeats every
            // INTERVAL_DAY.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime, AlarmManager.INTERVAL_DAY, pi);


        }
    }
    //end of backup

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The search screen receives the current dicType as its dicType extra.
        if (id == R.id.menu_speak) {

            Intent i = new Intent(MainActivity.this, SearchActivity.class);
            i.putExtra("dicType", dicType);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void privacyPolicy(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
    }

    /**
     * Initial load: shows the dialog, queries off the main thread, then on the main thread
     * replaces dicEntities, builds the adapter with its play and favourite handlers on the first
     * run, and ends the list's loading state. Type 0 asks for the first page of all words from
     * offset 0; any other type asks for all rows of that type.
     */
    private class getDicData extends AsyncTask<Object, Object, Object> {

        private final int type;

        public getDicData(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected Object doInBackground(Object... object) {

            ArrayList<DicEntity> persons;

            // Opening database to Read method
            if (type == 0)
                persons = databaseHelper.getAllDic("", 0);
            else
                persons = databaseHelper.getDicByType(type, "");

            return persons;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }

            // Clearing before adding makes a reload replace the rows instead of duplicating them.
            // The rows change here on the main thread, where the list view reads them.
            dicEntities.clear();
            dicEntities.addAll((ArrayList<DicEntity>) result);

            if (adapter == null) {
                adapter = new DicAdapter(dicEntities, getApplicationContext());
                lv.setAdapter(adapter);
                adapter.setOnClickDic(new DicAdapter.OnClickDic() {

                    @Override
                    public void OnClickPlay(DicEntity entity) {
                        // A row with an empty sound name plays nothing.
                        if (!entity.getSound().equals("")) {
                            soundPlayer.playSound(entity.getSound());
                        }
                    }

                    @Override
                    public void OnClickFav(DicEntity entity) {
                        isCheckFavourite(PaidUtil.IS_FAVOURITE, entity);
                    }

                });
            } else {
                adapter.notifyDataSetChanged();
            }
            // Ends the list's loading state so that a later scroll can request the next page.
            lv.onLoadMoreComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * Next-page load: it shows no dialog, uses the current row count as the offset and appends the
     * rows. With 40 rows loaded, getAllDic receives 40 and the returned page is added after them.
     */
    private class getDicLoadmoreData extends AsyncTask<Object, Object, Object> {

        private final int type;

        public getDicLoadmoreData(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... object) {

            ArrayList<DicEntity> persons;

            // Opening database to Read method
            if (type == 0)
                persons = databaseHelper.getAllDic("",dicEntities.size());
            else
                persons = databaseHelper.getDicByType(type, "");

            return persons;
        }

        @Override
        protected void onPostExecute(Object result) {

            dicEntities.addAll((ArrayList<DicEntity>) result);

            // The first load normally creates the adapter; this branch builds it with the same
            // handlers if a load-more finishes first.
            if (adapter == null) {
                adapter = new DicAdapter(dicEntities,getApplicationContext());
                lv.setAdapter(adapter);
                adapter.setOnClickDic(new DicAdapter.OnClickDic() {
                    @Override
                    public void OnClickPlay(DicEntity entity) {
                        if (!entity.getSound().equals("")) {
                            soundPlayer.playSound(entity.getSound());
                        }
                    }

                    @Override
                    public void OnClickFav(DicEntity entity) {
                        isCheckFavourite(PaidUtil.IS_FAVOURITE, entity);
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }

            lv.onLoadMoreComplete();

            super.onPostExecute(result);
        }
    }




}
