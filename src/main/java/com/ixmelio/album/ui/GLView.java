/*
 * Base of a tree of views drawn with GL. Each view keeps its bounds in its parent's coordinates,
 * so rendering and touch dispatch both shift into a child's frame before handing over: renderChild
 * translates the canvas, and the private dispatchTouchEvent offsets the event and then shifts it
 * back. A view learns its GLRoot through onAttachToRoot, which runs down the whole subtree.
 * Without a root, invalidate and the render-lock calls do nothing. A touch DOWN picks a child as
 * motion target, and that child receives the rest of the gesture until UP or CANCEL.
 */
package com.ixmelio.album.ui;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.andorid.gallery3d.glrender.GLRoot;

import java.util.ArrayList;

/**
 * Basic GL widget: bounds (in the parent's coordinates), margins, paddings, gravity and visibility,
 * a child list drawn through render/renderChild, and touch dispatch to the child under the finger.
 */
public class GLView {
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;

    /**
     * Callbacks for a press gesture; onUp tells whether the press ended after a long tap.
     */
    public interface Listener {
        void onDown();

        void onUp(boolean byLongTap);

        void onSingleTapUp(MotionEvent event);

        void onLongTap();
    }

    /**
     * Adapter with empty bodies, so a user overrides only the callbacks it needs.
     */
    public static class onTouchListener implements Listener {
        @Override
        public void onDown() {
        }

        @Override
        public void onUp(boolean byLongTap) {
        }

        @Override
        public void onSingleTapUp(MotionEvent event) {
        }

        @Override
        public void onLongTap() {
        }
    }

    /**
     * Position and size in the parent's coordinates; children render and take touches relative to
     * this rectangle's top-left corner.
     */
    protected final Rect mBounds = new Rect();
    protected final Rect mPaddings = new Rect();
    protected final Rect mMargins = new Rect();
    protected GLView mParent;
    protected float mAlpha = 1f;
    protected int mScrollY;

    private GLRoot mRoot;
    private ArrayList<GLView> mComponents;
    /**
     * Child that took the current gesture's DOWN; it gets each later event of that gesture and is
     * cleared on UP, CANCEL, a new DOWN or its removal.
     */
    private GLView mMotionTarget;
    private int mVisibility = VISIBLE;
    private int mGravity = Gravity.LEFT;
    private boolean mAlignParentBottom;

    public GLView() {
    }

    public void setVisibility(int visibility) {
        // Repaints only when the value really changes.
        if (visibility == mVisibility) return;
        mVisibility = visibility;
        invalidate();
    }

    public int getVisibility() {
        return mVisibility;
    }

    public GLRoot getGLRoot() {
        return mRoot;
    }

    public GLView getParent() {
        return mParent;
    }

    // Called by the root (and by a parent being attached) for the whole subtree.
    void onAttachToRoot(GLRoot root) {
        mRoot = root;
        // Recurses so every descendant gets the same root, however deep it sits.
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            getComponent(i).onAttachToRoot(root);
        }
    }

    void onDetachFromRoot() {
        // Children are detached first and this view's root is cleared last, the reverse order of
        // attaching.
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            getComponent(i).onDetachFromRoot();
        }
        mRoot = null;
    }

    public void invalidate() {
        GLRoot root = getGLRoot();
        if (root != null) root.requestRender();
    }

    public void lockRendering() {
        GLRoot root = getGLRoot();
        if (root != null) root.lockRenderThread();
    }

    public void unlockRendering() {
        GLRoot root = getGLRoot();
        if (root != null) root.unlockRenderThread();
    }

    public int getComponentCount() {
        return mComponents == null ? 0 : mComponents.size();
    }

    public GLView getComponent(int index) {
        // Callers must keep index below getComponentCount(); the list is only created by the first
        // addComponent.
        return mComponents.get(index);
    }

    public void addComponent(GLView component) {
        if (mComponents == null) mComponents = new ArrayList<GLView>();
        mComponents.add(component);
        // A newly added child is attached at once if this view already has a root, so no separate
        // attach pass is needed later.
        component.mParent = this;
        if (mRoot != null) component.onAttachToRoot(mRoot);
    }

    public void removeComponent(GLView component) {
        // Returns quietly when the view is not a child here.
        if (mComponents == null || !mComponents.remove(component)) return;
        // Dropping the motion target keeps later events of the current gesture from reaching a
        // removed child.
        if (mMotionTarget == component) mMotionTarget = null;
        if (mRoot != null) component.onDetachFromRoot();
        component.mParent = null;
    }

    public void removeAllComponents() {
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            GLView component = mComponents.get(i);
            // Each child is detached and unlinked before the list is cleared, which matches
            // removeComponent applied to every child at once.
            if (mRoot != null) component.onDetachFromRoot();
            component.mParent = null;
        }
        if (mComponents != null) mComponents.clear();
        mMotionTarget = null;
    }

    public Rect bounds() {
        return mBounds;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        mBounds.set(left, top, right, bottom);
    }

    public int getWidth() {
        return mBounds.right - mBounds.left;
    }

    public int getHeight() {
        return mBounds.bottom - mBounds.top;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public int getGravity() {
        return mGravity;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        mMargins.set(left, top, right, bottom);
    }

    public Rect getMargins() {
        return mMargins;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddings.set(left, top, right, bottom);
    }

    public Rect getPaddings() {
        return mPaddings;
    }

    public void setAlignParentBottom(boolean alignParentBottom) {
        mAlignParentBottom = alignParentBottom;
    }

    public boolean isAlignParentBottom() {
        return mAlignParentBottom;
    }

    /**
     * Sets the bounds to the given rectangle and lays out the children in onLayout. A child with
     * right gravity keeps the width but is moved against its parent's right edge.
     */
    public void layout(int left, int top, int right, int bottom) {
        // With right gravity the width is kept and the right edge snaps to the parent's right
        // bound: layout(10, 0, 110, 50) under a parent whose right is 500 becomes (400, 0, 500,
        // 50).
        if (mParent != null && (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            int width = right - left;
            right = mParent.mBounds.right;
            left = right - width;
        }
        // onLayout is told whether any edge moved, so subclasses can skip laying out their
        // children when nothing changed.
        boolean changed = mBounds.left != left || mBounds.top != top
                || mBounds.right != right || mBounds.bottom != bottom;
        mBounds.set(left, top, right, bottom);
        onLayout(changed, left, top, right, bottom);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /** Offset of a descendant's bounds from this view's origin, with the descendant's size. */
    public void getBoundsOf(GLView descendant, Rect out) {
        int xoffset = 0;
        int yoffset = 0;
        GLView view = descendant;
        // Adds up each view's top-left on the way up to this one; if this view is not an ancestor,
        // the sum runs to the top of the tree. Example: a descendant at (5, 5) inside a child at
        // (20, 30) gives an out rect starting at (25, 35).
        while (view != this && view != null) {
            xoffset += view.mBounds.left;
            yoffset += view.mBounds.top;
            view = view.mParent;
        }
        out.set(xoffset, yoffset, xoffset + descendant.getWidth(), yoffset + descendant.getHeight());
    }

    protected void render(GLCanvas canvas) {
        // Background first, then children in list order, so later children paint over earlier
        // ones.
        renderBackground(canvas);
        for (int i = 0, n = getComponentCount(); i < n; i++) {
            renderChild(canvas, getComponent(i));
        }
    }

    protected void renderBackground(GLCanvas canvas) {
    }

    protected void renderChild(GLCanvas canvas, GLView component) {
        // Invisible children are skipped together with their whole subtree.
        if (component.getVisibility() != VISIBLE) return;
        // The matrix is saved and restored so the translation into this child's frame does not
        // carry over to the next sibling.
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        canvas.translate(component.mBounds.left, component.mBounds.top);
        component.render(canvas);
        canvas.restore();
    }

    /** Later touches of the current gesture go to this child, as if the DOWN had hit it. */
    public void setMotionTarget(GLView target) {
        mMotionTarget = target;
    }

    protected boolean onTouch(MotionEvent event) {
        return false;
    }

    /**
     * A DOWN goes to the topmost visible child under it that takes it, which then receives the
     * rest of the gesture; touches no child takes go to onTouch.
     */
    protected boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getActionMasked();
        if (mMotionTarget != null) {
            // A new DOWN while a target still holds a gesture means the old gesture never ended;
            // the target gets a CANCEL copy so it can reset, and the DOWN is then hit-tested
            // afresh below.
            if (action == MotionEvent.ACTION_DOWN) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                dispatchTouchEvent(cancel, x, y, mMotionTarget, false);
                cancel.recycle();
                mMotionTarget = null;
            } else {
                // Events go to the target without a bounds check, so it keeps the gesture after
                // the finger leaves its bounds; this view reports them handled whatever the target
                // returns.
                dispatchTouchEvent(event, x, y, mMotionTarget, false);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mMotionTarget = null;
                }
                return true;
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Searched from the last child down, the reverse of render order, so the child painted
            // on top gets the first chance.
            for (int i = getComponentCount() - 1; i >= 0; i--) {
                GLView component = getComponent(i);
                if (component.getVisibility() != VISIBLE) continue;
                if (dispatchTouchEvent(event, x, y, component, true)) {
                    mMotionTarget = component;
                    return true;
                }
            }
        }
        // Reached by a DOWN no child took, or by any event when there is no target.
        return onTouch(event);
    }

    private boolean dispatchTouchEvent(MotionEvent event, int x, int y, GLView component,
            boolean checkBounds) {
        Rect rect = component.mBounds;
        // Only the first DOWN checks bounds; the rectangle is in this view's coordinates, the same
        // frame as the event.
        if (checkBounds && !rect.contains(x, y)) return false;
        // The event is moved into the child's frame and moved back afterwards because the same
        // object goes on to siblings and to onTouch.
        event.offsetLocation(-rect.left, -rect.top);
        boolean handled = component.dispatchTouchEvent(event);
        event.offsetLocation(rect.left, rect.top);
        return handled;
    }
}
