/*
 * Decides which screen the driver's current state requires. ensureNewActivityIntent returns an
 * intent to switch to, or null to stay. It sends the driver to login when there is no state or the
 * driver cannot work, except from the accept screen. It sends them to the accept screen while an
 * order is being accepted, and to the order screen while on an order, where the take-order screen
 * is also allowed. isActivityCompatibleWithState checks its rules in order, and the first failing
 * rule makes it return false.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.Intent;

import org.quavilia.taxi42.mobile.driver.DriverState;

public class ActivityRouter {

    public Intent ensureNewActivityIntent(CommonActivity activity, DriverState state) {
        // The accept screen is exempt from the login redirect. The flags clear the existing task,
        // so login becomes the only activity.
        if ((state == null || !state.canWork()) && !(activity instanceof AcceptOrderActivity)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return intent;
        }
        else if (state == null) {
            // Reached only from the accept screen with no state, which then stays open.
            return null;
        }
        else if (state.isAcceptingOrder() && !(activity instanceof AcceptOrderActivity)) {
            return new Intent(activity, AcceptOrderActivity.class);
        }
        else if (state.isOnOrder() && !(activity instanceof OrderActivity) && !(activity instanceof TakeOrderActivity)) {
            return new Intent(activity, OrderActivity.class);
        }

        return null;
    }

    /**
     * A null activity or state counts as compatible. For example, a state on an order with
     * TakeOrderActivity passes the order rules and fails only if the driver cannot work.
     */
    boolean isActivityCompatibleWithState(CommonActivity activity, DriverState state) {

        if (activity == null || state == null)
            return true;

        if (activity instanceof AcceptOrderActivity && !state.isAcceptingOrder())
            return false;
        else if (state.isAcceptingOrder() && !(activity instanceof AcceptOrderActivity))
            return false;
        else if (activity instanceof OrderActivity && !state.isOnOrder())
            return false;
        else if (state.isOnOrder() && !(activity instanceof OrderActivity) && !(activity instanceof TakeOrderActivity))
          return false;
        else if (!state.canWork() && !(activity instanceof LoginActivity))
            return false;

        return true;
    }
}
