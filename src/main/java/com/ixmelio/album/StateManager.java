package com.ixmelio.album;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.anodrid.flip.FlipBox;
import com.anodrid.flip.FlipPaper;
import com.anodrid.flip.FlipPaperOwner;
import com.ixmelio.album.ui.GLRootView;
import com.ixmelio.album.ui.GLRootViewFlip;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of states of one activity; only the top one is resumed. A state that owns a flip
 * paper stays alive under the states started or switched to from it, and the flip pages of the
 * activity take turns at the bottom of the stack.
 */
public class StateManager {
    private static final String KEY_MEDIA_PATH = "media-path";

    private final AbstractAppActivity mActivity;
    /**
     * Never empty after the first start, because finishState finishes the activity instead of
     * popping the last state.
     */
    private final Stack<ActivityState> mStack = new Stack<ActivityState>();
    /** Flip pages that are alive but not on the stack. */
    private final ArrayList<ActivityState> mKept = new ArrayList<ActivityState>();
    private boolean mIsResumed = false;
    private Bundle mCurrentAlbum;

    public StateManager(AbstractAppActivity activity) {
        mActivity = activity;
    }

    public void startState(Class<? extends ActivityState> klass, Bundle data) {
        push(newState(klass, data), data, null);
    }

    public void startStateForResult(Class<? extends ActivityState> klass, int requestCode, Bundle data) {
        ActivityState.ResultEntry result = new ActivityState.ResultEntry();
        result.requestCode = requestCode;
        push(newState(klass, data), data, result);
    }

    /** Replaces the top state, or covers it when it owns a flip paper. */
    public void switchState(Class<? extends ActivityState> klass, Bundle data) {
        // Needs a state on the stack; an empty stack throws EmptyStackException.
        ActivityState old = mStack.peek();
        if (ownsFlipPaper(old)) {
            // The flip page stays below the new state, so back returns to it.
            startState(klass, data);
            return;
        }
        // The replaced state's result entry passes on, so its caller still gets a result.
        ActivityState state = newState(klass, data);
        mStack.pop();
        if (mIsResumed) old.onPause();
        old.onDestroy();
        push(state, data, old.mResult);
    }

    /** Creates a flip page that waits in its box, off the stack. */
    public ActivityState createState(Class<? extends ActivityState> klass, Bundle data) {
        ActivityState state = newState(klass, data);
        // Created at once so its paper exists, but it is not resumed until a flip puts it on the
        // stack.
        state.onCreate(data, null);
        mKept.add(state);
        return state;
    }

    /** Puts the flip page that owns the paper in place of the one at the bottom; the old one is kept. */
    public void changeFlipState(FlipPaper paper) {
        // Flips are ignored while any state covers the flip page.
        if (mStack.size() != 1) return;
        for (ActivityState state : mKept) {
            // Every kept state must own a flip paper, or this cast fails.
            if (((FlipPaperOwner) state).getFlipPaper() != paper) continue;
            ActivityState old = mStack.pop();
            if (mIsResumed) old.onPause();
            // Changing mKept inside the loop works only because the method returns right after.
            mKept.remove(state);
            // The old page is paused, not destroyed, and waits with the others.
            mKept.add(old);
            mStack.push(state);
            if (mIsResumed) resumeTop();
            return;
        }
    }

    public void finishState(ActivityState state) {
        if (mStack.size() == 1) {
            mActivity.finish();
            return;
        }
        mStack.pop();
        // Paused before it is destroyed; a paused manager skips the pause.
        if (mIsResumed) state.onPause();
        state.onDestroy();
        // The result waits on the new top state and is delivered when that state next resumes.
        if (state.mResult != null) mStack.peek().mReceivedResults = state.mResult;
        if (mIsResumed) resumeTop();
    }

    public int getStateCount() {
        return mStack.size();
    }

    public ActivityState getTopState() {
        return mStack.isEmpty() ? null : mStack.peek();
    }

    /**
     * The board tells which album is open. The flip pages waiting in the box show the same album:
     * one made for another album is made again, and its new paper takes the old one's place.
     */
    public void setCurrentAlbum(Bundle data) {
        mCurrentAlbum = data;
        // The bundle must carry media-path; a null path throws here.
        String path = data.getString(KEY_MEDIA_PATH);
        for (int i = 0; i < mKept.size(); i++) {
            ActivityState old = mKept.get(i);
            if (path.equals(old.getData().getString(KEY_MEDIA_PATH))) continue;
            // A kept page is never resumed, so it is destroyed without onPause.
            old.onDestroy();
            ActivityState state = newState(old.getClass(), new Bundle(data));
            // Each page gets its own copy of the album bundle.
            state.onCreate(state.getData(), null);
            mKept.set(i, state);
            FlipBox box = mActivity.getFlipBox();
            FlipPaper paper = ((FlipPaperOwner) old).getFlipPaper();
            // The scan stops at the first empty slot in the box.
            for (int p = 0; box.getPaper(p) != null; p++) {
                if (box.getPaper(p) == paper) box.setPaper(p, ((FlipPaperOwner) state).getFlipPaper());
            }
        }
    }

    public Bundle getCurrentAlbum() {
        return mCurrentAlbum;
    }

    public void resume() {
        // Repeated calls do nothing.
        if (mIsResumed) return;
        mIsResumed = true;
        if (!mStack.isEmpty()) resumeTop();
    }

    public void pause() {
        if (!mIsResumed) return;
        mIsResumed = false;
        if (!mStack.isEmpty()) mStack.peek().onPause();
    }

    public void destroy() {
        while (!mStack.isEmpty()) mStack.pop().onDestroy();
        for (ActivityState state : mKept) state.onDestroy();
        mKept.clear();
    }

    /** States keep nothing for a new activity: each activity starts again from its intent. */
    public void saveState(Bundle outState) {
    }

    /** No state follows configuration changes. */
    public void onConfigurationChange(Configuration config) {
    }

    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mStack.isEmpty()) mStack.peek().onStateResult(requestCode, resultCode, data);
    }

    public boolean createOptionsMenu(Menu menu) {
        return mStack.isEmpty() || mStack.peek().onCreateActionBar(menu);
    }

    public boolean itemSelected(MenuItem item) {
        return !mStack.isEmpty() && mStack.peek().onItemSelected(item);
    }

    public void onBackPressed() {
        if (!mStack.isEmpty()) mStack.peek().onBackPressed();
    }

    private ActivityState newState(Class<? extends ActivityState> klass, Bundle data) {
        ActivityState state;
        try {
            state = klass.newInstance();
        } catch (Exception e) {
            // A state class without a public no-argument constructor fails here.
            throw new AssertionError(e);
        }
        state.initialize(mActivity, data);
        return state;
    }

    private void push(ActivityState state, Bundle data, ActivityState.ResultEntry result) {
        state.mResult = result;
        // Only one state is resumed at a time: the old top pauses before the new one is pushed.
        if (!mStack.isEmpty() && mIsResumed) mStack.peek().onPause();
        mStack.push(state);
        // onCreate runs after the push, so getTopState returns the new state while it runs.
        state.onCreate(data, null);
        if (mIsResumed) resumeTop();
    }

    /** Resumes the top state; page flipping is on only while a flip page is shown. */
    private void resumeTop() {
        ActivityState top = mStack.peek();
        top.resume();
        GLRootView root = mActivity.getGLRootView();
        // Only a flip root switches between flip and normal pages.
        if (root instanceof GLRootViewFlip) {
            if (ownsFlipPaper(top)) {
                ((GLRootViewFlip) root).showFlipPage(true, GLRootViewFlip.FLIP_HORIZONTAL);
            } else {
                ((GLRootViewFlip) root).showNormalPage();
            }
        }
    }

    private static boolean ownsFlipPaper(ActivityState state) {
        return state instanceof FlipPaperOwner && ((FlipPaperOwner) state).getFlipPaper() != null;
    }
}
