/*
 * Checks MTwist.generateRandomNumber: a stable, non-negative passcode for a UUID within one
 * interval, a different passcode for another UUID, and -1 for an empty UUID.
 */
package com.calsavik.bentenandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTwistTest {

    @Test
    public void aUuidGivesOnePasscodeAnIntervalAnotherUuidAnotherAndNoneNothing() {
        MTwist mt = new MTwist();
        String uuid = "0f8fad5b-d9cb-469f-a165-70867728950e";
        long first;
        long again;
        long other;
        long interval;
        // Reruns the three calls if the time, counted in 15000 ms steps, changed while they ran,
        // so that first, other and again come from one window.
        do {
            interval = System.currentTimeMillis() / 15000;
            first = mt.generateRandomNumber(uuid, BentenUtil.getInterval());
            other = mt.generateRandomNumber("7c9e6679-7425-40de-944b-e07fc1f90ae7", BentenUtil.getInterval());
            again = mt.generateRandomNumber(uuid, BentenUtil.getInterval());
        } while (interval != System.currentTimeMillis() / 15000);

        assertEquals(first, again);
        assertNotEquals(first, other);
        assertTrue(first >= 0 && other >= 0);
        assertEquals(-1, mt.generateRandomNumber("", BentenUtil.getInterval()));
    }
}
