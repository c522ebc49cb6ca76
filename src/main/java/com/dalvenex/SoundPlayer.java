/*
 * Plays one sound from the assets sound folder, creating a fresh MediaPlayer for each call that
 * releases itself when playback ends.
 */
package com.dalvenex;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class SoundPlayer {
    private final Context mContext;

    public SoundPlayer(Context context) {
        mContext = context;
    }

    public void playSound(String fileName) {
        try {
            // Any failure, such as a missing asset, ends the call with no sound and no error.
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("sound/" + fileName);
            final MediaPlayer mediaPlayer = new MediaPlayer();
            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, length);
            // The descriptor can be closed once setDataSource returns, because the player has
            // taken the file descriptor by then.
            descriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The player is released when playback finishes, so callers never hold a reference to
            // it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
        } catch (Exception e) {
        }
    }
}
