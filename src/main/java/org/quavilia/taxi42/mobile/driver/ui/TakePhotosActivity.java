/*
 * Walks the driver through four car photos (front, driver side, back, passenger side), keeping
 * each capture in its own byte array and sending all four together once every slot is filled. The
 * current slot is not stored in a field. It is read back from which of the four label TextViews is
 * visible, so the switch* methods, which leave exactly one label visible, are where the slot
 * changes. Each switch* call also recolours the four slot buttons, shows either the shutter or the
 * retake button, and shows either the stored photo or the live preview. The capture and retake
 * handlers write or clear the current slot, re-run that slot's switch* method to refresh the
 * screen, and then let ensureSendButtonVisibility decide whether send appears.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.Response;

public class TakePhotosActivity extends CameraActivity {

    /**
     * One label per slot; whichever is visible marks the current slot tested by the isCar*Mode
     * methods.
     */
    private TextView carFrontText;
    private TextView carBackText;
    private TextView carDriverSideText;
    private TextView carPassengerSideText;

    private FloatingActionButton takePhotoButton;
    private FloatingActionButton rePhotoButton;
    private FloatingActionButton sendPhotoButton;

    /**
     * Slot selector buttons; the switch* methods tint them to show the current slot and which
     * slots already hold a photo.
     */
    private FloatingActionButton carFrontButton;
    private FloatingActionButton carDriverSideButton;
    private FloatingActionButton carBackButton;
    private FloatingActionButton carPassengerSideButton;

    /**
     * Step through the slots in the order front, driver side, back, passenger side, wrapping at
     * both ends.
     */
    private FloatingActionButton nextButton;
    private FloatingActionButton prevButton;

    /**
     * Captured bytes per slot; null means not yet taken, and only when all four are non-null does
     * the send button appear.
     */
    private byte[] carFrontImage;
    private byte[] carBackImage;
    private byte[] carDriverSideImage;
    private byte[] carPassengerSideImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.take_photos_activity);

        // Inherited fields, bound after setContentView so that findViewById can find them in the
        // inflated layout.
        cameraTextureView = findViewById(R.id.textureView);
        photoView = findViewById(R.id.photoView);
        takePhotoButton = findViewById(R.id.takePhotoButton);
        rePhotoButton = findViewById(R.id.rePhotoButton);
        sendPhotoButton = findViewById(R.id.sendPhotoButton);
        carFrontButton = findViewById(R.id.carFrontButton);
        carDriverSideButton = findViewById(R.id.carDriverSideButton);
        carBackButton = findViewById(R.id.carBackButton);
        carPassengerSideButton = findViewById(R.id.carPassengerSideButton);

        carFrontText = findViewById(R.id.carFrontText);
        carDriverSideText = findViewById(R.id.carDriverSideText);
        carBackText = findViewById(R.id.carBackText);
        carPassengerSideText = findViewById(R.id.carPassengerSideText);

        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPrev();
            }
        });

        carFrontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCarFront();
            }
        });

        carDriverSideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCarDriverSide();
            }
        });

        carBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCarBack();
            }
        });

        carPassengerSideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPassengerSide();
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot is chosen when the callback fires, not when the button is pressed, so
                // the bytes go to whichever label is visible at that moment. Re-running that
                // slot's switch* method then hides the shutter, shows retake and shows the new
                // photo through tryShowImage.
                cameraManager.takePhoto(new CameraManager.PhotoTakenListener() {
                    @Override
                    public void photoTaken(byte[] data) {
                        if (isCarFrontMode()) {
                            carFrontImage = data;
                            switchCarFront();
                        } else if (isCarDriverSideMode()) {
                            carDriverSideImage = data;
                            switchCarDriverSide();
                        } else if (isCarBackMode()) {
                            carBackImage = data;
                            switchCarBack();
                        } else if (isCarPassengerSideMode()) {
                            carPassengerSideImage = data;
                            switchPassengerSide();
                        }
                        // The toast appears whenever all four slots are non-null after this
                        // capture, that is, when send has just been made visible.
                        ensureSendButtonVisibility();
                        if (sendPhotoButton.getVisibility() == View.VISIBLE) {
                            Toast.makeText(TakePhotosActivity.this, "Фотографии готовы к отправке", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Clears only the current slot. The matching switch* call then turns that slot's tint back
        // to red, brings back the shutter and returns the camera to preview, because tryShowImage
        // now gets null. The send button hides because one slot is empty again.
        rePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCarFrontMode()) {
                    carFrontImage = null;
                    switchCarFront();
                } else if (isCarPassengerSideMode()) {
                    carPassengerSideImage = null;
                    switchPassengerSide();
                } else if (isCarBackMode()) {
                    carBackImage = null;
                    switchCarBack();
                } else if (isCarDriverSideMode()) {
                    carDriverSideImage = null;
                    switchCarDriverSide();
                }
                ensureSendButtonVisibility();
            }
        });
        // Arrays are passed in the order front, back, driver side, passenger side, which differs
        // from the on-screen order. Send is only visible while ensureSendButtonVisibility finds
        // all four non-null.
        sendPhotoButton.setOnClickListener(view -> {
            Utils.newYesNoDialog(this, "Отправка фото", "Отправить фото?", "Отправить", "Отмена", view1 -> {
                commander().sendDriverPhotos(carFrontImage, carBackImage, carDriverSideImage, carPassengerSideImage, "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
            }).show();
        });
        // Starting on the front slot sets the initial labels, tints and shutter state. Because
        // carFrontImage is still null, the camera goes to live preview.
        switchCarFront();
        ensureSendButtonVisibility();
    }

    /**
     * Closes the screen right after the inherited commandSuccess handling runs.
     */
    @Override
    protected void commandSuccess(Response response) {
        super.commandSuccess(response);

        finish();
    }

    /**
     * Slot tests read label visibility. If no label were visible, all four would return false, and
     * goNext, goPrev and the capture and retake handlers would leave every slot unchanged.
     */
    private boolean isCarFrontMode() {
        return carFrontText.getVisibility() == View.VISIBLE;
    }

    private boolean isCarBackMode() {
        return carBackText.getVisibility() == View.VISIBLE;
    }

    private boolean isCarDriverSideMode() {
        return carDriverSideText.getVisibility() == View.VISIBLE;
    }

    private boolean isCarPassengerSideMode() {
        return carPassengerSideText.getVisibility() == View.VISIBLE;
    }

    /**
     * A null or zero-length array counts as no photo and returns the camera to live preview; any
     * other array is shown as a still through showPhoto.
     */
    private void tryShowImage(byte[] image) {
        if (image == null || image.length == 0) {
            cameraManager.returnToPreview();
        } else {
            cameraManager.showPhoto(image);
        }
    }

    /**
     * Makes front the current slot. The current slot's button is tinted green when filled and red
     * when empty, and the other three are green_done when filled and yellow when empty. For
     * example, with only the back photo taken: front is red, back is green_done, and driver and
     * passenger sides are yellow. The shutter shows only while the current slot is empty and
     * retake only while it is filled.
     */
    private void switchCarFront() {
        carFrontText.setVisibility(View.VISIBLE);
        carDriverSideText.setVisibility(View.GONE);
        carBackText.setVisibility(View.GONE);
        carPassengerSideText.setVisibility(View.GONE);
        carFrontButton.setBackgroundTintList(ColorStateList.valueOf(carFrontImage != null ? getResources().getColor(R.color.t42_primary_green) : getResources().getColor(R.color.t42_primary_red)));
        carDriverSideButton.setBackgroundTintList(ColorStateList.valueOf(carDriverSideImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        carBackButton.setBackgroundTintList(ColorStateList.valueOf(carBackImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        carPassengerSideButton.setBackgroundTintList(ColorStateList.valueOf(carPassengerSideImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));

        takePhotoButton.setVisibility(carFrontImage != null ? View.GONE : View.VISIBLE);
        rePhotoButton.setVisibility(carFrontImage != null ? View.VISIBLE : View.GONE);

        tryShowImage(carFrontImage);
    }

    /**
     * Same pattern as switchCarFront, with back as the current slot.
     */
    private void switchCarBack() {
        carBackText.setVisibility(View.VISIBLE);
        carFrontText.setVisibility(View.GONE);
        carDriverSideText.setVisibility(View.GONE);
        carPassengerSideText.setVisibility(View.GONE);
        carBackButton.setBackgroundTintList(ColorStateList.valueOf(carBackImage != null ? getResources().getColor(R.color.t42_primary_green) : getResources().getColor(R.color.t42_primary_red)));
        carDriverSideButton.setBackgroundTintList(ColorStateList.valueOf(carDriverSideImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        carFrontButton.setBackgroundTintList(ColorStateList.valueOf(carFrontImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        carPassengerSideButton.setBackgroundTintList(ColorStateList.valueOf(carPassengerSideImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        takePhotoButton.setVisibility(carBackImage != null ? View.GONE : View.VISIBLE);
        rePhotoButton.setVisibility(carBackImage != null ? View.VISIBLE : View.GONE);
        tryShowImage(carBackImage);
    }

    /**
     * Same pattern as switchCarFront, with the driver side as the current slot.
     */
    private void switchCarDriverSide() {
        carDriverSideText.setVisibility(View.VISIBLE);
        carFrontText.setVisibility(View.GONE);
        carBackText.setVisibility(View.GONE);
        carPassengerSideText.setVisibility(View.GONE);
        carDriverSideButton.setBackgroundTintList(ColorStateList.valueOf(carDriverSideImage != null ? getResources().getColor(R.color.t42_primary_green) : getResources().getColor(R.color.t42_primary_red)));
        carFrontButton.setBackgroundTintList(ColorStateList.valueOf(carFrontImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        carBackButton.setBackgroundTintList(ColorStateList.valueOf(carBackImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        carPassengerSideButton.setBackgroundTintList(ColorStateList.valueOf(carPassengerSideImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));

        takePhotoButton.setVisibility(carDriverSideImage != null ? View.GONE : View.VISIBLE);
        rePhotoButton.setVisibility(carDriverSideImage != null ? View.VISIBLE : View.GONE);
        tryShowImage(carDriverSideImage);
    }

    /**
     * Same pattern as switchCarFront, with the passenger side as the current slot.
     */
    private void switchPassengerSide() {
        carPassengerSideText.setVisibility(View.VISIBLE);
        carFrontText.setVisibility(View.GONE);
        carDriverSideText.setVisibility(View.GONE);
        carBackText.setVisibility(View.GONE);
        carPassengerSideButton.setBackgroundTintList(ColorStateList.valueOf(carPassengerSideImage != null ? getResources().getColor(R.color.t42_primary_green) : getResources().getColor(R.color.t42_primary_red)));
        carFrontButton.setBackgroundTintList(ColorStateList.valueOf(carFrontImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        carDriverSideButton.setBackgroundTintList(ColorStateList.valueOf(carDriverSideImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        carBackButton.setBackgroundTintList(ColorStateList.valueOf(carBackImage != null ? getResources().getColor(R.color.t42_primary_green_done) : getResources().getColor(R.color.t42_primary_yellow)));
        takePhotoButton.setVisibility(carPassengerSideImage != null ? View.GONE : View.VISIBLE);
        rePhotoButton.setVisibility(carPassengerSideImage != null ? View.VISIBLE : View.GONE);
        tryShowImage(carPassengerSideImage);
    }

    /**
     * Forward order is front, driver side, back, passenger side, then back to front; for example,
     * from back it moves to passenger side.
     */
    private void goNext() {
        if (isCarFrontMode()) {
            switchCarDriverSide();
        } else if (isCarDriverSideMode()) {
            switchCarBack();
        } else if (isCarBackMode()) {
            switchPassengerSide();
        } else if (isCarPassengerSideMode()) {
            switchCarFront();
        }
    }

    /**
     * Reverse of goNext; for example, from front it wraps to passenger side, and from driver side
     * it returns to front.
     */
    private void goPrev() {
        if (isCarFrontMode()) {
            switchPassengerSide();
        } else if (isCarDriverSideMode()) {
            switchCarFront();
        } else if (isCarBackMode()) {
            switchCarDriverSide();
        } else if (isCarPassengerSideMode()) {
            switchCarBack();
        }
    }

    /**
     * A zero-length array counts as filled here, even though tryShowImage treats it as no photo.
     */
    private void ensureSendButtonVisibility() {
        boolean allDone = carFrontImage != null && carDriverSideImage != null && carBackImage != null && carPassengerSideImage != null;
        sendPhotoButton.setVisibility(allDone ? View.VISIBLE : View.GONE);
    }
}
