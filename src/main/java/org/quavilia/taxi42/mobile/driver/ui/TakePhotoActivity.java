/*
 * Lets the driver capture one photo and send it. The shutter button hides every button and asks
 * cameraManager for a shot. Its callback stores the bytes in imageData and offers retake or send.
 * Retake clears imageData and puts the camera back into preview. Send asks for confirmation before
 * passing imageData to commander().sendDriverPhoto, so imageData is the state that links the
 * capture callback to the send action.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.Response;

public class TakePhotoActivity extends CameraActivity {

    private FloatingActionButton takePhotoButton;
    private FloatingActionButton rePhotoButton;
    private FloatingActionButton sendPhotoButton;
    private byte[] imageData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.take_photo_activity);

        // These inherited fields are bound only after setContentView, because before the layout is
        // inflated findViewById would return null.
        cameraTextureView = findViewById(R.id.textureView);
        photoView = findViewById(R.id.photoView);
        takePhotoButton = findViewById(R.id.takePhotoButton);
        rePhotoButton = findViewById(R.id.rePhotoButton);
        sendPhotoButton = findViewById(R.id.sendPhotoButton);

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three buttons stay hidden while the capture runs, so a second tap cannot
                // start another capture and send cannot offer an old photo; imageData is cleared
                // for the same reason until the callback delivers new bytes.
                takePhotoButton.setVisibility(View.GONE);
                rePhotoButton.setVisibility(View.GONE);
                sendPhotoButton.setVisibility(View.GONE);
                imageData = null;
                cameraManager.takePhoto(new CameraManager.PhotoTakenListener() {
                    @Override
                    public void photoTaken(byte[] data) {
                        Toast.makeText(TakePhotoActivity.this, "Фотография готова к отправке", Toast.LENGTH_SHORT).show();
                        takePhotoButton.setVisibility(View.GONE);
                        rePhotoButton.setVisibility(View.VISIBLE);
                        sendPhotoButton.setVisibility(View.VISIBLE);
                        imageData = data;
                    }
                });
            }
        });
        rePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageData = null;
                rePhotoButton.setVisibility(View.GONE);
                sendPhotoButton.setVisibility(View.GONE);
                takePhotoButton.setVisibility(View.VISIBLE);
                cameraManager.returnToPreview();
            }
        });
        sendPhotoButton.setOnClickListener(view -> {
            Utils.newYesNoDialog(this, "Отправка фото", "Отправить фото?", "Отправить", "Отмена", view1 -> {
                // If no photo is stored when the dialog is confirmed, nothing is sent and the
                // screen stays as it is.
                if (imageData == null) {
                    return;
                }
                commander().sendDriverPhoto(imageData, "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
            }).show();
        });
        // Initial state: only the shutter is offered, because imageData is still null.
        rePhotoButton.setVisibility(View.GONE);
        sendPhotoButton.setVisibility(View.GONE);
        takePhotoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the screen right after the inherited commandSuccess handling runs.
     */
    @Override
    protected void commandSuccess(Response response) {
        super.commandSuccess(response);

        finish();
    }
}
