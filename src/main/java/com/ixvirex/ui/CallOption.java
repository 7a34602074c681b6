package com.ixvirex.ui;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.ixvirex.Global;
import com.ixvirex.utils.LogUtil;
import com.mlib.utils.StringUtil;

public class CallOption {

    /**
     * The constructor also stores itself here, so the most recently created instance is the one
     * instance() returns.
     */
    public static CallOption call = null;
    public static final String audiofile = Global.AUDIO_PATH + "/audio.mp3";
    
     MediaRecorder mRecorder;
     
     MediaPlayer mPlayer = null;
    
    public CallOption(){
        call = this;
    }
    
    public static CallOption instance(){
        if(call == null) call = new CallOption();
        return call;
    }
    
    public MediaRecorder startAudio(){
        // Any running recording is stopped and released first, so only one recorder writes to
        // audiofile.
        if (mRecorder != null) {
            stopAudio();
        }
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setOutputFile(audiofile);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            LogUtil.show("LOG", "prepare() failed");
            stopAudio();
        }
        return mRecorder;
    }

    public void stopAudio() {
        if (mRecorder != null) {
            // MediaRecorder.stop throws if nothing was recorded; the error is ignored, and the
            // recorder is released and the field cleared either way.
            try {
                mRecorder.stop();
            } catch (Exception e) {
            }
            mRecorder.release();
        }
        mRecorder = null;
    }

    public void startPlay(String path) {
        // A null or empty path is skipped without creating a player. A player from an earlier
        // play is stopped and released first, and one that fails to play is released at once.
        if (!StringUtil.isEmptyString(path)) {
            stopPlay();
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(path);
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                LogUtil.show("播放失败");
                stopPlay();
            }
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            // stop throws on a player that never started; it is released either way.
            try {
                mPlayer.stop();
            } catch (Exception e) {
            }
            mPlayer.release();
        }
        mPlayer = null;
    }
}
