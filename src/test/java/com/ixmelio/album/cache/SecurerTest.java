/*
 * Checks that a password signal accepts only the password it was made from, and that the data key
 * comes back from its signal with the right password. AesSecurity, initialised with the recovered
 * key, must then round-trip data.
 */
package com.ixmelio.album.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SecurerTest {

    @Test
    public void housePasswordIsCheckedAndDataKeyComesBack() {
        Securer securer = Securer.getInstance();
        byte[] passwordSignal = securer.getPasswordSignal("2580");
        assertTrue(securer.checkHousePassword("2580", passwordSignal));
        assertFalse(securer.checkHousePassword("1234", passwordSignal));

        byte[] dataKey = securer.getDataKey("2580");
        byte[] dataSignal = securer.getDataKeySignal("2580", dataKey);
        assertArrayEquals(dataKey, securer.getDataKey("2580", dataSignal));
        // A wrong password does not make getDataKey fail visibly. It only gives back something
        // other than the real key, so checkHousePassword is what tells a right password from a
        // wrong one.
        assertFalse(Arrays.equals(dataKey, securer.getDataKey("1234", dataSignal)));

        AesSecurity aes = new AesSecurity();
        aes.init(securer.getDataKey("2580", dataSignal));
        byte[] plain = "photo bytes".getBytes();
        // encrypt takes an array, an offset and a length. The sealed bytes must differ from the
        // input, and decrypt over the whole sealed array must restore it.
        byte[] sealed = aes.encrypt(plain, 0, plain.length);
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, aes.decrypt(sealed, 0, sealed.length));
    }
}
