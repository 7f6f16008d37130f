/*
 * Edits the driver's settings: call name, password, sound volume, vibration, keeping the screen
 * on, greeting, and one of two distance limits depending on the driver state. In the light state
 * only the auto-accept distance slider is shown. Otherwise only the intercity distance slider is
 * shown. Pressing apply checks that call name and password are filled in, then writes a new
 * Settings object built from all controls. If the credentials changed, state and classifiers are
 * fetched again, and on success the main activity is restarted in a fresh task.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

import org.quavilia.taxi42.common.DistributionConstants;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.mobile.driver.commands.GetStateAndClassifiersResponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.util.Formatters;

public class SettingsActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        DriverState driverState = state();

        EditText callNameText = (EditText) findViewById(R.id.callname_text);
        // Call name and password are each limited to 10 characters as typed.
        callNameText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});

        EditText passwordText = (EditText) findViewById(R.id.password_text);
        passwordText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});

        final SeekBar volumeBar = (SeekBar) findViewById(R.id.volume_bar);
        final CheckBox vibrateBox = (CheckBox) findViewById(R.id.vibrate_checkBox);
        final CheckBox screenBox = (CheckBox) findViewById(R.id.screen_checkBox);

        final TextView intercityDistanceCaption = (TextView) findViewById(R.id.intercitydistance_caption);
        final TextView intercityDistanceText = (TextView) findViewById(R.id.intercitydistance_text);
        final SeekBar intercityDistance = (SeekBar) findViewById(R.id.intercitydistance);
        final TextView aadText = (TextView) findViewById(R.id.autoacceptdistance_text);
        final TextView aadCaption = (TextView) findViewById(R.id.autoacceptdistance_caption);
        final SeekBar autoAcceptDistance = (SeekBar) findViewById(R.id.autoacceptdistance);

        // The intercity controls are hidden in the light state, and the auto-accept controls below
        // are shown only in that state, so the two sets never appear together.
        intercityDistanceCaption.setVisibility(driverState.isLight() ? View.GONE : View.VISIBLE);
        intercityDistanceText.setVisibility(driverState.isLight() ? View.GONE : View.VISIBLE);
        intercityDistance.setVisibility(driverState.isLight() ? View.GONE : View.VISIBLE);
        // Steps 0 to 20: 0 means intercity is disabled, 20 means no limit, and anything between is
        // progress times INTERCITY_DISTANCE_STEP.
        intercityDistance.setMax(20);

        aadCaption.setVisibility(driverState.isLight() ? View.VISIBLE : View.GONE);
        aadText.setVisibility(driverState.isLight() ? View.VISIBLE : View.GONE);
        autoAcceptDistance.setVisibility(driverState.isLight() ? View.VISIBLE : View.GONE);
        final NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        if (driverState.isLight()) {
            autoAcceptDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The slider runs one step below the value shown: progress 14 shows (14 + 1) /
                    // 10 = 1.5, so the smallest value is 0.1, never 0.
                    aadText.setText(nf.format((seekBar.getProgress() + 1) / 10f));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (!driverState.isLight()) {
            intercityDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    intercityDistanceText.setText(formatIntercityDistance(progress, seekBar.getMax()));
                }

                private String formatIntercityDistance(int progress, int max) {
                    // Both ends of the range get text instead of a distance; only steps 1 to 19
                    // are converted to kilometres.
                    if (progress == 0) return "межгород отключен";
                    if (progress == max) return "без ограничений";
                    return String.format("%s км.", Formatters.DISTANCE_KM.get().format(progress * DistributionConstants.INTERCITY_DISTANCE_STEP));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        final CheckBox greetingBox = (CheckBox) findViewById(R.id.greeting_checkbox);

        callNameText.setText(settings().getCallName());
        passwordText.setText(settings().getPassword());
        // Volume is stored as a fraction and shown in tenths, e.g. 0.7 gives progress 7; it is
        // saved back as progress / 10.
        volumeBar.setProgress(Math.round(settings().getSoundVolume() * 10));
        vibrateBox.setChecked(settings().isVibrationEnabled());
        screenBox.setChecked(settings().isScreenAlwaysOn());
        greetingBox.setChecked(settings().isGreetingEnabled());
        // Inverse of the text formula above: a stored distance of 1.5 gives round(15) - 1 = 14.
        autoAcceptDistance.setProgress(Math.round(settings().getAutoAcceptDistance() * 10) - 1);
        // The stored intercity distance is turned back into a step count, so a value that is not a
        // multiple of the step is rounded to the nearest step.
        intercityDistance.setProgress(Math.round(settings().getIntercityDistance() / DistributionConstants.INTERCITY_DISTANCE_STEP));

        findViewById(R.id.apply_button).setOnClickListener(v -> {
            // A null text is taken as empty, which the checks below then reject with a toast.
            String callName = callNameText.getText() != null
                    ? callNameText.getText().toString() : "";
            String password = passwordText.getText() != null ? passwordText.getText().toString() : "";
            if (callName.isEmpty()) {
                Toast.makeText(SettingsActivity.this, "Необходимо задать позывной!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (password.isEmpty()) {
                Toast.makeText(SettingsActivity.this, "Необходимо задать пароль!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Compared against the stored values before writing, since the write below replaces
            // them.
            boolean credentialsChanged = !callName.equals(settings().getCallName())
                || !password.equals(settings().getPassword());

            // The distance fields are converted back with the same formulas used when loading;
            // version and push id are carried over unchanged from the current settings.
            Settings settings = new Settings(callName, password, (float) volumeBar.getProgress() / 10,
                vibrateBox.isChecked(), screenBox.isChecked(), true,
                (float) (autoAcceptDistance.getProgress() + 1) / 10, intercityDistance.getProgress() * DistributionConstants.INTERCITY_DISTANCE_STEP,
                greetingBox.isChecked(), settings().getVersion(), settings().getPushId());
            application().getSettingsManager().writeSettings(settings);

            // New credentials need a fresh state and classifiers from the server, so the activity
            // stays open until commandSuccess handles the reply; otherwise it simply closes.
            if (credentialsChanged) {
                commander().getStateAndClassifiers(settings().getPushId(),
                    "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
            } else {
                finish();
            }
        });
    }

    @Override
    protected void commandSuccess(Response response) {
        super.commandSuccess(response);

        if (response instanceof GetStateAndClassifiersResponse) {
            // Applies the reply for the new credentials before anything from the old session is
            // shown again.
            application().applyClassifiersResponse(((GetStateAndClassifiersResponse) response));

            Intent showCarIntent = new Intent(this, MainActivity.class);
            // These flags clear the whole task so the main activity starts fresh under the new
            // credentials and Back cannot return to screens of the old session.
            showCarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(showCarIntent);
            finish();
        }
    }
}
