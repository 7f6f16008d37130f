/*
 * Checks the refusals reached from the statistics screen, logged in as driver 101. A camera the
 * test already holds, or one that opens only after the screen went to the background, must end in
 * exactly one error dialog. A card payment whose page ends unpaid, and each refused money
 * transfer, must leave both drivers' balances unchanged. Refused bonus moves and a priority
 * costing more than the bonus balance must change neither the bonuses nor the priority. Each step
 * presses a row's operation button, picks a dialog choice and reads the toast the click produces.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.host.DeviceCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

/**
 * The refusals of card payments, money and bonus transfers, priority, and a camera that
 * can't be had.
 */
public class StatisticsRulesTest extends StatisticsScenario {
    /**
     * The dialog text is matched in full, so a dialog with any other text is not counted as a
     * camera error.
     */
    private static final String CAMERA_ERROR = "К сожалению, не удалось настроить камеру на устройстве...";

    @Test
    public void cameraHeldByAnotherAppEndsInTheErrorMessage() {
        StatisticsActivity stats = openStatistics("101", "1111");
        // Opening camera 0 here keeps it busy when TakePhotoActivity tries to open it. It is
        // released at the end so later tests can open it again.
        Camera other = Camera.open(0);
        operations(stats, "Фото автомобиля");
        await(TakePhotoActivity.class);
        assertTrue(waitFor(() -> cameraErrors() == 1));
        other.release();
    }

    @Test
    public void cameraOpenedAfterTheScreenStoppedIsReleasedAndReportedOnce() {
        StatisticsActivity stats = openStatistics("101", "1111");
        // The latch is counted down only after device.home() below. The assertions then expect a
        // single error dialog and camera 0 no longer in use.
        DeviceCamera.opening = new CountDownLatch(1);
        operations(stats, "Фото автомобиля");
        await(TakePhotoActivity.class);
        device.run(500);
        device.home();
        DeviceCamera.opening.countDown();
        assertTrue(waitFor(() -> cameraErrors() > 0));
        // The extra second gives a second report time to appear, and the count must still be one.
        device.run(1000);
        assertEquals(1, cameraErrors());
        assertFalse(DeviceCamera.inUse(0));
    }

    /**
     * Counts every dialog Robolectric has shown, not only the latest, so a repeated report raises
     * the count. Dialogs without dialog_text are skipped before the cast.
     */
    private static long cameraErrors() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialog_text) != null
                && CAMERA_ERROR.equals(((TextView) d.findViewById(R.id.dialog_text)).getText().toString())).count();
    }

    @Test
    public void unpaidCardPaymentAndRefusedTransfersLeaveTheBalances() {
        StatisticsActivity stats = openStatistics("101", "1111");
        operations(stats, "Баланс");
        choose(awaitDialog(), R.id.bops_card);
        waitFor(() -> awaitDialog().findViewById(R.id.acq_button_apply) != null);
        Dialog card = awaitDialog();
        // An amount of 0 is refused at once with a toast, and the same dialog is then reused for
        // 300.
        type(card, R.id.amount, "0");
        assertEquals("Введена некорректная сумма", toastOf(card.findViewById(R.id.acq_button_apply)));
        type(card, R.id.amount, "300");
        View pay = card.findViewById(R.id.acq_button_apply);
        assertEquals("При проведении платежа возникла ошибка", toastOf(pay)); // the bank's page ends unpaid
        await(StatisticsActivity.class);
        // The failed payment is still recorded, as driver 101's first payment.
        assertFalse(server.driver("101").payments.get(0).paid);

        operations(stats, "Баланс");
        Dialog transfer = choose(awaitDialog(), R.id.bops_driver);
        View ok = transfer.findViewById(R.id.trans_ok_button);
        assertEquals("Позывной получателя не указан", toastOf(ok));
        type(transfer, R.id.transf_call_name, "102");
        assertEquals("Сумма перевода не указана", toastOf(ok));
        type(transfer, R.id.transf_sum, "10.5");
        assertEquals("Введена некорректная сумма", toastOf(ok));
        // 1251 is just above driver 101's balance of 1250.5, which the refusal quotes.
        type(transfer, R.id.transf_sum, "1251");
        assertEquals("Сумма не может быть больше 1250.5руб", toastOf(ok));
        type(transfer, R.id.transf_sum, "0");
        assertEquals("Сумма должна быть больше нуля", toastOf(ok));
        // The sum of 100 passes every amount check, so only the unknown call name 999 is left to
        // refuse.
        type(transfer, R.id.transf_call_name, "999");
        type(transfer, R.id.transf_sum, "100");
        assertEquals("Получатель не найден", toastOf(ok));
        // None of the refusals above moved money, so both drivers keep their starting balances.
        assertEquals(1250.5, server.driver("101").balance, 0.001);
        assertEquals(430, server.driver("102").balance, 0.001);
    }

    @Test
    public void refusedBonusMovesAndPriorityAboveTheBonusBalance() {
        synchronized (server) {
            // 50 bonuses is the bound quoted by the refusals for 51. It is also below the priority
            // price that the last check relies on.
            server.driver("101").bonusBalance = 50;
        }
        StatisticsActivity stats = openStatistics("101", "1111");
        operations(stats, "Бонусы");
        Dialog bill = choose(awaitDialog(), R.id.bops_bill);
        View ok = bill.findViewById(R.id.btb_ok_button);
        assertEquals("Количество бонусов не указано", toastOf(ok));
        type(bill, R.id.btb_sum, "x");
        assertEquals("Количество бонусов указано не верно", toastOf(ok));
        type(bill, R.id.btb_sum, "0");
        assertEquals("Количество бонусов должно быть больше нуля", toastOf(ok));
        type(bill, R.id.btb_sum, "51");
        assertEquals("Количество бонусов не должно превышать 50", toastOf(ok));
        bill.findViewById(R.id.btb_cancel_button).performClick();

        operations(stats, "Бонусы");
        Dialog toDriver = choose(awaitDialog(), R.id.bops_driver);
        ok = toDriver.findViewById(R.id.trans_ok_button);
        assertEquals("Позывной получателя не указан", toastOf(ok));
        type(toDriver, R.id.transf_call_name, "999");
        assertEquals("Количество бонусов не указано", toastOf(ok));
        type(toDriver, R.id.transf_sum, "1.5");
        assertEquals("Введено некорректное количество бонусов", toastOf(ok));
        type(toDriver, R.id.transf_sum, "51");
        assertEquals("Количество бонусов не может быть больше 50", toastOf(ok));
        type(toDriver, R.id.transf_sum, "-5");
        assertEquals("Количество бонусов должно быть больше нуля", toastOf(ok));
        // Only once the amount passes every check is the unknown call name 999 refused. The
        // recipient's existence is checked after the amount checks.
        type(toDriver, R.id.transf_sum, "10");
        assertEquals("Получатель не найден", toastOf(ok));

        operations(stats, "Бонусы");
        // toastOf presses bops_priority directly, and with 50 bonuses the refusal comes as a toast
        // without any confirmation.
        assertEquals("На вашем счету недостаточно бонусов для покупки приоритета",
                toastOf(awaitDialog().findViewById(R.id.bops_priority)));
        // No refusal in this test set a priority or changed the 50 bonuses.
        assertNull(server.driver("101").priority);
        assertEquals(50, server.driver("101").bonusBalance);
    }
}
