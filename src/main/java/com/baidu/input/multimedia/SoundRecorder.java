/*
 * Records microphone audio into one fixed file on external storage and plays that file back,
 * tracking one idle, recording or playing state in mState. Each start method first calls stop,
 * which releases any live MediaRecorder or MediaPlayer and returns the file path. Recorder errors,
 * player errors and playback set-up failures stop everything and reach the caller through
 * OnStateChangedListener. progress reports milliseconds since mSampleStart while recording or
 * playing. PlayTask is a separate path that streams the same file as raw 16-bit PCM through
 * AudioTrack.
 */
package com.baidu.input.multimedia;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.obdanor.simeji.util.IoUtils;

public final class SoundRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaRecorder.OnErrorListener {

    /**
     * Loop condition for PlayTask; the task sets it true when it starts, and the loop ends once it
     * is false or the file is exhausted.
     */
    private boolean isPlaying = false;

    public static final int NO_ERROR = 0;
    public static final int SDCARD_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;
    public static final int RECORDING_ERROR = 10;
    public static final int PLAYING_ERROR = 11;

    public static final int IDLE_STATE = 0;

    public static final int RECORDING_STATE = 1;

    public static final int PLAYING_STATE = 2;

    static final String TAG = "lzk";

    static final String SAMPLE_PREFIX = "recording";

    static final String SAMPLE_PATH_KEY = "sample_path";

    static final String SAMPLE_LENGTH_KEY = "sample_length";
    private static final String SOUND_RECORD_FILE = "recorder.amr";

    private static final int FILE_MIN_LEN = 120;

    /**
     * Sample rate, channel layout and encoding used only by PlayTask to size and configure its
     * AudioTrack.
     */
    private int frequence = 44100;

    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;


    int mState = IDLE_STATE;

    long mSampleStart = 0;       // time at which latest record or play
    // operation started

    int mSampleLength = 0;      // length of current sample

    MediaPlayer mPlayer = null;
    
	/**
	 * True only between a successful MediaRecorder.start and the matching stop, so stopRecording
	 * never calls stop on a recorder that never started, which MediaRecorder rejects with an
	 * IllegalStateException.
	 */
	private boolean mIsRecordStarting;

    MediaRecorder mRecorder;
    public interface OnStateChangedListener {
        public void onError(int error);
    }

    int mSampleRate = 8000;

    int mChannelMode = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    int mEncodingMode = AudioFormat.ENCODING_PCM_16BIT;

    OnStateChangedListener mOnStateChangedListener = null;

    String mTranscoded ;

    public SoundRecorder(Context context) {
        String dir = Environment.getExternalStorageDirectory().getPath() + "/Simeji/";
        // Every recording and playback uses this one path, so a new recording overwrites the
        // previous one.
        mTranscoded = dir + SOUND_RECORD_FILE;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        stop();
        setError(RECORDING_ERROR);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        setError(PLAYING_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    public String stop() {
        stopRecording();
        stopPlayback();
        return mTranscoded;
    }

    public final int stopRecording() {
        if (mRecorder != null) {
            if (mIsRecordStarting) {
                mRecorder.stop();
                mIsRecordStarting = false;
            }
            mRecorder.reset();
            mRecorder.release();
            mRecorder=null;
        }
        setState(IDLE_STATE);
        // Measured from the last start, not from when recording ended; e.g. mSampleStart 1000 and
        // a current time of 4500 give 3500 ms, even if no recording was active.
        return (int) (System.currentTimeMillis() - mSampleStart);
    }

    private boolean initRecorder() {
        boolean ret = true;

        mRecorder = new MediaRecorder();
        try {
            File file = new File(mTranscoded);
            // The old file is removed and an empty one created before configuration, so a failed
            // set-up leaves an empty file rather than old audio.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // MediaRecorder requires this order: source, then output format, then limits, file and
            // encoder, then prepare; a different order throws IllegalStateException, which falls
            // into the retry below.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setMaxFileSize(100 * 1024 * 1024);// 100MB
            mRecorder.setMaxDuration(60 * 1000);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.setOnErrorListener(this);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure, including file creation, gets one retry with the default output format,
            // and that retry's result becomes this method's result.
            ret =  initRecorderAgain();
        }
       
        return ret;
    }

    private boolean initRecorderAgain() {
        boolean ret = true;
        
        // reset returns the half-configured recorder to its initial state so the setters can run
        // again on the same instance.
        mRecorder.reset();

        try {
            File file = new File(mTranscoded);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setMaxFileSize(100 * 1024 * 1024);// 100MB
            mRecorder.setMaxDuration(60 * 1000);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.setOnErrorListener(this);
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure mRecorder stays non-null; the next stopRecording resets and releases it.
            ret = false;
        }
        
        return ret;
    }

    public void delete() {
        stop();

        if (mTranscoded != null) {
            new File(mTranscoded).delete();
        }

        mSampleLength = 0;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public int state() {
        return mState;
    }

    public int progress() {

        // Outside recording or playing, progress is 0; e.g. 2500 ms into playback it returns 2500.
        if (mState == RECORDING_STATE || mState == PLAYING_STATE) {
            return (int) (System.currentTimeMillis() - mSampleStart);

        }

        return 0;

    }

    public String transcoded() {
        return mTranscoded;
    }

    public boolean startRecording(int outputfileformat, String extension) {
        boolean ret = false;

        stop();
        
        // The format and path come from initRecorder, not from the arguments; if set-up fails the
        // state stays idle, as stop already set it.
        if (initRecorder()) {
            // The start time is taken before start so progress and stopRecording measure from
            // here.
            mSampleStart = System.currentTimeMillis();
            setState(RECORDING_STATE);
            mRecorder.start();
            mIsRecordStarting = true;
            ret = true;
        }
        return ret;
    }

    public void startPlayback() {

        stop();

        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mTranscoded);

            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // An invalid path maps to INTERNAL_ERROR and an I/O failure such as an unreadable file
            // to SDCARD_ACCESS_ERROR; either way the player is released and the state stays idle.
            setError(INTERNAL_ERROR);
            mPlayer.release();
            mPlayer = null;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            setError(SDCARD_ACCESS_ERROR);
            mPlayer.release();
            mPlayer = null;
            return;
        }

        mSampleStart = System.currentTimeMillis();
        setState(PLAYING_STATE);
    }

    public void stopPlayback() {
        if (mPlayer != null) { // we were playing
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            setState(IDLE_STATE);
        }
    }

    public final boolean IsExistRecordingData() {
        boolean returnResult = false;
        if (mTranscoded != null) {
            File recordingFile = new File(mTranscoded);
            if (recordingFile.exists()) {
                // Needs the file to exist and be at least FILE_MIN_LEN bytes; a missing path, a
                // missing file or a 119-byte file all give false.
                if (recordingFile.length() >= FILE_MIN_LEN) {
                    returnResult = true;
                }
            }
        }
        return returnResult;
    }

    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
    }

    private void setError(int error) {
        // Errors are dropped without notice when no listener is registered.
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(error);
        }
    }
    
    /**
     * Plays mTranscoded as raw PCM on a background thread through AudioTrack in streaming mode, at
     * 44100 Hz, mono, 16-bit.
     */
    class PlayTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
            isPlaying = true;
    		int bufferSize = AudioTrack.getMinBufferSize(frequence,
                    channelConfig, audioEncoding);
            // Each short is two bytes, so the buffer holds half the minimum buffer size in bytes;
            // e.g. a minimum of 4096 bytes gives 1024 shorts, or 2048 bytes per write.
            short[] buffer = new short[bufferSize / 4];
            DataInputStream dis = null;
            AudioTrack track = null;
            
    		try {    
                    //定义输入流，将音频写入到AudioTrack类中，实现播放    
                    File file = new File(mTranscoded);
                    dis = new DataInputStream(
                            new BufferedInputStream(new FileInputStream(file)));    
                    
                    //实例AudioTrack    
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, frequence,    
                            channelConfig, audioEncoding, bufferSize, AudioTrack.MODE_STREAM);    
                    //开始播放    
                    track.play();    
                    //由于AudioTrack播放的是流，所以，我们需要一边播放一边读取    
                    while (isPlaying && dis.available() > 0) {    
                        // Each pass fills at most one buffer from the file, reading shorts
                        // big-endian as DataInputStream does, then writes just those to the track
                        // before the next pass.
                        int i = 0;    
                        while (dis.available() > 0 && i < buffer.length) {    
                          buffer[i] = dis.readShort();    
                          i++;    
                        }    
                        // Only the shorts read in this pass are written.
                        track.write(buffer, 0, i);
                    }    
    
                    // On a normal end the track is stopped before release and the stream is
                    // closed; on an exception only the release and the close happen.
                    track.stop();  
                    dis.close();
                    track.release();
                } catch (Exception e) {    
                    e.printStackTrace();
                    if (track != null) {
                        track.release();
                    }
                    IoUtils.closeStream(dis);
                }    
	        
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}

    };
}
