package com.ixmelio.album;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.andorid.gallery3d.glrender.GLCanvas;
import com.ixmelio.album.ui.GLSlotView;
import com.ixmelio.album.ui.GLView;
import com.ixmelio.album.ui.TitleBarView;
import com.ixmelio.album.util.GalleryUtils;

/**
 * Content pane of a page: the title bar on top, the slot view below it (or under it when the bar
 * floats, style 2), seen from an eye position that follows the device tilt.
 */
public class GLRootPane extends GLView {
    /** Eye distance from the screen, in dp. */
    private static final int EYE_DISTANCE_DP = 1000;
    /** How far the eye moves sideways at a full tilt, in dp. */
    private static final int EYE_RANGE_DP = 50;

    /**
     * Must be set before the first layout, because onLayout uses it without a null check.
     */
    protected GLSlotView mSlotView;
    protected TitleBarView mBarView;
    protected GLView mListener;
    protected final float[] mMatrix = new float[16];
    protected float mX, mY, mZ;
    protected EyePosition mEyePosition;
    protected Transition mTransition;

    public GLRootPane(Context context) {
        super();
        mEyePosition = new EyePosition(context);
    }

    public void setSlotView(GLSlotView slotView) {
        mSlotView = slotView;
        addComponent(slotView);
    }

    public GLSlotView getSlotView() {
        return mSlotView;
    }

    public void setBarView(TitleBarView barView) {
        mBarView = barView;
        addComponent(barView);
    }

    public EyePosition getEyePosition() {
        return mEyePosition;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout centres the eye again until the next sensor event moves it.
        mEyePosition.resetPosition();
        int width = right - left;
        int slotTop = 0;
        int barHeight = 0;
        if (mBarView != null) {
            barHeight = mBarView.getSpec().height;
            // A floating bar overlaps the slot view, which then starts at the top.
            slotTop = mBarView.getShowStyle() == TitleBarView.STYLE_FLOW ? 0 : barHeight;
        }
        mSlotView.layout(0, slotTop, width, bottom - top);
        if (mBarView != null) mBarView.layout(0, 0, width, barHeight);
        // The eye sits over the centre of the pane, shifted by the tilt.
        GalleryUtils.setViewPointMatrix(mMatrix, getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);
    }

    /** The viewer's eye; the gravity sensor moves it while the page is resumed. */
    public class EyePosition implements SensorEventListener {
        private final SensorManager mSensorManager;
        private final Sensor mSensor;
        private final float mDistance;
        private final float mRange;

        EyePosition(Context context) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // This is null on devices without a gravity sensor, and the eye then stays centred.
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            float density = context.getResources().getDisplayMetrics().density;
            // The eye is in front of the screen, so the distance is negative. With density 2 the
            // eye sits at -2000 px and moves up to 100 px.
            mDistance = -EYE_DISTANCE_DP * density;
            mRange = EYE_RANGE_DP * density;
            resetPosition();
        }

        public void resetPosition() {
            mX = 0;
            mY = 0;
            mZ = mDistance;
        }

        public void resume() {
            // Each resume must be paired with pause, or the sensor keeps delivering to a paused
            // pane.
            if (mSensor != null) mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }

        public void pause() {
            if (mSensor != null) mSensorManager.unregisterListener(this);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A reading equal to GRAVITY_EARTH gives the full range. With a range of 100 px, a
            // reading of 4.9 m/s² moves the eye about 50 px.
            mX = -event.values[0] / SensorManager.GRAVITY_EARTH * mRange;
            mY = event.values[1] / SensorManager.GRAVITY_EARTH * mRange;
            GalleryUtils.setViewPointMatrix(mMatrix, getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);
            invalidate();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /** Animates the content of a pane while it comes in or goes out. */
    public interface Transition {
        boolean calculate(long currentTime);

        boolean isActive();

        void applyContentTransform(GLView view, GLCanvas canvas);

        void applyOverlay(GLView view, GLCanvas canvas);
    }
}
