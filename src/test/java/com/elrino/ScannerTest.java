/*
 * Drives the QR scanner end to end on a large landscape screen: the tablet home's scan control
 * starts ScannerActivity, the camera preview is started by hand, and a generated QR code is fed in
 * as an NV21 preview frame. The result dialog is read as Robolectric's latest dialog. A vCard
 * leads through the neutral button to a contacts insert screen, while plain text shows its text
 * and the positive button restarts scanning on a newly opened camera. Each test needs the back
 * camera from deviceHasABackCamera, then openScanner, then previewingCamera before scan.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * An extra-large landscape screen, matching the tablet home that openScanner builds and clicks
 * through.
 */
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
public class ScannerTest extends AppTest {

    /**
     * A vCard 3.0 with CRLF line ends, carrying each of the fields the first test expects to find
     * in the insert intent.
     */
    private static final String CARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Petrova;Anna;;;\r\nFN:Anna Petrova\r\n"
            + "ORG:Forum Committee\r\nTITLE:Chair\r\nTEL:+77000000000\r\nEMAIL:anna@forum.example\r\n"
            + "URL:http://forum.example\r\nNOTE:Met at the forum\r\nEND:VCARD\r\n";

    /**
     * Registers camera id 0 as back-facing, since Robolectric's camera list starts empty and the
     * scanner view needs a camera to open.
     */
    @Before
    public void deviceHasABackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private static ScannerActivity openScanner() {
        // setup() runs the home through create, start and resume, so its views exist to be
        // clicked.
        MainActivityTablet home = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        viewWithText(home.getWindow().getDecorView(), "Scan QR").performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is built from the intent the home actually started, so any extras it carries
        // reach ScannerActivity.
        return Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
    }

    /**
     * The camera that the scanner view opened. Robolectric gives a SurfaceView no surface, so the
     * device's part is played here: the preview's surface is ready and the preview starts.
     */
    private static Camera previewingCamera(ScannerActivity activity) throws Exception {
        // The opened camera sits in BarcodeScannerView's private wrapper field, read by
        // reflection; it stays null until the view has opened a camera.
        final Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        // The scanner view is the first child of the content frame, that is, the view the activity
        // set as its content.
        final View scanner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("the camera", () -> wrapper.get(scanner) != null);
        // Advances the main looper's clock by 100 ms, so delayed main-thread tasks due in that
        // time run before the preview is started by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((CameraPreview) findSurface(scanner)).showCameraPreview();
        Camera camera = ((CameraWrapper) wrapper.get(scanner)).mCamera;
        // Confirms that showCameraPreview started the preview on the shadow camera.
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /**
     * Depth-first search returning the first SurfaceView in child order, or null when the subtree
     * has none; the scanner's CameraPreview is found this way.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        // The loop condition stops at once for a leaf that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands the scanner an NV21 preview frame of the camera's size showing the QR code of text. */
    private static AlertDialog scan(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by interleaved chroma for a quarter of the
        // pixels, so w*h*3/2 bytes; a 640x480 preview gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // The chroma bytes get the neutral value 128, leaving a grey-scale picture of white luma.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // The code fills half the shorter edge: for 640x480 that is a 240-pixel square.
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // Centres the square: for 640x480 and side 240, left is 200 and top is 120.
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Only the luma plane is drawn into, row by row, with dark modules as 0 on the
                    // white background.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Delivers the frame to the preview callback that the scanner registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);
        // Runs the queued main-thread work, so a dialog shown in response is on screen before it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aContactCardsCodeEndsInTheInsertContactScreenWithItsFields() throws Exception {
        ScannerActivity activity = openScanner();
        AlertDialog dialog = scan(previewingCamera(activity), CARD);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("A contact card was found"));

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The insert intent is started by the scanner activity itself, which then finishes, as the
        // last assertion checks.
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        // The name is built from N as family name then given name. The name, company, title and
        // note values end in a space, while phone, email and URL (the URL in the IM handle extra)
        // do not.
        assertEquals("Petrova Anna ", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+77000000000", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Forum Committee ", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Chair ", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("Met at the forum ", insert.getStringExtra(ContactsContract.Intents.Insert.NOTES));
        assertEquals("anna@forum.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("http://forum.example", insert.getStringExtra(ContactsContract.Intents.Insert.IM_HANDLE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlainTextCodeShowsItsTextAndOkScansAgainUntilBack() throws Exception {
        ScannerActivity activity = openScanner();
        Camera first = previewingCamera(activity);
        AlertDialog dialog = scan(first, "Hall B, second floor");
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Hall B, second floor"));
        // Showing a result releases the camera, so the positive button has to open a fresh one to
        // scan again.
        assertTrue(shadowOf(first).isReleased());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // previewingCamera waits for the reopened camera; a different Camera object shows that the
        // first one was not reused.
        assertNotSame(first, previewingCamera(activity));
        assertFalse(activity.isFinishing());

        // Back is the way out of the scan loop; the activity finishes only then.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
