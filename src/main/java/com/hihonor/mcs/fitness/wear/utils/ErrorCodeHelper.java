/*
 * Maps result codes to a smaller set: 2012 becomes 5, 2006 and 2011 become 17, and any other code
 * becomes 1.
 */
package com.hihonor.mcs.fitness.wear.utils;

/**
 * ErrorCodeHelper
 *
 */
public class ErrorCodeHelper {
    /**
     * mapErrorCode
     *
     * @param resultCode resultCode
     * @return mapped code
     */
    public int mapErrorCode(int resultCode) {
        switch (resultCode) {
            case 2012:
                return 5;
            case 2006:
            case 2011:
                return 17;
            default:
                return 1;
        }
    }

    /**
     * The nested holder creates INSTANCE when the class is first used.
     */
    public static final class SingleTonHolder {
        public static final ErrorCodeHelper INSTANCE = new ErrorCodeHelper();
    }
}
