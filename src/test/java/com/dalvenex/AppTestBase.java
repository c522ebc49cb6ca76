package com.dalvenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.example.util.ExportImportUtil;
import com.example.util.MyApplication;
import com.example.util.PaidUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts every test as a new install: the bundled database not yet copied, nothing bought, and
 * AsyncTasks run on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MyApplication app;

    @Before
    public void newInstall() throws Exception {
        File[] copies = new File("data/data/com.dalvenex").listFiles();
        if (copies != null) {
            for (File file : copies) file.delete();
        }
        // The singleton keeps the first test's context, whose folders are gone.
        Field instance = ExportImportUtil.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BillingClient.setProductForSale(null);
        app = MyApplication.getAppInstance();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps AsyncTasks' background work until the test runs it. */
    protected static List<Runnable> holdBackground() {
        List<Runnable> work = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        return work;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected static MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    /** Starts the activity that from started last, which must be a cls. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Records the data sources that MediaPlayers are given, that is, the sounds played. */
    protected static List<DataSource> recordPlays() {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        return played;
    }

    /** Buys the full version in PaidActivity, the store's sale set by the test's own call. */
    protected static void purchase() {
        BillingClient.setProductForSale(PaidUtil.WORD_SKU);
        start(PaidActivity.class, null).findViewById(R.id.button).performClick();
        idle();
    }
}
