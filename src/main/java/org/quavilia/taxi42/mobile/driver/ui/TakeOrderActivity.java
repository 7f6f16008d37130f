/*
 * Shows one order passed in the intent, as a new offer, a reserved order or the next order, with
 * take and reject buttons that fit that mode. onCreate reads the mode flags and wires the order
 * block to launch navigation to the order's point; showOrder fills the view and buttons on each
 * start. Any successful command or route event finishes the activity.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.mobile.driver.util.NavigationHelper;

public class TakeOrderActivity extends StatusableActivity {
	public static final String NEXT_ORDER = "next_order";
	public static final String DISTRIBUTED_ORDER = "distributed_order";
	public static final String RESERVED_ORDER = "reserved_order";

	private DistributedCall order;

	/**
	 * The three mode flags come from the extras; acceptingOrder holds only when neither reserved
	 * nor next is set.
	 */
	private boolean reservedOrder;

	private boolean nextOrder;
	private boolean acceptingOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// With no intent the order stays null and every flag stays false, so showOrder returns at
		// once and shows nothing.
		if (intent != null) {
			this.order = (DistributedCall) intent
					.getSerializableExtra(DISTRIBUTED_ORDER);

			reservedOrder = intent.getBooleanExtra(RESERVED_ORDER, false);
			nextOrder = intent.getBooleanExtra(NEXT_ORDER, false);
			acceptingOrder = !reservedOrder && !nextOrder;
		}

		setContentView(R.layout.take_order_activity);

		findViewById(R.id.ao_order_info).setOnClickListener(v -> {
			// The navigation tap does nothing without navigation methods or an order, and warns
			// with a toast when the order's coordinates are not valid.
			if (!NavigationHelper.hasNavigationMethods()) {
				return;
			}
			if (this.order == null) {
				return;
			}
			if (!this.order.hasValidCoordinates()) {
				Toast.makeText(TakeOrderActivity.this, "К сожалению, не удалось определить координаты адреса подачи. Навигация невозможна.", Toast.LENGTH_LONG).show();
				return;
			}
			final List<AndroidNavigationMethod> navigationMethods = NavigationHelper.listNavigationMethods();
			if (navigationMethods == null) {
				return;
			}
			// A single navigation method is started directly; with more than one, a chooser dialog
			// is shown instead.
			if (navigationMethods.size() == 1) {
				// Passenger and destination points are passed as zeros; only the order's own
				// coordinates are real.
				double passengerLat = 0.0d;
				double passengerLon = 0.0d;
				double destLat = 0.0d;
				double destLon = 0.0d;
				
				double orderLat = this.order.getLat();
				double orderLon = this.order.getLon();
				
				Utils.startNavigationMethod(TakeOrderActivity.this, navigationMethods.get(0), passengerLat, passengerLon, destLat, destLon, orderLat, orderLon);
				return;
			}
			
			double passengerLat = 0.0d;
			double passengerLon = 0.0d;
			double destLat = 0.0d;
			double destLon = 0.0d;
			
			double orderLat = this.order.getLat();
			double orderLon = this.order.getLon();
			
			Dialog dlg = Utils.makeNavigationMethodsDialog(this, passengerLat, passengerLon, destLat, destLon, orderLat, orderLon);
			if (dlg == null) {
				return;
			}
			dlg.show();
		});

		// The header is hidden for a next order.
		if (nextOrder) {
			hideHeader();
		}
	}

	private void showOrder() {
		if (this.order == null) {
			return;
		}
		final DriverState state = state();
		OrderInfoFragment.fillOrderInfo(order, findViewById(R.id.order_info_view), application(), state);

		Button btnReject = (Button) findViewById(R.id.button_reject);
		// Reject shows for a reserved order, or for a next order that matches the state's next
		// order.
		btnReject.setVisibility((reservedOrder || (nextOrder && order.getId() == state.getNextOrderId())) ? View.VISIBLE
				: View.GONE);

		// Click handlers are attached only to a visible button; both branches send
		// cancelReserveOrder with the same arguments and differ only in the confirmation texts.
		if (btnReject.getVisibility() == View.VISIBLE) {
			if (nextOrder) {
				btnReject.setOnClickListener((v) -> {
					Utils.newYesNoDialog(this, "Следущий заказ",
							"Отказаться от следующего заказа?", "Да", "Нет", vv -> {
								
								commander().cancelReserveOrder(order.getId(), 10,
										"Пожалуйста, подождите...",
										ACTIVITY_COMMAND_LISTENER);
								
							}).show();
				});
			} else {
				btnReject.setOnClickListener((v) -> {
					Utils.newYesNoDialog(
							this,
							"Бронирование",
							"Отменить ранее забронированный заказ?",
							"Отменить",
							"Не отменять",
							vv -> {
								commander().cancelReserveOrder(order.getId(), 10,
										"Пожалуйста, подождите...",
										ACTIVITY_COMMAND_LISTENER);
							}).show();
				});
			}
		}

		Button button10min = (Button) findViewById(R.id.button_10min);
		// For a next order exactly one button shows: reject when its id equals the state's next
		// order id, take when it differs. A reserved order shows both, a new offer only take.
		button10min.setVisibility((acceptingOrder
				|| reservedOrder || (nextOrder && order.getId() != state
				.getNextOrderId())) ? View.VISIBLE : View.GONE);
		if (button10min.getVisibility() == View.VISIBLE) {
			button10min.setOnClickListener((v) -> {
				commander().takeOrder(order.getId(), 10, "Пожалуйста, подождите...",
						ACTIVITY_COMMAND_LISTENER);
			});
		}
	}

	@Override
	protected void onActivityStarted() {
		super.onActivityStarted();
		// The order is refilled on every start, so the buttons follow the latest DriverState.
		showOrder();
	}

	@Override
	protected void onRoute(Intent call) {
		super.onRoute(call);
		finish();
	}

	@Override
	protected void commandSuccess(Response response) {
		super.commandSuccess(response);
		// Any successful command closes the screen, whether the order was taken or a reservation
		// cancelled.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
