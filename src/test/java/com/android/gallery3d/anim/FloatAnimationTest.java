package com.android.gallery3d.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FloatAnimationTest {
    @Test
    public void aSetStartTimeArmsTheAnimationWhichEndsAfterItsDuration() {
        FloatAnimation anim = new FloatAnimation(0f, 10f, 100);
        assertFalse(anim.isActive());
        anim.setStartTime(1000);
        assertTrue(anim.isActive());
        assertTrue(anim.calculate(900));
        assertEquals(0f, anim.get(), 0f);
        assertTrue(anim.calculate(1050));
        assertEquals(5f, anim.get(), 0.01f);
        assertFalse(anim.calculate(1100));
        assertEquals(10f, anim.get(), 0f);
        assertFalse(anim.isActive());
    }

    @Test
    public void startBeginsOnTheNextFrameAndForceStopEndsIt() {
        FloatAnimation anim = new FloatAnimation(4f, 0f, 100);
        anim.start();
        assertTrue(anim.calculate(5000));
        assertEquals(4f, anim.get(), 0f);
        assertTrue(anim.calculate(5075));
        assertEquals(1f, anim.get(), 0.01f);
        anim.forceStop();
        assertFalse(anim.calculate(5080));
        assertFalse(anim.isActive());
    }
}
