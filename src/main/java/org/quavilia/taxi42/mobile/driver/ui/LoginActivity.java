/*
 * Handles driver sign-in with a call name and password, both prefilled from stored settings and
 * capped at 10 characters. tryLogin rejects empty fields, writes the pair into a fresh Settings
 * object, then asks the commander for state and classifiers. commandSuccess applies the returned
 * classifiers. If the resulting driver state can work, it resumes background state polling and
 * replaces the task with MainActivity. A restore-password link asks the user to confirm, then
 * sends a restore request for the typed call name.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.mobile.driver.commands.GetStateAndClassifiersResponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;

public class LoginActivity extends CommonActivity {

  private TextView login;
  private TextView password;
  private TextView restorePassword;
  private Button loginButton;

  @Override
  protected void processState(DriverState state) {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // super.onCreate may already have finished the activity; returning here skips inflating the
    // layout and wiring views for an activity being torn down.
    if (isFinishing()) {
      return;
    }
    setContentView(R.layout.ma_login);

    login = (TextView) findViewById(R.id.login_edit);
    password = (TextView) findViewById(R.id.password_edit);

    restorePassword = (TextView) findViewById(R.id.restore_password_text);
    // OR-ing in the underline flag keeps the existing paint flags while making the text look like
    // a link.
    restorePassword.setPaintFlags(restorePassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    // The restore request needs a non-empty call name and is sent only from the dialog's confirm
    // callback, using the text read when the link was clicked.
    restorePassword.setOnClickListener(view -> {
      CharSequence l = login.getText();
      if (l == null || l.length() == 0) {
        Toast.makeText(LoginActivity.this, "Укажите позывной", Toast.LENGTH_SHORT).show();
      } else {
        Utils.newYesNoDialog(LoginActivity.this, "Восстановление пароля", String.format("Отправить запрос на восстановление пароля для позывного %s?", l), "Да", "Нет", view1 -> commander().requestPasswordRestore(l.toString(), "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER)).show();
      }
    });

    loginButton = (Button) findViewById(R.id.login_button);

    // The filter is installed before the stored value is set, and TextView.setText runs input
    // filters, so a stored call name longer than 10 characters is shown truncated.
    login.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    login.setText(settings().getCallName());
    // Returning false when the call name is empty or the action is not Next leaves the event to
    // the default editor handling.
    login.setOnEditorActionListener((v, actionId, event) -> {
      CharSequence l = login.getText();
      if (l != null && l.length() != 0) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          password.requestFocus();
          return true;
        }
      }
      return false;
    });

    password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
    password.setText(settings().getPassword());
    password.setOnEditorActionListener((v, actionId, event) -> {
      CharSequence l = login.getText();
      if (l != null && l.length() != 0) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          // Posting defers hiding the keyboard and the login attempt until the editor-action
          // callback has returned.
          handler().post(() -> {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(password.getWindowToken(), 0);
            tryLogin();
          });
          return true;
        }
      }
      return false;
    });

    loginButton.setOnClickListener(view -> tryLogin());
  }

  private void tryLogin() {
    if (login.getText() == null || "".equals(login.getText().toString())) {
      Toast.makeText(LoginActivity.this, "Необходимо задать позывной!", Toast.LENGTH_SHORT).show();
      return;
    }
    if (password.getText() == null || "".equals(password.getText().toString())) {
      Toast.makeText(LoginActivity.this, "Необходимо задать пароль!", Toast.LENGTH_SHORT).show();
      return;
    }

    // The credentials are persisted before the request is issued, and the request's push id is
    // also read from settings.
    applyNewLoginAndPassword(this.login.getText().toString(), this.password.getText().toString());

    commander().getStateAndClassifiers(settings().getPushId(),"Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
  }

  @Override
  protected void commandSuccess(Response response) {
    super.commandSuccess(response);

    // Only the state-and-classifiers reply is handled here; other responses get only the
    // base-class handling above.
    if(response instanceof GetStateAndClassifiersResponse) {
      GetStateAndClassifiersResponse getStateAndClassifiersResponse = (GetStateAndClassifiersResponse) response;
      application().applyClassifiersResponse(getStateAndClassifiersResponse);
      DriverState state = state();
      // With a null state or one that cannot work, the user stays on this screen with no further
      // action.
      if (state != null && state.canWork()) {
        application().resumeBackgroundStateRetriever();
        Intent intent = new Intent(this, MainActivity.class);
        // These flags start MainActivity in a cleared task, and finish() removes this screen, so
        // Back cannot return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
      }
    }
  }

  @Override
  public void onBackPressed() {
    applicationWillBeFinished();
    finish();
  }

  /**
   * Every other field is copied from the current settings, so only login and password change; the
   * argument order must match the Settings constructor.
   */
  private void applyNewLoginAndPassword(String login, String password){
    application().getSettingsManager().writeSettings(
            new Settings(login, password, settings().getSoundVolume(), settings().isVibrationEnabled(), settings().isScreenAlwaysOn(), settings().isAutoDetectPlace(), settings().getAutoAcceptDistance(), settings().getIntercityDistance(),  settings().isGreetingEnabled(), settings().getVersion(), settings().getPushId()));
  }
}
