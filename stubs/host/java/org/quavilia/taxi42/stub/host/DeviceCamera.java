/*
 * The device's camera, under Robolectric: Robolectric's camera shadow with two changes. The shot:
 * Robolectric's takePicture hands the app an empty picture; a camera hands it a JPEG of what it
 * sees, so this one hands a small JPEG frame. And the hold: an open camera is held until released,
 * so opening it again fails, as it does on a device; an open can be made to wait, as a slow camera
 * does. Registered in src/test/resources/robolectric.properties.
 */
package org.quavilia.taxi42.stub.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /** The ids of the cameras open and not released. */
    private static final Set<Integer> held = new HashSet<>();
    /** While set, an open waits for it to count down. */
    public static volatile CountDownLatch opening;

    @RealObject
    private Camera camera;
    private int id;

    @Implementation
    protected static Camera open(int cameraId) {
        CountDownLatch gate = opening;
        try {
            if (gate != null) {
                gate.await();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        synchronized (held) {
            if (!held.add(cameraId)) {
                throw new RuntimeException("Fail to connect to camera service");
            }
        }
        Camera opened = ShadowCamera.open(cameraId);
        ((DeviceCamera) Shadow.extract(opened)).id = cameraId;
        return opened;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        synchronized (held) {
            held.remove(id);
        }
    }

    /** Whether the camera is open and not released. */
    public static boolean inUse(int cameraId) {
        synchronized (held) {
            return held.contains(cameraId);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (held) {
            held.clear();
        }
        opening = null;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
