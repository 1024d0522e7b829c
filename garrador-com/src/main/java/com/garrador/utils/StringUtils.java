/*
 * Null-tolerant string checks and a digit parser. isNotNull treats whitespace-only text as empty,
 * and isStrEqual counts two nulls as equal.
 */
package com.garrador.utils;

public class StringUtils {

    public static boolean isNotNull(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isStrEqual(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * One int per digit: "01279" gives {0, 1, 2, 7, 9}.
     */
    public static int[] stringToInts(String str) {
        int[] ints = new int[str.length()];
        for (int i = 0; i < ints.length; i++) {
            // A character that is not a decimal digit gives -1 in its place.
            ints[i] = Character.digit(str.charAt(i), 10);
        }
        return ints;
    }

    /**
     * A null array counts as containing nothing.
     */
    public static boolean isArrayContainInteger(int[] array, int value) {
        if (array != null) {
            for (int item : array) {
                if (item == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
