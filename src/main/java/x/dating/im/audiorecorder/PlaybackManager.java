/*
 * Plays one voice-message file at a time through a single shared instance and acts as a toggle.
 * Playing the path already current stops it; any other path stops the current one and starts the
 * new one. Each start creates a fresh MediaPlayer, keeps CPU and Wi-Fi awake, and begins output
 * once asynchronous preparation finishes. Completion or stop releases the player and lock, then
 * notifies the listener registered with that playback.
 */
package x.dating.im.audiorecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.IOException;

import x.dating.lib.app.XApp;

/**
 * 音频文件的播放控制
 */
public class PlaybackManager implements MediaPlayer.OnCompletionListener {
    private static PlaybackManager instance = new PlaybackManager();
    private String mCurrentMediaPath;
    private MediaPlayer mPlayer;
    private OnPlayingListener mListener;

    public static PlaybackManager getInstance(){
        return instance;
    }

    /**
     * 获取音频文件时长
     * */
    public static int getDuration(String file){
        // Prepares the file synchronously and returns its length in milliseconds. It returns -1
        // for an empty path or any of the caught failures, and releases the temporary player on
        // both paths.
        if(TextUtils.isEmpty(file))return -1;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            return duration;
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
        return -1;
    }

    /**
     * 播放语音
     * */
    private WifiManager.WifiLock wifiLock;
    private void startPlaying(String audioPath){
        mPlayer = new MediaPlayer();
        //避免手机锁屏后不播放的问题
        mPlayer.setWakeMode(XApp.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
        WifiManager wifiManager = (WifiManager) XApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A new lock is created and acquired on every start; releasePlayer releases it while it is
        // held.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        wifiLock.acquire();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer.start();
            }
        });
        try {
            mPlayer.reset();
            mPlayer.setDataSource(audioPath);
            // Playback begins in onPrepared, and the end of the file arrives through onCompletion
            // on this object.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
            mCurrentMediaPath = null;
        }
    }

    /**
     * 释放资源
     * */
    private void releasePlayer() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 停止播放
     * */
    private void stopPlayer(){
        releasePlayer();
        if(mListener!=null){
            mListener.onStop();
            mListener = null;
        }
    }

    /**
     * 开始或停止语音播放
     * @param audioPath 语音文件路径
     * @param listener 播放监听
     * */
    public void playAudio(String audioPath, OnPlayingListener listener){
        // The previous listener is told onStop and dropped before the new one is stored.
        stopPlayer();
        mListener = listener;
        // Example: tapping file A starts it, and tapping A again stops it and starts nothing.
        // Tapping B while A plays fires A's onStop, then starts B.
        if(TextUtils.equals(mCurrentMediaPath, audioPath)){
            // 如果已经在播放，则停止播放
            mCurrentMediaPath = null;
        }else{
            mCurrentMediaPath = audioPath;
            startPlaying(audioPath);
            // mPlayer is null only when setDataSource threw IOException, and then onStart is
            // skipped. Otherwise onStart fires before preparation completes.
            if (mPlayer != null) {
                mListener.onStart();
            }
        }
    }

    /**
     * 停止播放
     * */
    public void stopAudio(){
        stopPlayer();
        mCurrentMediaPath = null;
    }

    /**
     * 播放器播放完毕时的回调
     * */
    @Override
    public void onCompletion(MediaPlayer mMediaPlayer) {
        releasePlayer();
        mCurrentMediaPath = null;
        if (mListener != null) {
            mListener.onComplete();
        }
    }

    /**
     * 语音播放监听
     * */
    public interface OnPlayingListener{
        void onStart();
        void onComplete();
        void onStop();// 被其它播放文件停止或语音条目上点击停止
    }
}
