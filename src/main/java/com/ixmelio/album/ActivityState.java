/*
 * A page of a GL activity whose lifecycle the StateManager drives. initialize binds the page to
 * its activity and data. resume shows or hides the action bar, rebuilds the menu, hands over any
 * pending result and then calls onResume. Results travel in two ResultEntry fields: setStateResult
 * fills mResult, which passes down when the state finishes, and mReceivedResults holds what a
 * finished upper state left for this one.
 */
package com.ixmelio.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/** One page of a GL activity, kept on the StateManager's stack. */
public abstract class ActivityState {
    protected static final int FLAG_HIDE_ACTION_BAR = 1;

    protected AbstractAppActivity mActivity;
    protected int mFlags = FLAG_HIDE_ACTION_BAR;
    /** Set only when this state was started for a result. */
    protected ResultEntry mResult;
    /**
     * Filled by the state manager when the state above finishes. resume clears it before the
     * callback, so each result is delivered once.
     */
    ResultEntry mReceivedResults;
    private Bundle mData;

    static class ResultEntry {
        public int requestCode;
        public int resultCode = Activity.RESULT_CANCELED;
        public Intent resultData;
    }

    void initialize(AbstractAppActivity activity, Bundle data) {
        mActivity = activity;
        mData = data;
    }

    public Bundle getData() {
        return mData;
    }

    protected void setStateResult(int resultCode, Intent data) {
        // Does nothing unless the state was started for a result.
        if (mResult == null) return;
        mResult.resultCode = resultCode;
        mResult.resultData = data;
    }

    public void onBackPressed() {
        mActivity.getStateManager().finishState(this);
    }

    public void onCreate(Bundle data, Bundle storedState) {
    }

    protected void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    /** Shows this state's content again without resuming it. */
    protected void reShow() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    protected void onDestroy() {
    }

    protected boolean onCreateActionBar(Menu menu) {
        return true;
    }

    protected boolean onItemSelected(MenuItem item) {
        return false;
    }

    void resume() {
        GalleryActionBar actionBar = mActivity.getGalleryActionBar();
        if ((mFlags & FLAG_HIDE_ACTION_BAR) != 0) actionBar.hide(); else actionBar.show();
        mActivity.invalidateOptionsMenu();
        ResultEntry entry = mReceivedResults;
        mReceivedResults = null;
        if (entry != null) onStateResult(entry.requestCode, entry.resultCode, entry.resultData);
        onResume();
    }
}
