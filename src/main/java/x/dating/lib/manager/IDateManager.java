/*
 * Contract for a date section view: build its layout from a Context, return that view, fill it
 * from a profile, and cancel pending HTTP requests.
 */
package x.dating.lib.manager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import x.dating.api.model.ProfileBean;

/**
 * <p>
 * 约会接口
 * </p>
 */

public interface IDateManager {

    void cancelHttpRequest();

    void makeDataLayout(final Context context);

    View getDataLayout();

    void fillData(long otherProfileId,@NonNull ProfileBean profileBean);
}
