package jp.obdanor.simeji;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Turns input events into vibration and key sounds, played through its listener, each as the
 * user's settings allow.
 */
public class FeedbackManager {

    /** Events with their vibration length (ms) and system sound effect. */
    public enum FeedbackEvent {
        KEY_DOWN(20, AudioManager.FX_KEY_CLICK),
        CANDIDATE_SELECTED(20, AudioManager.FX_KEY_CLICK);

        public final long vibrationDuration;
        public final int soundEffectType;

        FeedbackEvent(long vibrationDuration, int soundEffectType) {
            this.vibrationDuration = vibrationDuration;
            this.soundEffectType = soundEffectType;
        }
    }

    public interface FeedbackListener {
        void onVibrate(long duration);

        /** soundEffectType: an AudioManager FX_ constant, played when no sound id is set. */
        void onSound(int soundEffectType, float volume);

        void setMediaPlayer(MediaPlayer mediaPlayer);

        /** A raw sound resource played instead of the system effect; 0 for none. */
        void setSoundId(int id);
    }

    /** AudioManager's default volume for sound effects. */
    private static final float DEFAULT_VOLUME = -1f;

    private final FeedbackListener mListener;
    private boolean mHapticEnabled;
    private boolean mSoundEnabled;

    /** The listener does the playing; context is not needed here. */
    public FeedbackManager(FeedbackListener listener, Context context) {
        mListener = listener;
    }

    public void fireFeedback(FeedbackEvent event) {
        if (mHapticEnabled) {
            mListener.onVibrate(event.vibrationDuration);
        }
        if (mSoundEnabled) {
            mListener.onSound(event.soundEffectType, DEFAULT_VOLUME);
        }
    }

    public void setHapticFeedbackEnabled(boolean enabled) {
        mHapticEnabled = enabled;
    }

    public void setSoundFeedbackEnabled(boolean enabled) {
        mSoundEnabled = enabled;
    }

    public void setSoundId(int id) {
        mListener.setSoundId(id);
    }

    /** Stops all feedback and lets go of the listener's player. */
    public void release() {
        mHapticEnabled = false;
        mSoundEnabled = false;
        mListener.setMediaPlayer(null);
    }
}
