/*
 * Full-screen dialog that shows one image, from a local path or a URI, in a zoomable Fresco view
 * and closes when the backdrop or the cancel button is tapped. Call the constructor first, which
 * injects the layout id. Then call builder, which inflates the layout and starts the image load,
 * and then show. Calling show without builder does nothing, since no Dialog exists yet.
 */
package x.dating.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import x.dating.im.R;
import x.dating.lib.app.XActivity;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.view.frescoView.ZoomableDraweeView;

public class PhotoPreviewDialog
{
    private Context mContext;

    private Dialog mDialog;

    private String imageUri;

    private FrameLayout lnlAlertDialogRootView;

    @XResource
    private int dialogPhotoPreview;

    public PhotoPreviewDialog(Context context, String imageUri)
    {
        this.mContext = context;
        this.imageUri = imageUri;
        // Fills dialogPhotoPreview, which builder needs to inflate the layout.
        RInject.getInstance().inject(this);
    }

    public PhotoPreviewDialog builder()
    {
        View view = LayoutInflater.from(mContext).inflate(dialogPhotoPreview, null);
        lnlAlertDialogRootView = view.findViewById(R.id.lnlAlertDialogRootView);
        ZoomableDraweeView ivPhoto = view.findViewById(R.id.ivPhoto);
        //事件处理
        lnlAlertDialogRootView.setOnClickListener(onClickListener);
        view.findViewById(R.id.btnCancel).setOnClickListener(onClickListener);
        mDialog = new Dialog(mContext, R.style.Theme_AlertDialogStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        // Returning false leaves every key, back included, to the dialog's default handling.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                return false;
            }
        });
        // Sizing the root to the screen makes the whole backdrop a tap target for closing.
        lnlAlertDialogRootView.setLayoutParams(new FrameLayout.LayoutParams(XVUtils.getScreenWidth(), XVUtils.getScreenHeight()));
        if (imageUri != null)
        {
            Uri uri = Uri.parse(imageUri.startsWith("/") ? ("file:///" + imageUri) : imageUri);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
            // Passing the view's old controller lets Fresco reuse it, and tap-to-retry reloads
            // after a failed fetch.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(true)
                    .setOldController(ivPhoto.getController())
                    .build();
            ivPhoto.setController(controller);
        }
        return this;
    }

    public void show()
    {
        // Nothing is shown over a finished XActivity, and a dialog already on screen is not shown
        // twice.
        if (mContext instanceof XActivity && ((XActivity) mContext).isFinished())
        {
            return;
        }
        else if (null != mDialog && !mDialog.isShowing())
        {
            mDialog.show();
        }
    }

    /**
     * The field is initialized at construction, before builder can run, so the listeners set there
     * are never null.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (null != mDialog && mDialog.isShowing())
            {
                mDialog.dismiss();
            }
        }
    };
}
