package x.dating.lib.google.fcm;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;

/**
 * Registers this device for push: the FCM token goes to the server (API_PUSH_REFRESH_TOKEN), which
 * then sends the signed-in user's pushes to it.
 */
public class XPushM {

    /**
     * Called after sign-in and sign-up. Without a default FirebaseApp (no google-services
     * configuration in the build) there is no token to get, so nothing is done.
     */
    public static void register() {
        if (!hasDefaultApp()) {
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                    refreshToken(task.getResult());
                }
            }
        });
    }

    /**
     * Sends the token to the server; the answer carries nothing to keep.
     */
    static void refreshToken(String token) {
        XClient.refreshToken(token).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp resp) {
            }
        });
    }

    private static boolean hasDefaultApp() {
        for (FirebaseApp app : FirebaseApp.getApps(XApp.getInstance())) {
            if (FirebaseApp.DEFAULT_APP_NAME.equals(app.getName())) {
                return true;
            }
        }
        return false;
    }
}
