/*
 * Tests the blocked-members list and the feedback form. Robolectric runs in native graphics mode,
 * so real bitmaps are drawn and decoded. The first test blocks a member through XClient, unblocks
 * from the list, and listens on XEventBus through `BlockEvents` for the change the app posts. The
 * second holds the OkHttp dispatcher's only request slot so that a load-more fails, then checks
 * that pull-to-refresh still reloads the list. The third picks and crops a photo, sends it with
 * the feedback text, and checks on the stub server that the stored image decodes.
 */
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
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.Response;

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
        /**
         * Filled by the bus as events arrive; the test only reads it inside waitFor and
         * afterwards.
         */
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
        // The like is made before the block, so the empty likes list shows that the block hides
        // the member.
        assertEquals(20000, XClient.blockUser(other.getId()).execute().body().getCode());
        assertTrue(XClient.getLikesList(1, 15, false).execute().body().getRes().isEmpty());
        BlockEvents heard = new BlockEvents();
        // Registered before the page opens so that the unblock event is not missed; it is
        // unregistered at the end of the test.
        XEventBus.getInstance().register(heard);

        Activity page = AppDriver.start(new Intent().setClassName(XApp.getInstance(), "x.dating.basic.settings.BlacklistActivity"));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(page).contains("blockedone"));
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        // The blocked member is the only row, so the first child holds its unblock button.
        tap(list.getChildAt(0).findViewById(R.id.btnUnblock));
        AppDriver.waitFor(() -> !heard.events.isEmpty());

        assertEquals(other.getId(), heard.events.get(0).getUserID());
        // The event carries the member's id and blocked set to false.
        assertFalse(heard.events.get(0).isBlocked());
        AppDriver.waitFor(() -> AppDriver.visibleTexts(page).contains(page.getString(R.string.tips_blocked_users_empty)));
        assertFalse(AppDriver.visibleTexts(page).contains("blockedone"));
        // The server's block list is empty as well as the screen.
        assertTrue(XClient.getBlockList(1, 15).execute().body().getBlocks().isEmpty());
        // The member shows again in the lists: here My likes.
        assertEquals(other.getId(), XClient.getLikesList(1, 15, false).execute().body().getRes().get(0).getId());
        XEventBus.getInstance().unregister(heard);
    }

    @Test
    public void blockedListStillRefreshesAfterALoadMoreFails() throws Exception {
        signIn("cutoff" + System.nanoTime() + "@example.com");
        XClient.blockUser(AppDriver.register("blockedfirst@example.com", "secret2").getId()).execute();
        Activity page = AppDriver.start(new Intent().setClassName(XApp.getInstance(), "x.dating.basic.settings.BlacklistActivity"));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(page).contains("blockedfirst"));

        // A slow network: one request at a time, and the line is busy. Pulling up asks for page 2,
        // and the connection drops before it is answered.
        Dispatcher network = XClient.httpClient.build().dispatcher();
        // The original limit is kept so that it can be restored once the failure is staged.
        int most = network.getMaxRequests();
        // With a limit of one, the filler call below holds the only slot, and the page-2 request
        // has to wait in the queue.
        network.setMaxRequests(1);
        CountDownLatch busy = new CountDownLatch(1);
        // Its onResponse blocks on the latch, keeping the slot busy until countDown; the address
        // is only a target for the request.
        XClient.httpClient.build().newCall(new Request.Builder().url("https://www.api-host.example/privacy_policy.html").build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) {
                        try {
                            busy.await();
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                        response.close();
                    }
                });
        View refresh = page.findViewById(R.id.mRefreshLayout);
        // -1 pulls up, which queues the page-2 request behind the filler call.
        AppDriver.pull(refresh, -1);
        // Cancels every call, including the queued page-2 request, so the load-more fails.
        network.cancelAll();
        // Releases the filler's thread so that it closes its response.
        busy.countDown();
        network.setMaxRequests(most);
        // Lets the failure reach the list before the next block and refresh.
        AppDriver.settle();
        // Another member is blocked meanwhile; pulling down at the top still loads the list again.
        XClient.blockUser(AppDriver.register("blockedlate@example.com", "secret2").getId()).execute();
        // 1 pulls down at the top; the list must reload page 1 and show the member blocked
        // meanwhile.
        AppDriver.pull(refresh, 1);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(page).contains("blockedlate"));
    }

    @Test
    public void feedbackNeedsTextAndSendsThePickedPhotoWithIt() throws Exception {
        CUserBean me = signIn("feedback" + System.nanoTime() + "@example.com");
        Activity page = AppDriver.start(new Intent().setClassName(XApp.getInstance(), "x.dating.basic.settings.FeedbackActivity"));
        tap(page.findViewById(R.id.btnDone));
        // Submitting with no text only shows the toast.
        assertEquals("Details is required.", toastText());

        // The user adds a photo from the gallery and crops it.
        tap(page.findViewById(R.id.ivPhotoHolder));
        tap(dialogFragmentView(page, "UploadPhotoDialog", R.id.btnChoosePhoto));
        // Grants both media permissions and returns the gallery intent that the choose button
        // started.
        Intent gallery = allow(page, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION);
        // Answers that intent with a picked picture of 120 by 80.
        pickPicture(page, gallery, 120, 80);
        tap(dialogFragmentView(page, "CropPhotoDialog", R.id.btnDone));
        AppDriver.waitFor(() -> page.findViewById(R.id.ivAvatar).getVisibility() == View.VISIBLE);
        // The preview is handed the picked picture.
        AbstractDraweeController<?, ?> preview = (AbstractDraweeController<?, ?>) ((SimpleDraweeView) page.findViewById(R.id.ivAvatar)).getController();
        // The controller's caller context is the Uri of the picked picture, and it must point to a
        // file on disk.
        assertTrue(new File(((Uri) preview.getCallerContext()).getPath()).isFile());

        ((TextView) page.findViewById(R.id.etContent)).setText("The app is lovely.");
        tap(page.findViewById(R.id.btnDone));
        // A successful send finishes the page, and the success toast is checked after it.
        AppDriver.waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.tips_feedback_post_successfully), toastText());

        Map<String, Object> sent = StubServer.feedback().stream()
                .filter(f -> Long.valueOf(me.getId()).equals(f.get("profileId"))).findFirst().get();
        assertEquals("The app is lovely.", sent.get("content"));
        // The stored images value is a key; joined to the media address, it must fetch back a
        // picture that decodes.
        String key = (String) sent.get("images");
        assertFalse(key.isEmpty());
        try (InputStream in = new URL("https://wellelio-media.s3.amazonaws.com/" + key).openStream()) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
