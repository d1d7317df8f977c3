/*
 * Pairs one line of recognized text with an integer height; the height is a boxed Integer, so it
 * stays null when unset, and the no-argument constructor leaves both values null.
 */
package com.bradanix.medicinemanager.ai;

public class TextLineDataBean {
    private Integer lineHeight;
    private String lineData;

    public TextLineDataBean() {
    }

    public TextLineDataBean(Integer lineHeight, String lineData) {
        this.lineHeight = lineHeight;
        this.lineData = lineData;
    }

    public Integer getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(Integer lineHeight) {
        this.lineHeight = lineHeight;
    }

    public String getLineData() {
        return lineData;
    }

    public void setLineData(String lineData) {
        this.lineData = lineData;
    }
}
