/*
 * Shared UI helpers for the driver app: a tab view builder, two dialog factories, a price
 * formatter, and the flow that hands a route to an external navigation app. The navigation path
 * runs makeNavigationMethodsDialog, which lists NavigationHelper's methods. A tap on one calls
 * startNavigationMethod, which falls back to installPackage when the chosen app is absent. Each
 * dialog factory only builds and wires its Dialog, and the caller must show it.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.util.NavigationHelper;

public class Utils {
  public final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy");
  public final static SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat("dd.MM.yyyy HH:mm");
  public final static SimpleDateFormat DATETIME_FORMATTER_SECONDS = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
  /**
   * Always prints two decimals, e.g. 5 becomes "5.00" and 3.456 becomes "3.46"; the decimal
   * separator follows the default locale.
   */
  public final static NumberFormat CURRENCY = new DecimalFormat("0.00");

  public static View makeTab(Activity activity, String title) {
    // Inflated with no parent, so the caller must attach the returned view where it is needed.
    View tabview = activity
        .getLayoutInflater()
        .inflate(R.layout.tab, null);
    ((TextView) tabview.findViewById(R.id.tab_text)).setText(title);
    return tabview;
  }

  public static Dialog newYesNoDialog(Context ctx, String header, String text, String yesButton, String noButton, View.OnClickListener yesButtonListener) {
    final Dialog dialog = new Dialog(ctx);
    // Not cancelable, so back presses and outside taps do nothing and the user must pick one of
    // the two buttons.
    dialog.setCancelable(false);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.common_yes_no_dialog);
    ((TextView)dialog.findViewById(R.id.dialog_header)).setText(header);
    ((TextView)dialog.findViewById(R.id.dialog_text)).setText(text);

    Button b = dialog.findViewById(R.id.yes_button);
    b.setText(yesButton);
    // The dialog is dismissed before the listener runs; with a null listener Yes acts just like
    // No.
    b.setOnClickListener(v -> {
      dialog.dismiss();
      if (yesButtonListener != null)
        yesButtonListener.onClick(v);
    });

    b = dialog.findViewById(R.id.no_button);
    b.setText(noButton);
    b.setOnClickListener(v -> dialog.dismiss());
    return dialog;
  }

  public static Dialog newMessageBoxDialog(Context ctx, String header, String text, DialogInterface.OnDismissListener onDismissListener) {
    final Dialog dialog = new Dialog(ctx);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.common_messagebox_dialog);
    ((TextView)dialog.findViewById(R.id.dialog_header)).setText(header);
    ((TextView)dialog.findViewById(R.id.dialog_text)).setText(text);
    Button b = dialog.findViewById(R.id.ok_button);
    // The dialog stays cancelable, so this listener also runs when the user backs out instead of
    // pressing OK; the wrapper lets a null listener through.
    dialog.setOnDismissListener(d -> {
      if (onDismissListener != null) {
        onDismissListener.onDismiss(d);
      }
    });
    // OK only dismisses; any follow-up work belongs in the dismiss listener above.
    b.setOnClickListener(v->dialog.dismiss());
    return dialog;
  }

  public static void setListViewAdapter(ListView list, BaseAdapter adapter) {
    list.setAdapter(adapter);
  }

  public static String formatPrice(int cost, int upCost, boolean showCurrencySign) {
    // The extra amount is split out only when it is smaller than the total: formatPrice(500, 100,
    // true) gives "400+100р(К)", while (100, 100, false) falls to the next branch and gives
    // "100р".
    if (cost > 0 && upCost > 0 && cost > upCost) {
      return "" + (cost - upCost) + "+" + upCost + "р" + (showCurrencySign ? "(К)" : "");
    } else if (cost > 0) {
      return "" + cost + "р" + (showCurrencySign ? "(К)" : "");
    } else if (upCost > 0) {
      return "+" + upCost + "р" + (showCurrencySign ? "(К)" : "");
    } else {
      // With no positive amount the result is the bare marker, or null when the sign is off, so
      // callers must handle null.
      return showCurrencySign ? "К" : null;
    }
  }

  public static Dialog makeNavigationMethodsDialog(Context ctx,
                                                   double driverLatitude, double driverLongitude,
                                                   double fromLatitude, double fromLongitude,
                                                   double toLatitude, double toLongitude) {
    // Returns null when there are no methods, so callers must check before showing the dialog.
    if (!NavigationHelper.hasNavigationMethods()) {
      return null;
    }

    final List<AndroidNavigationMethod> methods = NavigationHelper.listNavigationMethods();

    final Dialog navigationMethodsDialog = new Dialog(ctx);
    navigationMethodsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    navigationMethodsDialog.setContentView(R.layout.navigation_methods_dialog);

    ListView lv = navigationMethodsDialog.findViewById(R.id.navigation_methods_list);
    lv.setAdapter(new ArrayAdapter<AndroidNavigationMethod>(ctx, R.layout.simple_text_list_item, methods) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        final AndroidNavigationMethod method = getItem(position);

        // Each call inflates a new row and binds a click handler to that row's method. The handler
        // dismisses the dialog, then starts navigation with the coordinates captured from the
        // factory's arguments.
        TextView tv = (TextView) LayoutInflater.from(ctx).inflate(R.layout.simple_text_list_item, parent, false);
        tv.setText(method.getDisplayName());
        tv.setOnClickListener(v -> {
          navigationMethodsDialog.dismiss();
          startNavigationMethod(ctx, method, driverLatitude, driverLongitude, fromLatitude, fromLongitude, toLatitude, toLongitude);
        });
        return tv;
      }
    });
    return navigationMethodsDialog;
  }

  public static void startNavigationMethod(Context ctx, AndroidNavigationMethod method,
                                           double driverLatitude, double driverLongitude,
                                           double fromLatitude, double fromLongitude,
                                           double toLatitude, double toLongitude) {
    // Checks run in order: a missing app sends the user to install it, too little location data
    // shows a toast, and only then is navigation started. A failure there is reported by a toast
    // with the exception message.
    if (!NavigationHelper.isPackageAvailable(method, ctx.getPackageManager())) {
      Utils.installPackage(ctx, method.getPackageName(), method.getAlternativeUri(), method.getDisplayName());
      return;
    }

    if (!NavigationHelper.canApplyNavigationMethod(method, driverLatitude, driverLongitude, fromLatitude, fromLongitude, toLatitude, toLongitude)) {
      Toast.makeText(ctx, "Недостаточно данных о местоположении. Навигация невозможна", Toast.LENGTH_LONG).show();
      return;
    }

    try {
      NavigationHelper.startNavigation(method, ctx, driverLatitude, driverLongitude, fromLatitude, fromLongitude, toLatitude, toLongitude);
    } catch (Exception e) {
      Toast.makeText(ctx, String.format("Не удалось запустить внешнее приложение \"%s\": %s",
          method.getDisplayName(), e.getMessage()), Toast.LENGTH_LONG).show();
    }
  }

  public static void installPackage(Context ctx, String packageName, String alternativeUri, String displayName) {
    try {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse("market://details?id=" + packageName));
      ctx.startActivity(i);
    } catch (Exception ignore) {
      // no market available, fall back to the alternative URI
      if (alternativeUri != null && !alternativeUri.isEmpty()) {
        try {
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(alternativeUri));
          ctx.startActivity(i);
        } catch (Exception e) {
          Toast.makeText(ctx, String.format("Не удалось запустить внешнее приложение \"%s\": %s",
              displayName, e.getMessage()), Toast.LENGTH_LONG).show();
        }
      } else {
        // Without an alternative URI, the toast reports the store failure's message.
        Toast.makeText(ctx, String.format("Не удалось запустить внешнее приложение \"%s\": %s",
            displayName, ignore.getMessage()), Toast.LENGTH_LONG).show();
      }
    }
  }
}
