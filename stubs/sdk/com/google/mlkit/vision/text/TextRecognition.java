/*
 * Stand-in for Google ML Kit's com.google.mlkit.vision.text.TextRecognition (on-device text recognition).
 * The real work is handed to Tesseract (Debian's tesseract-ocr, languages chi_sim+eng): the bitmap's pixels are
 * written to a temporary PPM file, `tesseract <file> stdout -l chi_sim+eng tsv` reads it, and its blocks and lines
 * (with their boxes) come back as a Text, through the Task's listeners on the main thread as ML Kit delivers them.
 * Tesseract missing or failing gives the failure listener. The image is read as given (the app passes rotation 0).
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

import java.io.BufferedReader;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextRecognition {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "text-recognition");
        t.setDaemon(true);
        return t;
    });

    /**
     * Only Chinese options are taken here, while ML Kit's getClient accepts any recogniser
     * options.
     */
    public static TextRecognizer getClient(ChineseTextRecognizerOptions options) {
        final String languages = options.getTesseractLanguages();
        return image -> {
            RecognitionTask task = new RecognitionTask();
            EXECUTOR.execute(() -> {
                try {
                    task.done(recognize(image.getBitmapInternal(), languages), null);
                } catch (Exception e) {
                    task.done(null, e);
                }
            });
            return task;
        };
    }

    private static class RecognitionTask extends Task<Text> {
        void done(Text result, Exception e) {
            complete(result, e);
        }
    }

    private static Text recognize(Bitmap bitmap, String languages) throws IOException, InterruptedException {
        File image = File.createTempFile("mlkit-text", ".ppm");
        try {
            writePpm(bitmap, image);
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", languages, "tsv")
                    .redirectError(new File("/dev/null")).start();
            List<String> rows = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String row; (row = reader.readLine()) != null; ) rows.add(row);
            }
            if (process.waitFor() != 0) throw new IOException("tesseract exited with " + process.exitValue());
            return fromTsv(rows);
        } finally {
            image.delete();
        }
    }

    private static void writePpm(Bitmap bitmap, File file) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(("P6\n" + w + " " + h + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            for (int p : pixels) {
                int a = p >>> 24;
                // Transparent pixels are laid on white, as a label's background.
                out.write(((p >> 16 & 255) * a + 255 * (255 - a)) / 255);
                out.write(((p >> 8 & 255) * a + 255 * (255 - a)) / 255);
                out.write(((p & 255) * a + 255 * (255 - a)) / 255);
            }
        }
    }

    /** TSV columns: level page block par line word left top width height conf text (level 4 = line, 5 = word). */
    private static Text fromTsv(List<String> rows) {
        Map<String, List<Text.Line>> blocks = new LinkedHashMap<>();
        Map<String, int[]> boxes = new LinkedHashMap<>();
        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        for (String row : rows) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !(c[0].equals("4") || c[0].equals("5"))) continue;
            String key = c[2] + "/" + c[3] + "/" + c[4];
            if (c[0].equals("4")) {
                boxes.put(key, new int[]{Integer.parseInt(c[6]), Integer.parseInt(c[7]), Integer.parseInt(c[8]), Integer.parseInt(c[9])});
                texts.put(key, new StringBuilder());
                blocks.putIfAbsent(c[2], new ArrayList<>());
            } else if (texts.containsKey(key) && !c[11].trim().isEmpty()) {
                StringBuilder line = texts.get(key);
                String word = c[11].trim();
                // Words of Latin letters or digits keep a space between them; Chinese text is written without.
                if (line.length() > 0 && isLatin(line.charAt(line.length() - 1)) && isLatin(word.charAt(0))) line.append(' ');
                line.append(word);
            }
        }
        StringBuilder all = new StringBuilder();
        for (Map.Entry<String, StringBuilder> e : texts.entrySet()) {
            String text = e.getValue().toString();
            if (text.isEmpty()) continue;
            int[] b = boxes.get(e.getKey());
            // Tesseract boxes are axis-aligned, so these corners never follow a tilted line,
            // unlike ML Kit's corner points.
            Point[] corners = {new Point(b[0], b[1]), new Point(b[0] + b[2], b[1]), new Point(b[0] + b[2], b[1] + b[3]), new Point(b[0], b[1] + b[3])};
            blocks.get(e.getKey().substring(0, e.getKey().indexOf('/'))).add(new Text.Line(text, corners));
            all.append(all.length() > 0 ? "\n" : "").append(text);
        }
        List<Text.TextBlock> textBlocks = new ArrayList<>();
        for (List<Text.Line> lines : blocks.values()) if (!lines.isEmpty()) textBlocks.add(new Text.TextBlock(lines));
        return new Text(all.toString(), textBlocks);
    }

    private static boolean isLatin(char ch) {
        return ch < 128 && Character.isLetterOrDigit(ch);
    }
}
