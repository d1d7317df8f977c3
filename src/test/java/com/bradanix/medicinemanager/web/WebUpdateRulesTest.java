/*
 * Checks WebUpdatePresenter's version comparison, its private zip unpacking, and the upload of
 * error logs saved by CrashHandler. The unpack test writes real zips into the app's files folder
 * and calls decompressionZip by reflection: once with an entry whose path climbs out of the
 * folder, and once with a damaged entry whose failure must leave earlier files in place. Requests
 * are recorded by TestBackend, which is reset before each test.
 */
package com.bradanix.medicinemanager.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.exception.CrashHandler;
import com.bradanix.medicinemanager.presenter.WebUpdatePresenter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the bundle update rests on, and the crash-log upload (X01). */
@RunWith(RobolectricTestRunner.class)
public class WebUpdateRulesTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void isUpdateComparesVersionsNumerically() {
        // Version parts compare as numbers, so 9 < 10 gives true even though "1.0.9" sorts after
        // "1.0.10" as a string. Equal, empty or null versions give false.
        assertTrue(WebUpdatePresenter.isUpdate("1.0.9", "1.0.10"));
        assertTrue(WebUpdatePresenter.isUpdate("1.9.9", "2.0.0"));
        assertFalse(WebUpdatePresenter.isUpdate("2.0.0", "1.9.10"));
        assertFalse(WebUpdatePresenter.isUpdate("1.2.3", "1.2.3"));
        assertFalse(WebUpdatePresenter.isUpdate("", "1.2.3"));
        assertFalse(WebUpdatePresenter.isUpdate("1.2.3", null));
    }

    @Test
    public void zipEntryOutsideFolderIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zip = new File(context.getFilesDir(), "dist.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "dist/../../evil.txt" resolves to the parent of the files folder, which is where the
            // test looks for it.
            for (String name : new String[]{"dist/index.html", "dist/../../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        // The method is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method unzip = WebUpdatePresenter.class.getDeclaredMethod("decompressionZip", Context.class, File.class);
        unzip.setAccessible(true);
        // The unpack still reports true: the escaping entry is skipped instead of failing the
        // whole unpack.
        assertEquals(true, unzip.invoke(null, context, zip));
        assertTrue(new File(context.getFilesDir(), "dist/index.html").exists());
        assertFalse(new File(context.getFilesDir().getParentFile(), "evil.txt").exists());

        // a damaged entry fails the unpack and the bundle unpacked above stays
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // No closeEntry here; closing the stream finishes the entry.
            out.putNextEntry(new ZipEntry("dist/index.html"));
            out.write("new".getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // A local file header is 30 fixed bytes followed by the name and the extra field, whose
        // lengths sit at offsets 26 and 28, so this index is the first byte of compressed data.
        // Only the low bytes are read, as signed values, which holds while both lengths stay under
        // 128.
        bytes[30 + bytes[26] + bytes[28]] = 7; // the entry's first deflate block gets an invalid type
        Files.write(zip.toPath(), bytes);
        assertEquals(false, unzip.invoke(null, context, zip));
        // The index.html from the first unpack, whose content is its own name, must still be
        // there.
        assertEquals("dist/index.html", Files.readString(new File(context.getFilesDir(), "dist/index.html").toPath()));
    }

    @Test
    public void errorLogReachesServer() throws Exception {
        CrashHandler.saveErrorLog(new IllegalStateException("H4 test failure"));
        // Saving the log must lead to an upload within 5 s.
        JsonObject request = TestBackend.awaitRequest("/record/uploadErrorLog", 5000);
        assertNotNull(request);
        String log = JsonParser.parseString(request.get("body").getAsString()).getAsJsonObject().get("errorLog").getAsString();
        // The log holds the exception's toString form: its class name, a colon and the message.
        assertTrue(log.contains("java.lang.IllegalStateException: H4 test failure"));
    }
}
