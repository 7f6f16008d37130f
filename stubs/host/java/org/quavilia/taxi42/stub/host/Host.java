/*
 * Stand-in for the Android device's start of the app: under Robolectric it creates the app from its
 * manifest, starts the dispatch server's stand-in, launches the launcher activity and prints each
 * screen the app reaches. Given -Dcall=<call name> -Dpassword=<password>, it types them on the
 * login screen as the driver would. It runs for -Dseconds=<n> (default 15), then prints the status
 * header.
 */
package org.quavilia.taxi42.stub.host;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.ui.LoginActivity;
import org.quavilia.taxi42.stub.dispatch.DispatchServer;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Host {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        DispatchServer.start();
        Device device = new Device(System.out);
        device.start(30000);
        String call = System.getProperty("call");
        LoginActivity login = device.top(LoginActivity.class);
        if (login != null && call != null && !call.isEmpty()) {
            ((TextView) login.findViewById(R.id.login_edit)).setText(call);
            ((TextView) login.findViewById(R.id.password_edit)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.login_button).performClick();
        }
        device.run(Long.getLong("seconds", 15) * 1000);
        Activity top = device.top();
        TextView callName = top.findViewById(R.id.call_name_text);
        if (callName != null) {
            System.out.println("Header: " + callName.getText() + ", "
                    + ((TextView) top.findViewById(R.id.balance_text)).getText() + ", "
                    + ((TextView) top.findViewById(R.id.state_text)).getText() + ", "
                    + ((TextView) top.findViewById(R.id.place_name_text)).getText());
        }
    }
}
