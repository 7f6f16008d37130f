/*
 * Drives the statistics screen through the operations that succeed. It checks both what the rows
 * show and what the server's driver records hold afterwards. The tests cover: the rows' figures
 * and the last order's receipt; a card top-up and a transfer to driver 102; bonuses moved to the
 * balance, given to 102 and spent on priority; buying a commission period; driver 103's cargo
 * rating chart; and sending a single car photo and a four-side set. The expected figures start
 * from driver 101 at 1250.5 on balance with 300 bonuses, and driver 102 at 430.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.stub.dispatch.DispatchModel;
import org.quavilia.taxi42.stub.dispatch.Driver;
import org.quavilia.taxi42.stub.dispatch.Order;
import org.quavilia.taxi42.util.Formatters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Statistics, balance, bonuses, commission periods, cargo rating and car photos. */
public class StatisticsTest extends StatisticsScenario {

    @Test
    public void statisticsListTheDriversFiguresAndSendTheLastReceipt() {
        // Server data is changed under its lock before the app logs in, so the first statistics
        // request already sees these figures.
        synchronized (server) {
            Driver d = server.driver("101");
            d.tripsDone = 3;
            d.commissionTotal = 45;
            d.lastOrder = new Order();
            d.lastOrder.id = 1002;
            d.lastOrder.finalPrice = 250;
        }
        StatisticsActivity stats = openStatistics("101", "1111");
        assertEquals("1250.5 руб.", row(stats, "Баланс"));
        assertEquals("300", row(stats, "Бонусы"));
        assertEquals("3", row(stats, "Выполнено заказов"));
        assertEquals("45 руб.", row(stats, "Удержано комиссии"));
        assertEquals("получено 0", row(stats, "Фото автомобиля"));

        operations(stats, "Последний заказ");
        // The last-order row opens a yes/no dialog, and confirming it sends the receipt of order
        // 1002 set above.
        assertTrue(toastOf(awaitDialog().findViewById(R.id.yes_button)).startsWith("Чек по заказу №1002"));
        assertEquals(1, server.driver("101").receipts);
    }

    @Test
    public void balanceIsToppedUpByCardAndTransferredToAnotherDriver() {
        // The bank's payment page now ends paid, the opposite of the refusal test.
        server.paymentPage.paid = true;
        StatisticsActivity stats = openStatistics("101", "1111");
        operations(stats, "Баланс");
        choose(awaitDialog(), R.id.bops_card);
        Dialog acquiring = awaitAcquiringDialog();
        // The saved card's view has id 1, not a resource id. Its text is the masked number and
        // expiry.
        TextView saved = acquiring.findViewById(1);
        assertEquals("220070******5678, 03/2026", saved.getText().toString());
        // Choosing the saved card ties the payment to it, which the cardUid check below confirms.
        saved.performClick();
        type(acquiring, R.id.amount, "500");
        acquiring.findViewById(R.id.acq_button_apply).performClick();
        await(AcquiringActivity.class);
        assertTrue(awaitToast().startsWith("Платеж совершен успешно"));
        await(StatisticsActivity.class);
        DispatchModel.Payment payment = server.driver("101").payments.get(0);
        assertEquals("a93d04c2-1e58", payment.cardUid);
        assertTrue(payment.paid);
        // 1250.5 plus the 500 paid gives 1750.5. awaitRow waits for the list to reload.
        awaitRow(stats, "Баланс", "1750.5 руб.");

        operations(stats, "Баланс");
        Dialog transfer = choose(awaitDialog(), R.id.bops_driver);
        type(transfer, R.id.transf_call_name, "102");
        type(transfer, R.id.transf_sum, "250");
        assertEquals("Водителю 102 переведено 250 руб.", toastOf(transfer.findViewById(R.id.trans_ok_button)));
        assertEquals(430 + 250, server.driver("102").balance, 0.001);
        // 1750.5 minus the 250 sent gives 1500.5, while driver 102 goes from 430 to 680.
        awaitRow(stats, "Баланс", "1500.5 руб.");
    }

    @Test
    public void bonusesGoToTheBalanceToAnotherDriverAndBuyPriority() {
        StatisticsActivity stats = openStatistics("101", "1111");
        operations(stats, "Бонусы");
        Dialog bill = choose(awaitDialog(), R.id.bops_bill);
        type(bill, R.id.btb_sum, "100");
        assertEquals("Бонусы зачислены на баланс: 100", toastOf(bill.findViewById(R.id.btb_ok_button)));
        // Turning 100 bonuses into balance raises 1250.5 to 1350.5 and lowers the bonus row from
        // 300 to 200.
        awaitRow(stats, "Баланс", "1350.5 руб.");
        awaitRow(stats, "Бонусы", "200");

        operations(stats, "Бонусы");
        Dialog toDriver = choose(awaitDialog(), R.id.bops_driver);
        type(toDriver, R.id.transf_call_name, "102");
        type(toDriver, R.id.transf_sum, "50");
        assertEquals("Водителю 102 переведено бонусов: 50", toastOf(toDriver.findViewById(R.id.trans_ok_button)));
        assertEquals(50, server.driver("102").bonusBalance);
        // 200 less the 50 given to driver 102 leaves 150.
        awaitRow(stats, "Бонусы", "150");

        operations(stats, "Бонусы");
        choose(awaitDialog(), R.id.bops_priority);
        // The confirmation only appears after some delay, so the wait lasts until the latest
        // dialog has a yes button.
        waitFor(() -> awaitDialog().findViewById(R.id.yes_button) != null);
        assertTrue(((TextView) awaitDialog().findViewById(R.id.dialog_text)).getText().toString()
                .contains("Стоимость (бонусов): 100"));
        assertTrue(toastOf(awaitDialog().findViewById(R.id.yes_button)).startsWith("Приоритет «Высокий» действует до"));
        // Priority costs 100 bonuses, so 150 becomes 50, and a priority row appears with its end
        // date.
        awaitRow(stats, "Бонусы", "50");
        assertTrue(row(stats, "Приоритет").startsWith("Высокий до"));
    }

    @Test
    public void commissionPeriodsAreListedAndOneIsBought() {
        StatisticsActivity stats = openStatistics("101", "1111");
        operations(stats, "Баланс");
        choose(awaitDialog(), R.id.bops_comission_periods);
        DriverComissionPeriodsActivity periods = await(DriverComissionPeriodsActivity.class);
        ListView list = periods.findViewById(R.id.comission_periods_list);
        // Two periods are expected, and the adapter appears only once the list has loaded.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        View night = list.getAdapter().getView(0, null, list);
        assertEquals("Ночь без комиссии", text(night, R.id.header_text));
        assertEquals("С момента покупки - 12 часов", text(night, R.id.period_text));
        assertEquals("Комиссия: 0%", text(night, R.id.comission_text));
        assertEquals("300р.", text(night, R.id.price_comission_text));
        // The second period has a fixed start, shown formatted as the app formats dates. The first
        // reads "from the moment of purchase" instead.
        String start = Formatters.DATETIME_CLIENT_YYYY_MM_DD_HH_MM.get().format(new Date(server.model.periods.get(1).start));
        assertEquals("С " + start + " - 48 часов", text(list.getAdapter().getView(1, null, list), R.id.period_text));

        // Clicking the first period asks for confirmation. Buying it takes its 300 from 1250.5,
        // leaving 950.5.
        list.performItemClick(night, 0, 0);
        assertTrue(toastOf(awaitDialog().findViewById(R.id.yes_button)).startsWith("Период «Ночь без комиссии» куплен"));
        assertEquals(950.5, server.driver("101").balance, 0.001);
        // Once bought, the period's row shows its price where the commission was, and its period
        // text gains an end time after " до ".
        assertTrue(waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.comission_text).equals("Стоимость: 300р.")));
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.period_text).contains(" до "));
    }

    @Test
    public void cargoRatingChartShowsTheLevelsAndTheDriversRating() {
        StatisticsActivity stats = openStatistics("103", "3333");
        operations(stats, "Рейтинг");
        CargoRatingActivity rating = await(CargoRatingActivity.class);
        assertTrue(waitFor(() -> rating.findViewById(R.id.cargo_rating_layout).getVisibility() == View.VISIBLE));
        assertEquals("Профи", text(rating, R.id.cargo_rating_current_priority_name_text));
        BarChart chart = rating.findViewById(R.id.cargo_rating_bar_chart);
        List<Float> bars = new ArrayList<>();
        for (BarEntry e : chart.getData().getDataSet().getValues()) {
            bars.add(e.getY());
        }
        assertEquals(List.of(82f, 82f, 82f, 73f), bars); // spacer, best (103), own, average of 103 and 106
        assertEquals(4, chart.getAxisLeft().getLimitLines().size());
        assertEquals(190f, chart.getAxisLeft().getAxisMaximum(), 0.001);
    }

    @Test
    public void carPhotosAreTakenAndSent() {
        StatisticsActivity stats = openStatistics("101", "1111");
        operations(stats, "Фото автомобиля");
        TakePhotoActivity one = await(TakePhotoActivity.class);
        takePhoto(one);
        assertEquals("Фотография готова к отправке", awaitToast());
        one.findViewById(R.id.sendPhotoButton).performClick();
        assertEquals("Фото получено", toastOf(awaitDialog().findViewById(R.id.yes_button)));
        await(StatisticsActivity.class);
        awaitRow(stats, "Фото автомобиля", "получено 1");

        operations(stats, "Фотоосмотр автомобиля");
        TakePhotosActivity four = await(TakePhotosActivity.class);
        // Four shots, each followed by next, cover the four sides before the send button is
        // expected to be visible.
        for (int side = 0; side < 4; side++) {
            takePhoto(four);
            four.findViewById(R.id.nextButton).performClick();
        }
        assertEquals(View.VISIBLE, four.findViewById(R.id.sendPhotoButton).getVisibility());
        four.findViewById(R.id.sendPhotoButton).performClick();
        assertEquals("Фотографии получены", toastOf(awaitDialog().findViewById(R.id.yes_button)));
        awaitRow(stats, "Фотоосмотр автомобиля", "получено 1");
    }

    /** Waits for the camera to open, then presses the shutter button. */
    private void takePhoto(CameraActivity screen) {
        // Robolectric's record of the last opened camera id and a visible shutter button are both
        // required, so the shot is not pressed before the camera is ready.
        assertTrue("camera opened", waitFor(() -> org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId() == 0
                && screen.findViewById(R.id.takePhotoButton).getVisibility() == View.VISIBLE));
        device.run(300);
        screen.findViewById(R.id.takePhotoButton).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog turns into the card payment dialog only some time after bops_card is
     * pressed. Waiting for its apply button makes sure the dialog returned is that one and not the
     * operations dialog.
     */
    private Dialog awaitAcquiringDialog() {
        waitFor(() -> awaitDialog().findViewById(R.id.acq_button_apply) != null);
        return awaitDialog();
    }
}
