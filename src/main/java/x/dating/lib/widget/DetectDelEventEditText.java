/*
 * Feeds both delete paths into one callback. Key events reach onKeyDown, while soft keyboards that
 * edit through the input connection are seen by wrapping that connection and watching
 * deleteSurroundingText. Both paths call onDelKey and then pass the call on unchanged, so the text
 * is still edited as usual.
 */
package x.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * EditText that reports the delete key, from a hardware keyboard or a soft keyboard, before the
 * deletion happens.
 */
public class DetectDelEventEditText extends EditText {

    private OnDelKeyEventListener mDelKeyEventListener;

    public DetectDelEventEditText(Context context) {
        super(context);
    }

    public DetectDelEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectDelEventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        this.mDelKeyEventListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // The key still goes to super afterwards, so the listener cannot stop the deletion.
            onDelKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            // With no connection there is nothing to wrap, and only onKeyDown can report the key.
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Most soft keyboards delete this way; a delete key they send reaches onKeyDown
                if (beforeLength == 1 && afterLength == 0) {
                    onDelKey();
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    private void onDelKey() {
        // With no listener set the key is simply ignored here.
        if (mDelKeyEventListener != null) {
            mDelKeyEventListener.onDeleteClick();
        }
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }
}
