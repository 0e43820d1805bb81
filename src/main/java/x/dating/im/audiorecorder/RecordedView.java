/*
 * A view that plays one recorded audio clip when tapped. A tap checks a local audio_cache folder
 * for a file named after the last segment of the clip URL, and plays it through the
 * PlaybackManager singleton if it is there. Otherwise it downloads the file into that folder
 * first, showing a loading indicator meanwhile. PlaybackManager calls back into onStart, onStop
 * and onComplete, which start or reset the horn animation; the animation is rebuilt from a
 * resource each time it is reset.
 */
package x.dating.im.audiorecorder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import x.dating.api.XDownload;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.FileUtil;
import x.dating.lib.utils.XVUtils;

public class RecordedView extends FrameLayout implements PlaybackManager.OnPlayingListener {
    protected static final long DEFAULT_THRESHOLD = 8;
    /**
     * Animation resource chosen by the caller; it stays 0 until setAnimRes is called, which makes
     * resetDrawable fall back to animAudioPlay.
     */
    private int animRes;

    protected Context context;
    protected AnimationDrawable animationDrawable;

    @XResource
    private int lytAudio;

    @XResource(type = "drawable")
    private int animAudioPlay;

    @XView
    protected ImageView ivSoundHorn;
    @XView
    protected TextView tvDuration;
    @XView
    protected TextView tvDurationLeft;
    @XView
    protected View ivLoading;

    private long duration;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    private String playUrl;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public RecordedView(Context context) {
        this(context, null);
    }

    public RecordedView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecordedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resource ids must be injected before inflating because lytAudio is the layout id used by
        // the next line.
        RInject.getInstance().inject(this);
        this.context = context;
        LayoutInflater.from(context).inflate(lytAudio, this);
        // View fields are injected only after inflation, since they are looked up inside the
        // inflated layout; initView depends on them being set.
        XInject.getInstance().inject(this, this);
        initView();
    }

    private void initView() {
        ivLoading.setVisibility(GONE);

        // The layout must give ivSoundHorn an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) ivSoundHorn.getDrawable();
        animationDrawable.setOneShot(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound();
            }
        });
    }

    /**
     * An empty url leaves the URL, duration and labels unchanged; large selects which of the two
     * duration labels gets the text.
     */
    public void setPlayUrl(String url, int duration, boolean large) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.playUrl = url;
        this.duration = duration;

        String time = formatTime(duration);
        if (large)
            tvDuration.setText(time);
        else
            tvDurationLeft.setText(time);
        // Resets the horn to its idle animation for the newly bound clip.
        onComplete();
    }

    /**
     * Splits seconds into minutes and seconds, each padded with spaces to width 2; for example,
     * 125 gives minutes 2 and seconds 5.
     */
    private String formatTime(int dur) {
        int m = dur / 60;
        int s = dur % 60;
        return String.format("%2d\u2019%2d\u201d", m, s);
    }

    public void setHornDrawable(AnimationDrawable drawable) {
        ivSoundHorn.setImageDrawable(drawable);
        this.animationDrawable = drawable;
    }

    public void setAnimRes(int animRes) {
        this.animRes = animRes;
    }

    public void setDuringTextColor(int color) {
        tvDuration.setTextColor(XVUtils.getColor(color));
        tvDurationLeft.setTextColor(XVUtils.getColor(color));
    }

    public void clearData() {
        this.playUrl = "";
        // -1 marks that no clip is bound; the empty URL makes playSound return early.
        this.duration = -1;
        PlaybackManager.getInstance().stopAudio();
    }

    protected void playSound() {
        if (TextUtils.isEmpty(this.playUrl)) {
            return;
        }

        String audioCacheDir = XApp.getInstance().getExternalCacheDir()
                + File.separator + "audio_cache";
        String url = this.playUrl;
        // Takes the text after the last separator, so "a/b/voice.amr" gives "voice.amr"; with no
        // separator, lastIndexOf returns -1 and the whole URL is used. The cache is keyed by this
        // name alone.
        String fileName = url.substring(url.lastIndexOf(File.separator) + 1);
        String cache = audioCacheDir + File.separator + fileName;
        if (FileUtil.isFileExist(cache)) {
            PlaybackManager.getInstance().playAudio(cache, this);
        } else {
            downloadFile(audioCacheDir, fileName);
        }

    }

    protected void downloadFile(final String path, final String fileName) {
        ivLoading.setVisibility(VISIBLE);
        // Only the file name is passed to the download call, not the full URL.
        XDownload.downloadFile(fileName).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    if (null != inputStream) {
                        File audioDir = new File(path);
                        if (!audioDir.exists()) {
                            audioDir.mkdirs();
                        }
                        fileOutputStream = new FileOutputStream(path + File.separator + fileName);

                        // Copies the body to disk in 1024-byte chunks until read returns -1 at end
                        // of stream.
                        byte[] buf = new byte[1024];
                        int len = -1;
                        while ((len = inputStream.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                        }
                        fileOutputStream.close();
                        inputStream.close();
                        ivLoading.setVisibility(GONE);
                        // Playback starts only after the whole file is written, so the player
                        // never reads a partial file.
                        PlaybackManager.getInstance().playAudio(path + File.separator + fileName, RecordedView.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != fileOutputStream) {
                        // Removes a partly written file, so that a later tap does not find it in
                        // the cache and try to play it.
                        new File(path + File.separator + fileName).delete();
                    }
                } finally {
                    // Runs on both success and failure, so the loading indicator is always hidden
                    // once a response arrives.
                    ivLoading.setVisibility(GONE);
                    try {
                        if (null != inputStream) {
                            inputStream.close();
                        }
                        if (null != fileOutputStream) {
                            fileOutputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ivLoading.setVisibility(GONE);
            }
        });
    }

    @Override
    public void onStart() {
        // A fresh drawable is loaded before starting, so each playback begins from a new animation
        // instance.
        resetDrawable();
        animationDrawable.start();
        invalidate();
    }

    @Override
    public void onStop() {
        // The current drawable is stopped before it is replaced, then a newly loaded, stopped one
        // is shown.
        animationDrawable.stop();
        resetDrawable();
        invalidate();
    }

    protected void resetDrawable() {
        ivSoundHorn.clearAnimation();
        // Without a valid app resource id, fall back to the default play animation
        animationDrawable = (AnimationDrawable) XVUtils.getDrawable(animRes <= 0x7f000000 ? animAudioPlay : animRes);
        ivSoundHorn.setImageDrawable(animationDrawable);
        // A freshly loaded drawable is stopped and set to loop, so that onStart only needs to call
        // start.
        animationDrawable.stop();
        animationDrawable.setOneShot(false);
    }

    @Override
    public void onComplete() {
        animationDrawable.stop();
        resetDrawable();
        invalidate();
    }

}
