package app.wellelio.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.wellelio.dating.cache.AppTabCache;
import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.greendao.helper.CUserDBManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.utils.AppUtils;

/** The main screen (JOBS §1): a tapped push notice opens MainActivity on the tab its type names. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void pushNoticeOpensTheTabItsTypeNames() throws Exception {
        CUserDBManager.destroyInstance();
        AppDriver.cacheServerSettings();
        ProfileBean profile = AppDriver.register("main" + System.nanoTime() + "@example.com", "secret1");
        CUserBean user = AppUtils.profileToCUser(profile);
        user.setRandomStr(Base64.encode("secret1".getBytes()));
        XApp.getInstance().cacheUser(user);
        // The notification's intent, as NotifyUtil makes it.
        Class<?> main = (Class<?>) RouteM.get("MainActivity", false, true);

        // 1004 (someone likes me): connections tab on its likes-me page; the push is used up.
        Activity likes = AppDriver.start(new Intent(XApp.getInstance(), main).putExtra("push_notice_bundle_extra", push(1004, 0)));
        assertTrue(likes.findViewById(R.id.vConnectionCon).isSelected());
        assertFalse(likes.findViewById(R.id.vSearchCon).isSelected());
        assertEquals(4, AppTabCache.getInstance().getContactsTab());
        assertNull(likes.getIntent().getBundleExtra("push_notice_bundle_extra"));

        // 1000 (a message): messages tab, and the chat with the sender opens over it.
        Activity messages = AppDriver.start(new Intent(XApp.getInstance(), main).putExtra("push_notice_bundle_extra", push(1000, 10001)));
        assertTrue(messages.findViewById(R.id.vIMCon).isSelected());
        Intent chat = AppDriver.nextStarted();
        assertEquals("app.wellelio.dating.im.ChatActivityApp", chat.getComponent().getClassName());
        assertEquals(10001L, ((ProfileBean) chat.getSerializableExtra("extra_profile_bean")).getId());
    }

    private static Bundle push(int type, int senderId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("senderID", senderId);
        return bundle;
    }
}
