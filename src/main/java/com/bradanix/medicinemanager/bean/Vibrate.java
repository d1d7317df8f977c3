/*
 * Wraps a single long vibratorTiming value with a plain getter and setter.
 */
package com.bradanix.medicinemanager.bean;

public class Vibrate {

    private long vibratorTiming;

    public long getVibratorTiming() {
        return vibratorTiming;
    }

    public void setVibratorTiming(long vibratorTiming) {
        this.vibratorTiming = vibratorTiming;
    }

}
