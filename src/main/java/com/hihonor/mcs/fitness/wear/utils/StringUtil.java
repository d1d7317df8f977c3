/*
 * Tests whether a string is null or has length zero.
 */
package com.hihonor.mcs.fitness.wear.utils;

/**
 * string utils
 *
 */
public class StringUtil {
    public static boolean isNullOrEmpty(String keyword) {
        return keyword == null || keyword.isEmpty();
    }
}
