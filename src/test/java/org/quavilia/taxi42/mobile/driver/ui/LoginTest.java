/*
 * Checks the login screen against the stub server. The right call name and password open
 * MainActivity showing that call name. An empty field is refused on the device with a toast. A
 * wrong password is refused by the server and leaves the same LoginActivity on top. The reminder
 * link, once confirmed, reaches the server as exactly one restore request and answers with an SMS
 * notice.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.robolectric.shadows.ShadowToast;

/** Logging in, and the password reminder. */
public class LoginTest extends AppScenario {

    /**
     * Waits for LoginActivity every time it is called, so it can refill the fields after a refused
     * attempt.
     */
    private LoginActivity type(String callName, String password) {
        LoginActivity login = await(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_edit)).setText(callName);
        ((TextView) login.findViewById(R.id.password_edit)).setText(password);
        return login;
    }

    @Test
    public void rightCallNameAndPasswordOpenMain() {
        device.start(WAIT);
        type("101", "1111").findViewById(R.id.login_button).performClick();
        MainActivity main = await(MainActivity.class);
        assertEquals("101", text(main, R.id.call_name_text));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        device.start(WAIT);
        LoginActivity login = type("", "1111");
        login.findViewById(R.id.login_button).performClick();
        // The empty-field checks toast at once without a server round trip, so the latest toast
        // can be read with no wait.
        assertEquals("Необходимо задать позывной!", ShadowToast.getTextOfLatestToast());

        type("101", "").findViewById(R.id.login_button).performClick();
        assertEquals("Необходимо задать пароль!", ShadowToast.getTextOfLatestToast());

        // Resetting first means awaitToast can only see the server's answer, not the earlier
        // empty-password toast.
        ShadowToast.reset();
        type("101", "9999").findViewById(R.id.login_button).performClick();
        assertEquals("Неверный пароль", awaitToast());
        device.run(1000);
        // After a second, the same LoginActivity instance is still on top, so the refusal opened
        // nothing.
        assertSame(login, device.top());
    }

    @Test
    public void passwordReminderReachesTheServer() {
        device.start(WAIT);
        LoginActivity login = type("102", "");
        login.findViewById(R.id.restore_password_text).performClick();
        Dialog confirm = awaitDialog();
        confirm.findViewById(R.id.yes_button).performClick();
        waitFor(() -> server.driver("102").passwordRestores > 0);
        // Waiting for a count above zero and then asserting exactly one shows that the reminder
        // sent a single request.
        assertEquals(1, server.driver("102").passwordRestores);
        // a state poll may toast its own message meanwhile
        assertTrue(waitFor(() -> ShadowToast.showedToast("Пароль для позывного 102 отправлен в SMS на номер, указанный при регистрации")));
    }
}
