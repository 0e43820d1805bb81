/*
 * Hosts the voice-message recorder: a record control reports press, start, stop, cancel and
 * slide-up through the listener interface. This layout shows a live duration counter, then a
 * playable preview with a delete button once a long enough clip is recorded. Recording writes to a
 * uniquely named .amr file in the external cache. A timer ticking once a second on the main thread
 * counts elapsed time and stops recording at the maximum. A finished clip goes to the
 * OnAudioRecordListener; startUploadFile and endUploadFile lock and reset the controls around
 * sending, and the temporary file is deleted on cancel, delete or upload end.
 */
package x.dating.im.audiorecorder;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import x.dating.im.R;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;

public class RecordLayout extends FrameLayout implements RecordView.IRecordAudioListener{

    @XView
    private VoiceWaveView mVoiceWaveView;
    @XView
    private RecordView mRecordAudioView;
    @XView
    private RecordedView mAudioView;
    @XView
    private View lytLoading;
    @XView
    private View btnDelete;
    @XResource(type = "drawable")
    private int animAudioPreview;
    @XResource
    private int lytAudioRecord;

    // 最大录制时长ms
    private long maxRecordTime = DEFAULT_MAX_RECORD_TIME;
    // 最小录制时长ms
    private long minRecordTime = DEFAULT_MIN_RECORD_TIME;
    /**
     * 默认最短时间为2秒
     */
    public static final long DEFAULT_MIN_RECORD_TIME = 2 * 1000;
    /**
     * 默认最长时间为10分钟
     */
    public static final long DEFAULT_MAX_RECORD_TIME = 10 * 60 * 1000;

    protected static final int DEFAULT_MIN_TIME_UPDATE_TIME = 1000;

    private Timer timer;
    private TimerTask timerTask;
    private Handler mainHandler;

    // 当前录制的音频文件路径
    private String audioFileName;
    // 当前录制时长
    private long recordTotalTime;

    private OnAudioRecordListener recordListener;

    public void setRecordListener(OnAudioRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public RecordLayout(Context context) {
        this(context,null);
    }

    public RecordLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resource ids must be injected first because the inflate uses lytAudioRecord. Views are
        // bound only after inflation, and initUI needs them.
        RInject.getInstance().inject(this);
        LayoutInflater.from(context).inflate(lytAudioRecord, this);
        XInject.getInstance().inject(this, this);
        initUI();
    }

    /**
     * 初始化语音录制ui
     *
     */
    private void initUI() {
        mRecordAudioView.setRecordAudioListener(this);
        mainHandler = new Handler();
        // Only an injected id above this threshold replaces the preview's default animation.
        if(animAudioPreview>0x7F000000) {
            // 替换掉录音预览的播放动画
            mAudioView.setAnimRes(animAudioPreview);
        }
        mAudioView.setDuringTextColor(R.color.color_chat_audio_preview_text);
    }

    /**
     * 开始发送消息回调
     */
    public void startUploadFile() {
        btnDelete.setVisibility(GONE);
        mRecordAudioView.setEnabled(false);
        mRecordAudioView.setTouchable(false);
        lytLoading.setVisibility(VISIBLE);
    }

    /**
     * 发送消息完成回调
     */
    public void endUploadFile() {
        lytLoading.setVisibility(GONE);
        mVoiceWaveView.setVisibility(GONE);
        mRecordAudioView.setEnabled(true);
        mRecordAudioView.setTouchable(true);
        // The temporary recording is deleted here, so the upload must have consumed the file
        // before this is called.
        deleteTempFile();    // 清空临时文件
        mAudioView.clearData();
        mAudioView.setVisibility(GONE);
    }

    /**
     * 开始录音时回调
     *
     * @return 是否允许开始录音
     */
    @Override
    public boolean onRecordPrepare() {
        return true;
    }

    /**
     * 开始录音
     */
    @Override
    public String onRecordStart() {
        recordTotalTime = 0L;
        initTimer();
        timer.schedule(timerTask, 0, DEFAULT_MIN_TIME_UPDATE_TIME);
        String cacheDir = XApp.getInstance().getExternalCacheDir() + File.separator + "audio_cache";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A random UUID plus the current time in milliseconds gives each recording its own file
        // name in the audio_cache folder.
        String saveFileName = UUID.randomUUID().toString() + System.currentTimeMillis() + ".amr";
        audioFileName = cacheDir + File.separator + saveFileName;
        mVoiceWaveView.startRecord();
        //调用开始录制
        return audioFileName;
    }

    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimerUI();
                        // Each tick shows the total before adding 1000. The first, immediate tick
                        // shows 0 and leaves 1000; the tick about one second later shows 1 and
                        // leaves 2000. Posting through mainHandler keeps the UI and the counter on
                        // the main thread.
                        recordTotalTime = recordTotalTime + DEFAULT_MIN_TIME_UPDATE_TIME;
                    }
                });
            }
        };
    }

    /**
     * 更新时间 UI，如果实时录音的总时间大于设置的总时间，则自动结束录音
     */
    private void updateTimerUI() {
        // At the default 600000 ms limit, the tick that finds the counter at 600000, about ten
        // minutes in, asks the record view to stop instead of showing the time.
        if (recordTotalTime < maxRecordTime) {
            mVoiceWaveView.setText(formatRecordTime(recordTotalTime));
        } else {
            mRecordAudioView.invokeStop();
        }
    }

    public String formatRecordTime(long recordTotalTime) {
        String recordTime;
        String minutes;
        String seconds;
        int secondTotal = (int) (recordTotalTime / 1000);

        int minute = secondTotal / 60;
        minutes = String.valueOf(minute);

        int second = secondTotal % 60;
        // Example: 75000 ms gives 75 s, minute 1 and second 15, formatted as " 1:15". 5000 ms
        // gives " 0: 5", since both fields are space-padded to width 2.
        seconds = String.format("%2d", second);
        recordTime = String.format("%2s:%2s", minutes, seconds);
        return recordTime;
    }

    @Override
    public boolean onRecordStop() {
        // A counter below 2000 ms is treated as a cancel: the timer stops, the file is deleted,
        // and the completion listener is not called.
        if (recordTotalTime < minRecordTime) {
            onRecordCancel();
        } else {
            timer.cancel();
            btnDelete.setVisibility(VISIBLE);
            // getDuration returns milliseconds or -1; dividing by 1000 yields whole seconds, and
            // -1 becomes 0.
            long duration = PlaybackManager.getDuration(audioFileName);
            mAudioView.setPlayUrl(audioFileName, (int)(duration/1000), false);
            mAudioView.setVisibility(VISIBLE);
            mVoiceWaveView.setVisibility(GONE);
            // 完成录音回调
            if(recordListener!=null) {
                recordListener.onCompleted(audioFileName);
            }
        }
        return false;
    }

    @Override
    public boolean onRecordCancel() {
        // The null guard covers a cancel that arrives before any recording has created a timer.
        if (timer != null) {
            timer.cancel();
        }
        updateCancelUi();
        return false;
    }

    private void updateCancelUi() {
        mVoiceWaveView.setVisibility(GONE);
        btnDelete.setVisibility(GONE);
        mAudioView.setVisibility(GONE);
        mVoiceWaveView.stopRecord();
        deleteTempFile();
    }

    private void deleteTempFile() {
        // Does nothing before a first recording has set a file name.
        if (audioFileName != null) {
            File file = new File(audioFileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onSlideTop() {
        mVoiceWaveView.setVisibility(GONE);
        deleteTempFile();
        btnDelete.setVisibility(GONE);
        mAudioView.setVisibility(GONE);
        mAudioView.clearData();
    }

    @Override
    public void onFingerPress() {
        mAudioView.setVisibility(GONE);
        mAudioView.clearData();
        mVoiceWaveView.setVisibility(VISIBLE);
    }

    @XClick(ids = {
            "mRootViewLayout",
            "btnDelete"
    })
    public void onClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        int vid = view.getId();
        if (vid == R.id.btnDelete) {// 取消删除
            // The delete button clears the preview and the file as a slide-up does, then tells the
            // listener the clip was cancelled.
            onSlideTop();
            if(recordListener!=null)recordListener.onCancel();
        }
    }

    public interface OnAudioRecordListener{
        /**完成录音后的回调*/
        void onCompleted(String audioUrl);

        void onCancel();
    }
}
