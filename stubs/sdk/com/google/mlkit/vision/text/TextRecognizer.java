/*
 * Stand-in for Google ML Kit's com.google.mlkit.vision.text.TextRecognizer (made by TextRecognition.getClient).
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Unlike ML Kit's recogniser, this has no close().
 */
public interface TextRecognizer {
    Task<Text> process(InputImage image);
}
