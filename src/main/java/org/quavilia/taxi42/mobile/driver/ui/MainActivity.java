/*
 * Driver home screen that picks one of four layouts from the current driver state and routes its
 * buttons to the other screens. A null state and a light state share the standard layouts, and any
 * other state gets the cargo layouts. Within each pair, a negative place number selects the
 * variant without places. The listeners set in onCreate only start activities, while
 * onViewStateUpdate refreshes the SOS controls and the count badges on each state change. Back
 * asks for confirmation before ending the application.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;

public class MainActivity extends StatusableActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A null state, before any state has arrived, gets the standard layout with places.
    DriverState state = state();
    if (state == null) {
      setContentView(R.layout.ma_main);
    } else {
      if (state.isLight()) {
        // Example: a light state with place number -1 loads ma_main_no_places, while 0 or more
        // loads ma_main.
        if(state.getPlaceNum() >=0) {
          setContentView(R.layout.ma_main);
        } else {
          setContentView(R.layout.ma_main_no_places);
        }
      } else {
        if(state.getPlaceNum() >=0) {
          setContentView(R.layout.ma_main_cargo);
        } else {
          setContentView(R.layout.ma_main_cargo_no_places);
        }
      }
    }

    findViewById(R.id.orders_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        Intent intent = new Intent(MainActivity.this, OrdersActivity.class);
        startActivity(intent);
      }
    });

    findViewById(R.id.directions_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        Intent intent = new Intent(MainActivity.this, DirectionsActivity.class);
        startActivity(intent);
      }
    });

    Button places_button = (Button) findViewById(R.id.places_button);
    // findViewById returns null when the chosen layout has no such id, so the listener is attached
    // only if the button exists.
    if (places_button != null) {
      places_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          Intent intent = new Intent(MainActivity.this, PlacesActivity.class);
          startActivity(intent);
        }
      });
    }

    Button sos_button = (Button) findViewById(R.id.sos_button);
    // The SOS button starts hidden, though onViewStateUpdate still rewrites its label.
    sos_button.setVisibility(View.GONE);

    findViewById(R.id.statistics_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
        startActivity(intent);
      }
    });


    findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
      }
    });

    Button other_sos_button = (Button) findViewById(R.id.other_sos_button);
    // Initially shown only for a light state; onViewStateUpdate later toggles it between visible
    // and invisible in free, offline or accepting statuses.
    other_sos_button.setVisibility(state != null && state.isLight() ? View.VISIBLE : View.GONE);

    other_sos_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, SosesActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance and drops screens above it instead
        // of stacking a duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });

    View.OnClickListener announcementsListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, AnnouncementsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    };

    findViewById(R.id.announcements_button).setOnClickListener(announcementsListener);
  }

  @Override
  public void onBackPressed() {
    // The shutdown sound plays only when greetings are enabled, and the application is told it
    // will finish before this activity finishes.
    Utils.newYesNoDialog(this, "Выход", "Выйти из программы?", "Выйти", "Отмена", view -> {
      if (settings().isGreetingEnabled()) {
        soundNotificator().playShutdownNotification();
      }
      applicationWillBeFinished();
      finish();
    }).show();
  }

  @Override
  protected void onViewStateUpdate(DriverState state) {
    super.onViewStateUpdate(state);
    // SOS texts and visibility change only in these three statuses; otherwise they keep their
    // previous values.
    if (state.isFree() || state.isOffline() || state.isAcceptingOrder()){
      ((Button)findViewById(R.id.sos_button)).setText(state.isMy99()?"Отменить 99":"99");
      findViewById(R.id.other_sos_button).setVisibility(state.isHas99()?View.VISIBLE:View.INVISIBLE);
    }
    ((TextView)findViewById(R.id.orders_notification_text)).setText(state.getReservedOrdersCount() > 9 ? "9+" : String.valueOf(state.getReservedOrdersCount()));
    findViewById(R.id.orders_notification).setVisibility(state.hasReservedOrders() ? View.VISIBLE : View.GONE);
    ((TextView)findViewById(R.id.announcements_notification_text)).setText(state.getNewAnnouncementsCount() <= 9 ? String.valueOf(state.getNewAnnouncementsCount()) : "9+");
    findViewById(R.id.announcements_notification).setVisibility(state.getNewAnnouncementsCount() > 0 ? View.VISIBLE : View.GONE);
    findViewById(R.id.directions_notification).setVisibility(state.hasDirection() ? View.VISIBLE : View.GONE);
  }
}
