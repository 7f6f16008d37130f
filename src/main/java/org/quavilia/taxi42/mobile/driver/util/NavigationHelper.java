/*
 * Opens an installed navigation app for a trip by filling a configured URI pattern with driver,
 * from and to coordinates. init stores the AndroidNavigationMethod list in static state, which
 * hasNavigationMethods and listNavigationMethods read; before init both see null. For a chosen
 * method, canApplyNavigationMethod checks that every placeholder the pattern uses has a
 * non-negative value, and isPackageAvailable checks that the app is installed. startNavigation
 * then substitutes the placeholders and sends an ACTION_VIEW intent to that app.
 */
package org.quavilia.taxi42.mobile.driver.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.quavilia.taxi42.common.AndroidNavigationMethod;

public class NavigationHelper {

    /**
     * Literal markers searched for in a method's URI pattern; each one found is replaced by a
     * coordinate formatted with FLOAT_5_FORMAT.
     */
    private static final String DRIVER_LAT_PARAM = "[{Driver-Lat}]";
    private static final String DRIVER_LON_PARAM = "[{Driver-Lon}]";
    private static final String FROM_LAT_PARAM = "[{From-Lat}]";
    private static final String FROM_LON_PARAM = "[{From-Lon}]";
    private static final String TO_LAT_PARAM = "[{To-Lat}]";
    private static final String TO_LON_PARAM = "[{To-Lon}]";

    /**
     * Shared by all callers and replaced as a whole by init; null until then.
     */
    private static List<AndroidNavigationMethod> navigationMethods;

    public static void init(List<AndroidNavigationMethod> methods) {
        navigationMethods = methods;
    }

    public static boolean isPackageAvailable(AndroidNavigationMethod method, PackageManager packageManager) {
        if (packageManager == null) {
            return false;
        }
        if (method == null) {
            return false;
        }
        boolean app_installed;
        try
        {
            // getPackageInfo throws NameNotFoundException when no package has that name, and that
            // case maps to false.
            PackageInfo info =packageManager.getPackageInfo(method.getPackageName(), 0);
            app_installed = (info != null);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance. The pattern keeps up
     * to five decimals, drops trailing zeros and uses '.' as the separator: 55.7558261 becomes
     * 55.75583 and 37.0 becomes 37.
     */
    private static final ThreadLocal<DecimalFormat> FLOAT_5_FORMAT = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setDecimalSeparator('.');
            return new DecimalFormat("0.#####", symbols);
        }
    };

    public static void startNavigation(AndroidNavigationMethod method, Context context, double driverLat, double driverLng, double fromLat, double fromLng, double toLat, double toLng) {
        // Returns without any signal to the caller when the app is missing or the pattern is
        // empty.
        if (!isPackageAvailable(method, context.getPackageManager())) {
            return;
        }
        String uriPattern = method.getUriPattern();
        if ((uriPattern == null) || uriPattern.isEmpty()) {
            return;
        }
        DecimalFormat floatFormat = FLOAT_5_FORMAT.get();
        String driverLatStr = floatFormat.format(driverLat);
        String driverLngStr = floatFormat.format(driverLng);
        String fromLatStr = floatFormat.format(fromLat);
        String fromLngStr = floatFormat.format(fromLng);
        String toLatStr = floatFormat.format(toLat);
        String toLngStr = floatFormat.format(toLng);
        // Pattern.quote makes the brackets and braces in the markers literal, and every occurrence
        // of each marker is replaced.
        String uri = uriPattern.replaceAll(Pattern.quote(DRIVER_LAT_PARAM), driverLatStr)
                .replaceAll(Pattern.quote(DRIVER_LON_PARAM), driverLngStr)
                .replaceAll(Pattern.quote(FROM_LAT_PARAM), fromLatStr)
                .replaceAll(Pattern.quote(FROM_LON_PARAM), fromLngStr)
                .replaceAll(Pattern.quote(TO_LAT_PARAM), toLatStr)
                .replaceAll(Pattern.quote(TO_LON_PARAM), toLngStr);
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW);
        // setPackage restricts the intent to the method's own app, so no other app is offered the
        // URI.
        navigationIntent.setPackage(method.getPackageName());
        navigationIntent.setData(Uri.parse(uri));
        context.startActivity(navigationIntent);
    }

    public static boolean hasNavigationMethods() {
        return (navigationMethods != null) && !navigationMethods.isEmpty();
    }

    public static List<AndroidNavigationMethod> listNavigationMethods() {
        if (navigationMethods == null) {
            return null;
        }
        // Returns a read-only view rather than a copy: callers cannot modify it, but they see
        // later changes made to the list passed to init.
        return Collections.unmodifiableList(navigationMethods);
    }

    /**
     * A negative coordinate counts as unknown. For example, fromLat -1 with a pattern containing
     * [{From-Lat}] returns false, while the same value passes if the pattern never uses that
     * marker. No installed-package check is made here.
     */
    public static boolean canApplyNavigationMethod(AndroidNavigationMethod method, double driverLat, double driverLng, double fromLat, double fromLng, double toLat, double toLng) {
        String uriPattern = method.getUriPattern();
        if ((uriPattern == null) || uriPattern.isEmpty()) {
            return false;
        }
        if ((driverLat < 0) && uriPattern.contains(DRIVER_LAT_PARAM)) {
            return false;
        }
        if ((driverLng < 0) && uriPattern.contains(DRIVER_LON_PARAM)) {
            return false;
        }
        if ((fromLat < 0) && uriPattern.contains(FROM_LAT_PARAM)) {
            return false;
        }
        if ((fromLng < 0) && uriPattern.contains(FROM_LON_PARAM)) {
            return false;
        }
        if ((toLat < 0) && uriPattern.contains(TO_LAT_PARAM)) {
            return false;
        }
        if ((toLng < 0) && uriPattern.contains(TO_LON_PARAM)) {
            return false;
        }
        return true;
    }
}
