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
            for (String name : new String[]{"dist/index.html", "dist/../../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        Method unzip = WebUpdatePresenter.class.getDeclaredMethod("decompressionZip", Context.class, File.class);
        unzip.setAccessible(true);
        assertEquals(true, unzip.invoke(null, context, zip));
        assertTrue(new File(context.getFilesDir(), "dist/index.html").exists());
        assertFalse(new File(context.getFilesDir().getParentFile(), "evil.txt").exists());
    }

    @Test
    public void errorLogReachesServer() throws Exception {
        CrashHandler.saveErrorLog(new IllegalStateException("H4 test failure"));
        JsonObject request = TestBackend.awaitRequest("/record/uploadErrorLog", 5000);
        assertNotNull(request);
        String log = JsonParser.parseString(request.get("body").getAsString()).getAsJsonObject().get("errorLog").getAsString();
        assertTrue(log.contains("java.lang.IllegalStateException: H4 test failure"));
    }
}
