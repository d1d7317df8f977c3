package com.bradanix.medicinemanager.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.util.Base64;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.webclass.JsObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.mlkit.vision.text.Text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Issue 6: drug-label OCR (ML Kit stand-in on Tesseract), label parsing and the drug search that fills gaps. */
@RunWith(RobolectricTestRunner.class)
public class ImageIdentifyTest {
    /**
     * The page gets the result as a JS call. identify() strips this prefix and the closing "')"
     * (two characters) to leave the bare payload.
     */
    private static final String PREFIX = "javascript:imageIdentifyResult('";

    @Before
    public void drugs() {
        // Clears requests and canned replies left by an earlier test. Both drugs share a name
        // stem, so only a search keyed on the approval number singles out the capsule entry.
        TestBackend.reset();
        TestBackend.putJson("drugs", "[{\"drugName\":\"阿莫西林胶囊\",\"pzwh\":\"国药准字H13023964\",\"yfyl\":\"口服。一次2粒，一日3次。\"},"
                + "{\"drugName\":\"阿莫西林颗粒\",\"pzwh\":\"国药准字H19990001\",\"yfyl\":\"口服。一次1袋，一日2次。\"}]");
    }

    @Test
    public void labelImageComesBackParsedAndFilledFromDrugSearch() throws Exception {
        // The label gives no dose: dose, unit and name come from the drug found by the approval number read.
        String result = identify(label(560, "阿莫西林胶囊", "国药准字H13023964", "用法用量：饭后口服，一日3次"));
        JsonObject bean = JsonParser.parseString(result).getAsJsonObject();
        assertEquals("H13023964", bean.get("guoyaoZhunzhi").getAsString());
        // The precaution comes from the label's usage line.
        assertEquals("饭后", bean.get("precautions").getAsString());
        assertEquals("阿莫西林胶囊", bean.get("drugName").getAsString());
        // The label states no dose, so "2" and "粒" can only have come from the yfyl of the drug
        // matched by approval number.
        assertEquals("2", bean.get("drugDosage").getAsString());
        assertEquals("粒", bean.get("dosageUnit").getAsString());
        assertEquals("3", bean.get("oneDayCount").getAsString());
        assertEquals("口服。一次2粒，一日3次。", bean.get("yfyl").getAsString());
        JsonObject search = TestBackend.awaitRequest("/medicine/searchByName", 0);
        // The query carries the approval number without its "国药准字" prefix, the same value asserted
        // above.
        assertTrue(search.get("query").getAsString(), search.get("query").getAsString().contains("searchKey=H13023964&searchType=0"));
    }

    @Test
    public void blankImageGivesError() throws Exception {
        // With no lines the image is 300 by 100 and pure white. The page then gets the literal
        // payload "error" instead of JSON.
        assertEquals("error", identify(label(300)));
    }

    @Test
    public void parsingRules() {
        // keyword name, dose range lower bound, unit, Chinese-numeral daily count, precaution
        DosageBean b = TextParsingPresenter.TextParsingObj(text(
                line("通用名称：布洛芬缓释胶囊", 30), line("用法用量：口服，一次1~2片，一日二次，饭后服用", 20)));
        assertEquals("布洛芬缓释胶囊", b.getDrugName());
        assertEquals("1", b.getDrugDosage());
        assertEquals("片", b.getDosageUnit());
        assertEquals("2", b.getOneDayCount());
        assertEquals("饭后", b.getPrecautions());
        assertEquals(null, b.getGuoyaoZhunzhi());
        // without a keyword the tallest line with a dosage-form suffix names the drug; an approval number split over
        // two lines is read from the joined text; a usage line without "次" after the day gives no count
        b = TextParsingPresenter.TextParsingObj(text(
                line("本品为白色薄膜衣片", 20), line("复方甘草片", 60), line("国药准字Z1202", 18), line("0123", 18), line("用法：一日适量")));
        assertEquals("复方甘草片", b.getDrugName());
        // "Z1202" and "0123" sit on separate lines. Only the "\n"-joined text yields the full
        // "Z12020123".
        assertEquals("Z12020123", b.getGuoyaoZhunzhi());
        assertEquals(null, b.getOneDayCount());
        // An absent unit comes back as "" while an absent count comes back as null.
        assertEquals("", b.getDosageUnit());
        // no suffix anywhere: the first unused line of more than 3 characters, its Han characters only
        b = TextParsingPresenter.TextParsingObj(text(line("OK", 40), line("Vc 维生素C 100mg", 30)));
        // "OK" is the tallest line but has only 2 characters, so it is skipped. From "Vc 维生素C
        // 100mg" only the Han characters remain, so the C is dropped.
        assertEquals("维生素", b.getDrugName());
        // a unit seen only before the count keyword is passed over; a two-letter unit; the numeral 一 as count and dose
        b = TextParsingPresenter.TextParsingObj(text(line("用法用量：口服，每次10ml，一日一次")));
        assertEquals("10", b.getDrugDosage());
        assertEquals("ml", b.getDosageUnit());
        assertEquals("1", b.getOneDayCount());
        b = TextParsingPresenter.TextParsingObj(text(line("用法：一次一片，一日3次")));
        assertEquals("1", b.getDrugDosage());
        // the usage text of a found drug is parsed the same way
        assertEquals("ml", TextParsingPresenter.doseUnitParsing("口服，每次10ml，每天3次"));
        assertEquals("10", TextParsingPresenter.doseParsingReturn("口服，每次10ml，每天3次"));
        assertEquals("3", TextParsingPresenter.oneDayCountParsingReturn("口服，每次10ml，每天3次"));
        // The day keyword is present but no count precedes "次". The count parser then returns ""
        // rather than null.
        assertEquals("", TextParsingPresenter.oneDayCountParsingReturn("一日遵医嘱服用次"));
        assertEquals("ml", TextParsingPresenter.doseUnitParsing("口服，每次10ml，一日一次"));
        assertEquals("10", TextParsingPresenter.doseParsingReturn("口服，每次10ml，一日一次"));
        assertEquals("1", TextParsingPresenter.oneDayCountParsingReturn("口服，每次10ml，一日一次"));
        assertEquals("1", TextParsingPresenter.doseParsingReturn("口服，一次一片"));
    }

    /** Runs JS imageIdentify on the started app and waits for the page's imageIdentifyResult call. */
    private static String identify(byte[] png) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.getBinding().webView);
        JsObject js = (JsObject) web.getJavascriptInterface("AndroidWebView");
        js.imageIdentify("{\"src\":\"" + Base64.encodeToString(png, Base64.NO_WRAP) + "\"}");
        // The result arrives later. Each 20 ms round idles the main looper so queued work runs,
        // giving up after 60000 ms.
        for (int waited = 0; waited < 60000; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = web.getLastEvaluatedJavascript();
            if (script != null && script.startsWith(PREFIX)) {
                return script.substring(PREFIX.length(), script.length() - 2);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no imageIdentifyResult");
    }

    /** A white label with the lines drawn in black, CJK from Android's fallback font, the rest from Droid Sans. */
    private static byte[] label(int width, String... lines) throws Exception {
        Font cjk = font("DroidSansFallback.ttf"), latin = font("DroidSans.ttf");
        // The first line advances y by 48*1.6 = 76 and each later line by 28*1.6 = 44. For 3 lines
        // the last baseline is 40+76+44+44 = 204, inside a height of 100+60*3 = 280.
        BufferedImage image = new BufferedImage(width, 100 + 60 * lines.length, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int y = 40;
        for (int i = 0; i < lines.length; i++) {
            float size = i == 0 ? 48 : 28;
            y += (int) (size * 1.6f);
            int x = 30;
            // Glyphs are drawn one by one so each can use a font that covers it: ASCII (below 128)
            // from Droid Sans, the rest from the fallback font. x advances by that glyph's own
            // width.
            for (char c : lines[i].toCharArray()) {
                g.setFont((c < 128 ? latin : cjk).deriveFont(size));
                g.drawString(String.valueOf(c), x, y);
                x += g.getFontMetrics().charWidth(c);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Font font(String name) throws Exception {
        try (InputStream in = ImageIdentifyTest.class.getResourceAsStream("/fonts/" + name)) {
            // Fails with the font's name when the resource is absent from the test classpath.
            assertNotNull(name, in);
            return Font.createFont(Font.TRUETYPE_FONT, in);
        }
    }

    private static Text text(Text.Line... lines) {
        List<Text.Line> list = new ArrayList<>(List.of(lines));
        StringBuilder all = new StringBuilder();
        // Text's full string joins the lines with "\n". This joined text is what lets a number
        // split over two lines be read whole.
        for (Text.Line l : lines) all.append(all.length() > 0 ? "\n" : "").append(l.getText());
        return new Text(all.toString(), List.of(new Text.TextBlock(list)));
    }

    private static Text.Line line(String text) {
        return line(text, 20);
    }

    private static Text.Line line(String text, int height) {
        // Corners run clockwise with a fixed width of 100. The height is what the parser compares
        // when choosing the tallest line.
        return new Text.Line(text, new Point[]{new Point(0, 0), new Point(100, 0), new Point(100, height), new Point(0, height)});
    }
}
