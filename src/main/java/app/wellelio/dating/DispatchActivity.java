/*
 * Entry activity that leaves all of its UI setup to TransferActivity and adds no behavior of its
 * own.
 */
package app.wellelio.dating;

import android.os.Bundle;

import x.dating.basic.splash.TransferActivity;

public class DispatchActivity extends TransferActivity {
    @Override
    protected void initUI(Bundle extras) {
        super.initUI(extras);
    }
}
