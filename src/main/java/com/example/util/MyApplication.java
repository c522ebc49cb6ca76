/*
 * Stores the app's settings in one private SharedPreferences file and exposes the running
 * application object through a static field, so other code can use the settings without passing a
 * Context around. Each getter or setter fetches the preferences file named by prefName, stores it
 * in LastPositionHolder, and then reads or writes a single key. Setters use apply(), which updates
 * the in-memory values at once and writes to disk in the background, so a getter called right
 * after a setter sees the new value. Defaults for the word-of-the-day fields and the reminder time
 * come from app resources. On Android 15 and later, onCreate also registers lifecycle callbacks
 * that pass each activity created afterwards to EdgeUtils.enable.
 */
package com.example.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.dalvenex.R;

public class MyApplication extends Application {
    /**
     * Assigned only by the constructor, so it stays null until the framework has created the
     * application object; getAppInstance() returns whatever this field holds.
     */
    public static MyApplication instance = null;
    /**
     * Every key in this class lives in the file with this name, so changing the name leaves
     * previously saved values unreachable.
     */
    public String prefName = "bible_dic";
    /**
     * Each accessor overwrites this field, so it holds the preferences object from the most recent
     * call rather than a value kept across calls.
     */
    public SharedPreferences LastPositionHolder;

    /**
     * The framework creates the Application once per process, before any activity, so assigning
     * the instance here makes it available even before onCreate runs.
     */
    public MyApplication() {
        instance = this;
    }

    public static MyApplication getAppInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Runs during application startup so the callbacks are registered before the first
        // activity is created.
        enableEdge();
    }

    public void saveFont(int fontSize) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putInt("quote_font_size", fontSize);
        editor.apply();
    }

    /**
     * Returns 0 when no size has been saved, so callers must treat 0 as "not set" and not as a
     * real size.
     */
    public int getFont() {
        int fontSize = 0;
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (LastPositionHolder != null) {
            fontSize = LastPositionHolder.getInt("quote_font_size", 0);
        }
        return fontSize;
    }

    public void saveNight(boolean isNight) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putBoolean("night", isNight);
        editor.apply();
    }

    public boolean getNight() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        boolean night = false;
        if (LastPositionHolder != null) {
            night = LastPositionHolder.getBoolean("night", false);
        }
        return night;
    }

    public void saveKeep(boolean isKeep) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putBoolean("keepmode", isKeep);
        editor.apply();
    }

    public boolean getKeep() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        boolean keep = false;
        if (LastPositionHolder != null) {
            keep = LastPositionHolder.getBoolean("keepmode", false);
        }
        return keep;
    }

    /**
     * Returns 0 until setLastBackupDate has stored a value.
     */
    public long getLastBackupDate() {
        long lastBackupDate = 0;
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (LastPositionHolder != null) {
            lastBackupDate = LastPositionHolder.getLong("lastbackupdate", 0);
        }
        return lastBackupDate;
    }

    /**
     * The boxed date is unboxed to a primitive long for putLong, so a null argument throws
     * NullPointerException.
     */
    public void setLastBackupDate(Long date) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putLong("lastbackupdate", date);
        editor.apply();
    }

    public void setVersionCode(int versioncode) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putInt("versioncode", versioncode);
        editor.apply();
    }

    /**
     * When the key has never been written, the stored default makes this return -1; the initial 0
     * is returned only if getSharedPreferences returns null.
     */
    public int getVersionCode() {
        int versioncode = 0;
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (LastPositionHolder != null) {
            versioncode = LastPositionHolder.getInt("versioncode", -1);
        }
        return versioncode;
    }

    public boolean isbackUp() {
        boolean backup = false;
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (LastPositionHolder != null) {
            backup = LastPositionHolder.getBoolean("isbackup", false);
        }
        return backup;
    }

    public void setIsbackUp(boolean isBackup) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putBoolean("isbackup", isBackup);
        editor.apply();
    }

    /**
     * Reports true until setFirstRun(false) has been stored, including on a fresh install where
     * the key is absent.
     */
    public boolean isFirstRun() {
        boolean isFirst = true;
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (LastPositionHolder != null) {
            isFirst = LastPositionHolder.getBoolean("isfirst", true);
        }
        return isFirst;
    }

    public void setFirstRun(boolean isFirst) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putBoolean("isfirst", isFirst);
        editor.apply();
    }

    public void setWod(String wod) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putString("wod", wod);
        editor.apply();
    }

    /**
     * The resource string is the fallback when no word has been saved; Java evaluates the argument
     * first, so the resource is read on every call, even when the key exists.
     */
    public String getWod() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getString("wod", getString(R.string.wod));
    }

    public void setWodMean(String wodMean) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putString("wod_mean", wodMean);
        editor.apply();
    }

    public String getWodMean() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getString("wod_mean", getString(R.string.wod_mean));
    }

    public void setWodSound(String wodSound) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putString("wod_sound", wodSound);
        editor.apply();
    }

    public String getWodSound() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getString("wod_sound", getString(R.string.wod_sound));
    }

    public void setWodId(int wodId) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putInt("wod_id", wodId);
        editor.apply();
    }

    /**
     * The default id comes from an integer resource, so the value shown before any save can be
     * changed without editing code.
     */
    public int getWodId() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getInt("wod_id", getResources().getInteger(R.integer.wod_id));

    }

    public void setWodDicType(int wodDicType) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putInt("wod_dic_type", wodDicType);
        editor.apply();
    }

    public int getWodDicType() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getInt("wod_dic_type", getResources().getInteger(R.integer.wod_dic_type));
    }

    public void saveIsReminder(boolean value) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putBoolean("IsReminder", value);
        editor.apply();
    }

    public boolean getReminder() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getBoolean("IsReminder", false);
    }

    public void saveHour(int value) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putInt("mHour", value);
        editor.apply();
    }

    /**
     * The reminder hour and minute are kept under separate keys, and each falls back to its own
     * integer resource, so one of them can be saved without the other.
     */
    public int getHour() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getInt("mHour", getResources().getInteger(R.integer.wod_hour));
    }

    public void saveMinute(int value) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putInt("mMinute", value);
        editor.apply();
    }

    public int getMinute() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getInt("mMinute", getResources().getInteger(R.integer.wod_minute));
    }

    public void setIsPurchased(boolean value) {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = LastPositionHolder.edit();
        editor.putBoolean("isPurchased", value);
        editor.apply();
    }

    /**
     * Returns false until setIsPurchased(true) has been saved.
     */
    public boolean isPurchased() {
        LastPositionHolder = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return LastPositionHolder.getBoolean("isPurchased", false);
    }

    /**
     * Each call registers one more callback, so calling this again would make EdgeUtils.enable run
     * an extra time for every activity created afterwards.
     */
    public void enableEdge() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Android dispatches this from inside the activity's own super.onCreate call,
                    // so it runs before the rest of that activity's onCreate body.
                    EdgeUtils.enable(activity);
                }

                // The remaining lifecycle methods are required by the interface and deliberately
                // do nothing.
                @Override
                public void onActivityStarted(Activity activity) {}

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {}

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}
            });
        }
    }
}
