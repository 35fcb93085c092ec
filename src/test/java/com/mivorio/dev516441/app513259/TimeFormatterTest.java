/*
 * Checks TimeFormatter.format: under an hour it gives m:ss, with hours it gives h:mm:ss, and -1
 * gives 0:00.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void formatsSecondsAsMinutesOrHours() {
        assertEquals("0:05", TimeFormatter.format(5));
        assertEquals("12:34", TimeFormatter.format(754));
        assertEquals("1:02:05", TimeFormatter.format(3725));
        assertEquals("0:00", TimeFormatter.format(-1));
    }
}
