package x.dating.lib.face;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;

/**
 * Wraps a face detector and hands it only frames it can work on: a frame smaller than the
 * detector's minimum size finds no faces instead of reaching the detector.
 */
public class SafeFaceDetector extends Detector<Face> {
    private static final int MIN_DIMENSION = 147;

    private final Detector<Face> mDelegate;

    public SafeFaceDetector(Detector<Face> delegate) {
        mDelegate = delegate;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        Frame.Metadata metadata = frame.getMetadata();
        if (metadata.getWidth() < MIN_DIMENSION || metadata.getHeight() < MIN_DIMENSION) {
            return new SparseArray<>();
        }
        return mDelegate.detect(frame);
    }

    @Override
    public boolean isOperational() {
        return mDelegate.isOperational();
    }

    @Override
    public boolean setFocus(int id) {
        return mDelegate.setFocus(id);
    }

    @Override
    public void release() {
        mDelegate.release();
        super.release();
    }
}
