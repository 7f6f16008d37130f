/*
 * Base activity that ties each screen to the application's driver state and command runner. On
 * start it registers a state-change processor and then either re-shows the progress of a command
 * still running through this activity's listener or routes by the current state. On stop it
 * unregisters the processor and dismisses any progress. State changes and command results both
 * reach processState, which asks ActivityRouter whether to start another activity, finish this one
 * or let the subclass refresh its view. Subclasses override hooks such as onViewStateUpdate,
 * commandSuccess and onActivityStartedAsync, and reach every shared service through the
 * application object.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeoutException;

import org.quavilia.taxi42.mobile.driver.Driver42a;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.mobile.driver.SoundNotificator;
import org.quavilia.taxi42.mobile.driver.StateChangeActionsExecutor;
import org.quavilia.taxi42.mobile.driver.StateChangeProcessor;
import org.quavilia.taxi42.mobile.driver.commands.CommandListener;
import org.quavilia.taxi42.mobile.driver.commands.Commander;
import org.quavilia.taxi42.mobile.driver.commands.Response;

public class CommonActivity extends AppCompatActivity {

    public static final String PLEASE_WAIT = "Пожалуйста, подождите...";

    /**
     * True between onStart and onStop; commandFinished drops responses that arrive while it is
     * false, so a stopped activity shows no toast and does no routing.
     */
    protected boolean activityStarted;

    /**
     * Set through applicationWillBeFinished(); it makes onActivityStopped close the application
     * and stops onActivityPaused from reporting a move to the background.
     */
    private boolean applicationWillBeFinished = false;
    /**
     * Kept in a field so that onStop removes the same Runnable object that onStart posted; a fresh
     * method reference would be a different object and would not be removed.
     */
    private Runnable asyncAfterStartRunner = this::onActivityStartedAsync;
    /**
     * Delay in milliseconds after onStart before onActivityStartedAsync runs, unless onStop
     * removes the callback first.
     */
    protected static final long ASYNC_AFTER_START_DELAY = 500;

    private ActivityRouter activityRouter;

    /**
     * Registered only while the activity is started. It reprocesses when the new state differs
     * from the old one by equals, and also when the new state is null, which is passed on to
     * processState as it is.
     */
    private StateChangeProcessor ACTIVITY_STATE_CHANGE_PROCESSOR = (oldState, newState) -> {
        if (newState == null || !newState.equals(oldState)) {
            processState(newState);
        }
    };

    /**
     * Given to commander calls so that each command shows a blocking spinner while it runs. The
     * state-change sound is muted from commandStarted until the finally block in commandFinished,
     * which restores it even when a handler throws.
     */
    protected CommandListener ACTIVITY_COMMAND_LISTENER = new CommandListener() {
                @Override
                public void commandStarted(String message) {
                    stateChangeActionsExecutor().disableStateChangeSoundNotification();
                    showProgess(message);
                }

                @Override
                public void commandFinished(final Response response) {
                    try {
                        // The spinner is hidden before any check, so it also goes away for
                        // responses that are ignored.
                        hideProgress();
                        if (response == null || !activityStarted) {
                            return;
                        }
                        if (response.hasException()) {
                            commandError(response);
                        } else {
                            processResponseMessage(response);
                            // The state returned by the server goes to the executor after the
                            // message toast and before commandSuccess runs.
                            final DriverState newState = response.getDriverState();
                            if (newState != null) {
                                stateChangeActionsExecutor().newDriverState(newState);
                            }
                            commandSuccess(response);
                        }
                    } finally {
                        stateChangeActionsExecutor().enableStateChangeSoundNotification();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRouter = new ActivityRouter();
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();

        activityStarted = true;
        onActivityStarted();
        handler().postDelayed(asyncAfterStartRunner, ASYNC_AFTER_START_DELAY);
    }

    protected void onActivityStarted() {

        final View container = findViewById(R.id.container);

        if (container != null) {
            container.setKeepScreenOn(settings().isScreenAlwaysOn());
        }

        // The processor is registered before the current state is handled, so changes that arrive
        // later are also routed.
        stateChangeActionsExecutor().registerProcessor(ACTIVITY_STATE_CHANGE_PROCESSOR);

        // A command started through this listener is still running, so its progress is shown again
        // and only the view is refreshed; routing waits for the command's result.
        if (commander().isCurrentCommandListener(ACTIVITY_COMMAND_LISTENER) && commander().hasMessage()) {
            onViewStateUpdate(state());
            showProgess(commander().getMessage());
        } else {
            processState(state());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStarted = false;

        // Removing the delayed runner keeps onActivityStartedAsync from firing after the activity
        // has stopped.
        handler().removeCallbacks(asyncAfterStartRunner);

        onActivityStopped();
    }

    protected void onActivityStopped() {

        final View container = findViewById(R.id.container);

        if (container != null) {
            container.setKeepScreenOn(false);
        }

        stateChangeActionsExecutor().unregisterProcessor(ACTIVITY_STATE_CHANGE_PROCESSOR);
        hideProgress();

        // The application is closed at stop, after this activity has left the screen.
        if (applicationWillBeFinished) {
            finishApplication();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onActivityResumed();
    }

    protected void onActivityResumed() {
        application().goToForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onActivityPaused();
    }

    protected void onActivityPaused() {
        if (!applicationWillBeFinished) {
            application().maybeBackground();
        }
    }

    protected void onRoute(final Intent intent) {
        // Unregistering before the next activity starts keeps later state changes from being
        // routed again from here; a null intent still unregisters.
        stateChangeActionsExecutor().unregisterProcessor(ACTIVITY_STATE_CHANGE_PROCESSOR);
        if (intent == null) {
            return;
        }
        startActivity(intent);
    }

    protected void onViewStateUpdate(DriverState state) {
    }

    protected void onFinishByIncompatibility() {
        finish();
    }

    /**
     * Each call creates a new spinner that cannot be cancelled, and the field keeps only the
     * latest one; a null or empty message shows nothing.
     */
    void showProgess(String message) {

        if (message == null || message.isEmpty()) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * The dialog is dismissed and the field cleared only when it is showing.
     */
    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private ProgressDialog progressDialog;

    void finishApplication() {
        application().close();
        Log.i("TaxiDriver", "Приложение остановлено");
    }

    /**
     * Both router calls run every time, and their results are checked in order: a new intent wins,
     * then incompatibility finishes the activity, and otherwise the view is updated with the
     * state.
     */
    protected void processState(DriverState currentState) {
        final Intent newIntent = activityRouter.ensureNewActivityIntent(this, currentState);
        final boolean currentActivityCompatible = activityRouter.isActivityCompatibleWithState(this, currentState);
        if (newIntent != null) {
            onRoute(newIntent);
        } else if (!currentActivityCompatible) {
            onFinishByIncompatibility();
        } else {
            onViewStateUpdate(currentState);
        }
    }

    /**
     * A toast appears only for a state message that is not blank; a message made only of spaces is
     * skipped.
     */
    protected void processResponseMessage(Response aResponse) {
        final DriverState state = aResponse.getDriverState();
        if (state != null && state.getMessage() != null && !state.getMessage().trim().isEmpty()) {
            Toast.makeText(this, state.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void commandSuccess(Response response) {

    }

    /**
     * Plays the error sound and shows a long toast. A TimeoutException gets a hint about the
     * internet connection; any other exception shows its message or, when that is null or empty,
     * its simple class name, such as "IOException".
     */
    protected void commandError(Response response) {

        if (response == null) {
            return;
        }

        if (!response.hasException()) {
            return;
        }

        final Throwable exception = response.getException();

        soundNotificator().playErrorNotification();

        if (exception instanceof TimeoutException) {
            Toast.makeText(this, "Не удалось получить ответ от сервера." +
                            " Удостоверьтесь в работе интернет-соединения и попробуйте еще раз выполнить команду." +
                            " Если ошибка будет повторяться, попробуйте перезагрузить устройство.",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this,
                    String.format("Ошибка выполнения команды: %s",
                            (exception.getMessage() != null && !exception.getMessage().isEmpty()) ?
                                    exception.getMessage() : exception.getClass().getSimpleName()),
                    Toast.LENGTH_LONG).show();
        }
    }

    protected void onActivityStartedAsync() {
    }

    protected Settings settings() {
        return application().getSettingsManager().getSettings();
    }

    protected DriverState state() {
        return application().getStateManager().getDriverState();
    }

    protected Commander commander() {
        return application().getCommander();
    }

    protected Driver42a application() {
        return (Driver42a) getApplication();
    }

    protected SoundNotificator soundNotificator() {
        return application().getSoundNotificator();
    }

    protected StateChangeActionsExecutor stateChangeActionsExecutor() {
        return application().getStateChangeActionsExecutor();
    }

    protected Handler handler() {
        return application().getHandler();
    }

    /**
     * Only marks the application for closing; the close happens at the next onActivityStopped.
     */
    protected void applicationWillBeFinished() {
        this.applicationWillBeFinished = true;
    }

}
