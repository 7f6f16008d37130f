/*
 * Shows the driver's current order as swipeable pages: order details, an arrival or waiting
 * countdown, taximeter readings, action buttons and, for light orders, a polled list of next
 * orders. Each new DriverState reaches onViewStateUpdate, which refills the order page, shows or
 * hides the timer and taximeter pages, and rebuilds the action buttons. Pages are plain views
 * moved in and out of the ViewPager, and their visibility alone decides page count and positions,
 * so getTabPosition, getTabByPosition and the adapter must agree on one fixed order. Periodic
 * tasks posted through handler() refresh the countdown, the taximeter figures and the next-orders
 * list, and onActivityStopped cancels them. Most buttons confirm in a dialog and then send a
 * command through commander(); replies come back in commandSuccess and commandError. Ending an
 * order takes two steps: first the returning distance is fetched, then the end-order command
 * carries the computed price.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.common.Distance;
import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.common.OrderPriceAddonsHelper;
import org.quavilia.taxi42.common.ServiceOrderPriceAddon;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.CancelReservedOrderResponse;
import org.quavilia.taxi42.mobile.driver.commands.DistanceResponse;
import org.quavilia.taxi42.mobile.driver.commands.DistributedOrdersListReponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.mobile.driver.taximeter.TaximeterManager;
import org.quavilia.taxi42.mobile.driver.taximeter.TripInfo;
import org.quavilia.taxi42.mobile.driver.util.DateTimeUtils;
import org.quavilia.taxi42.mobile.driver.util.DriverStateFormatter;
import org.quavilia.taxi42.mobile.driver.util.NavigationHelper;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;
import org.quavilia.taxi42.mobile.driver.util.TripUtilsMobileApp;
import org.quavilia.taxi42.util.Formatters;

/**
 * Driven by the StatusableActivity hooks it overrides: state updates, command success and error,
 * response messages, and the activity start and stop callbacks.
 */
public class OrderActivity extends StatusableActivity{

	/**
	 * Set only while the current action list holds a pause button; ensureActions resets it to null
	 * so the once-a-second caption refresh never touches a detached button.
	 */
	private Button pauseTaximeterButton;
	/**
	 * Same lifecycle as pauseTaximeterButton: non-null only when manualStandButton() built a
	 * button for the current action list.
	 */
	private Button manualStandButton;

	private TextView timerCaption;
	private TextView timerText;
	/**
	 * Page views for the pager: VISIBLE means the view is a page, GONE drops it from getCount and
	 * from every position calculation.
	 */
	private View timerTab;
	private View orderInfoTab;
	private View actionsTab;
	private View nextOrdersTab;
	private View taximeterTab;

	/**
	 * Container that a page goes back into when the pager destroys it, so the view keeps a parent
	 * in the layout until instantiateItem moves it again.
	 */
	private ViewGroup tabs;
	private ViewPager viewPager;

	private TextView car;
	private TextView cargo;
	private View cargoGroup;
	private View carGroup;
	private Button sosButton;

	/**
	 * Picks how TimerTask captions and colours the countdown; only WAITING_CLIENT ends the loop by
	 * itself once the border time passes.
	 */
	enum MODE {
		ARRIVING,
		WAITING_CLIENT
	}

	/**
	 * Self-rescheduling countdown to borderTime, redrawn once per PERIOD on handler() until
	 * close() removes the pending post or the waiting deadline passes.
	 */
	private class TimerTask implements Runnable{

		private MODE mode;
		/**
		 * Server-time milliseconds that the countdown runs toward; compared with
		 * TimeUtils.serverTimeMillis(), not the device clock.
		 */
		private long borderTime = 0;
		static final long PERIOD = 1000;

		/**
		 * Runs the first tick at once, and that tick posts the next one, so building the task
		 * starts the loop; timerCaption and timerText must already be bound.
		 */
		TimerTask(long borderTime, MODE m) {
			this.borderTime = borderTime;
			this.mode = m;
			run();
		};

		@Override
		public void run() {
			// Worked example: border 90000 ms after the current server time gives millisLeft
			// 90000, shown as that many milliseconds through millisecondsToTime.
			long millisLeft = borderTime - TimeUtils.serverTimeMillis();

			DriverState state = state();

			if (mode == MODE.WAITING_CLIENT) {
				// When the client deadline has passed, the task does not repost; ensureTimerTab
				// then finds the start time in the past, resets it to 0, hides the page and closes
				// this task, and the taximeter page gets a fresh check.
				if (millisLeft < 0) {
					ensureTimerTab(state);
					ensureTaximeterTab(state);
					return;
				}
				timerCaption.setText("До выхода клиента осталось (мин):");
				timerText.setTextColor(Color.WHITE);
			} else {

				// Arriving mode keeps ticking past the deadline and switches to the lateness
				// caption, with a red number only while millisLeft is negative.
				timerCaption.setText((millisLeft >= 0) ?
					"До подъезда осталось (мин):" :
					"Вы опаздываете на (мин):"
				);

				timerText.setTextColor(millisLeft < 0 ? Color.RED : Color.WHITE);
			}

			// Math.abs lets lateness show as a positive time: millisLeft of -30000 is displayed as
			// 30000 ms.
			timerText.setText(
				DateTimeUtils.millisecondsToTime(Math.abs(millisLeft))
			);

			// The repost comes last, so the early return above is the only way the loop ends
			// without close().
			handler().postDelayed(this, PERIOD);
		}

		public void close() {
			handler().removeCallbacks(this);
		}
	}

	/**
	 * Null whenever no countdown runs; ensureTimerTab creates it, and ensureTimerTab and
	 * onActivityStopped close it and clear it.
	 */
	private TimerTask timerTask = null;

	/**
	 * Once-a-second refresh of the taximeter figures and of the two taximeter button captions
	 * while the taximeter page is enabled.
	 */
	private class TaximeterTask implements Runnable{

		/**
		 * Like TimerTask, runs the first tick in the constructor, which also queues the following
		 * ticks.
		 */
		TaximeterTask() {
			run();
		};

		@Override
		public void run() {

			// The repost sits in finally, so the next tick is queued even when one of the updates
			// throws.
			try {

				updateTaximeterView();

				ensureManualStandButtonCaption();

				ensurePauseTaximeterButtonCaption();

			} finally {

				handler().postDelayed(this, PERIOD);

			}
		}

		static final private long PERIOD = 1000;

		public void close() {
			handler().removeCallbacks(this);
		}
	}

	/**
	 * Null when the taximeter refresh loop is not running; managed by ensureTaximeterTab and
	 * onActivityStopped.
	 */
	private TaximeterTask taximeterTask = null;
	/**
	 * Cached result of the returning-distance request; null means the next end-order press must
	 * request it first, non-null lets the press complete the order.
	 */
	private ReturningDistanceInfo returningDistanceInfo = null;

	/**
	 * Container that ensureActions empties and refills with the buttons for the current state.
	 */
	private LinearLayout actionsView;

	/**
	 * Boarding button: after a yes in the dialog it sends order state code 7 to the commander; the
	 * outcome arrives through ACTIVITY_COMMAND_LISTENER.
	 */
	private Button sitButton() {

		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Посадка");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {

        	Utils.newYesNoDialog(OrderActivity.this,
        			"Посадка",
        			"Подтвердите посадку",
        			"Да",
        			"Нет",
        			x-> commander().setOrderState(
        				7,
        				"Пожалуйста, подождите...",
        				ACTIVITY_COMMAND_LISTENER
					)
			).show();
        });

        return b;
	}

	/**
	 * Arrival button: on confirmation it sends order state code 1; it appears only in the ON_ORDER
	 * action list.
	 */
	private Button readyButton() {
		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Подъехал");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {
        	Utils.newYesNoDialog(OrderActivity.this,
        			"Прибытие",
        			"Подтвердите прибытие на место",
        			"Да",
        			"Нет",
        			x-> commander().setOrderState(
        				1,
        				"Пожалуйста, подождите...",
        				ACTIVITY_COMMAND_LISTENER
					)
			).show();
        });

        return b;
	}

	/**
	 * Asks the server to connect the driver with the client after confirmation; nothing is dialled
	 * locally here.
	 */
	private Button callClientButton() {
		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Соединить с клиентом");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {
        	Utils.newYesNoDialog(OrderActivity.this,
        			"Звонок клиенту",
        			"Подтвердите запрос на соединение с клиентом",
        			"Да",
        			"Нет",
        			x-> commander().callClient(
        				"Пожалуйста, подождите...",
        				ACTIVITY_COMMAND_LISTENER
					)
			).show();
        });

        return b;
	}

	/**
	 * Returns null without an active taximeter, and addActionsButton then leaves the button out.
	 */
	private Button resetTaximeterButton() {
		if (!hasTaximeter()) {
			return null;
		}
		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Сбросить таксометр");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {
        	Utils.newYesNoDialog(OrderActivity.this,
        			"Сброс таксометра",
        			"Сбросить таксометр?",
        			"Да",
        			"Нет",
        			x-> {

        				// The view is redrawn right after the reset so the zeroed figures appear
        				// at once instead of on the next one-second tick.
        				taximeterManager().resetTripInfo();

        				updateTaximeterView();
        			}
			).show();
        });

        return b;
	}

	/**
	 * Built only for fixed-price orders whose taximeter runs in manual stand mode; otherwise null
	 * and no button is added.
	 */
	private Button manualStandButton() {
		if (!state().isFixedPrice()) {
			return null;
		}

		if (!hasTaximeter() || !taximeterManager().manualStandMode()) {
			return null;
		}

		// Kept in the field so ensureManualStandButtonCaption can keep its caption in step with
		// the taximeter each second.
		manualStandButton = new Button(this);

		manualStandButton.setBackgroundResource(R.drawable.button_selector);
		manualStandButton.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
		ensureManualStandButtonCaption();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        manualStandButton.setLayoutParams(params);
        manualStandButton.setTextSize(16);
        manualStandButton.setOnClickListener(v -> {
        	// The dialog wording is chosen from the standing mode at click time, but the action
        	// below checks the mode again on confirmation, so a change in between still toggles
        	// correctly.
        	Utils.newYesNoDialog(OrderActivity.this,
        			taximeterManager().inStandingMode() ? "Окончание простоя" : "Начало простоя",
        			taximeterManager().inStandingMode() ? "Завершить отсчет простоя?" : "Начать отсчет простоя?",
        			"Да",
        			"Нет",
        			x-> {

        				// Toggles stand counting, sets the caption for the new mode at once and
        				// jumps to the taximeter page so the driver sees the stand timer.
        				if (taximeterManager().inStandingMode()) {

        					taximeterManager().stopStand();

        					manualStandButton.setText("Считать простой");

        					switchToTab(taximeterTab);

        				} else {

        					taximeterManager().startStand();

        					manualStandButton.setText("Простой окончен");

        					switchToTab(taximeterTab);

        				}

        			}
			).show();
        });

        return manualStandButton;

	}

	/**
	 * Completion button; completion needs the returning distance, so the first press may only
	 * fetch it and a later press finishes the order.
	 */
	private Button endOrderButton() {
		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText(getString(R.string.completeOrder));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {
        	Utils.newYesNoDialog(OrderActivity.this,
        			"Завершение заказа",
        			"Завершить заказ?",
        			"Завершить",
        			"Отмена",
        			x-> {

        				// With a cached distance the order completes now; otherwise
        				// getReturningDistance is sent and commandSuccess handles the
        				// DistanceResponse, which either completes at once or asks for a second
        				// press.
        				if (returningDistanceInfo != null) {

        					internalCompleteOrder();

        				} else {

        					commander().getReturningDistance(
                    			"Пожалуйста, подождите...",
                    			ACTIVITY_COMMAND_LISTENER
        					);

        				}

        			}
			).show();
        });

        return b;
	}

	/**
	 * Problem-cancel button shown only for the CLIENT_HURRIED and CLIENT_NOT_AVAILABLE states.
	 */
	private Button endOrderProblemButton() {
		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Снять заказ");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {
        	Utils.newYesNoDialog(OrderActivity.this,
        			"Отмена заказа",
        			"Отменить заказ?",
        			"Да",
        			"Нет",
        			x-> {

        				DriverState state = state();

        				// Sends end code 9 with every price, distance and time argument zero, and
        				// only while the state reports being on an order; otherwise the
        				// confirmation does nothing.
        				if (state.isOnOrder()) {

        					commander().endOrder(state.getOrderId(),
        			    			9,
        			    			0,
        			    			0,
        			    			0,
        			    			0,
        			    			0,
        		        			"Пожалуйста, подождите...",
        		        			ACTIVITY_COMMAND_LISTENER
        							);

        				}
        			}
			).show();
        });
        return b;
	}

	/**
	 * Only for light orders, and only when the classifier offers at least one request type; either
	 * condition failing leaves the button out.
	 */
	private Button driverRequestButton() {

		DriverState dState = state();
		if (dState == null || !dState.isLight()) {
			return null;
		}

		Map<Integer, String> requestTypes = application().getClassifierManager().getRequests();
		if (requestTypes == null || requestTypes.size() == 0) {
			return null;
		}

		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Запрос в диспетчерскую");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {

        	// The dialog and its radio buttons are built anew on each click, so a classifier
        	// change shows up at the next press.
        	final Dialog dialog = new Dialog(this);

        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dialog.setContentView(R.layout.driver_requests_dialog);

        	Button apply = (Button) dialog.findViewById(R.id.dreq_button_apply);
        	Button cancel = (Button) dialog.findViewById(R.id.dreq_button_cancel);
        	final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.dreq_rg);

			// Radio ids run 0, 1, 2 in map key order while the tag carries the real request id, so
			// the lookup after selection goes through the view, not the index.
			int id = 0;
			for (Integer requestId: requestTypes.keySet()) {

				RadioButton rb = new RadioButton(this);
				rb.setText(requestTypes.get(requestId));
				rb.setTag(requestId);
				rb.setId(id);
				rg.addView(rb);
				++id;
			};

			apply.setOnClickListener(x -> {

				// getCheckedRadioButtonId returns -1 when nothing is checked; the dialog stays
				// open and a toast asks for a choice.
				int selId = rg.getCheckedRadioButtonId();
				if (selId == -1) {
					Toast.makeText(this, "Необходимо выбрать один из вариантов запроса", Toast.LENGTH_SHORT).show();
					return;
				}

				final RadioButton rb = (RadioButton) rg.findViewById(selId);
				String pRemark = ((EditText) dialog.findViewById(R.id.dreq_remark)).getText().toString();
				// The remark is only decorated for the question text: "late" becomes " (late)",
				// and a blank or whitespace-only remark adds nothing.
				String remark = (pRemark == null || "".equals(pRemark.trim())) ? "" : (" (" + pRemark + ")");

				if (rb != null) {

					Utils.newYesNoDialog(OrderActivity.this,
	        			"Отправка запроса",
	        			"Отправить запрос \"" + rb.getText() + remark + "\" в диспетчерскую?",
	        			"Да",
	        			"Нет",
	        			y-> {

	        				dialog.dismiss();

	        				Integer requestId = (Integer) rb.getTag();

	                    	// The command receives the raw remark text, not the bracketed form
	                    	// shown in the question.
	                    	commander().driverRequest(
	                    		requestId,
	                       			pRemark,
	                       			"Пожалуйста, подождите...",
	                       			ACTIVITY_COMMAND_LISTENER
	           				);
	        		}
				).show();

				}

			});

			cancel.setOnClickListener(x -> dialog.dismiss());

			dialog.show();

        });
        return b;
	}

	private Button callMeButton() {
		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Связь с оператором");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {
	       	commander().callClient(
        			"Пожалуйста, подождите...",
        			ACTIVITY_COMMAND_LISTENER
				);
        });

        return b;
	}

	/**
	 * Light orders only; it opens the same price add-on dialog as a tap on the price lines.
	 */
	private Button setOrderAddonsButton() {
		DriverState dState = state();
		if (dState == null || !dState.isLight()) {
			return null;
		}

		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Дополнительные услуги");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {
        	showPriceAddons();
        });

        return b;
	}

	/**
	 * Needs an active taximeter and a fixed-price order; the press goes through switchToTaximeter,
	 * which confirms again.
	 */
	private Button switchToTaximeterButton() {
		if (!hasTaximeter()) {
			return null;
		}
		DriverState dState = state();
		if (dState == null || !dState.isFixedPrice()) {
			return null;
		}
		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Переключиться на таксометр");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);
        b.setOnClickListener(v -> {
        	switchToTaximeter();
        });

        return b;
	}

	/**
	 * Light orders with an active taximeter and no fixed price; fixed-price orders get the manual
	 * stand button instead.
	 */
	private Button pauseTaximeterButton() {
		DriverState dState = state();
		if (dState == null || !dState.isLight()) {
			return null;
		}

		if (!hasTaximeter()) {
			return null;
		}

		if (dState.isFixedPrice()) {
			return null;
		}

		pauseTaximeterButton = new Button(this);

        pauseTaximeterButton.setBackgroundResource(R.drawable.button_selector);
        pauseTaximeterButton.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        ensurePauseTaximeterButtonCaption();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        pauseTaximeterButton.setLayoutParams(params);
        pauseTaximeterButton.setTextSize(16);
        pauseTaximeterButton.setOnClickListener(v -> {

        	// Flips the paused state, sets the caption for the new state immediately and shows the
        	// taximeter page; the refresh loop keeps the caption in sync after that.
        	if (taximeterManager().paused()) {

	        	pauseTaximeterButton.setText("Приостановить таксометр");
	        	Toast.makeText(this, "Работа таксометра возобновлена.", Toast.LENGTH_SHORT).show();
	        	taximeterManager().unPause();
	        	switchToTab(taximeterTab);

        	} else {

        		pauseTaximeterButton.setText("Продолжить поездку");
	        	Toast.makeText(this,
					"Таксометр приостановлен. Его работа автоматически возобновится после начала движения " +
					"(скорость более 10 км/ч)", Toast.LENGTH_LONG
				).show();
	        	taximeterManager().pause();
	        	switchToTab(taximeterTab);

        	}
        });

        return pauseTaximeterButton;
	}

	/**
	 * Added in every state when a DriverState exists; it is not tied to the current order.
	 */
	private Button requestLastSuccessfulOrderReceiptButton() {

		if (state() == null) {
			return null;
		}

		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.button_selector);
        b.setTextColor(getResources().getColorStateList(R.drawable.button_text_color));
        b.setText("Запрос чека (последний зав. заказ)");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
        	(LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 16, 2, 16);

        b.setLayoutParams(params);
        b.setTextSize(16);

        b.setOnClickListener(v -> {

        	Utils.newYesNoDialog(
        		OrderActivity.this,
        		getString(R.string.receipt),
        		getString(R.string.requestReceiptQuestion),
        		getString(R.string.yes),
        		getString(R.string.no),
        		x->{

              		// Unlike the other commands here, this one is sent with a null wait message.
              		commander().requestLastSuccessfulOrderReceipt(
                		null,
                		ACTIVITY_COMMAND_LISTENER
        			);

        		}
    		).show();

   		});

		return b;
	}

	/**
	 * Dialog for picking priced add-ons for a light order; it returns silently when the service
	 * has no add-ons.
	 */
	private void showPriceAddons() {

		DriverState dState = state();
		if (dState == null || !dState.isLight()) {
			return;
		}

		List<ServiceOrderPriceAddon> priceAddons =
				OrderPriceAddonsHelper.getServiceOrderPriceAddons(dState.getServiceId());

		if (priceAddons == null || priceAddons.isEmpty()) {
			return;
		}

		// Working selection seeded from the add-ons already on the order; it is local, so cancel
		// discards edits and the next opening starts again from the state.
		final Set<Integer> selected = new HashSet<Integer>();

		int[] selectedPriceAddons = dState.getPriceAddons();

		if (selectedPriceAddons != null && selectedPriceAddons.length > 0) {
			for (int ii = 0; ii < selectedPriceAddons.length; ++ii) {
				selected.add(selectedPriceAddons[ii]);
			}
		}

		final Dialog dialog = new Dialog(this);

    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.order_price_addon_dialog);

    	ListView addonsListView = (ListView) dialog.findViewById(R.id.opad_items_list);
		addonsListView.setAdapter(
			new ArrayAdapter<ServiceOrderPriceAddon>(this, R.layout.price_addon_item, priceAddons) {
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					// Recycles convertView when given and inflates a row only when there is none.
					View row = convertView;
					if (row == null) {
						row = getLayoutInflater().inflate(R.layout.price_addon_item, parent, false);
					}

					CheckBox cb = (CheckBox) row.findViewById(R.id.opa_name);
					// Clears the old listener before setChecked so that a recycled row does not
					// write the new row's checked state into the selection of the item it showed
					// before.
					cb.setOnCheckedChangeListener(null);
					TextView val = (TextView)row.findViewById(R.id.opa_value);
					final ServiceOrderPriceAddon item = getItem(position);
					cb.setText(item.getName());
					cb.setChecked(selected.contains(item.getId()));
					cb.setEnabled(item.isDriverEditable());
					// Shows the price after the client discount, rounded: price 200 with discount
					// 0.1 gives 180 followed by the rouble suffix.
					val.setText(
						String.valueOf(
							Math.round(
								item.getPrice() * (1F - dState.getClientOrderDiscount())
							)
						) + "р."
					);
					// Rows the driver may not edit stay visible but disabled, so their checked
					// state can only come from the order.
					val.setEnabled(item.isDriverEditable());

					cb.setOnCheckedChangeListener((x, y) -> {
			        	if (y) {
			        		selected.add(item.getId());
			        	} else {
			        		selected.remove(item.getId());
			        	}
					});
					return row;
				}
			}
		);

		dialog.findViewById(R.id.opad_button_cancel).setOnClickListener(x -> dialog.dismiss());
		// Apply closes the dialog and sends the whole selection; an empty selection sends an empty
		// array.
		dialog.findViewById(R.id.opad_button_apply).setOnClickListener(x -> {

			dialog.dismiss();

			// The array follows HashSet iteration order, which is unspecified, so the order of ids
			// sent can vary.
			int[] addons = new int[selected.size()];

			int ii = 0;

			for (Integer n: selected) {
				addons[ii++] = n;
			}

			commander().setOrderPriceAddons(
				addons,
				"Пожалуйста, подождите...",
				ACTIVITY_COMMAND_LISTENER
			);
		});

		dialog.show();
	}

	/**
	 * Price breakdown lines on the taximeter page; updateTaximeterView fills them and decides
	 * which to show.
	 */
	private TextView taximeterPriceCaption;
	private TextView taximeterPriceText;
	private TextView overpriceCaption;
	private TextView overpriceText;
	private TextView bonusesCaption;
	private TextView bonusesText;
	private TextView resultPriceCaption;
	private TextView resultPriceText;
	private TextView priceAddonsCaption;
	private TextView priceAddonsText;

	/**
	 * Request code for TakeOrderActivity, matched in onActivityResult.
	 */
	static final int TAKE_NEXT_ORDER_ACTIIVITY_RESULT = 2021;

	/**
	 * Binds views, wires listeners and builds the pager; contents are filled later by
	 * onViewStateUpdate, so state() is assumed non-null here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ma_order);

		DriverState state = state();

		hideHeader();
		showFooter();

		newTabsInit();

		actionsView = (LinearLayout) findViewById(R.id.action_buttons);

		// Every price line shares these handlers: a tap opens the add-ons dialog and a long press
		// offers to switch a fixed price to the taximeter.
		View.OnClickListener PRICE_DETAILS_LISTENER = x -> showPriceAddons();
		View.OnLongClickListener TAXIMETER_ENABLE_LISTENER = x -> {
			switchToTaximeter();
			return true;
		};

		taximeterPriceCaption = (TextView) findViewById(R.id.taximeter_price_caption);
		taximeterPriceCaption.setOnClickListener(PRICE_DETAILS_LISTENER);
		taximeterPriceCaption.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		taximeterPriceText = (TextView) findViewById(R.id.taximeter_price_text);
		taximeterPriceText.setOnClickListener(PRICE_DETAILS_LISTENER);
		taximeterPriceText.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		overpriceCaption = (TextView) findViewById(R.id.overprice_caption);
		overpriceCaption.setOnClickListener(PRICE_DETAILS_LISTENER);
		overpriceCaption.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		overpriceText = (TextView) findViewById(R.id.overprice_text);
		overpriceText.setOnClickListener(PRICE_DETAILS_LISTENER);
		overpriceText.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		priceAddonsCaption = (TextView) findViewById(R.id.price_addons_caption);
		priceAddonsCaption.setOnClickListener(PRICE_DETAILS_LISTENER);
		priceAddonsCaption.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		priceAddonsText = (TextView) findViewById(R.id.price_addons_text);
		priceAddonsText.setOnClickListener(PRICE_DETAILS_LISTENER);
		priceAddonsText.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		bonusesCaption = (TextView) findViewById(R.id.bc);
		bonusesCaption.setOnClickListener(PRICE_DETAILS_LISTENER);
		bonusesCaption.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		bonusesText = (TextView) findViewById(R.id.bonuses_text);
		bonusesText.setOnClickListener(PRICE_DETAILS_LISTENER);
		bonusesText.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		resultPriceCaption = (TextView) findViewById(R.id.result_price_caption);
		resultPriceCaption.setOnClickListener(PRICE_DETAILS_LISTENER);
		resultPriceCaption.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		resultPriceText = (TextView) findViewById(R.id.result_price_text);
		resultPriceText.setOnClickListener(PRICE_DETAILS_LISTENER);
		resultPriceText.setOnLongClickListener(TAXIMETER_ENABLE_LISTENER);

		timerText = (TextView) findViewById(R.id.text_timer_text);
		timerCaption = (TextView) findViewById(R.id.text_timer_label);

		standCaption = (TextView) findViewById(R.id.stand_caption);
		standText = (TextView) findViewById(R.id.stand_text);
		distanceText = (TextView) findViewById(R.id.distance_text);
		timeText = (TextView) findViewById(R.id.time_text);

		cargoGroup = orderInfoTab.findViewById(R.id.cargo_group);
		cargo = (TextView) orderInfoTab.findViewById(R.id.cargo_text);

		carGroup = orderInfoTab.findViewById(R.id.car_group);
		car = (TextView) orderInfoTab.findViewById(R.id.car_text);

		sosButton = (Button) findViewById(R.id.sos_button);
		sosButton.setVisibility(state.isLight() ? View.VISIBLE : View.GONE);

		// The SOS button exists only for light orders.
		if (state.isLight()) {

			// SOS is sent only after two taps within 500 ms
			final List<Object> sosCallStack = new ArrayList<Object>();
			Runnable clearSosStack = () -> sosCallStack.clear();
			Handler h = new Handler();

			findViewById(R.id.sos_button).setOnClickListener( x -> {

				// While isMy99() reports true, a single tap sends cancelSos with no double-tap
				// check.
				if (!state().isMy99()) {

					sosCallStack.add(new Object());
					h.removeCallbacks(clearSosStack);
					// Each tap pushes the 500 ms clearing back. Taps at 0 and 300 ms leave two
					// entries and send SOS; taps at 0 and 700 ms do not, because the clear at 500
					// ms empties the list first.
					h.postDelayed(clearSosStack, 500);

					if (sosCallStack.size() >= 2) {

						// The pending clear is removed and the list emptied so a third quick tap
						// starts a new count instead of sending again.
						h.removeCallbacks(clearSosStack);
						sosCallStack.clear();

						commander().sos(
							"Пожалуйста, подождите...",
							ACTIVITY_COMMAND_LISTENER
						);

					}

				} else {
					commander().cancelSos(
						"Пожалуйста, подождите...",
						ACTIVITY_COMMAND_LISTENER
					);
				}

			});

		}

		// A tap on the order info opens navigation toward the pickup address while in ON_ORDER, or
		// toward the destination in any other state.
		findViewById(R.id.o_order_info).setOnClickListener( x -> {

			if (!NavigationHelper.hasNavigationMethods()) {
				return;
			}

			DriverState dState = state();

			if (dState == null) {
				return;
			}

			// Navigation stops with a message when the needed coordinates are missing instead of
			// starting a route.
			if (dState.getState() == DriverState.ON_ORDER
					&& !dState.hasCoordinates()) {
				Toast.makeText(
					OrderActivity.this,
					"К сожалению, не удалось определить координаты адреса подачи. Навигация невозможна.",
					Toast.LENGTH_LONG
				).show();
				return;
			}

			if (dState.getState() != DriverState.ON_ORDER
					&& !dState.hasDestCoordinates()) {
				Toast.makeText(
					OrderActivity.this,
					"К сожалению, не удалось определить координаты адреса назначения. Навигация невозможна.",
					Toast.LENGTH_LONG
				).show();
				return;
			}

			double destLat = dState.getState() == DriverState.ON_ORDER ?
				dState.getLat():
				dState.getDestLat();

			double destLon = dState.getState() == DriverState.ON_ORDER ?
				dState.getLon():
				dState.getDestLon();

			List<AndroidNavigationMethod> navMethods = NavigationHelper.listNavigationMethods();

			// One method starts directly, several open a chooser, and a null or empty list does
			// nothing.
			if (navMethods != null && navMethods.size() == 1) {
				Utils.startNavigationMethod(OrderActivity.this, navMethods.get(0), 0, 0, 0, 0, destLat, destLon);
			} else if (navMethods != null && navMethods.size() > 1) {
				Dialog dialog = Utils.makeNavigationMethodsDialog(OrderActivity.this, 0, 0, 0, 0, destLat, destLon);
				if (dialog == null) {
					return;
				}
				dialog.show();
			}

		});
	}

	/**
	 * Binds the pages and sets up the pager whose adapter derives everything from page visibility.
	 */
	private void newTabsInit() {

		tabs = (ViewGroup) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);

		taximeterTab = findViewById(R.id.taximeter_tab);
		timerTab = findViewById(R.id.timer_tab);
		orderInfoTab = findViewById(R.id.order_info_tab);
		actionsTab = findViewById(R.id.actions_tab);
		nextOrdersTab = findViewById(R.id.next_order_tab);

		nextOrdersList = (ListView) findViewById(R.id.next_orders_list);
		nextOrderInfoPanel = (ScrollView) findViewById(R.id.next_order_info);

		nextOrderInfoPanel.setVisibility(View.GONE);

		DriverState dState = state();

		// Next orders are offered only for light orders; for others the page stays GONE and is
		// never counted.
		nextOrdersTab.setVisibility(dState.isLight() ? View.VISIBLE : View.GONE);

		// Opens TakeOrderActivity for the tapped order and marks it as a next order; the result
		// restarts loading in onActivityResult.
		AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
			DistributedCall order = (DistributedCall) parent.getAdapter().getItem(position);
			Intent intent = new Intent(OrderActivity.this, TakeOrderActivity.class);
			intent.putExtra("distributed_order", order);
			intent.putExtra("next_order", true);
			this.startActivityForResult(intent, TAKE_NEXT_ORDER_ACTIIVITY_RESULT);
		};

		ListView lv = (ListView) findViewById(R.id.next_orders_list);

		lv.setOnItemClickListener(itemClickListener);

		// Starts with an empty adapter so applyData can later refill it in place instead of
		// replacing it.
		Utils.setListViewAdapter(lv, getFlatOrdersAdapter(new ArrayList<>()));


		viewPager.setAdapter(
			new PagerAdapter() {

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					// The page goes back into the tabs holder instead of being dropped, so the
					// same view can be found and shown again.
					View v = (View)object;
					container.removeView(v);
					tabs.addView(v);
				}

				@Override
				public int getCount() {
					// Counts only visible pages, so showTab and hideTab change the page count
					// after notifyDataSetChanged.
					return	(taximeterTab.getVisibility() == View.VISIBLE ? 1 : 0) +
							(timerTab.getVisibility() == View.VISIBLE ? 1 : 0) +
							(orderInfoTab.getVisibility() == View.VISIBLE ? 1 : 0) +
							(actionsTab.getVisibility() == View.VISIBLE ? 1 : 0) +
							(nextOrdersTab.getVisibility() == View.VISIBLE ? 1 : 0);
				}

				@Override
				public int getItemPosition(Object object) {
					// POSITION_NONE makes the pager rebuild every page after each
					// notifyDataSetChanged, because one view's position shifts whenever another
					// page appears or disappears.
					return POSITION_NONE;
				}

				@Override
				public boolean isViewFromObject(View v, Object o) {
					return v == o;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					// A view may have only one parent, so it is detached from the tabs holder or
					// from its old place before being added to the pager.
					View v  = getTabByPosition(position);
					if (v.getParent() != null) {
						((ViewGroup)v.getParent()).removeView(v);
					}
					container.addView(v);
					return v;
				}

				@Override
				public CharSequence getPageTitle(int position) {
					View v = getTabByPosition(position);
					if (v == orderInfoTab) {
						return getString(R.string.orderInfo);
					}
					if (v == timerTab) {
						return getString(R.string.arrivingTimer);
					}
					if (v == taximeterTab) {
						return getString(R.string.taximeter);
					}
					if (v == actionsTab) {
						return getString(R.string.actions);
					}
					// Any view not matched above, in practice the next-orders page, gets the
					// next-order title.
					return getString(R.string.nextOrder);
				}

			}
		);

		viewPager.addOnPageChangeListener(
			new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					// Any page change stops the next-orders polling; it restarts after
					// DELAYED_ORDERS_LOADER_TIMEOUT only when the next-orders page becomes
					// current.
					stopLoadingNextOrders();

					View tab = getTabByPosition(position);

					if (tab == nextOrdersTab) {
						tryStartLoadingNextOrders(DELAYED_ORDERS_LOADER_TIMEOUT);
					}

				}

			}
		);

		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.tab_strip);

		pagerTabStrip.setDrawFullUnderline(false);

		pagerTabStrip.setTabIndicatorColorResource(R.color.PagerTabStrip_TabIndicatorColor);

	}

	/**
	 * Called each second by TaximeterTask; returns quietly when the button is not currently shown
	 * or the taximeter is off.
	 */
	private void ensurePauseTaximeterButtonCaption() {
		if (pauseTaximeterButton == null) {
			return;
		}

		if (!hasTaximeter()) {
			return;
		}

		pauseTaximeterButton.setText(
				taximeterManager().paused() ?
					"Продолжить поездку" :
					"Приостановить таксометр"
			);
	}

	/**
	 * Keeps the manual stand caption matching inStandingMode even when the mode changes without a
	 * button press.
	 */
	private void ensureManualStandButtonCaption() {
		if (manualStandButton == null) {
			return;
		}

		if (!hasTaximeter()) {
			return;
		}

		manualStandButton.setText(
			taximeterManager().inStandingMode() ?
				"Простой окончен" :
				"Считать простой"
		);

	}

	/**
	 * Lets the button factories return null for buttons that do not apply.
	 */
	private void addActionsButton(Button b) {
		if (b == null) {
			return;
		}
		actionsView.addView(b);
	}

	/**
	 * Rebuilds the whole action list for the given state on each state update.
	 */
	private void ensureActions(DriverState state) {
		if (actionsView == null) {
			actionsView = (LinearLayout) findViewById(R.id.action_buttons);
		}

		// Clearing first and nulling the two stored buttons keeps a button from a previous state
		// from being updated or duplicated.
		actionsView.removeAllViewsInLayout();

		pauseTaximeterButton = null;

		manualStandButton = null;

		// States missing from this switch get no order-specific buttons, only the two common ones
		// added after it.
		switch (state.getState()){
			case DriverState.ON_ORDER:
				addActionsButton(readyButton());
				addActionsButton(sitButton());
				addActionsButton(callClientButton());
				break;

			case DriverState.ON_ORDER_STARTED:
				addActionsButton(resetTaximeterButton());
				addActionsButton(sitButton());
				addActionsButton(callClientButton());
				break;

			case DriverState.CLIENT_NEED_HURRY:
				addActionsButton(resetTaximeterButton());
				addActionsButton(sitButton());
				addActionsButton(callClientButton());
				break;

			case DriverState.ON_ORDER_READY:
				addActionsButton(sitButton());
				break;

			case DriverState.ON_ORDER_SIT:
				addActionsButton(pauseTaximeterButton());
				addActionsButton(manualStandButton());
				addActionsButton(endOrderButton());
				addActionsButton(switchToTaximeterButton());
				addActionsButton(setOrderAddonsButton());
				addActionsButton(callClientButton());
				break;

			case DriverState.CLIENT_HURRIED:
				addActionsButton(resetTaximeterButton());
				addActionsButton(sitButton());
				addActionsButton(callClientButton());
				addActionsButton(endOrderProblemButton());
				break;

			case DriverState.CLIENT_NOT_AVAILABLE:
				addActionsButton(resetTaximeterButton());
				addActionsButton(sitButton());
				addActionsButton(callClientButton());
				addActionsButton(endOrderProblemButton());
				break;
		}

		// These two are added in every state, after the state-specific buttons.
		addActionsButton(driverRequestButton());

		addActionsButton(requestLastSuccessfulOrderReceiptButton());

		actionsView.invalidate();

	}

	/**
	 * Back does not leave the screen: it asks to reject the order and sends reject code 1 on
	 * confirmation.
	 */
	@Override
	public void onBackPressed(){

		Utils.newYesNoDialog(OrderActivity.this,
    			"Отказ от заказа",
    			"Отказаться от заказа?",
    			"Да",
    			"Нет",
    			x -> commander().rejectOrder(
    				1,
    				"Пожалуйста, подождите...",
    				ACTIVITY_COMMAND_LISTENER
					)
			).show();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Refills the order page, then the timer and taximeter pages, then the buttons; the timer page
	 * is evaluated before the taximeter page and both call tryEnableTaximeter themselves.
	 */
	@Override
	protected void onViewStateUpdate(DriverState state) {

		super.onViewStateUpdate(state);

		ensureOrderTab(state);

		ensureTimerTab(state);

		ensureTaximeterTab(state);

		ensureActions(state);

	}

	private TextView standCaption;
	private TextView standText;
	private TextView distanceText;
	private TextView timeText;

	/**
	 * Redraws the taximeter figures from TripInfo and the state; it does nothing without taximeter
	 * params or an active taximeter.
	 */
	private void updateTaximeterView() {

		DriverState state = state();

		if (state == null) {
			return;
		}

		if (!state.hasTaximeterParams() || !hasTaximeter()) {
			return;
		}

		TripInfo tripInfo = taximeterManager().getTripInfo();
		TaximeterParams params = state.getTaximeterParams();

		// Metres, including any returning distance, are turned into kilometres: 12345 m becomes
		// 12.345 km for the formatter.
		float km = ((float)TripUtilsMobileApp.getOverallDistance(
			getReturningDistanceMeters(),
			state,
			tripInfo
		)) /1000;
		int standingSeconds = tripInfo.getWait();
		int approachingSeconds =  TripUtilsMobileApp.getOrderSeconds(state);

		standText.setText(DateTimeUtils.secondsToTime(standingSeconds));
		distanceText.setText(Formatters.DISTANCE_KM.get().format(km));
		timeText.setText(DateTimeUtils.secondsToTime(approachingSeconds));

		// The figure that is currently growing is shown in bold: stand time while standing,
		// distance otherwise.
		if (taximeterManager().inStandingMode()) {
			standText.setTypeface(Typeface.DEFAULT_BOLD);
			distanceText.setTypeface(Typeface.DEFAULT);
		} else {
			standText.setTypeface(Typeface.DEFAULT);
			distanceText.setTypeface(Typeface.DEFAULT_BOLD);
		}

		// Layouts may wrap the breakdown in price_details_layout; without it the lines are shown
		// or hidden one by one.
		View priceDetailsTab = findViewById(R.id.price_details_layout);

		if (state.isTaximeter()) {

			if (priceDetailsTab != null) {
				priceDetailsTab.setVisibility(View.VISIBLE);
			} else {
				taximeterPriceCaption.setVisibility(View.VISIBLE);
				taximeterPriceText.setVisibility(View.VISIBLE);
				overpriceCaption.setVisibility(View.VISIBLE);
				overpriceText.setVisibility(View.VISIBLE);
				priceAddonsCaption.setVisibility(View.VISIBLE);
				priceAddonsText.setVisibility(View.VISIBLE);
				bonusesCaption.setVisibility(View.VISIBLE);
				bonusesText.setVisibility(View.VISIBLE);
			}

			// The base taximeter price line appears only when overprice, bonuses or add-ons exist,
			// since otherwise it would equal the total.
			taximeterPriceCaption.setVisibility(state.getOverPrice() > 0 ||
				state.getBonuses() > 0 ||
				TripUtilsMobileApp.getAddonsPrice(state) > 0 ? View.VISIBLE : View.GONE);
			taximeterPriceText.setVisibility(taximeterPriceCaption.getVisibility());

			taximeterPriceText.setText(
				Formatters.MONEY.get().format(
					TripUtilsMobileApp.getDistanceAndStandPrice(
						state,
						tripInfo,
						getReturningDistanceMeters(),
						params,
						state.getRangeCoefficients()
					)
				)
			);

			overpriceCaption.setVisibility(state.getOverPrice() > 0 ? View.VISIBLE : View.GONE);
			overpriceText.setVisibility(overpriceCaption.getVisibility());

			overpriceText.setText(Formatters.MONEY.get().format(state.getOverPrice()));

			priceAddonsCaption.setVisibility(TripUtilsMobileApp.getAddonsPrice(state) > 0 ? View.VISIBLE : View.GONE);
			priceAddonsText.setVisibility(priceAddonsCaption.getVisibility());

			priceAddonsText.setText(
				Formatters.MONEY.get().format(
					TripUtilsMobileApp.getAddonsPriceDiscount(state)
				)
			);

			bonusesCaption.setVisibility(state.getBonuses() > 0 ? View.VISIBLE : View.GONE);
			bonusesText.setVisibility(bonusesCaption.getVisibility());

			bonusesText.setText(String.valueOf(state.getBonuses()));

			// The total's caption follows the line above: with a breakdown shown it reads as the
			// grand total, otherwise as the trip sum.
			resultPriceCaption.setText(
				taximeterPriceCaption.getVisibility() == View.VISIBLE ?
					"ИТОГО (руб.)" :
					"Сумма за поездку (руб.)"
			);

			resultPriceText.setText(
				Formatters.MONEY.get().format(
					TripUtilsMobileApp.getResultTripPrice(state,
						tripInfo,
						getReturningDistanceMeters()
					)
				)
			);

		} else {

			// Orders that are not on the taximeter show only the total and hide every breakdown
			// line.
			resultPriceText.setText(Formatters.MONEY.get().format(
				TripUtilsMobileApp.getResultTripPrice(state,
					tripInfo,
					getReturningDistanceMeters()
				)
			));

			if (priceDetailsTab != null) {

				priceDetailsTab.setVisibility(View.GONE);

			} else {

				taximeterPriceCaption.setVisibility(View.GONE);
				taximeterPriceText.setVisibility(View.GONE);
				overpriceCaption.setVisibility(View.GONE);
				overpriceText.setVisibility(View.GONE);
				priceAddonsCaption.setVisibility(View.GONE);
				priceAddonsText.setVisibility(View.GONE);
				bonusesCaption.setVisibility(View.GONE);
				bonusesText.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Only a fixed-price order with the client on board can be switched; after confirmation
	 * resetFixedPrice goes to the server, and the view changes with the next state update.
	 */
	private void switchToTaximeter () {

		if (!hasTaximeter()) {
			return;
		}
		DriverState state = state();

		if (
			state != null
			&& state.isFixedPrice()
			&& state.isSit()
		) {
			Utils.newYesNoDialog(
					this,
					getString(R.string.fixedPriceReset),
					getString(R.string.ensureFixedPriceReset),
					getString(R.string.commit),
					getString(R.string.cancellation),
					x -> {
						commander().resetFixedPrice(
							"Пожалуйста, подождите...",
							ACTIVITY_COMMAND_LISTENER
						);
					}
			).show();
		}

	}

	/**
	 * Shows the taximeter page and its refresh loop while the application reports an active
	 * taximeter, and removes both otherwise.
	 */
	private void ensureTaximeterTab(DriverState state) {

		// Gives the taximeter manager a chance to start from the current state() before
		// hasTaximeter is read.
		application().taximeterManager().tryEnableTaximeter(state());

		boolean enable = hasTaximeter();

		if (!enable) {

			// Checked before hiding, because hiding shifts positions; if the taximeter page was on
			// screen the view moves to the order page.
			boolean wasCurrent = getCurrentTab() == taximeterTab;

			hideTab(taximeterTab);

			if (wasCurrent) {
				switchToTab(orderInfoTab);
			}

			if (taximeterTask != null) {
				taximeterTask.close();
				taximeterTask = null;
			}

			return;

		}

		// A new loop starts only on the first enabled pass, and only then is the page brought
		// forward.
		if (taximeterTask == null) {

			taximeterTask = new TaximeterTask();

			if (taximeterTab.getVisibility() != View.VISIBLE) {
				switchToTab(taximeterTab);
			}

		}

		// Overprice and add-on lines are refreshed on every state update, besides the per-second
		// redraw.
		overpriceCaption.setVisibility(state.getOverPrice() > 0 ? View.VISIBLE : View.GONE);
		overpriceText.setVisibility(state.getOverPrice() > 0 ? View.VISIBLE : View.GONE);

		int pricedAddonsCost = TripUtilsMobileApp.getAddonsPriceDiscount(state);

		priceAddonsCaption.setVisibility(pricedAddonsCost > 0 ? View.VISIBLE : View.GONE);
		priceAddonsText.setVisibility(pricedAddonsCost > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows a countdown only while the taximeter is inactive, params exist, and the driver is
	 * arriving or the client has been notified.
	 */
	private void ensureTimerTab(DriverState state) {

		application().taximeterManager().tryEnableTaximeter(state());

		boolean enable = !hasTaximeter()
			&& state.hasTaximeterParams()
			&& (state.isClientNotified() || state.isArriving());

		long borderTime = 0;

		if (enable) {

			if (state.isArriving()) {
				borderTime =
					TripUtilsMobileApp.getArriveToClientTime(state);
			}

			// This check runs second, so when both flags hold the start time from it replaces the
			// arrival time; a start time already past counts as none.
			if (state.isClientNotified()) {
				borderTime = TripUtilsMobileApp.getTaximeterStartTime(state);
				if (borderTime < TimeUtils.serverTimeMillis()) {
					borderTime = 0;
				}
			}

			// A border of 0 disables the page, so an expired waiting deadline hides the countdown.
			enable = borderTime > 0;

		}

		if (!enable) {

			boolean wasCurrent = getCurrentTab() == timerTab;

			hideTab(timerTab);

			if (wasCurrent) {
				switchToTab(orderInfoTab);
			}

			if (timerTask != null) {
				timerTask.close();
				timerTask = null;
			}

			return;

		}

		// A running countdown is kept as it is, with its original border time and mode.
		if (timerTask == null) {

			timerTask = new TimerTask(
				borderTime,
				state.isArriving() ?
					MODE.ARRIVING:
					MODE.WAITING_CLIENT
			);
		}

		if (timerTab.getVisibility() != View.VISIBLE) {
			switchToTab(timerTab);
		}

	}

	/**
	 * Fills the order page from the state: addresses, comment, marks, price, payment icon, state
	 * text, SOS caption and, for non-light orders, cargo and car.
	 */
	private void ensureOrderTab(DriverState state) {

		TextView from = (TextView) orderInfoTab.findViewById(R.id.order_from_text);
		from.setText(state.getPlace());

		TextView to = (TextView) orderInfoTab.findViewById(R.id.order_to_text);

		View toGroup = orderInfoTab.findViewById(R.id.addr_to_group);
		// The destination row shows only when a destination is known; its text is set only then.
		toGroup.setVisibility(state.getPlaceTo() != null ? View.VISIBLE : View.GONE);

		if (state.getPlaceTo() != null) {
			to.setText(state.getPlaceTo());
		}

		TextView comment = (TextView) orderInfoTab.findViewById(R.id.order_comment_text);

		TextView bonusMark = (TextView) orderInfoTab.findViewById(R.id.bonus_mark);
		TextView overPriceMark = (TextView) orderInfoTab.findViewById(R.id.serviceOverprice_mark);

		bonusMark.setText(getString(R.string.hasBonuses) + String.format(": %d", state.getBonuses()));
		overPriceMark.setText(getString(R.string.hasServiceOverprice) + String.format(": %d", state.getServiceOverprice()));

		// The comment joins the order time, when set, with the remark; with neither the comment
		// view is hidden.
		StringBuilder builder = new StringBuilder();
		if (state.getWorkTime() > 0) {
			builder.append("НА ВРЕМЯ: ");
			builder.append(DateTimeUtils.timeToStringDDMMYYYYHHMM(TimeUtils.serverTimeMillisToLocalTimeMillis(state.getWorkTime())));
			builder.append("\n");
		}
		if (state.getRemark() != null) {
			builder.append(state.getRemark());
		}

		if (builder.length() > 0) {
			comment.setVisibility(View.VISIBLE);
			comment.setText(builder.toString());
		} else {
			comment.setVisibility(View.GONE);
		}

		bonusMark.setVisibility(state.getBonuses() == 0 ? View.GONE : View.VISIBLE);
		overPriceMark.setVisibility(state.getServiceOverprice() == 0 ? View.GONE : View.VISIBLE);

		TextView priceText = (TextView) orderInfoTab.findViewById(R.id.order_price_text);
		String priceBody = Utils.formatPrice(state.getPrice(), state.getOverPrice(), false);
		// formatPrice may return null, and then the price line is hidden and cleared.
		priceText.setVisibility(priceBody == null ? View.GONE : View.VISIBLE);
		priceText.setText(priceBody == null ? "" : priceBody);

		ImageView creditCardImg = (ImageView)orderInfoTab.findViewById(R.id.credit_card_img);
		// The card icon shows only for credit mode 3.
		creditCardImg.setVisibility(state.getCreditMode() == 3 ? View.VISIBLE : View.GONE);

		((TextView)findViewById(R.id.order_state_text)).setText(DriverStateFormatter.formatDriverState(state));

		Button sosButton = (Button) findViewById(R.id.sos_button);

		// SOS caption follows isMy99(), matching the tap handler that cancels in that case.
		if (state.isMy99()) {
			sosButton.setText(getString(R.string.cancelSos));
		} else {
			sosButton.setText(getString(R.string.sos));
		}

		cargoGroup.setVisibility(state.isLight() ? View.GONE : View.VISIBLE);
		carGroup.setVisibility(state.isLight() ? View.GONE : View.VISIBLE);

		// Cargo and car details apply only to non-light orders; for light orders their groups were
		// hidden just above.
		if (!state.isLight()) {

			Map<Integer, String> cargoTypes = application().getClassifierManager().getCargoTypes();
			Map<Integer, String> carTypes = application().getClassifierManager().getCarTypes();

			String cargoName = state.getCargo();
			int cargoId = state.getCargoId();
			// A type name is looked up only for ids above 0. With name "Sofa" and type "Furniture"
			// the text is "Sofa (Furniture)"; with only one of them present, that one is shown.
			String cargoTypeName = cargoId > 0 ?
				cargoTypes.get(state.getCargoId()) :
				null;
			cargo.setText("");
			if (cargoName != null && !"".equals(cargoName)) {
				if (cargoTypeName != null && !"".equals(cargoTypeName)) {
					cargo.setText(cargoName + " ("+cargoTypeName+")");
				} else {
					cargo.setText(cargoName);
				}
			} else if (cargoTypeName != null && !"".equals(cargoTypeName)) {
				cargo.setText(cargoTypeName);
			}

			int carTypeId = state.getCargoCarTypeId();

			String carTypeName = carTypeId > 0 ?
				carTypes.get(carTypeId) :
				null;

			car.setText(carTypeName != null ? carTypeName : "");

		}

	}

	/**
	 * All taximeter checks here go through the application, so the activity holds no taximeter
	 * state of its own.
	 */
	protected boolean hasTaximeter() {
		return application().hasActiveTaximeter();
	}

	protected TaximeterManager taximeterManager() {
		return application().taximeterManager();
	}

	/**
	 * Cancels polling, the countdown and the taximeter loop so nothing keeps posting while
	 * stopped; the next state update recreates what is needed.
	 */
	@Override
	protected void onActivityStopped() {

		super.onActivityStopped();

		stopLoadingNextOrders();

		if (timerTask != null) {
			timerTask.close();
			timerTask = null;
		}

		if (taximeterTask != null) {
			taximeterTask.close();
			taximeterTask = null;
		}
	}

	/**
	 * Restarts next-orders loading only if that page is current, via tryStartLoadingNextOrders.
	 */
	@Override
	protected void onActivityStarted() {

		super.onActivityStarted();

		tryStartLoadingNextOrders(DELAYED_ORDERS_LOADER_TIMEOUT);

	}

	/**
	 * After the base handling, a state that reaches ON_ORDER_READY brings the order page forward,
	 * and then the response type decides the rest.
	 */
	@Override
	protected void commandSuccess(Response response) {
		super.commandSuccess(response);

		DriverState state = response.getDriverState();
		if (state != null && state.getState() == DriverState.ON_ORDER_READY) {
			switchToTab(orderInfoTab);
		}

		if (response instanceof DistanceResponse) {

			Distance d = ((DistanceResponse)response).getDistance();

			// With no distance the cache stays null and the taximeter page is shown, so the next
			// end-order press asks for the distance again.
			if (d == null) {
				switchToTab(taximeterTab);
				return;
			}

			// The distance is cached with the location at which it was received, which
			// ensureReturningDistanceInfo later uses for its validity check.
			returningDistanceInfo = new ReturningDistanceInfo(
				application().getLocationProvider().getLastLocation(),
				d
			);

			// A nonzero distance changes the price, so the driver is shown the new figure and must
			// press end order again; otherwise the order completes right away.
			if (returningDistanceInfo.hasDistance()) {

				updateTaximeterView();

				Utils.newMessageBoxDialog(
					this,
					"Высадка",
					"Стоимость заказа скорректирована с учетом возврата автомобиля. Для завершения заказа повторно выполните операцию 'Завершение заказа'",
					x -> switchToTab(taximeterTab)
				).show();

			} else {
				internalCompleteOrder();
			}

			return;
		}

		// Re-read from the activity, because the response may not carry a state.
		state = state();

		if (response instanceof DistributedOrdersListReponse) {

			// A list arriving after the driver left the page is dropped, and polling ends because
			// no next poll is scheduled.
			if (getCurrentTab() != nextOrdersTab) {
				return;
			}

			DistributedOrdersListReponse dcResponse = (DistributedOrdersListReponse)response;

			List<DistributedCall> dCalls = dcResponse.getOrders();

			// A reserved next order is shown in the detail panel only when the list holds exactly
			// that one order; any other list goes to the list view.
			DistributedCall nextOrder =	state.getNextOrderId() > 0 &&
					dCalls != null &&
					dCalls.size() == 1 &&
					dCalls.get(0).getId() == state.getNextOrderId() ?
							dCalls.get(0): null;

			if (nextOrder != null) {

				nextOrderInfoPanel.setVisibility(View.GONE);
				nextOrdersList.setVisibility(View.GONE);

				OrderInfoFragment.fillOrderInfo(nextOrder, nextOrderInfoPanel, application(), state);

				ensureNextOrderInfo(state);

			} else {

				nextOrderInfoPanel.setVisibility(View.GONE);
				nextOrdersList.setVisibility(View.VISIBLE);

				ListView lv = (ListView) findViewById(R.id.next_orders_list);

				// The sound plays only when the current adapter exists and hasNewOrders finds more
				// or changed orders.
				boolean hasNew = dCalls != null
						&& lv != null
						&& lv.getAdapter() != null
						&& hasNewOrders((ArrayAdapter<DistributedCall>)lv.getAdapter(), dCalls);

				if (hasNew) {
					soundNotificator().playDcNotification();
				}

				// A failure while refilling the list is ignored so polling continues.
				try { applyData(lv, dCalls); } catch (Exception ex) {}

			}

			// Every handled list response schedules the next poll ORDERS_PERIOD later.
			continueLoadingNextOrders();

		}

		// After the reservation is dropped the page switches back to the list and loading restarts
		// at once.
		if (response instanceof CancelReservedOrderResponse) {

			nextOrderInfoPanel.setVisibility(View.GONE);

			ensureNextOrderInfo(state());

			tryStartLoadingNextOrders(0);

		}

	}

	/**
	 * Errors from list loading reach the base handler only when no polling loop is active; during
	 * polling they pass silently, and polling continues in both cases.
	 */
	@Override
	protected void commandError(Response response) {

		if (response instanceof DistributedOrdersListReponse) {

			if (nextOrdersLoader == null) {
				super.commandError(response);
			}

			continueLoadingNextOrders();

			return;
		}

		super.commandError(response);
	}

	/**
	 * While polling on the next-orders page, response messages skip the base handling.
	 */
	@Override
	protected void processResponseMessage(Response response) {

		if (nextOrdersLoader != null && getCurrentTab() == nextOrdersTab) {
			return;
		}
		super.processResponseMessage(response);
	}

	/**
	 * Returning metres for price and distance, or 0 without a cached distance.
	 */
	private int getReturningDistanceMeters() {
		return returningDistanceInfo != null && returningDistanceInfo.hasDistance() ?
			returningDistanceInfo.getDistance().getLength() :
			0;
	}

	/**
	 * Drops the cached distance when its valid check fails for the last known location, which
	 * forces a new request on the next end-order press.
	 */
	private void ensureReturningDistanceInfo() {
		if (returningDistanceInfo == null) {
			return;
		}

		Location loc = application().getLocationProvider().getLastLocation();

		if (!returningDistanceInfo.valid(loc)) {
			returningDistanceInfo = null;
		}

	}

	/**
	 * Sends end code 2 with the computed price, kilometres, stand seconds and order seconds; it
	 * requires an active taximeter, a state and a cached distance that is still valid.
	 */
	private void internalCompleteOrder() {

		if (!hasTaximeter()) {
			Toast.makeText(
				OrderActivity.this,
				"Отсутствуют данные с таксометра. Пожалуйста, обратитесь в диспетчерскую",
				Toast.LENGTH_SHORT
			).show();
			return;
		}

		TripInfo tripInfo = taximeterManager().getTripInfo();

		DriverState state = state();

		if (state == null) {
			return;
		}

		ensureReturningDistanceInfo();

		// A cache invalidated just above makes the driver retry, and that retry requests the
		// distance again.
		if (returningDistanceInfo == null) {
			Toast.makeText(
				OrderActivity.this,
				"Отсутствуют данные о местоположении. Пожалуйста, повторите попытку завершения заказа позже",
				Toast.LENGTH_SHORT
			).show();
			return;
		}

		// Distance and price are computed from the same TripInfo and returning metres as the
		// taximeter page, so the sent figures match what was displayed.
		float km = ((float)TripUtilsMobileApp.getOverallDistance(
			getReturningDistanceMeters(),
			state,
			tripInfo
		)) /1000;
		int standingSeconds = tripInfo.getWait();
		int approachingSeconds = TripUtilsMobileApp.getOrderSeconds(state);

		commander().endOrder(state.getOrderId(),
			2,
			TripUtilsMobileApp.getResultTripPrice(state,
				tripInfo,
				getReturningDistanceMeters()
			),
			0,
			km,
			standingSeconds,
			approachingSeconds,
			"Пожалуйста, подождите...",
			ACTIVITY_COMMAND_LISTENER
		);
	}


	/**
	 * Position of a page under the fixed order order info, timer, taximeter, actions, next orders,
	 * skipping hidden timer and taximeter pages; unknown views give -1. The order page and the
	 * actions page are never hidden in this class.
	 */
	private int getTabPosition(View tab) {

		if (tab == orderInfoTab) {
			return 0;
		}

		if (tab == timerTab) {
			return 1;
		}

		if (tab == taximeterTab) {
			// Example: with the timer hidden, taximeter at 1; with both shown, actions at 3 and
			// next orders at 4; with both hidden, actions at 1 and next orders at 2.
			return timerTab.getVisibility() == View.VISIBLE ? 2 : 1;
		}

		if (tab == actionsTab) {
			int ret = timerTab.getVisibility() == View.VISIBLE ? 3 : 2;
			return  taximeterTab.getVisibility() == View.VISIBLE ? ret : ret - 1;
		}

		if (tab == nextOrdersTab) {
			int ret = timerTab.getVisibility() == View.VISIBLE ? 4 : 3;
			return  taximeterTab.getVisibility() == View.VISIBLE ? ret : ret - 1;
		}

		return -1;
	}

	/**
	 * Shows the page first, so the position is computed with the page already counted.
	 */
	private void switchToTab(View tab) {

		if (tab.getVisibility() != View.VISIBLE) {
			showTab(tab);
		}

		int pos = getTabPosition(tab);

		if (pos == -1) {
			return;
		}

		viewPager.setCurrentItem(pos);
	}


	/**
	 * Derived from the pager index, so it is only correct while visibility matches what the
	 * adapter last counted.
	 */
	private View getCurrentTab() {
		return getTabByPosition(viewPager.getCurrentItem());
	}

	/**
	 * No-op for a visible page; otherwise it notifies the adapter so the pager picks up the new
	 * count.
	 */
	private void showTab(View tab) {

		if (tab.getVisibility() == View.VISIBLE) {
			return;
		}

		tab.setVisibility(View.VISIBLE);

		viewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Inverse of getTabPosition: the page at a pager index under the current visibility;
	 * out-of-range indexes fall back to the order page.
	 */
	private View getTabByPosition(int position) {

		switch(position) {
			case 0: {
				return orderInfoTab;
			}

			case 1: {
				return timerTab.getVisibility() == View.VISIBLE ?
					timerTab :
					(taximeterTab.getVisibility() == View.VISIBLE ?
						taximeterTab :
						actionsTab
					);
			}

			// Index 2 is the taximeter page when both optional pages show, next orders when
			// neither shows and next orders is visible, and actions otherwise.
			case 2: {
				return timerTab.getVisibility() == View.VISIBLE &&
					taximeterTab.getVisibility() == View.VISIBLE ?
					taximeterTab :
					(
						timerTab.getVisibility() != View.VISIBLE &&
						taximeterTab.getVisibility() != View.VISIBLE &&
						nextOrdersTab.getVisibility() == View.VISIBLE ?
						nextOrdersTab :
						actionsTab
					);
			}

			case 3: {
				return timerTab.getVisibility() == View.VISIBLE &&
					taximeterTab.getVisibility() == View.VISIBLE ?
					actionsTab :
					nextOrdersTab;
			}

			case 4: {
				return nextOrdersTab;
			}

		}

		return orderInfoTab;

	}

	/**
	 * Hides a page and notifies the adapter; already hidden pages are left alone.
	 */
	private void hideTab(View tab) {

		if (tab.getVisibility() == View.GONE) {
			return;
		}

		tab.setVisibility(View.GONE);
		viewPager.getAdapter().notifyDataSetChanged();

	}

	/**
	 * Delay before the first load after entering the next-orders page, and the retry step while a
	 * command is running.
	 */
	static final long DELAYED_ORDERS_LOADER_TIMEOUT = 1000;

	private ListView nextOrdersList;
	private ScrollView nextOrderInfoPanel;

	/**
	 * Non-null means a polling cycle exists; stopLoadingNextOrders nulls it and
	 * continueLoadingNextOrders creates a silent polling version.
	 */
	private Runnable nextOrdersLoader = () -> loadNextOrders(false);

	/**
	 * Sends the next-orders request only while that page is current; with scheduledTask true it
	 * passes no wait message, so background polls stay silent.
	 */
	private void loadNextOrders(boolean scheduledTask) {

		if (getCurrentTab() != nextOrdersTab) {
			return;
		}

		// While another command is in progress the poll is retried 6000 ms later instead of
		// overlapping it.
		if (commander().inProgress() && activityStarted) {
			handler().postDelayed(nextOrdersLoader, 6000);
			return;
		}

		commander().getNextOrders(
			scheduledTask ? null : "Пожалуйста, подождите...",
				ACTIVITY_COMMAND_LISTENER
		);
	}

	/**
	 * First load after a start request; it waits in one-second steps while a command is busy, and
	 * the load is silent only if polling was already running.
	 */
	private Runnable delayedNextOrdersLoader = new Runnable() {

		@Override
		public void run() {
			if (commander().inProgress()) {
				handler().postDelayed(delayedNextOrdersLoader, DELAYED_ORDERS_LOADER_TIMEOUT);
				return;
			}
			loadNextOrders(nextOrdersLoader != null);
		}
	};

	/**
	 * Cancels any pending work first so at most one load chain exists, then schedules the first
	 * load only when the next-orders page is current.
	 */
	private void tryStartLoadingNextOrders(long timeout) {

		stopLoadingNextOrders();

		if (getCurrentTab() != nextOrdersTab) {
			return;
		}

		handler().postDelayed(delayedNextOrdersLoader, timeout);
	}

	/**
	 * Interval between polls once a list response has arrived.
	 */
	static final long ORDERS_PERIOD = 5000;

	/**
	 * Creates the silent polling runnable when absent, then queues it; each response or error
	 * schedules only the following poll.
	 */
	private void continueLoadingNextOrders() {
		if (nextOrdersLoader == null) {
			nextOrdersLoader = () -> loadNextOrders(true);
		}
		handler().postDelayed(nextOrdersLoader, ORDERS_PERIOD);
	}

	/**
	 * Removes both the delayed starter and the polling runnable, and nulls the latter to mark that
	 * no cycle is active.
	 */
	private void stopLoadingNextOrders() {

		handler().removeCallbacks(delayedNextOrdersLoader);

		if (nextOrdersLoader == null) {
			return;
		}

		handler().removeCallbacks(nextOrdersLoader);

		nextOrdersLoader = null;
	}

	/**
	 * Whatever TakeOrderActivity returned, both next-order views are hidden and loading restarts
	 * at once to show the current reservation or list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case TAKE_NEXT_ORDER_ACTIIVITY_RESULT: {

				nextOrderInfoPanel.setVisibility(View.GONE);
				nextOrdersList.setVisibility(View.GONE);

				tryStartLoadingNextOrders(0);

				break;
			}
		}
	}

	/**
	 * Adapter for the next-orders list; change notifications are turned off, so applyData calls
	 * notifyDataSetChanged itself after refilling.
	 */
	private ArrayAdapter<DistributedCall> getFlatOrdersAdapter(List<DistributedCall> orders) {

		ArrayAdapter<DistributedCall> adapter =
				new ArrayAdapter<DistributedCall>(this, R.layout.order_info, orders) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {

						// A fresh row is inflated for every call and convertView is ignored, so no
						// field can carry over from another order.
						LayoutInflater i = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

						View row = i.inflate(R.layout.order_info, parent, false);

						DistributedCall order = getItem(position);
						if (order == null) {
							return row;
						}

						DriverState state = state();

						TextView addressFrom = (TextView) row.findViewById(R.id.order_from_text);
						TextView addressTo = (TextView) row.findViewById(R.id.order_to_text);
						TextView comment = (TextView) row.findViewById(R.id.order_comment_text);
						TextView bonusMark = (TextView) row.findViewById(R.id.bonus_mark);
						TextView overPriceMark = (TextView) row.findViewById(R.id.serviceOverprice_mark);
						TextView price = (TextView) row.findViewById(R.id.order_price_text);
						TextView arrowFrom = (TextView) row.findViewById(R.id.from_arrow);
						TextView arrowTo = (TextView) row.findViewById(R.id.to_arrow);

						View cargoGroup = row.findViewById(R.id.cargo_group);
						TextView cargoCaption = (TextView) row.findViewById(R.id.cargo_caption);
						TextView cargo = (TextView) row.findViewById(R.id.cargo_text);

						View carGroup = row.findViewById(R.id.car_group);
						TextView carCaption = (TextView) row.findViewById(R.id.car_caption);
						TextView car = (TextView) row.findViewById(R.id.car_text);

						ImageView creditCardImg = (ImageView)row.findViewById(R.id.credit_card_img);
						creditCardImg.setVisibility(order.getCreditMode() == 3 ? View.VISIBLE : View.GONE);

						// Cargo and car texts are filled only for non-light drivers; the group
						// visibility below then depends on whether any text was set.
						if (!state.isLight()) {

							Map<Integer, String> cargoTypes = application().getClassifierManager().getCargoTypes();
							Map<Integer, String> carTypes = application().getClassifierManager().getCarTypes();

							String cargoName = order.getCargo();
							int cargoId = order.getCargoTypeId();
							String cargoTypeName = cargoId > 0 ?
									cargoTypes.get(order.getCargoTypeId()) :
									null;

							cargo.setText("");

							if (cargoName != null && !"".equals(cargoName)) {
								if (cargoTypeName != null && !"".equals(cargoTypeName)) {
									cargo.setText(cargoName + " ("+cargoTypeName+")");
								} else {
									cargo.setText(cargoName);
								}
							} else if (cargoTypeName != null && !"".equals(cargoTypeName)) {
								cargo.setText(cargoTypeName);
							}

							int carTypeId = order.getCargoCarTypeId();

							String carTypeName = carTypeId > 0 ?
								carTypes.get(carTypeId) :
								null;

							car.setText(carTypeName != null ? carTypeName : "");

						}

						cargoGroup.setVisibility(
							cargo.getText().length() > 0 ? View.VISIBLE : View.GONE
						);

						carGroup.setVisibility(
							car.getText().length() > 0 ? View.VISIBLE : View.GONE
						);

						String addrFrom = order.getAddress();
						String addrTo = order.getDestAddress();

						addressFrom.setVisibility(addrFrom == null || addrFrom.isEmpty() ?
							View.GONE :
							View.VISIBLE
						);

						addressFrom.setText(addrFrom);
						arrowFrom.setVisibility(addrFrom == null || addrFrom.isEmpty() ? View.GONE : View.VISIBLE);

						addressTo.setVisibility(addrTo == null || addrTo.isEmpty() ? View.GONE : View.VISIBLE);
						addressTo.setText(addrTo);
						arrowTo.setVisibility(addrTo == null || addrTo.isEmpty() ? View.GONE : View.VISIBLE);

						long workDt = order.getWorkDt();
						comment.setText(
							workDt > 0 ?
								DateTimeUtils.timeToStringDDMMYYYYHHMM(TimeUtils.serverTimeMillisToLocalTimeMillis(workDt)) :
								""
						);

						// The third argument is true only for credit modes 1 and 2.
						String priceBody = Utils.formatPrice(order.getPrice(),
							order.getOverprice(),
							order.getCreditMode() > 0 && order.getCreditMode() < 3
						);

						price.setVisibility(priceBody == null || priceBody.isEmpty() ? View.GONE : View.VISIBLE);
						price.setText(priceBody == null ? "" : priceBody);

						bonusMark.setText(getString(R.string.hasBonuses) + String.format(": %d", order.getBonuses()));
						overPriceMark.setText(getString(R.string.hasServiceOverprice) + String.format(": %d", order.getServiceOverprice()));

						bonusMark.setVisibility(order.getBonuses() == 0 ? View.GONE : View.VISIBLE);
						overPriceMark.setVisibility(order.getServiceOverprice() == 0 ? View.GONE : View.VISIBLE);

						// The comment holds only the order date, so it is hidden when there is
						// none.
						CharSequence cs = comment.getText();

						if (cs == null || cs.length() == 0) {
							comment.setVisibility(View.GONE);
						}

						cs = addressTo.getText();
						if (cs == null || cs.length() == 0) {
							addressTo.setVisibility(View.GONE);
							arrowTo.setVisibility(View.GONE);
						}

						// Orders in state 1 get every text recoloured with one fixed colour; other
						// orders keep the layout colours.
						if (order.getState() == 1) {

							int wc = Color.parseColor("#84B12C");

							arrowFrom.setTextColor(wc);
							addressFrom.setTextColor(wc);

							arrowTo.setTextColor(wc);
							addressTo.setTextColor(wc);

							comment.setTextColor(wc);

							price.setTextColor(wc);
							bonusMark.setTextColor(wc);
							overPriceMark.setTextColor(wc);

							cargo.setTextColor(wc);
							car.setTextColor(wc);
							carCaption.setTextColor(wc);
							cargoCaption.setTextColor(wc);

						}

						return row;

					}
				};

		adapter.setNotifyOnChange(false);

		return adapter;
	}

	/**
	 * Refills the adapter in place and tries to keep the list scrolled to an order that is still
	 * present, matching orders by id.
	 */
	private void applyData(ListView listView, List<DistributedCall> list) {
		if (listView == null) {
			return;
		}

		ArrayAdapter<DistributedCall> data = (ArrayAdapter<DistributedCall>) listView.getAdapter();

		if (data == null) {

			if (list == null) {
				return;
			}

			Utils.setListViewAdapter(listView, getFlatOrdersAdapter(list));

		} else {

			// Fallback scroll: first visible index and its top offset, used when no previously
			// visible order survives.
			int index = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();

			// Insertion order is kept, so the first visible order that is still present wins.
			Map<Integer, Integer> visibleItems = new LinkedHashMap<Integer, Integer>();

			final int first = listView.getFirstVisiblePosition();
			final int last = listView.getLastVisiblePosition();

			if (first > -1 && last > -1) {
				for (int ii = first; ii < last; ++ii) {
					DistributedCall call = data.getItem(ii);
					visibleItems.put(call.getId(), listView.getChildAt(ii - first).getTop());
				}
			}

			// When the new list is null the adapter stays empty and the scroll position is not
			// restored.
			data.clear();

			if (list != null) {

				for (DistributedCall dc: list) {
					data.add(dc);
				}

				data.notifyDataSetChanged();

				// restore the scroll position of the first still-present order
				if (!visibleItems.isEmpty() && !list.isEmpty()) {

					for (final int id: visibleItems.keySet()) {

						for (int ii = 0; ii < data.getCount(); ++ii) {
							DistributedCall dc = data.getItem(ii);
							if (dc.getId() == id) {
								final int fii = ii;
								// Posted so the restore runs after the list has laid out the new
								// data; the method returns after the first match.
								listView.post(new Runnable() {

									@Override
									public void run() {
										listView.setSelectionFromTop(fii, visibleItems.get(id));
									}
								});
								return;
							}
						}
					}
				}

				listView.setSelectionFromTop(index, top);

			}

		}

	}

	/**
	 * True when there are more orders than shown, or the same count with any position differing
	 * under equals. Shown [A, B] against [B, A] gives true; against [A] it gives false, since a
	 * shorter list never counts as new.
	 */
	private boolean hasNewOrders(ArrayAdapter<DistributedCall> data, List<DistributedCall> list) {
		if (data == null || list == null) {
			return false;
		}

		if (list.size() > data.getCount()) {
			return true;
		}

		if (list.size() == data.getCount() && list.size() > 0) {

			for (int ii = 0; ii < data.getCount(); ++ii) {

				DistributedCall order = data.getItem(ii);

				if (!order.equals(list.get(ii))) {
					return true;
				}

			}

		}

		return false;

	}

	/**
	 * Switches the next-orders page between the list when no order is reserved and the detail
	 * panel with a reject button when one is; a negative id hides both.
	 */
	private void ensureNextOrderInfo(DriverState state) {

		nextOrdersList.setVisibility(
			state.getNextOrderId() ==  0 ? View.VISIBLE : View.GONE
		);

		nextOrderInfoPanel.setVisibility(
			state.getNextOrderId() >  0 ? View.VISIBLE : View.GONE
		);

		if (state.getNextOrderId() > 0) {

			Button rejectBtn = (Button) findViewById(R.id.button_reject);
			Button btn10Min = (Button) findViewById(R.id.button_10min);

			rejectBtn.setVisibility(View.VISIBLE);

			// Rejecting asks for confirmation and then cancels the reservation with code 10; the
			// CancelReservedOrderResponse then returns the page to the list.
			rejectBtn.setOnClickListener(x -> {

				Utils.newYesNoDialog(OrderActivity.this,
	        			"Следующий заказ",
	        			"Отказаться от следующего заказа?",
	        			"Да",
	        			"Нет",
	        			y-> commander().cancelReserveOrder(
	                      state.getNextOrderId(),
	                      10,
	                      "Пожалуйста, подождите...",
	                      ACTIVITY_COMMAND_LISTENER
						)
				).show();
			});

			// The button_10min button is always hidden in this panel.
			btn10Min.setVisibility(View.GONE);
		}
	}

}
