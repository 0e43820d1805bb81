/*
 * Runs the action on the Android main thread after an RxJava hop; the action always runs later,
 * never right away.
 */
package x.dating.lib.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

public class RunOnMainThreadUtils {

    public static void runOnMainThread(Action action) {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(action).subscribe();
    }

}
