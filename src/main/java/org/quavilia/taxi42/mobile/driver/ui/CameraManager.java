/*
 * Wraps the legacy android.hardware.Camera API for a screen that shows a live preview and captures
 * one photo at a time. The caller first runs startCameraInitialization, which picks a camera and
 * opens it on a background AsyncTask. After the listener reports true, the caller calls
 * startCamera with the preview TextureView and an ImageView for the captured photo. takePhoto
 * shows the captured image and hands its bytes to a listener, returnToPreview goes back to live
 * preview, and close cancels a pending open and releases the camera. The camera, its info and both
 * views are shared fields, so startCamera only has an effect after initialization has opened a
 * camera.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.TextureView;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraManager {
    /**
     * Upper bound for the chosen picture width; setBestPictureSize skips every supported size
     * wider than this.
     */
    private static final int MAX_WIDTH = 1280;
    private TextureView cameraTextureView;
    private ImageView photoView;
    private Camera camera;
    private Integer cameraNumber;
    /**
     * Set by detectBestCameraId; a non-null value is the only test cameraAvailable makes.
     */
    private Camera.CameraInfo cameraInfo;
    private AsyncTask cameraIniter;

    private int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Scans camera ids in order, storing each id and its info as it goes and stopping at the first
     * back-facing one; with no cameras both fields stay null, so cameraAvailable returns false.
     */
    private void detectBestCameraId() {
        int numCameras = getNumberOfCameras();
        if (numCameras == 0) {
            return;
        }
        // ищем заднюю камеру
        for (int i = 0; i < numCameras; i++) {
            this.cameraNumber = i;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            this.cameraInfo = info;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // если задней нет, используется последняя из перебранных
    }

    private void openCamera(int id) {
        camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        // Continuous picture focus is checked second, so it overrides continuous video when both
        // are supported; if neither is supported the default focus mode stays.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);
    }

    /**
     * screenOrientation is multiplied by 90, so it counts quarter turns. Example: sensor
     * orientation 90 and screenOrientation 1 give (90 - 90 + 360) % 360 = 0 for a back camera, and
     * for a front one (90 + 90) % 360 = 180, then (360 - 180) % 360 = 180.
     */
    private void setCameraDisplayOrientation(int screenOrientation) {
        int screenDegress = 90*screenOrientation;
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + screenDegress) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (cameraInfo.orientation - screenDegress + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }


    /**
     * Tells only whether detectBestCameraId found a camera, not whether one has been opened.
     */
    public boolean cameraAvailable() {
        return this.cameraInfo != null;
    }

    /**
     * When no camera exists, reports false at once on the calling thread; otherwise the result
     * arrives later through onPostExecute or onCancelled.
     */
    public void startCameraInitialization(CameraInitListener cameraInitListener) {
        detectBestCameraId();
        if (!cameraAvailable()) {
            cameraInitListener.cameraInitializationFinished(false);
            return;
        }
        cameraIniter = new AsyncTask() {
            private Exception exception;

            @Override
            protected Object doInBackground(final Object[] objects) {
                try {
                    openCamera(cameraNumber);
                    // close() found no camera to release while this open ran, so it is released here.
                    if (isCancelled()) {
                        camera.release();
                        camera = null;
                    }
                } catch (Exception e) {
                    // The failure is stored instead of thrown, so onPostExecute can report false.
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object s) {
                super.onPostExecute(s);
                cameraIniter = null;
                cameraInitListener.cameraInitializationFinished(exception == null && cameraAvailable());
            }

            @Override
            protected void onCancelled(Object s) {
                cameraIniter = null;
                cameraInitListener.cameraInitializationFinished(false);
            }
        };
        cameraIniter.execute();
    }

    /**
     * Among supported sizes no wider than MAX_WIDTH, keeps only those sharing the largest such
     * width, then picks the one whose width/height ratio is closest to the preview view's.
     * Example: sizes 1920x1080, 1280x960, 1280x720 and 640x480 with a 1280x720 view (aspect 1.78)
     * give candidates 1280x960 (1.33) and 1280x720 (1.78), so 1280x720 wins. It reads
     * cameraTextureView, so applyViews must run first.
     */
    private void setBestPictureSize() {
        if (!cameraAvailable()) {
            return;
        }
        Camera.Size bestSize = null;
        List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
        if (supportedPictureSizes != null) {
            List<Camera.Size> sameWidthSizes = new ArrayList<>();
            //сортруем на случай, если список не по убыванию
            Collections.sort(supportedPictureSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size o1, Camera.Size o2) {
                    return o1.width > o2.width ? -1 : o1.width == o2.width ? 0 : 1;
                }
            });
            //ищем такой, у которого совпадает ширина с первым и который не больше заданного значения
            for (Camera.Size supportedPictureSize : supportedPictureSizes) {
                if (supportedPictureSize.width > MAX_WIDTH) {
                    continue;
                }
                if (sameWidthSizes.isEmpty()) {
                    sameWidthSizes.add(supportedPictureSize);
                } else if (supportedPictureSize.width == sameWidthSizes.get(0).width) {
                    sameWidthSizes.add(supportedPictureSize);
                } else {
                    break; //больше здесь нечего искать, т.к. отсортировано по убыванию
                }
            }
            //а теперь перебираем с найденными и ищем ближайший по пропорциям
            if (!sameWidthSizes.isEmpty()) {
                bestSize = sameWidthSizes.get(0);
            }
            float previewAspect = 1f * cameraTextureView.getWidth() / cameraTextureView.getHeight();
            float bestAspect = -1f;
            for (Camera.Size s : sameWidthSizes) {
                float aspect = 1f * s.width / s.height;
                if (bestAspect == -1f) {
                    bestAspect = aspect;
                    bestSize = s;
                } else if (Math.abs(previewAspect - aspect) < Math.abs(previewAspect - bestAspect)) {
                    bestAspect = aspect;
                    bestSize = s;
                }
            }
        }
        // Reached when the size list is null or no supported size is at most MAX_WIDTH wide.
        if (bestSize == null) {
            throw new IllegalStateException("Не удалось подобрать подходящий размер изображения");
        }
        Camera.Parameters params = camera.getParameters();
        params.setPictureSize(bestSize.width, bestSize.height);
        camera.setParameters(params);
    }

    /**
     * cancel(false) lets an open that is already running finish; that camera is then released by
     * the task itself. The listener still gets false through onCancelled.
     */
    public void close() {
        if (cameraIniter != null) {
            this.cameraIniter.cancel(false);
            this.cameraIniter = null;
        }
        // With no open camera this returns before the view references are cleared.
        if (camera == null) {
            return;
        }
        cameraTextureView = null;
        photoView = null;
        camera.release();
        camera = null;
    }

    /**
     * Returns silently until initialization has opened a camera. applyViews must come before
     * setBestPictureSize and returnToPreview, which read the views, and the TextureView's
     * SurfaceTexture must already exist.
     */
    public void startCamera(TextureView cameraTextureView, ImageView photoView, int screenOrientation) throws IOException {
        if (camera == null) {
            return;
        }
        applyViews(cameraTextureView, photoView);
        setBestPictureSize();
        setCameraDisplayOrientation(screenOrientation);
        camera.setPreviewTexture(cameraTextureView.getSurfaceTexture());
        returnToPreview();
    }

    public void takePhoto(PhotoTakenListener photoTakenListener) {
        if (!cameraAvailable()) {
            return;
        }
        // Only the JPEG callback is supplied; it shows the image in photoView first and then
        // passes the same bytes to the listener.
        camera.takePicture(null,null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] bytes, Camera camera) {
                showPhoto(bytes);
                photoTakenListener.photoTaken(bytes);

            }
        });
    }

    /**
     * The camera stops its preview after taking a picture, so this hides the photo and restarts
     * the preview; startCamera also uses it to start the first preview.
     */
    public void returnToPreview() {
        if (!cameraAvailable()) {
            return;
        }
        showCameraPreviewView();
        camera.startPreview();
    }

    private void applyViews(TextureView cameraTextureView, ImageView photoView) {
        this.cameraTextureView = cameraTextureView;
        this.photoView = photoView;
    }

    public void showPhoto(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        showPhotoPreviewView();
        // decodeByteArray returns null for data it cannot decode, which leaves photoView with no
        // image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        photoView.setImageBitmap(bitmap);
    }

    private void showCameraPreviewView() {
        // Alpha 0 keeps the ImageView in place but draws its image fully transparent.
        photoView.setImageAlpha(0);
    }

    private void showPhotoPreviewView() {
        photoView.setImageAlpha(255);
    }

    public static interface CameraInitListener {
        void cameraInitializationFinished(boolean cameraAvailable);
    }
    public static interface PhotoTakenListener {
        void photoTaken(byte[] photo);
    }
}
