/*
 * Stand-in for Google ML Kit's com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions: asks for the
 * Chinese (and Latin) script recogniser; here the Tesseract languages chi_sim+eng.
 */
package com.google.mlkit.vision.text.chinese;

public class ChineseTextRecognizerOptions {
    private ChineseTextRecognizerOptions() {
    }

    public String getTesseractLanguages() {
        return "chi_sim+eng";
    }

    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
