/*
 * Visitors list fragment whose adapter is the status-tagging VisitorsAdapterApp, built over the
 * base class's profile list.
 */
package app.wellelio.dating.track.fragment;

import app.wellelio.dating.track.adpter.VisitorsAdapterApp;

import x.dating.lib.inject.XLyt;
import x.dating.track.fragment.VisitorsFragment;

@XLyt(lyt = "frag_visitors")
public class VisitorsFragmentApp extends VisitorsFragment {

    @Override
    protected void makeAdapter() {
        adapter = new VisitorsAdapterApp(mContext, profilesList);
    }

}
