/*
 * Tests the noise widget under Robolectric, with a fake microphone. A start tap opens the
 * permission screen when recording audio is denied, and starts the measuring service once it is
 * granted. The microphone source plays a square wave whose size comes from a field the test
 * changes during a run. The tests then wait for the widget's dB number and hint text to follow
 * that size. Each test resets TestBackend and idles the main looper before creating its widget,
 * and the audio source is cleared after each test.
 */
package com.bradanix.medicinemanager.widget2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.TestBackend;
import com.bradanix.medicinemanager.activity.PermissionActivity;
import com.bradanix.medicinemanager.service.NoiseDetectionService;
import com.bradanix.medicinemanager.widget.WidgetNoiseDetection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/** Issue 9: the noise widget, its foreground service measuring the microphone, and the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class NoiseWidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Volatile so that a value the test thread writes is seen by whichever thread calls
     * readInShortArray on the fake source.
     */
    private volatile short amplitude;

    @Before
    public void setUp() {
        TestBackend.reset();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Lets the start-up broadcasts run first, so they cannot overwrite the widget that the
        // test creates.
        ShadowLooper.idleMainLooper();
        // the microphone: a square wave of the current amplitude
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Signs alternate but every sample has magnitude amplitude, so the mean square is
                // amplitude² whatever size a read asks for; amplitude 30 fills 30, -30, 30, ...
                // and gives a mean square of 900.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                }
                // Reports every requested sample as filled, so a read never comes back short.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // The source is static and would otherwise keep feeding this test's wave into later tests.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Reads the widget's view straight from the shadow, with no measure or layout pass.
     */
    private View view(int id, int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String hint(int id) {
        return ((TextView) view(id, R.id.hint_text)).getText().toString();
    }

    @Test
    public void withoutPermissionStartOpensThePermissionScreen() {
        // Denied before the widget exists, so the first start tap already sees no permission.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        int id = widgets.createWidget(WidgetNoiseDetection.class, R.layout.widget_noise_detection);
        view(id, R.id.start_button).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Manifest.permission.RECORD_AUDIO, open.getStringExtra("permissionName"));
        // With the permission denied, the tap must start no service at all.
        assertTrue(shadowOf(app).getNextStartedService() == null);

        // setup() drives the screen to resumed, where it has already asked for the permission in
        // the extra.
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, open).setup();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Granted before the result is delivered, so a permission check made inside
        // onRequestPermissionsResult sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.get().onRequestPermissionsResult(shadowOf(screen.get()).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.get().isFinishing());

        // the widget is rebound: start now asks for the service
        ShadowLooper.idleMainLooper();
        view(id, R.id.start_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NoiseDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceMeasuresQuietAndLoudSoundUntilStopped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int id = widgets.createWidget(WidgetNoiseDetection.class, R.layout.widget_noise_detection);
        view(id, R.id.start_button).performClick();
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NoiseDetectionService.class.getName(), start.getComponent().getClassName());

        amplitude = 30; // 10*log10(30^2) = 30 dB
        // Flags 0 and start id 1; create() and startCommand() stand in for the system starting the
        // service from the intent the widget sent.
        ServiceController<NoiseDetectionService> service = Robolectric.buildService(NoiseDetectionService.class, start)
                .create().startCommand(0, 1);
        // The hint text changes with the level tier, so it is waited on first and the number is
        // checked after it.
        TestBackend.await(() -> hint(id).equals("悄悄话的声音，不会影响听力"));
        TestBackend.awaitChecks(() -> {
            assertEquals("30", ((TextView) view(id, R.id.dB_num)).getText().toString());
            // The stop controls replace the start controls; the start layout becomes INVISIBLE,
            // not GONE.
            assertEquals(View.VISIBLE, view(id, R.id.stop_layout).getVisibility());
            assertEquals(View.INVISIBLE, view(id, R.id.start_layout).getVisibility());
        });

        // Changed while the service keeps running: 20000² = 4×10⁸, and 10·log10 of that is about
        // 86.0.
        amplitude = 20000; // 86 dB
        TestBackend.await(() -> hint(id).equals("嘈杂的马路，长时间会使听力受损"));
        TestBackend.awaitChecks(() -> assertEquals("86", ((TextView) view(id, R.id.dB_num)).getText().toString()));

        // The stop button's intent is only recorded as a stopped service, so destroy() drives
        // onDestroy by hand.
        view(id, R.id.stop_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NoiseDetectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        ShadowLooper.idleMainLooper();
        // After destroy the widget is back to its idle state: start controls shown and the level
        // reset to 0.
        assertEquals(View.VISIBLE, view(id, R.id.start_layout).getVisibility());
        assertEquals("0", ((TextView) view(id, R.id.dB_num)).getText().toString());
    }
}
