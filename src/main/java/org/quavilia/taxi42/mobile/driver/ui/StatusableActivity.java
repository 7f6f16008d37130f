/*
 * Adds a status header on top of CommonActivity, fed from the shared application objects and the
 * current DriverState. setContentView binds the header views and wires taps: balance and bonus
 * views and the call name open QRCodeActivity, GPS and connection views open LogActivity, and the
 * state column opens a dialog that switches the driver's shift state and, in light mode, saves a
 * new auto-accept radius. Two self-rescheduling runnables on the shared handler poll the location
 * provider and the connector once a second, from onActivityStarted until onActivityStopped removes
 * them. onViewStateUpdate repaints balance, bonus, state indicator and place line while the header
 * is visible.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;

import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.LocationProvider;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.util.Formatters;

public class StatusableActivity extends CommonActivity {
	/**
	 * Delay in milliseconds between two polls, as postDelayed reads it, so each indicator
	 * refreshes about once a second.
	 */
	private static final int PERIOD = 1000;

	private TextView state_text;
	private TextView place_text;
	private TextView balance_text;
	private TextView bonus_balance_text;
	private TextView bonuses_caption;
	private TextView balance_caption;
	private TextView callName_text;
	private ImageView state_image;
	private ImageView gps_image;
	private ImageView connection_image;
	private TextView gps_text;
	private TextView connection_text;

	/**
	 * Polls the location provider and re-posts itself at the end of run, so one call to run starts
	 * a loop that lasts until its callbacks are removed from the handler.
	 */
	private Runnable locationStateChecker = new Runnable() {
		void updateLocationState(boolean hasLocation, boolean isSourceAvailable,
				boolean isMockLocationsDetected, boolean isOnlyGpsMode) {
			// Views are bound only in setContentView; until then the update is skipped, but run
			// still reschedules the next poll.
			if (gps_image == null) {
				return;
			}

			// Checks go in priority order: a mock-location warning hides every other status, then
			// an unavailable source, and only then the have-fix or waiting text.
			if (isMockLocationsDetected) {
				gps_text.setTextColor(Color.RED);
				gps_text.setText("Обнаружена подмена координат!");
			} else if (!isSourceAvailable) {
				gps_text.setTextColor(Color.RED);
				gps_text.setText(isOnlyGpsMode ? "Источник GPS недоступен!"
						: "Источник недоступен!");
			} else {
				gps_text.setTextColor(Color.WHITE);
				// The accuracy suffix is added only in GPS-only mode, both to the available text
				// and to the waiting text.
				String highAccuracy = " (высокая точность)";
				if (hasLocation) {
					gps_text.setText("Доступно"
							+ (isOnlyGpsMode ? highAccuracy : ""));
				} else {
					gps_text.setText("Ожидание координат"
							+ (isOnlyGpsMode ? highAccuracy : "") + "...");
				}
			}
		}

		@Override
		public void run() {
			LocationProvider locationProvider = application()
					.getLocationProvider();

			updateLocationState(locationProvider.hasLocation(),
					locationProvider.isSourceAvailable(),
					locationProvider.isMockLocationsDetected(),
					locationProvider.isOnlyGps());

			handler().postDelayed(locationStateChecker, PERIOD);
		}
	};

	/**
	 * Same one-second self-rescheduling loop as the location checker, but for the connector's
	 * connected flag.
	 */
	private Runnable connectionStateChecker = new Runnable() {
		private void updateConnectionState(boolean isConnected) {
			if (connection_image == null) {
				return;
			}

			if (isConnected) {
				connection_text.setText("Подключен");
			} else {
				connection_text.setText("Подключение...");
			}
		}

		@Override
		public void run() {
			updateConnectionState(application().getConnector().isConnected());

			handler().postDelayed(connectionStateChecker, PERIOD);
		}
	};

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		callName_text = (TextView) findViewById(R.id.call_name_text);
		callName_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						QRCodeActivity.class));
			}
		});
		balance_caption = (TextView) findViewById(R.id.balance_caption);
		balance_caption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						QRCodeActivity.class));
			}
		});
		balance_text = (TextView) findViewById(R.id.balance_text);
		balance_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						QRCodeActivity.class));
			}
		});

		bonuses_caption = (TextView) findViewById(R.id.bonuses_caption);
		bonuses_caption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						QRCodeActivity.class));
			}
		});
		bonus_balance_text = (TextView) findViewById(R.id.bonus_balance);
		bonus_balance_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						QRCodeActivity.class));
			}
		});

		state_text = (TextView) findViewById(R.id.state_text);
		place_text = (TextView) findViewById(R.id.place_name_text);
		state_image = (ImageView) findViewById(R.id.state_image);
		gps_image = (ImageView) findViewById(R.id.gps_image);
		connection_image = (ImageView) findViewById(R.id.connection_image);
		gps_text = (TextView) findViewById(R.id.gps_text);
		connection_text = (TextView) findViewById(R.id.connection_text);

		gps_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						LogActivity.class));
			}
		});

		gps_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						LogActivity.class));
			}
		});

		connection_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						LogActivity.class));
			}
		});

		connection_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StatusableActivity.this,
						LogActivity.class));
			}
		});

		// Builds a fresh dialog on every tap, so it always opens with the state and settings
		// current at that moment.
		View stateColumn = findViewById(R.id.state_column);
		stateColumn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state captured here decides what the dialog shows and whether the radius is
				// saved; the row handlers read state() again to choose their command.
				final DriverState state = state();
				LayoutInflater inflater = getLayoutInflater();
				View dview = inflater.inflate(R.layout.state_dialog, null);
				final Dialog dialog = new Dialog(StatusableActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(dview);
				final TextView radiusText = (TextView) dialog
						.findViewById(R.id.dstate_text);
				final SeekBar seekBar = (SeekBar) dialog
						.findViewById(R.id.dstate_radius);
				final TextView autoAcceptCaption = (TextView) dialog
						.findViewById(R.id.autoAcceptRadiusCaption);

				// The radius label, seek bar and caption appear only in light state; otherwise
				// they take no space.
				radiusText.setVisibility(state.isLight() ? View.VISIBLE
						: View.GONE);
				seekBar.setVisibility(state.isLight() ? View.VISIBLE
						: View.GONE);
				autoAcceptCaption.setVisibility(!state.isLight() ? View.GONE
						: View.VISIBLE);

				if (state.isLight()) {
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean byHand) {
							// Progress is offset by one, so radius is (progress + 1) / 10 km:
							// progress 0 gives 0.1 km and progress 4 gives 0.5 km.
							int radiusTenths = seekBar.getProgress() + 1;
							float distance = radiusTenths / 10.0f;
							radiusText.setText(Formatters.DISTANCE_KM.get()
									.format(distance));
						}
					});
					// Inverse of the mapping above: a stored distance of 1.5 km gives round(15) -
					// 1 = 14.
					seekBar.setProgress(Math.round(settings()
							.getAutoAcceptDistance() * 10) - 1);
					// setProgress does not notify the listener when the progress does not change,
					// so the label is set here directly as well.
					radiusText.setText(Formatters.DISTANCE_KM.get().format(
							(seekBar.getProgress() + 1) / 10.0f));
				}
				final TextView onlineText = (TextView) dialog
						.findViewById(R.id.online_text);

				// The first row's label reads as starting a shift when offline and as becoming
				// ready otherwise.
				if (state.isOffline()) {
					onlineText.setText("Начать смену");
				} else {
					onlineText.setText("Готов к заказам");
				}

				dview.findViewById(R.id.state_on_row).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each row saves the seekbar distance before sending its command,
								// only when the seekbar is shown and loaded from the settings.
								dialog.dismiss();
								float autoAcceptDistance = (seekBar
										.getProgress() + 1) / 10.0f;
								if (state.isLight()) applyAutoAcceptDistance(autoAcceptDistance);
								DriverState s = state();
								// An offline driver is put on shift with code 0, a paused one
								// switched to code 0; in any other state this row sends nothing.
								if (s.isOffline()) {
									commander().driverOn(
											0,
											"Пожалуйста, подождите...",
											ACTIVITY_COMMAND_LISTENER);
								} else if (s.isPaused()) {
									commander().setDriverState(
											0,
											"Пожалуйста, подождите...",
											ACTIVITY_COMMAND_LISTENER);
								}
							}
						});

				dview.findViewById(R.id.state_paused_row).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								int progress = seekBar.getProgress() + 1;
								float autoAcceptDistance = progress / 10.0f;
								if (state.isLight()) applyAutoAcceptDistance(autoAcceptDistance);
								DriverState s = state();
								// Mirrors the first row with code 2: driverOn when offline,
								// setDriverState only when free, nothing otherwise.
								if (s.isOffline()) {
									commander().driverOn(
											2,
											"Пожалуйста, подождите...",
											ACTIVITY_COMMAND_LISTENER);
								} else if (s.isFree()) {
									commander().setDriverState(
											2,
											"Пожалуйста, подождите...",
											ACTIVITY_COMMAND_LISTENER);
								}
							}
						});

				dview.findViewById(R.id.state_off_row).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								float autoAcceptDistance = (seekBar
										.getProgress() + 1) / 10.0f;
								if (state.isLight()) applyAutoAcceptDistance(autoAcceptDistance);
								// Unlike the other rows, this one sends driverOff whatever the
								// current state is.
								commander().driverOff(
										"Пожалуйста, подождите...",
										ACTIVITY_COMMAND_LISTENER);
							}
						});

				dialog.show();
			}
		});
	}

	@Override
	protected void onViewStateUpdate(DriverState state) {
		super.onViewStateUpdate(state);
		// Repaints nothing while the header is hidden or before setContentView has bound the
		// views.
		if (!isHeaderVisible()) {
			return;
		}
		if (callName_text == null) {
			return;
		}
		callName_text.setText(settings().getCallName());
		balance_text.setText(Formatters.MONEY.get().format(state.getBalance()));
		// Bonus views are hidden first and shown again only for a positive bonus balance, so a
		// zero or negative bonus stays hidden.
		bonuses_caption.setVisibility(View.GONE);
		bonus_balance_text.setVisibility(View.GONE);

		if (state.getBonusBalance() > 0) {
			bonuses_caption.setVisibility(View.VISIBLE);
			bonus_balance_text.setVisibility(View.VISIBLE);
			bonus_balance_text.setText(Formatters.MONEY.get().format(
					state.getBonusBalance()));
		}

		// Offline ends the update here, so the place line is never filled while off shift.
		if (state.isOffline()) {
			state_image.setImageResource(R.drawable.red);
			state_text.setText("Не на смене");
			if (place_text != null) {
				place_text.setVisibility(View.GONE);
			}
			return;
		}

		place_text.setVisibility(View.GONE);

		// Paused and available are checked separately; if both held, the available look set second
		// would win.
		if (state.isPaused()) {
			state_image.setImageResource(R.drawable.yellow);
			state_text.setText("Не назначать");
		}

		if (state.isAvailable()) {
			state_image.setImageResource(R.drawable.green);
			state_text.setText("Готов к заказам");
		}

		StringBuilder placeStr = new StringBuilder();
		String tPlace = state.getPlace();
		int tPlaceNum = state.getPlaceNum();

		Map<Integer, String> map = application().getClassifierManager()
				.getPlaces();

		// The place line is shown only when the classifier has a place map and the place id is
		// present and not "0"; otherwise it stays hidden from the step above.
		if (map != null && tPlace != null && !tPlace.isEmpty()
				&& !"0".equals(tPlace)) {

			int place;
			try {
				place = Integer.parseInt(tPlace);
			} catch (Exception e) {
				// Unparsable place id: leave the place hidden
				return;
			}
			String placeName = map.get(place);
			// An id missing from the map also leaves the place line hidden.
			if (placeName == null || placeName.isEmpty()) {
				return;
			}
			placeStr.append(placeName);

			// Light state appends the auto-accept radius from settings; otherwise the queue
			// positions are appended, for example "X", 3 and 5 give "X, 3-й (5-й)", and a position
			// of zero or less is left out.
			if (state.isLight()) {
				placeStr.append(", ");
				placeStr.append(Formatters.DISTANCE_KM.get().format(
						settings().getAutoAcceptDistance()));
				placeStr.append("км.");
			} else {
				if (tPlaceNum > 0) {
					placeStr.append(", ");
					placeStr.append(tPlaceNum);
					placeStr.append("-й");
				}

				int placeNum2 = state.getPlaceNum2();
				if (placeNum2 > 0) {
					placeStr.append(" (");
					placeStr.append(placeNum2);
					placeStr.append("-й)");
				}

			}

			place_text.setText(placeStr.toString());
			place_text.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The header and footer helpers do nothing when the layout has no such view.
	 */
	protected void showHeader() {
		View headerView = findViewById(R.id.header);
		if (headerView != null) {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	protected boolean isFooterVisible() {
		View footerView = findViewById(R.id.footer);
		return footerView != null && footerView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Gates onViewStateUpdate; a missing header counts as hidden.
	 */
	private boolean isHeaderVisible() {
		View headerView = findViewById(R.id.header);
		return headerView != null && headerView.getVisibility() == View.VISIBLE;
	}

	void hideHeader() {
		View headerView = findViewById(R.id.header);
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
		}
	}

	void showFooter() {
		View footerView = findViewById(R.id.footer);
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideFooter() {
		View footerView = findViewById(R.id.footer);
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityStopped() {
		super.onActivityStopped();
		// Removes any pending polls so neither loop keeps posting while the activity is stopped.
		handler().removeCallbacks(locationStateChecker);
		handler().removeCallbacks(connectionStateChecker);
	}

	@Override
	protected void onActivityStarted() {
		super.onActivityStarted();
		// Each call updates once now and schedules the next poll, restarting both loops.
		locationStateChecker.run();
		connectionStateChecker.run();
	}

	/**
	 * Writes a new Settings built from the current values passed in, with only the auto-accept
	 * distance replaced.
	 */
	private void applyAutoAcceptDistance(float autoAcceptDistance) {
		Settings s = new Settings(
				settings().getCallName(), settings().getPassword(), settings()
						.getSoundVolume(), settings().isVibrationEnabled(),
				settings().isScreenAlwaysOn(), settings().isAutoDetectPlace(),
				autoAcceptDistance, settings().getIntercityDistance(),
				settings().isGreetingEnabled(),
				settings().getVersion(), settings().getPushId());

		application().getSettingsManager().writeSettings(s);
	}
}
