package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.allow;
import static app.wellelio.dating.AppDriver.dialog;
import static app.wellelio.dating.AppDriver.newMemberSignedIn;
import static app.wellelio.dating.AppDriver.pickPicture;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static app.wellelio.dating.AppDriver.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.wellelio.dating.basic.main.MainActivityApp;
import app.wellelio.dating.basic.sign.SignPhotoActivityApp;
import x.dating.api.XClient;
import x.dating.lib.app.XApp;
import x.dating.lib.afinal.ACache;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.PackageUtils;

/** Job A4: a signed-in member without a photo adds one (gallery, square crop, S3, main photo) or skips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignPhotoTest {

    /** The user database is a static singleton: each test starts on a new install. */
    @Rule
    public final TestRule freshDatabase = AppDriver.freshDatabase();

    /**
     * A new member without a main photo, signed in on this device: the app was opened once (Splash
     * fetched the server's settings), then the member is cached the way sign-in caches one.
     */
    private static CUserBean signIn(String email) throws Exception {
        AppDriver.launch().finish();
        ACache appCache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        AppDriver.waitFor(() -> appCache.getAsString("cache_system_settings") != null);
        return newMemberSignedIn(email);
    }

    /**
     * The user opens the picker and taps one of its sources; Android asks for the permissions and
     * the user allows. Returns the intent the app then starts (gallery or camera).
     */
    private static Intent openSource(Activity screen, int button, String... permissions) throws Exception {
        tap(screen.findViewById(R.id.ivPhotoHolder));
        tap(dialog(screen, "UploadPhotoDialog").getView().findViewById(button));
        return allow(screen, permissions);
    }

    /** The member's main photo on the server. */
    private static String mainPhoto(long id) {
        try {
            return XClient.getProfilesDetails(id).execute().body().getRes().getMainPhoto();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Crops and uploads what the crop dialog shows; returns the member's main photo on the server, decoded. */
    private static Bitmap cropAndUpload(Activity screen, long id) throws Exception {
        AppDriver.idle();
        tap(dialog(screen, "CropPhotoDialog").getView().findViewById(R.id.btnDone));
        AppDriver.waitFor(() -> dialog(screen, "CropPhotoDialog") == null && dialog(screen, "UploadPhotoDialog") == null);
        String mainPhoto = XClient.getProfilesDetails(id).execute().body().getRes().getMainPhoto();
        assertTrue(mainPhoto, mainPhoto.startsWith("https://wellelio-media.s3.amazonaws.com/"));
        try (InputStream in = new URL(mainPhoto).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void pickedPhotoIsCroppedSquareUploadedAndBecomesTheMainPhoto() throws Exception {
        CUserBean user = signIn("photo1@example.com");
        Activity screen = AppDriver.launch();
        assertEquals(SignPhotoActivityApp.class, screen.getClass());

        Intent gallery = openSource(screen, R.id.btnChoosePhoto,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        pickPicture(screen, gallery, 300, 200);

        // The server has the uploaded object as the member's main photo, cropped to a square.
        Bitmap stored = cropAndUpload(screen, user.getId());
        assertEquals(200, stored.getWidth());
        assertEquals(200, stored.getHeight());

        tap(screen.findViewById(R.id.btnContinue));
        assertEquals(MainActivityApp.class, AppDriver.follow(screen).getClass());
        // The app keeps it too: the next start goes straight to Main.
        assertEquals(MainActivityApp.class, AppDriver.launch().getClass());
    }

    @Test
    public void cameraShotIsReadBackThroughTheFileProviderAndUploaded() throws Exception {
        CUserBean user = signIn("photo5@example.com");
        Activity screen = AppDriver.launch();
        Intent camera = openSource(screen, R.id.btnTakePhoto, Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes its shot where it was told.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(screen.getContentResolver().openOutputStream(output), 200, 300);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        Bitmap stored = cropAndUpload(screen, user.getId());
        assertEquals(stored.getWidth(), stored.getHeight());
    }

    @Test
    public void anUploadEndingAfterTheSystemClosedThePageIsSavedWithoutACrash() throws Exception {
        CUserBean user = signIn("photo6@example.com");
        AppDriver.startLauncher();
        ActivityController<SignPhotoActivityApp> page =
                Robolectric.buildActivity(SignPhotoActivityApp.class, AppDriver.nextStarted()).setup();
        Activity screen = page.get();
        pickPicture(screen, openSource(screen, R.id.btnChoosePhoto,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION), 300, 200);
        AppDriver.idle();
        tap(dialog(screen, "CropPhotoDialog").getView().findViewById(R.id.btnDone));
        // The user leaves for another app and the system closes the page, its dialogs still open.
        page.pause().stop().destroy();
        AppDriver.waitFor(() -> !TextUtils.isEmpty(mainPhoto(user.getId())));
        // The app's own answer to the upload arrives after the page is gone.
        AppDriver.settle();
    }

    @Test
    public void skipGoesToMainAndLaterStartsOfThatMemberGoStraightToMain() throws Exception {
        signIn("photo2@example.com");
        Activity screen = AppDriver.launch();
        tap(screen.findViewById(R.id.btnSkip));
        assertEquals(MainActivityApp.class, AppDriver.follow(screen).getClass());
        assertEquals(MainActivityApp.class, AppDriver.launch().getClass());

        // The choice is the member's: another member without a photo on this device is still asked.
        signIn("photo3@example.com");
        assertEquals(SignPhotoActivityApp.class, AppDriver.launch().getClass());
    }

    @Test
    public void continueWithoutPhotoAsksForOneAndTheBackKeyDoesNotLeave() throws Exception {
        signIn("photo4@example.com");
        Activity screen = AppDriver.launch();
        tap(screen.findViewById(R.id.btnContinue));
        assertEquals("Profile photo is required.", toastText());
        assertNotNull(dialog(screen, "UploadPhotoDialog"));
        assertNull(AppDriver.nextStarted());

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        assertFalse(screen.isFinishing());
    }
}
