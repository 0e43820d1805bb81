package app.wellelio.dating;

import static app.wellelio.dating.AppDriver.allow;
import static app.wellelio.dating.AppDriver.dialogFragmentView;
import static app.wellelio.dating.AppDriver.pickPicture;
import static app.wellelio.dating.AppDriver.tap;
import static app.wellelio.dating.AppDriver.toastText;
import static app.wellelio.dating.SettingsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;

/** Jobs H4 and H5: the blocked members with unblock, and feedback with an optional photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsListsTest {

    @Rule
    public final TestRule freshDatabase = AppDriver.freshDatabase();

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
        tap(dialogFragmentView(page, "UploadPhotoDialog", R.id.btnChoosePhoto));
        Intent gallery = allow(page, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION);
        pickPicture(page, gallery, 120, 80);
        tap(dialogFragmentView(page, "CropPhotoDialog", R.id.btnDone));
        AppDriver.waitFor(() -> page.findViewById(R.id.ivAvatar).getVisibility() == View.VISIBLE);
        // The preview is handed the picked picture.
        AbstractDraweeController<?, ?> preview = (AbstractDraweeController<?, ?>) ((SimpleDraweeView) page.findViewById(R.id.ivAvatar)).getController();
        assertTrue(new File(((Uri) preview.getCallerContext()).getPath()).isFile());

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
}
