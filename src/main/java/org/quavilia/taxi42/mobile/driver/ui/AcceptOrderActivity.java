/*
 * Shows a newly received order and lets the driver accept it with a 10-minute wait or reject it.
 * onCreate binds the views and wires three actions. Tapping the order info block starts navigation
 * to the state's coordinates, the reject button goes through onBackPressed, and the accept button
 * sends acceptOrder through the commander. onViewStateUpdate fills every field from the current
 * DriverState on each update and uses the view fields assigned in onCreate. Rejection asks for
 * confirmation only while the state says an order is being accepted; otherwise back keeps its
 * default behaviour.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.util.DateTimeUtils;
import org.quavilia.taxi42.mobile.driver.util.NavigationHelper;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;

/**
 * Активити отображает вновь полученный заказ и позволяет водителю его принять или отклонить.
 */

public class AcceptOrderActivity extends StatusableActivity {

	/**
	 * View fields are bound once in onCreate and rewritten on every state update.
	 */
	private TextView from;
	private TextView to;
	private TextView remark;
	private TextView bonus;
	private TextView price;
	private TextView serviceOverprice;

    /**
     * The card image is shown only when the state's credit mode equals 3.
     */
    private ImageView creditCard;
	private Button reject;
	private Button button10min;
	private TextView youHaveOrderText;
	
	// Груз
	private TextView cargo;
	private TextView car;
	/**
	 * Each group container is toggled as a whole, so hiding it for light orders also hides its
	 * label and any stale text.
	 */
	private View cargoGroup;
	private View carGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_order_activity);
		hideHeader();
		showFooter();

		// The state can be null here, and then the header keeps its layout text; it changes only
		// for a reserved order.
		DriverState state = state();

		youHaveOrderText = findViewById(R.id.you_have_order);
		if (state != null && state.isReservedOrder())
			youHaveOrderText.setText("Забронированный заказ");

		View.OnClickListener orderInfoListener;

		from = findViewById(R.id.order_from_text);
		to = findViewById(R.id.order_to_text);

		remark = findViewById(R.id.order_comment_text);

		bonus = findViewById(R.id.bonus_mark);
		serviceOverprice = findViewById(R.id.serviceOverprice_mark);

		price = findViewById(R.id.order_price_text);

		//кредитная карта
		creditCard = findViewById(R.id.credit_card_img);

		// Пульт управления
		reject = findViewById(R.id.button_reject);
		button10min = findViewById(R.id.button_10min);


		cargoGroup = findViewById(R.id.cargo_group);
		cargo = findViewById(R.id.cargo_text);

		carGroup = findViewById(R.id.car_group);
		car = findViewById(R.id.car_text);

        // The listener returns silently when there are no navigation methods or no state. When the
        // address coordinates are unknown it shows a toast instead. With exactly one method it
        // starts it directly; with several it offers a chooser dialog. Both calls get the same
        // four zero arguments followed by the state's latitude and longitude.
        orderInfoListener = view -> {
            if (!NavigationHelper.hasNavigationMethods())
                return;

            // State is read again at click time rather than taken from onCreate, so the latest
            // order data is used.
            DriverState st = state();
            if (st == null)
                return;

            if (!st.hasCoordinates()) {
                Toast.makeText(
                        AcceptOrderActivity.this,
                        "К сожалению, не удалось определить координаты адреса подачи. Навигация невозможна.",
                        Toast.LENGTH_LONG).show();
                return;
            }


            // Выбор способа навигации
            List<AndroidNavigationMethod> methods = NavigationHelper.listNavigationMethods();
            // A null or empty list is handled here even after the earlier hasNavigationMethods
            // check.
            if (methods == null || methods.isEmpty())
                return;
            if (methods.size() == 1) {
                Utils.startNavigationMethod(AcceptOrderActivity.this, methods.get(0), 0, 0, 0, 0, st.getLat(), st.getLon());
            } else {
                Dialog dialog = Utils.makeNavigationMethodsDialog(AcceptOrderActivity.this, 0, 0, 0, 0, st.getLat(), st.getLon());
                // A null dialog means nothing can be offered, so nothing is shown.
                if (dialog == null)
                    return;
                dialog.show();
            }
        };
        findViewById(R.id.ao_order_info).setOnClickListener(orderInfoListener);

		// Reject goes through onBackPressed, so the button and the back key share the same
		// confirmation dialog.
		reject.setOnClickListener(v -> onBackPressed());

        // Принятие заказа
		button10min.setOnClickListener(view -> commander().acceptOrder(10, "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER));
	}

    // Отказ от заказа, если он еще не принят
    @Override
    public void onBackPressed() {
        // Если идет прием заказа - то выдаем диалог на подтверждение
        if (state() != null && state().isAcceptingOrder())
            Utils.newYesNoDialog(
                    this,
                    "Отказ от заказа",
                    "Отказаться от заказа?",
                    "Да",
                    "Нет",
                    view -> commander().rejectOrder(1, "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER)
            ).show();
        else // иначе - поведение по умолчанию
            super.onBackPressed();
    }

    /**
     * Rebuilds all order fields from the state; it returns early while no state has been received.
     */
    @Override
	protected void onViewStateUpdate(DriverState state) {
        super.onViewStateUpdate(state);
        // Before any state has been received there is nothing to show.
        if (state == null) return;
        // Забираем данные из DriverState
        from.setText(state.getPlace());

        // The destination row is shown only for a non-null, non-empty destination; GONE also
        // removes its space from the layout.
        if(state.getPlaceTo() != null && !"".equals(state.getPlaceTo())) {
            findViewById(R.id.addr_to_group).setVisibility(View.VISIBLE);
            to.setText(state.getPlaceTo());
        } else {
            findViewById(R.id.addr_to_group).setVisibility(View.GONE);
        }

        // The remark text combines the scheduled time and the remark. With workTime > 0 and remark
        // "Call" it becomes "НА ВРЕМЯ: <date>\n\nCall". Without a time it is "\nCall". An empty
        // remark string still adds "\n", so the view stays visible.
        StringBuilder sb = new StringBuilder();
        if (state.getWorkTime() > 0) {
            sb.append("НА ВРЕМЯ: ");
            // workTime is in server milliseconds and is converted to local milliseconds before
            // formatting.
            sb.append(DateTimeUtils.timeToStringDDMMYYYYHHMM(TimeUtils.serverTimeMillisToLocalTimeMillis(state.getWorkTime())));
            sb.append("\n");
        }

        if (state.getRemark() != null) {
            sb.append("\n");
            sb.append(state.getRemark());
        }

        if (sb.length() > 0) {
            remark.setVisibility(View.VISIBLE);
            remark.setText(sb.toString());
        } else {
            remark.setVisibility(View.GONE);
        }

        //Картинка кредитки
        if (state.getCreditMode() == 3)
            creditCard.setVisibility(View.VISIBLE);
        else
            creditCard.setVisibility(View.GONE);

        // formatPrice may return null; the price view is then hidden and its text cleared.
        String op = Utils.formatPrice(state.getPrice(), state.getOverPrice(), false);
        price.setVisibility(op == null ? View.GONE : View.VISIBLE);
        price.setText(op == null ? "" : op);
        // Labels are the resource string plus ": N", so 50 bonuses gives "<label>: 50".
        // String.format uses the default locale. Each label is hidden when its value is zero.
        bonus.setText(getString(R.string.hasBonuses) + String.format(": %d", state.getBonuses()));
        serviceOverprice.setText(getString(R.string.hasServiceOverprice) + String.format(": %d", state.getServiceOverprice()));
        bonus.setVisibility(state.getBonuses() == 0 ? View.GONE : View.VISIBLE);
        serviceOverprice.setVisibility(state.getServiceOverprice() == 0 ? View.GONE : View.VISIBLE);

        // Груз и тип кузова
        cargoGroup.setVisibility(state.isLight() ? View.GONE : View.VISIBLE);
        carGroup.setVisibility(state.isLight() ? View.GONE : View.VISIBLE);

        // For a non-light order, a cargo name "Furniture" and a cargo id 4 mapping to "Large" give
        // "Furniture (Large)". An empty name gives "Large", and neither gives empty text. Ids of 0
        // or less skip the lookup.
        if (!state.isLight()) {
            Map<Integer, String> cargoTypes = application().getClassifierManager().getCargoTypes();
            Map<Integer, String> carTypes = application().getClassifierManager().getCarTypes();

            String cargoName = state.getCargo();
            String cargoCat = state.getCargoId() > 0 ? cargoTypes.get(state.getCargoId()) : null;

            // The text is cleared first because the same view is reused across updates.
            cargo.setText("");
            if (cargoName != null && !"".equals(cargoName)) {
                if (cargoCat != null && !"".equals(cargoCat))
                    cargo.setText(cargoName + " (" + cargoCat + ")");
                else
                    cargo.setText(cargoName);
            } else if (cargoCat != null && !"".equals(cargoCat)) {
                cargo.setText(cargoCat);
            }

            // The car type is looked up only for a positive id; an id missing from the map yields
            // null, which is shown as empty text.
            String carType = state.getCargoCarTypeId() > 0 ? carTypes.get(state.getCargoCarTypeId()) : null;

            car.setText(carType == null ? "" : carType);
        }
    }
}
