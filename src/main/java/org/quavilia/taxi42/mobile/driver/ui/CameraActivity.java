/*
 * Base activity for camera screens. Each start checks the camera permission, requesting it when
 * missing, then initializes the CameraManager and starts a preview into cameraTextureView and
 * photoView. Those protected fields are not assigned in this class. Each stop closes the camera. A
 * denied permission or a failed initialization shows a message and finishes the activity when it
 * is dismissed.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.TextureView;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import java.io.IOException;

import org.quavilia.taxi42.mobile.driver.PermissionsHelper;

public class CameraActivity extends CommonActivity {
    /**
     * Request code used to match the permission result to this request.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST = 9002;
    protected CameraManager cameraManager;
    protected TextureView cameraTextureView;
    protected ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other requests are ignored.
        if (requestCode != CAMERA_PERMISSIONS_REQUEST)
            return;

        // Only one permission is requested, so exactly one result is expected; any other length,
        // such as an empty array, does nothing.
        if (grantResults.length != 1)
            return;

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializeCameraManager();
        } else {
            Utils.newMessageBoxDialog(this, "Запрет камеры", "Вы запретили приложению использование камеры. Получение и отправка фотографий станут возможны после снятия запрета.", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * Runs on every start, so the camera is set up again after onActivityStopped has closed it.
     */
    protected void ensureCameraPermissions() {
        if (PermissionsHelper.hasCameraPermission(application())) {
            initializeCameraManager();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected void onActivityStarted() {
        super.onActivityStarted();
        ensureCameraPermissions();
    }

    @Override
    protected void onActivityStopped() {
        super.onActivityStopped();
        // Closing here pairs with re-initialization in onActivityStarted.
        cameraManager.close();
    }

    private void initializeCameraManager() {
        showProgess("Инициализация камеры...");
        // The callback receives whether a camera is available and hides the progress before
        // anything else.
        cameraManager.startCameraInitialization(hasCamera -> {
            hideProgress();
            if (hasCamera) {
                try {
                    // The current display rotation is passed along with the preview and photo
                    // views.
                    cameraManager.startCamera(cameraTextureView, photoView, getWindowManager().getDefaultDisplay().getRotation());
                    // Returning skips the error dialog; an IOException falls through to the same
                    // error shown when there is no camera.
                    return;
                } catch (IOException ignored) {
                }
            }

            Utils.newMessageBoxDialog(CameraActivity.this, "Ошибка", "К сожалению, не удалось настроить камеру на устройстве...", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }).show();
        });
    }
}
