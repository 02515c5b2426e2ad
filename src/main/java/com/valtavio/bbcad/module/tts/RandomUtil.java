/*
 * Produces random numbers and strings from one shared java.util.Random. Every helper goes through
 * getRandomNumber(min, max), which scales a double in [0,1) onto an inclusive integer range, and
 * the string helpers pick one character per position by that index.
 */
package com.valtavio.bbcad.module.tts;

import java.util.Random;

public class RandomUtil {
    public static final String ALL_CHAR = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String LETTER_CHAR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String NUMBER_CHAR = "0123456789";

    private static Random random = new Random();

    public RandomUtil() {
    }

    public static long getRandomNumber(int digit) throws Exception {
        if (digit >= 1 && digit <= 18) {
            // For example, digit 3 gives 10^3 - 1 = 999, so the result is in 0..999. The cap of 18
            // keeps 10^digit - 1 inside a long, and any other digit count returns 0.
            long maxNumber = (long)Math.pow(10.0, digit) - 1L;
            return getRandomNumber(0L, maxNumber);
        } else {
            return 0L;
        }
    }

    public static long getRandomNumber(long min, long max) {
        if (min >= max) {
            return min;
        } else {
            // The span is max - min + 1 and the product is truncated, so max itself can be
            // reached: for 0..15 the span is 16, and 0.99 gives 15.84, which becomes 15.
            long pctNumber = (long)((max - min + 1L) * random.nextDouble());
            return min + pctNumber;
        }
    }

    public static String getRandomHex(int len) {
        String result = "";

        for(int i = 0; i < len; ++i) {
            long hexNumber = getRandomNumber(0L, 15L);
            if (hexNumber < 10L) {
                result = result + String.valueOf(hexNumber);
            } else {
                // Values 10..15 map to uppercase 'A'..'F', e.g. 12 - 10 + 65 = 67 = 'C'.
                char ch = (char)(hexNumber - 10L + 65L);
                result = result + ch;
            }
        }

        return result;
    }

    public static String getRandomString(int length, String chars) {
        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < length; ++i) {
            // An empty chars gives the range 0..-1, which returns 0, so substring(0, 1) then
            // throws.
            int number = (int)getRandomNumber(0L, chars.length() - 1);
            sb.append(chars.substring(number, number + 1));
        }

        return sb.toString();
    }

    public static String getRandomString(int length, char... chars) {
        char[] cs = new char[length];

        for(int i = 0; i < length; ++i) {
            // An empty array likewise yields index 0 and throws ArrayIndexOutOfBoundsException.
            int number = (int)getRandomNumber(0L, chars.length - 1);
            cs[i] = chars[number];
        }

        return new String(cs);
    }

    public static void main(String[] args) {
        System.out.println(getRandomString(4, NUMBER_CHAR));
    }
}
