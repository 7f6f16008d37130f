/*
 * Shows distributed taxi orders in five swipeable tabs, each holding a list, and polls the server
 * for the list of the tab on screen. Starting the activity or switching tabs runs delayedLoader,
 * which waits until the commander is idle and then calls ordersLoader; ordersLoader calls one load
 * method per tab, and the response handlers schedule the next poll after ORDERS_PERIOD. The shared
 * silentMode flag decides whether requests show a progress message and whether order-list
 * responses get the default processing. A successful response refreshes the matching list through
 * applyData, which keeps the scroll position, and plays a sound when hasNewOrders sees a change.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.common.DistributionConstants;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.DistributedOrdersListReponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;
import org.quavilia.taxi42.mobile.driver.util.DateTimeUtils;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;
import org.quavilia.taxi42.util.Formatters;

public class OrdersActivity extends StatusableActivity {

	private ViewPager viewPager;

	/**
	 * Delay in milliseconds between the end of one order request and the next poll, set after both
	 * success and error.
	 */
	static final long ORDERS_PERIOD = 5000;

	/**
	 * Delay in milliseconds before a load after a tab switch, and the retry interval while the
	 * commander is busy.
	 */
	static final long DELAYED_ORDERS_LOADER_TIMEOUT = 1000;

	/**
	 * When true, load requests pass a null progress message, list errors are not reported again
	 * and list responses skip processResponseMessage.
	 */
	private boolean silentMode = false;

	/**
	 * Loads the list for the current pager position; positions 0 to 4 map to all, near, for,
	 * advanced and reserved orders.
	 */
	private Runnable ordersLoader = new Runnable() {

		@Override
		public void run() {
			// If a command is running while the activity is started, this retries after 6000 ms
			// instead of queuing a second request.
			if (commander().inProgress()&&activityStarted) {
				handler().postDelayed(ordersLoader, 6000);
				return;
			}
			switch (viewPager.getCurrentItem()) {
			case 0:
				loadOrders();
				break;
			case 1:
				loadNearOrders();
				break;
			case 2:
				loadForOrders();
				break;
			case 3:
				loadAdvOrders();
				break;
			case 4:
				loadReservedOrders();
				break;
			}
		}

	};

	/**
	 * Entry point for a fresh load: it retries every DELAYED_ORDERS_LOADER_TIMEOUT until the
	 * commander is idle, then clears silentMode so the request shows its progress message.
	 */
	private Runnable delayedLoader = new Runnable() {

		@Override
		public void run() {
			if (commander().inProgress()) {
				handler().postDelayed(delayedLoader, DELAYED_ORDERS_LOADER_TIMEOUT);
				return;
			}
			silentMode = false;
			ordersLoader.run();
		}
	};

	/**
	 * Builds the list adapter shared by all five tabs; each row shows addresses, date, price,
	 * bonus marks, cargo and car type of one order.
	 */
	private ArrayAdapter<DistributedCall> getFlatOrdersAdapter(List<DistributedCall> orders) {
		ArrayAdapter<DistributedCall> adapter = new ArrayAdapter<DistributedCall>(this, R.layout.order_info, orders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on every call, so colors and visibility set for an
				// earlier order never carry over to this row.
				LayoutInflater
				inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.order_info, parent, false);

				DistributedCall order = getItem(position);

				if (order == null) {
					return convertView;
				}
				DriverState state = state();
				TextView addressIv = (TextView) convertView.findViewById(R.id.order_from_text);
				TextView destAddressIV = (TextView) convertView.findViewById(R.id.order_to_text);
				TextView commentIv = (TextView) convertView.findViewById(R.id.order_comment_text);

				TextView bonusMark = (TextView) convertView.findViewById(R.id.bonus_mark);
				TextView serviceOverpriceMark = (TextView) convertView.findViewById(R.id.serviceOverprice_mark);

				TextView priceIv = (TextView) convertView.findViewById(R.id.order_price_text);

				TextView addressArrow = (TextView) convertView.findViewById(R.id.from_arrow);
				TextView toArrow = (TextView) convertView.findViewById(R.id.to_arrow);

				View crgoGroup = convertView.findViewById(R.id.cargo_group);
				TextView cargoCaptioniv = (TextView) convertView.findViewById(R.id.cargo_caption);
				TextView cargoIv = (TextView) convertView.findViewById(R.id.cargo_text);
				View carGroup = convertView.findViewById(R.id.car_group);
				TextView carCaptioniv = (TextView) convertView.findViewById(R.id.car_caption);
				TextView carIv = (TextView) convertView.findViewById(R.id.car_text);

				ImageView creditCardImg = (ImageView) convertView.findViewById(R.id.credit_card_img);

				// Only credit mode 3 shows the card image; modes 1 and 2 are passed to formatPrice
				// as a flag instead.
				creditCardImg.setVisibility(order.getCreditMode() == 3 ? View.VISIBLE : View.GONE);

				// Cargo and car text are filled only when the driver state is not light; otherwise
				// the views keep their layout text and visibility below follows that text.
				if (!state.isLight()) {
					final Map<Integer, String> cargoTypes = application().getClassifierManager().getCargoTypes();
					final Map<Integer, String> carTypes = application().getClassifierManager().getCarTypes();

					String cargo = order.getCargo();

					// A zero or negative type id means no type, so the classifier map is not
					// consulted.
					String cargoType = order.getCargoTypeId() > 0 ? cargoTypes.get(order.getCargoTypeId()) : null;

					String text = "";
					cargoIv.setText(text);

					// Example: cargo "Sand" with type "Bulk" shows "Sand (Bulk)"; an empty cargo
					// shows just the type; neither leaves the text empty.
					if (cargo != null && !"".equals(cargo)) {
						if (cargoType != null && !"".equals(cargoType)) {
							text = cargo + " (" + cargoType + ")";
							cargoIv.setText(text);
						} else {
							cargoIv.setText(cargo);
						}
					} else {
						if (cargoType != null && !"".equals(cargoType)) {
							cargoIv.setText(cargoType);
						}
					}
					// A car type id missing from the classifier map yields null, which becomes an
					// empty string and hides the car group.
					text = order.getCargoCarTypeId() > 0 ? carTypes.get(order.getCargoCarTypeId()) : null;
					text = text != null ? text : "";
					carIv.setText(text);
				}
				// Each group is hidden when its text ended up empty, whichever branch above ran.
				crgoGroup.setVisibility(cargoIv.getText().length() > 0 ? View.VISIBLE : View.GONE);
				carGroup.setVisibility(carIv.getText().length() > 0 ? View.VISIBLE : View.GONE);

				// setting textviews
				String addres = order.getAddress();
				String destAddress = order.getDestAddress();
				addressIv.setVisibility(addres != null && !addres.isEmpty() ? View.VISIBLE : View.GONE);
				addressIv.setText(addres);
				addressArrow.setVisibility(addres != null && !addres.isEmpty() ? View.VISIBLE : View.GONE);
				destAddressIV.setVisibility(destAddress != null && !destAddress.isEmpty() ? View.VISIBLE : View.GONE);
				destAddressIV.setText(destAddress);
				toArrow.setVisibility(destAddress != null && !destAddress.isEmpty() ? View.VISIBLE : View.GONE);
				// The comment line shows the work date converted from server time to local time,
				// or nothing when the date is not positive.
				commentIv.setText(
						order.getWorkDt() > 0 ? DateTimeUtils.timeToStringDDMMYYYYHHMM(TimeUtils.serverTimeMillisToLocalTimeMillis(order.getWorkDt())) : "");
				// A null or empty formatted price hides the price view.
				String price = Utils.formatPrice(order.getPrice(), order.getOverprice(), order.getCreditMode() > 0 && order.getCreditMode() < 3);

				priceIv.setVisibility(price != null && !price.isEmpty() ? View.VISIBLE : View.GONE);

				priceIv.setText(price != null ? price : "");

				bonusMark.setText(getString(R.string.hasBonuses) + String.format(": %d", order.getBonuses()));

				serviceOverpriceMark.setText(getString(R.string.hasServiceOverprice) + String.format(": %d", order.getServiceOverprice()));

				bonusMark.setVisibility(order.getBonuses() == 0 ? View.GONE : View.VISIBLE);
				serviceOverpriceMark.setVisibility(order.getServiceOverprice() == 0 ? View.GONE : View.VISIBLE);

				// An empty date text hides the comment view; the destination check below repeats
				// the earlier visibility rule for its arrow as well.
				CharSequence commentText = commentIv.getText();
				if (commentText == null || commentText.length() == 0) {
					commentIv.setVisibility(View.GONE);
				}
				CharSequence destText = destAddressIV.getText();
				if (destText == null || destText.length() == 0) {
					destAddressIV.setVisibility(View.GONE);
					toArrow.setVisibility(View.GONE);
				}

				// Orders in state 1 are drawn with one fixed color on every text; clicking such an
				// order only shows a blocked message.
				if (order.getState() == 1) {

					int color = Color.parseColor("#84B12C");

					addressArrow.setTextColor(color);
					addressIv.setTextColor(color);
					toArrow.setTextColor(color);
					destAddressIV.setTextColor(color);
					commentIv.setTextColor(color);
					priceIv.setTextColor(color);

					bonusMark.setTextColor(color);
					serviceOverpriceMark.setTextColor(color);

					cargoIv.setTextColor(color);
					carIv.setTextColor(color);
					carCaptioniv.setTextColor(color);
					cargoCaptioniv.setTextColor(color);
				}

				return convertView;
			}

		};
		// Turned off so applyData can clear and re-add items without a refresh per change, then
		// notify once.
		adapter.setNotifyOnChange(false);
		return adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base class may already have finished the activity, in which case no views are set
		// up.
		if (isFinishing()) {
			return;
		}

		setContentView(R.layout.orders_activity);

		viewPager = (ViewPager) findViewById(R.id.pager);

		final View tab0 = findViewById(R.id.tab0);
		final View tab1 = findViewById(R.id.tab1);
		final View tab2 = findViewById(R.id.tab2);
		final View tab3 = findViewById(R.id.tab3);
		final View tab4 = findViewById(R.id.tab4);

		// Shared click handler for all five lists: blocked orders (state 1) show a toast, others
		// open TakeOrderActivity with the order.
		AdapterView.OnItemClickListener onOrderClick = (parent, view, position, id) -> {
			DistributedCall item = ((DistributedCall) parent.getAdapter().getItem(position));
			if (item != null&&item.getState() == 1) {
				Toast.makeText(this, getString(R.string.orderTemporarilyBlocked), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, TakeOrderActivity.class);
				intent.putExtra("distributed_order", item);
				// Tells the next screen whether the order came from the reserved tab, position 4.
				intent.putExtra("reserved_order", viewPager.getCurrentItem() == 4);
				startActivity(intent);
			}

		};

		ListView nearOrdersList = (ListView) findViewById(R.id.near_orders_list);
		nearOrdersList.setOnItemClickListener(onOrderClick);
		// Every list starts with an empty adapter, so commandSuccess always finds an adapter to
		// compare against and update.
		Utils.setListViewAdapter(nearOrdersList, getFlatOrdersAdapter(new ArrayList<DistributedCall>()));

		ListView advOrdersList = (ListView) findViewById(R.id.adv_orders_list);
		advOrdersList.setOnItemClickListener(onOrderClick);
		Utils.setListViewAdapter(advOrdersList, getFlatOrdersAdapter(new ArrayList<DistributedCall>()));

		ListView allOrdersList = (ListView) findViewById(R.id.all_orders_list);
		allOrdersList.setOnItemClickListener(onOrderClick);
		Utils.setListViewAdapter(allOrdersList, getFlatOrdersAdapter(new ArrayList<DistributedCall>()));
		
		ListView forOrdersList = (ListView) findViewById(R.id.for_orders_list);
		forOrdersList.setOnItemClickListener(onOrderClick);
		Utils.setListViewAdapter(forOrdersList, getFlatOrdersAdapter(new ArrayList<DistributedCall>()));

		ListView rsvOrdersList = (ListView) findViewById(R.id.rsv_orders_list);
		rsvOrdersList.setOnItemClickListener(onOrderClick);

		Utils.setListViewAdapter(rsvOrdersList, getFlatOrdersAdapter(new ArrayList<DistributedCall>()));

		// The pages are the five tab views already in the layout, not views created by the
		// adapter.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 5;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				// A view can have only one parent, so each tab is detached from its current parent
				// before being added to the pager container.
				if (position == 0) {
					if (tab0.getParent() != null) {
						((ViewGroup) tab0.getParent()).removeView(tab0);
					}
					container.addView(tab0);
					return tab0;
				}

				if (position == 1) {
					if (tab1.getParent() != null) {
						((ViewGroup) tab1.getParent()).removeView(tab1);
					}
					container.addView(tab1);
					return tab1;
				}

				if (position == 2) {
					if (tab2.getParent() != null) {
						((ViewGroup) tab2.getParent()).removeView(tab2);
					}
					container.addView(tab2);
					return tab2;
				}

				if (position == 3) {
					if (tab3.getParent() != null) {
						((ViewGroup) tab3.getParent()).removeView(tab3);
					}
					container.addView(tab3);
					return tab3;
				}

				if (position == 4) {
					if (tab4.getParent() != null) {
						((ViewGroup) tab4.getParent()).removeView(tab4);
					}
					container.addView(tab4);
					return tab4;
				}

				return null;
			}

			// Does nothing, so page views stay in the container and keep their lists when swiped
			// away.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {

			}

			@Override
			public CharSequence getPageTitle(int position) {
				switch (position) {
				case 0:
				return getString(R.string.allOrders);
				case 1:
				return getString(R.string.nearestOrders);
				case 2:
				// The for-orders title carries the intercity distance from settings.
				return getString(R.string.forOrders)+formatIntercityDistance(settings().getIntercityDistance());
				case 3:
				return getString(R.string.advancedOrders);
				case 4:
				return getString(R.string.reservedOrders);
				}
				return null;
			}
			
			// Zero gives a fixed suffix, a distance at or above MAX_INTERCITY_DISTANCE gives none,
			// and any other value gives the formatted distance in km.
			private String formatIntercityDistance(float d) {
				return d == 0 ? " (откл.)" : d >= DistributionConstants.MAX_INTERCITY_DISTANCE ? "" : String.format(" (%s км.)", Formatters.DISTANCE_KM.get().format(d));
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Pending loads for the previous tab are cancelled so only the new tab is loaded,
				// one second after the switch.
				handler().removeCallbacks(delayedLoader);
				handler().removeCallbacks(ordersLoader);
				handler().postDelayed(delayedLoader, DELAYED_ORDERS_LOADER_TIMEOUT);

				ensureDefaultNewCallsNotifications(position);

			}
		});

		PagerTabStrip ptStrip = (PagerTabStrip) findViewById(R.id.tab_strip);
		ptStrip.setDrawFullUnderline(false);
		ptStrip.setTabIndicatorColorResource(R.color.PagerTabStrip_TabIndicatorColor);
	}

	/**
	 * On tab 2 only the plain new-call notification stays on; on every other tab only the foreign
	 * one does.
	 */
	private void ensureDefaultNewCallsNotifications(int position) {
		if (position == 2) {
			stateChangeActionsExecutor().disableNewDistributedCallsForeignNotification();
			stateChangeActionsExecutor().enableNewDistributedCallsNotification();
		} else {
			stateChangeActionsExecutor().enableNewDistributedCallsForeignNotification();
			stateChangeActionsExecutor().disableNewDistributedCallsNotification();
		}
	}

	@Override
	protected void onActivityStarted() {
		super.onActivityStarted();
		// A started activity begins in non-silent mode, and notifications follow the tab currently
		// shown.
		silentMode = false;
		ensureDefaultNewCallsNotifications(viewPager.getCurrentItem());
	}

	@Override
	protected void onActivityStartedAsync() {
		// Runs the first load once the activity has started.
		delayedLoader.run();
	}

	@Override
	protected void onActivityStopped() {
		super.onActivityStopped();
		// While stopped, both notification kinds are enabled and no polling stays scheduled.
		stateChangeActionsExecutor().enableNewDistributedCallsNotification();
		stateChangeActionsExecutor().enableNewDistributedCallsForeignNotification();
		handler().removeCallbacks(delayedLoader);
		handler().removeCallbacks(ordersLoader);
	}

	/**
	 * Tab on screen when the latest request was sent; commandSuccess compares it with the current
	 * tab to discard stale lists.
	 */
	private int loadStartTabId;

	private void loadOrders() {
		loadStartTabId = 0;
		// A null message is passed in silent mode, so background polls show no progress.
		commander().getOrders(0, silentMode ? null : "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
	}

	private void loadNearOrders() {
		loadStartTabId = 1;
		commander().getNearOrders(silentMode ? null : "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
	}
	
	private void loadForOrders() {
		loadStartTabId = 2;
		commander().getForOrders(silentMode ? null : "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
	}

	private void loadAdvOrders() {
		loadStartTabId = 3;
		commander().getAdvOrders(silentMode ? null : "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
	}

	private void loadReservedOrders() {
		loadStartTabId = 4;
		commander().getReservedOrders(silentMode ? null : "Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
	}

	@Override
	protected void commandError(Response response) {
		// For order lists only the first error in a row is reported; silentMode then suppresses
		// later ones while polling goes on.
		if (response instanceof DistributedOrdersListReponse) {
			if (!silentMode) {
				super.commandError(response);
				silentMode = true;
			}
			handler().postDelayed(ordersLoader, ORDERS_PERIOD);
		} else {
			super.commandError(response);
		}
	}

	@Override
	protected void commandSuccess(Response response) {
		super.commandSuccess(response);

		if (response instanceof DistributedOrdersListReponse) {
			DistributedOrdersListReponse dlrResponse = (DistributedOrdersListReponse) response;
			ListView listView = null;
			List<DistributedCall> orders = dlrResponse.getOrders();
			// The target list is picked by the tab on screen now, not by the tab that sent the
			// request.
			switch (viewPager.getCurrentItem()) {
			case 0:
				listView = (ListView) findViewById(R.id.all_orders_list);
				break;
			case 1:
				listView = (ListView) findViewById(R.id.near_orders_list);
				break;
			case 2:
				listView = (ListView) findViewById(R.id.for_orders_list);
				break;
			case 3:
				listView = (ListView) findViewById(R.id.adv_orders_list);
				break;
			case 4:
				listView = (ListView) findViewById(R.id.rsv_orders_list);
				break;
			}

			// Example: a request sent on tab 1 whose answer arrives after a switch to tab 3 is
			// dropped; silentMode turns false and only the next poll is scheduled.
			boolean sameTab = loadStartTabId == viewPager.getCurrentItem();
			silentMode = sameTab;
			if (!sameTab) {
				handler().postDelayed(ordersLoader, ORDERS_PERIOD);
				return;
			}
			// A missing list, adapter or order list counts as no new orders.
			boolean newOrdersReceived = orders == null || listView == null || listView.getAdapter() == null ? false
					: hasNewOrders((ArrayAdapter<DistributedCall>) listView.getAdapter(), orders);
			// Tab 2 uses its own sound; all other tabs share the general one.
			if (newOrdersReceived) {
				if (viewPager.getCurrentItem() == 2) {
					soundNotificator().playDcForNotification();
				} else {
					soundNotificator().playDcNotification();
				}
			}
			// A failure while filling the list must not stop polling, so the next poll is
			// scheduled below in any case.
			try {
				applyData(listView, orders);
			} catch (Exception e) {

			}
			handler().postDelayed(ordersLoader, ORDERS_PERIOD);
		}
	}

	/**
	 * Compares the shown orders with the new list by size, then item by item with equals.
	 */
	private boolean hasNewOrders(ArrayAdapter<DistributedCall> oldOrdersAdapter, List<DistributedCall> newOrders) {

		if (oldOrdersAdapter == null || newOrders == null) {
			return false;
		}
		// Example: 3 shown and 4 received is new; 4 shown and 3 received is not.
		if (newOrders.size() > oldOrdersAdapter.getCount()) {
			return true;
		}
		// With equal sizes, any position whose order differs counts as new; two empty lists do
		// not.
		if (newOrders.size() == oldOrdersAdapter.getCount() && newOrders.size() > 0) {
			for (int i = 0; i < oldOrdersAdapter.getCount(); i++) {
				if (!oldOrdersAdapter.getItem(i).equals(newOrders.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the current tab index under the key current_tab in the saved state.
		outState.putInt("current_tab", viewPager.getCurrentItem());
	}

	private void applyData(final ListView listView, List<DistributedCall> newItems) {
		if (listView == null) {
			return;
		}
		final ArrayAdapter<DistributedCall> adapter = (ArrayAdapter<DistributedCall>) listView.getAdapter();
		// Without an adapter, a new one is built around the received list and no scroll state is
		// restored.
		if (adapter == null) {
			Utils.setListViewAdapter(listView, getFlatOrdersAdapter(newItems));
			return;
		}
		// The first visible row and its pixel offset are the fallback position if none of the
		// remembered orders survive the reload.
		int positionOfTop = listView.getFirstVisiblePosition();
		View viewOfTop = listView.getChildAt(0);
		int offsetOfTop = viewOfTop == null ? 0 : viewOfTop.getTop();

		// remember on-screen offsets of visible orders to keep the scroll position after reload
		Map<Integer, Integer> offsets = new LinkedHashMap<Integer, Integer>();
		// Offsets are keyed by order id, so a row can be found again even when its position
		// changes in the new list.
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (firstVisiblePosition > -1 && lastVisiblePosition > -1) {
			for (int i = firstVisiblePosition; i < lastVisiblePosition; i++) {
				offsets.put(adapter.getItem(i).getId(), listView.getChildAt(i - firstVisiblePosition).getTop());
			}
		}
		// The adapter's own items are replaced in place, so the ListView keeps the same adapter
		// object.
		adapter.clear();
		for (DistributedCall dc : newItems) {
			adapter.add(dc);
		}
		adapter.notifyDataSetChanged();
		// Only the first remembered order still present is restored, since the method returns
		// after posting it.
		if (!offsets.isEmpty() && !newItems.isEmpty()) {
			for (final int itemId : offsets.keySet()) {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i).getId() == itemId) {
						final int position = i;
						// Posted to run after the list has laid out the new items, so the position
						// is applied to the updated rows.
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.setSelectionFromTop(position, offsets.get(itemId));
							}
						});
						return;
					}
				}
			}
		}

		// Reached when no remembered order is in the new list, or nothing was remembered.
		listView.setSelectionFromTop(positionOfTop, offsetOfTop);
	}

	@Override
	protected void processResponseMessage(Response response) {
		// In silent mode, order-list responses skip the base handling, keeping background polls
		// quiet.
		if (silentMode && response instanceof DistributedOrdersListReponse) {
			return;
		}
		super.processResponseMessage(response);
	}
}
