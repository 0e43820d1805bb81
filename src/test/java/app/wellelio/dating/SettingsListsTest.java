package app.wellelio.dating;

import static app.wellelio.dating.SettingsTest.signIn;
import static app.wellelio.dating.SettingsTest.tap;
import static app.wellelio.dating.SettingsTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;
import x.dating.lib.greendao.helper.CUserDBManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;

/** Jobs H4 and H5: the blocked members with unblock, and feedback with an optional photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsListsTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
        CUserDBManager.destroyInstance();
    }

    /** Hears the block changes the app posts. */
    public static class BlockEvents {
        final List<BlockChangedEvent> events = new ArrayList<>();

        @Subscribe
        public void onBlockChanged(BlockChangedEvent event) {
            events.add(event);
        }
    }

    @Test
    public void blockedMemberIsListedAndUnblockRemovesTheRow() throws Exception {
        signIn("blocker" + System.nanoTime() + "@example.com");
        ProfileBean other = AppDriver.register("blockedone@example.com", "secret2");
        XClient.likeProfile(other.getId()).execute();
        assertEquals(20000, XClient.blockUser(other.getId()).execute().body().getCode());
        assertTrue(XClient.getLikesList(1, 15, false).execute().body().getRes().isEmpty());
        BlockEvents heard = new BlockEvents();
        XEventBus.getInstance().register(heard);

        Activity page = AppDriver.start(new Intent().setClassName(XApp.getInstance(), "x.dating.basic.settings.BlacklistActivity"));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(page).contains("blockedone"));
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        tap(list.getChildAt(0).findViewById(R.id.btnUnblock));
        AppDriver.waitFor(() -> !heard.events.isEmpty());

        assertEquals(other.getId(), heard.events.get(0).getUserID());
        assertFalse(heard.events.get(0).isBlocked());
        AppDriver.waitFor(() -> AppDriver.visibleTexts(page).contains(page.getString(R.string.tips_blocked_users_empty)));
        assertFalse(AppDriver.visibleTexts(page).contains("blockedone"));
        assertTrue(XClient.getBlockList(1, 15).execute().body().getBlocks().isEmpty());
        // The member shows again in the lists: here My likes.
        assertEquals(other.getId(), XClient.getLikesList(1, 15, false).execute().body().getRes().get(0).getId());
        XEventBus.getInstance().unregister(heard);
    }

    @Test
    public void feedbackNeedsTextAndSendsThePickedPhotoWithIt() throws Exception {
        CUserBean me = signIn("feedback" + System.nanoTime() + "@example.com");
        Activity page = AppDriver.start(new Intent().setClassName(XApp.getInstance(), "x.dating.basic.settings.FeedbackActivity"));
        tap(page.findViewById(R.id.btnDone));
        assertEquals("Details is required.", toastText());

        // The user adds a photo from the gallery and crops it.
        tap(page.findViewById(R.id.ivPhotoHolder));
        tap(dialog(page, "UploadPhotoDialog").getView().findViewById(R.id.btnChoosePhoto));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppDriver.nextStarted().getAction());
        String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        page.getFragmentManager().findFragmentByTag("XXPermissions.Request")
                .onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = AppDriver.nextStarted();
        File picture = new File(page.getCacheDir(), "feedback.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppDriver.idle();
        tap(dialog(page, "CropPhotoDialog").getView().findViewById(R.id.btnDone));
        AppDriver.waitFor(() -> page.findViewById(R.id.ivAvatar).getVisibility() == View.VISIBLE);

        ((TextView) page.findViewById(R.id.etContent)).setText("The app is lovely.");
        tap(page.findViewById(R.id.btnDone));
        AppDriver.waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.tips_feedback_post_successfully), toastText());

        Map<String, Object> sent = StubServer.feedback().stream()
                .filter(f -> Long.valueOf(me.getId()).equals(f.get("profileId"))).findFirst().get();
        assertEquals("The app is lovely.", sent.get("content"));
        String key = (String) sent.get("images");
        assertFalse(key.isEmpty());
        try (InputStream in = new URL("https://wellelio-media.s3.amazonaws.com/" + key).openStream()) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    private static DialogFragment dialog(Activity screen, String tag) {
        return (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
