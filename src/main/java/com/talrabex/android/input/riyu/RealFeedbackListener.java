/*
 * Turns keyboard feedback requests into vibration and key-click sounds. The constructor accepts a
 * null vibrator or audio manager and only logs it, so each later call simply skips the missing
 * output. For sound, the soundId set at construction or through setSoundId picks the path: 0 or -1
 * plays the system sound effect through the AudioManager, and any other id plays that resource in
 * a new MediaPlayer for each call.
 */
package com.talrabex.android.input.riyu;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.simeji.FeedbackManager;

public class RealFeedbackListener implements FeedbackManager.FeedbackListener {
    private final Vibrator vibrator;
    private final AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private int soundId;
    private Context context;

    RealFeedbackListener(Vibrator vibrator, AudioManager audioManager, int soundId, Context context) {
        if (vibrator == null) {
            Logging.D("vibrator must be non-null. Vibration is disabled.");
        }
        this.vibrator = vibrator;
        if (audioManager == null) {
            Logging.D("audioManager must be non-null. Sound feedback is disabled.");
        }
        this.audioManager = audioManager;
        this.soundId = soundId;
        this.context=context;
    }

    @Override
    public void onVibrate(long duration) {
        // Negative durations are logged and dropped instead of reaching the vibrator.
        if (duration < 0) {
            Logging.D("duration must be >= 0 but " + duration);
        } else if (vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    @Override
    public void onSound(int soundEffectType, float volume) {
        // A type of -1 means no sound was asked for, so neither playback path runs.
        if (soundEffectType == -1) {
            return;
        }

        // No custom sound resource: fall back to the system sound effect
        if(soundId == -1 || soundId == 0) {
            if (audioManager != null) {
                audioManager.playSoundEffect(soundEffectType, volume);

            }
        }else {
            // Each call builds its own player; create returns null when the resource can't be
            // prepared, and then nothing plays.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, soundId);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releasing on completion frees the per-call player once it finishes;
                        // without it every key press would keep a player alive.
                        mediaPlayer.release();
                    }
                });
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayer m) {
        mediaPlayer = m;
    }

    @Override
    public void setSoundId(int id) {
        // A later onSound uses this id, so 0 or -1 switches back to the system effect.
        this.soundId=id;
    }
}
