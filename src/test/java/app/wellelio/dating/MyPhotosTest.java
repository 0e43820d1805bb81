package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.confirm;
import static app.wellelio.dating.AppDriver.deviceInLosAngeles;
import static app.wellelio.dating.AppDriver.dialog;
import static app.wellelio.dating.AppDriver.otherPhone;
import static app.wellelio.dating.AppDriver.pickPicture;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static app.wellelio.dating.AppDriver.waitForStarted;
import static app.wellelio.dating.MeTest.layout;
import static app.wellelio.dating.MeTest.member;
import static app.wellelio.dating.MeTest.openMe;
import static app.wellelio.dating.MeTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.wellelio.dating.basic.profile.VerifyActivityApp;
import x.dating.api.XApi;
import x.dating.api.XClient;
import x.dating.api.model.PhotoBean;
import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;

/** Jobs C6 and C7: my photos on the edit page (add, set as main, change main, delete) and the photo verification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPhotosTest {

    @Rule
    public final TestRule freshInstall = AppDriver.freshInstall();

    @Test
    public void photoIsAddedSetAsMainChangedAndDeleted() throws Exception {
        ProfileBean me = member("photos1@example.com");
        Activity main = openMe(me);
        String firstMain = server(me).getMainPhoto();
        Activity edit = openEdit(main);
        RecyclerView grid = edit.findViewById(R.id.mRecyclerView);

        // An empty slot adds a public photo: gallery, square crop, S3, upload type 3, the grid reloads.
        tap(slot(edit, 1).findViewById(R.id.mPhotoLayout));
        assertEquals(3, dialog(edit, "UploadPhotoDialog").getArguments().getInt("upload_type"));
        pickAndCrop(edit);
        AppDriver.waitFor(() -> server(me).getPhotoList().size() == 2);
        PhotoBean added = server(me).getPhotoList().get(1);
        assertEquals("3", added.getType());
        AppDriver.waitFor(() -> slot(edit, 1).findViewById(R.id.btnDelete) != null);
        try (InputStream in = new URL(added.getImageUrl()).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(stored.getWidth(), stored.getHeight());
        }

        // Gallery → More → Set as main photo: the server switches, the Me tab's avatar follows.
        tap(slot(edit, 1).findViewById(R.id.ivAvatar));
        View gallery = dialog(edit, "GalleryDialogFragment").getView();
        tap(gallery.findViewById(R.id.btnMore));
        tap(dialog(edit, "OperatePhotoDialog").getView().findViewById(R.id.btnChange));
        confirm();
        AppDriver.waitFor(() -> added.getImageUrl().equals(XApp.getInstance().getCachedUser().getMainPhoto()));
        assertEquals(added.getImageUrl(), server(me).getMainPhoto());
        assertTrue(avatar(main).contains(added.getImageUrl()));
        dialog(edit, "GalleryDialogFragment").dismiss();
        AppDriver.idle();

        // The grid reloaded with the new main photo first, which may not be deleted; the former one may.
        AppDriver.settle();
        assertEquals(View.GONE, slot(edit, 0).findViewById(R.id.btnDelete).getVisibility());
        assertEquals(View.VISIBLE, slot(edit, 1).findViewById(R.id.btnDelete).getVisibility());

        // The main photo's Change in the gallery uploads a new main photo (type 1).
        tap(slot(edit, 0).findViewById(R.id.ivAvatar));
        tap(dialog(edit, "GalleryDialogFragment").getView().findViewById(R.id.btnCamera));
        assertEquals(1, dialog(edit, "UploadPhotoDialog").getArguments().getInt("upload_type"));
        pickAndCrop(edit);
        // The Me tab shows the picture at once from the file the upload posted.
        AppDriver.waitFor(() -> XApp.getInstance().getCachedUser().getMainPhoto().startsWith("file:///"));
        String shown = XApp.getInstance().getCachedUser().getMainPhoto();
        // It replaces the former main photo: the server keeps the new main and the photo in slot 1.
        assertEquals(2, server(me).getPhotoList().size());
        String newMain = server(me).getMainPhoto();
        assertTrue(!newMain.equals(added.getImageUrl()) && !newMain.equals(firstMain));
        assertTrue(server(me).getPhotoList().stream().noneMatch(p -> p.getImageUrl().equals(added.getImageUrl())));
        assertTrue(avatar(main).contains(shown));
        dialog(edit, "GalleryDialogFragment").dismiss();
        AppDriver.idle();

        // A third photo in slot 2, deleted from the gallery as its last page: the gallery shows page 2 of 2,
        // its own slot empties, slot 1 stays.
        tap(slot(edit, 2).findViewById(R.id.mPhotoLayout));
        pickAndCrop(edit);
        AppDriver.waitFor(() -> server(me).getPhotoList().size() == 3);
        AppDriver.waitFor(() -> slot(edit, 2).findViewById(R.id.btnDelete) != null);
        tap(slot(edit, 2).findViewById(R.id.ivAvatar));
        gallery = dialog(edit, "GalleryDialogFragment").getView();
        assertEquals("3 / 3", ((TextView) gallery.findViewById(R.id.tvIndicator)).getText().toString());
        tap(gallery.findViewById(R.id.btnMore));
        tap(dialog(edit, "OperatePhotoDialog").getView().findViewById(R.id.btnDelete));
        confirm();
        AppDriver.waitFor(() -> server(me).getPhotoList().size() == 2);
        // The server drops the photo before its answer reaches the app: wait for the gallery's own page count.
        View lastPage = gallery;
        AppDriver.waitFor(() -> "2 / 2".equals(((TextView) lastPage.findViewById(R.id.tvIndicator)).getText().toString()));
        dialog(edit, "GalleryDialogFragment").dismiss();
        AppDriver.idle();
        assertNull(slot(edit, 2).findViewById(R.id.btnDelete));
        assertEquals(View.VISIBLE, slot(edit, 1).findViewById(R.id.btnDelete).getVisibility());

        // Delete empties the slot, and the server forgets the photo.
        tap(slot(edit, 1).findViewById(R.id.btnDelete));
        confirm();
        AppDriver.waitFor(() -> server(me).getPhotoList().size() == 1);
        assertTrue(server(me).getPhotoList().stream().noneMatch(p -> p.getImageUrl().equals(firstMain)));
        AppDriver.waitFor(() -> slot(edit, 1).findViewById(R.id.btnDelete) == null);
        assertEquals(9, grid.getAdapter().getItemCount());
    }

    @Test
    public void withoutAMainPhotoSettingOneAsMainKeepsTheOtherInTheGallery() throws Exception {
        ProfileBean me = AppDriver.register("photos2@example.com", "secret1");
        for (String name : new String[] {"a", "b"}) {
            otherPhone(XApi.API_PHOTO_UPLOAD_PHOTO, me.getToken(), "_cm_storage_key", name + "-" + me.getId() + ".jpg",
                    "_cm_type", "3", "_cm_is_main_photo", "0");
        }
        Activity edit = openEdit(openMe(me));
        List<PhotoBean> photos = server(me).getPhotoList();
        tap(slot(edit, 1).findViewById(R.id.ivAvatar));
        View gallery = dialog(edit, "GalleryDialogFragment").getView();
        tap(gallery.findViewById(R.id.btnMore));
        tap(dialog(edit, "OperatePhotoDialog").getView().findViewById(R.id.btnChange));
        confirm();
        AppDriver.waitFor(() -> photos.get(1).getImageUrl().equals(server(me).getMainPhoto()));
        AppDriver.idle();
        // Both photos still have a page (each page is tagged with the URL it shows).
        ViewGroup pager = gallery.findViewById(R.id.mViewPager);
        Set<Object> shown = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(pager.getChildAt(i).getTag());
        }
        assertEquals(new HashSet<>(Arrays.asList(photos.get(0).getImageUrl(), photos.get(1).getImageUrl())), shown);
    }

    @Test
    @Config(shadows = {SignUpTest.ShadowFusedLocation.class, SignUpTest.ShadowLosAngelesGeocoder.class})
    public void verifyNeedsAPhotoAndARegionThenIsPending() throws Exception {
        ProfileBean me = member("verify1@example.com");
        Activity main = openMe(me);
        Activity edit = openEdit(main);
        tap(edit.findViewById(R.id.tvVerified));
        Intent open = waitForStarted();
        assertEquals(VerifyActivityApp.class.getName(), open.getComponent().getClassName());
        Activity verify = AppDriver.start(open);

        // Without a photo, Upload opens the photo chooser (type 7) and sends nothing.
        tap(verify.findViewById(R.id.btnUploadPhoto));
        assertEquals(7, dialog(verify, "UploadPhotoDialog").getArguments().getInt("upload_type"));
        pickAndCrop(verify);
        assertTrue(verifyPhotos().isEmpty());

        // A photo but no region: refused with the app's message.
        tap(verify.findViewById(R.id.btnUploadPhoto));
        assertEquals(verify.getString(R.string.tips_param_request, verify.getString(R.string.label_location)), toastText());
        assertTrue(verifyPhotos().isEmpty());

        // The region from the device's location, then Upload: S3, upload type 7, verify info.
        deviceInLosAngeles();
        tap(verify.findViewById(R.id.tvRegion));
        grantRequested(verify, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver.waitFor(() -> ((TextView) verify.findViewById(R.id.tvRegion)).length() > 0);
        assertEquals("United States, California, Los Angeles", ((TextView) verify.findViewById(R.id.tvRegion)).getText().toString());
        tap(verify.findViewById(R.id.btnUploadPhoto));
        AppDriver.waitFor(verify::isFinishing);
        AppDriver.waitFor(() -> server(me).getVerifyStatus() == 12);
        Bitmap stored;
        try (InputStream in = new URL(verifyPhotos().get(0).getImageUrl()).openStream()) {
            stored = BitmapFactory.decodeStream(in);
        }
        assertEquals(4.0 / 3, (double) stored.getWidth() / stored.getHeight(), 0.02);

        // Pending: on the edit page, in get_notice and as the Me tab's badge; the row does nothing now.
        assertEquals(edit.getString(R.string.label_pending), ((TextView) edit.findViewById(R.id.tvVerified)).getText().toString());
        assertEquals(12, XClient.getNotice().execute().body().getRes().getPhotoVerifyStatus());
        AppDriver.waitFor(() -> main.findViewById(R.id.vVerified).getVisibility() == View.VISIBLE);
        tap(edit.findViewById(R.id.tvVerified));
        Thread.sleep(300);
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void withoutAMainPhotoTheServerRefusesVerifyAndTheRowStopsAtTheToast() throws Exception {
        ProfileBean me = AppDriver.register("verify2@example.com", "secret1");
        Activity edit = openEdit(openMe(me));
        tap(edit.findViewById(R.id.tvVerified));
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(edit.getString(R.string.tip_can_not_verify), toastText());
        assertNull(AppDriver.nextStarted());
    }

    // ---- helpers ----

    private static Activity openEdit(Activity main) throws Exception {
        AppDriver.waitFor(() -> ((TextView) main.findViewById(R.id.tvUsername)).length() > 0);
        tap(main.findViewById(R.id.btnEdit));
        Activity edit = AppDriver.follow(main);
        RecyclerView grid = edit.findViewById(R.id.mRecyclerView);
        AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 9);
        return edit;
    }

    /** What the Me tab's avatar loads. */
    private static String avatar(Activity main) {
        return String.valueOf(((SimpleDraweeView) main.findViewById(R.id.ivAvatar)).getController());
    }

    /** The grid's slot at position, laid out as on the screen. */
    private static View slot(Activity edit, int position) {
        layout(edit);
        RecyclerView grid = edit.findViewById(R.id.mRecyclerView);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** In the open photo chooser: gallery (allowing its permissions), a picture, then the crop's Done. */
    private static void pickAndCrop(Activity screen) throws Exception {
        tap(dialog(screen, "UploadPhotoDialog").getView().findViewById(R.id.btnChoosePhoto));
        Intent gallery = grantRequested(screen, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        pickPicture(screen, gallery, 400, 240);
        tap(dialog(screen, "CropPhotoDialog").getView().findViewById(R.id.btnDone));
        AppDriver.waitFor(() -> dialog(screen, "CropPhotoDialog") == null && dialog(screen, "UploadPhotoDialog") == null);
    }

    /** Android asks for the permissions if not yet allowed and the user allows; returns the next intent. */
    private static Intent grantRequested(Activity screen, String... permissions) {
        Intent next = AppDriver.nextStarted();
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            int[] granted = new int[permissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.getFragmentManager().findFragmentByTag("XXPermissions.Request").onRequestPermissionsResult(0, permissions, granted);
            next = AppDriver.nextStarted();
        }
        return next;
    }

    private static List<PhotoBean> verifyPhotos() throws Exception {
        return XClient.getPhotoList("0,1", "7").execute().body().getRes();
    }
}
