/*
 * Checks RandomUtil's numbers and strings against their range, digit count and character set.
 */
package com.valtavio.bbcad.module.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class RandomUtilTest {

    @Test
    public void mainPrintsFourDigits() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output for main; the finally block restores it even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            RandomUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().trim().matches("[0-9]{4}"));
    }

    @Test
    public void numbersStayWithinTheirDigitsAndRange() throws Exception {
        Set<Long> seen = new HashSet<>();
        // 500 draws of getRandomNumber(5, 6) are expected to reach both bounds, so both ends are
        // inclusive.
        for (int i = 0; i < 500; i++) {
            long n = RandomUtil.getRandomNumber(3);
            assertTrue(n >= 0 && n <= 999);
            seen.add(RandomUtil.getRandomNumber(5L, 6L));
        }
        // both bounds are reachable, nothing else is
        assertEquals(Set.of(5L, 6L), seen);
        // Fixed results at the edges: 0 digits and 19 digits both give 0, and bounds 9 and 2 give
        // 9.
        assertEquals(0, RandomUtil.getRandomNumber(0));
        assertEquals(0, RandomUtil.getRandomNumber(19));
        assertEquals(9, RandomUtil.getRandomNumber(9L, 2L));
    }

    @Test
    public void stringsComeFromTheirCharacterSets() {
        // Hex comes in upper case, and the varargs form draws only from the characters given.
        assertTrue(RandomUtil.getRandomHex(64).matches("[0-9A-F]{64}"));
        assertTrue(RandomUtil.getRandomString(64, RandomUtil.LETTER_CHAR).matches("[a-zA-Z]{64}"));
        assertTrue(RandomUtil.getRandomString(64, 'x', 'y').matches("[xy]{64}"));
    }
}
