package x.dating.im.audiorecorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Press-and-hold record button. Pressing starts an AMR recording into the file the listener
 * names, releasing stops it, and releasing after the finger slid above the button cancels it.
 */
public class RecordView extends ImageView {

    private IRecordAudioListener recordAudioListener;
    private MediaRecorder mediaRecorder;
    private boolean touchable = true;
    private boolean isRecording;
    /**
     * Set once the finger slides above the button during a recording; the release then cancels.
     */
    private boolean isSlideTop;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRecordAudioListener(IRecordAudioListener recordAudioListener) {
        this.recordAudioListener = recordAudioListener;
    }

    /**
     * While false, touches are ignored.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled() || recordAudioListener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                recordAudioListener.onFingerPress();
                if (recordAudioListener.onRecordPrepare()) {
                    startRecord(recordAudioListener.onRecordStart());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isRecording && !isSlideTop && event.getY() < 0) {
                    isSlideTop = true;
                    recordAudioListener.onSlideTop();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (isRecording) {
                    stopRecord();
                    if (isSlideTop || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        recordAudioListener.onRecordCancel();
                    } else {
                        recordAudioListener.onRecordStop();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Stops the running recording as a normal release would, e.g. when the maximum time is
     * reached. The later release of the finger then does nothing.
     */
    public void invokeStop() {
        if (!isRecording) {
            return;
        }
        stopRecord();
        recordAudioListener.onRecordStop();
    }

    private void startRecord(String fileName) {
        isSlideTop = false;
        mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(fileName);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            // No microphone or no permission: the recording is given up at once.
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            recordAudioListener.onRecordCancel();
        }
    }

    private void stopRecord() {
        isRecording = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet; the file is then unusable, and
            // RecordLayout drops recordings that short anyway.
            e.printStackTrace();
        }
        mediaRecorder.release();
        mediaRecorder = null;
    }

    public interface IRecordAudioListener {
        /**
         * @return whether recording may start
         */
        boolean onRecordPrepare();

        /**
         * @return the path of the file to record into
         */
        String onRecordStart();

        boolean onRecordStop();

        boolean onRecordCancel();

        /**
         * The finger slid above the button; releasing now cancels.
         */
        void onSlideTop();

        void onFingerPress();
    }
}
