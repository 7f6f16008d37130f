/*
 * Static helper that fills an order card view from a DistributedCall and the current driver state;
 * it does not subclass a framework fragment. A null order leaves the view untouched. Separate
 * blocks set the pickup and optional destination, a remark prefixed by any scheduled time, the
 * formatted price with a card icon, and the bonus and service-overprice marks. For non-light
 * states, cargo and car texts are resolved from the application's classifier maps by id.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.mobile.driver.Driver42a;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.util.DateTimeUtils;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;

public class OrderInfoFragment {

  public static void fillOrderInfo(DistributedCall orderInfo, View view, Driver42a application, DriverState state) {
    if (orderInfo == null) return;
    TextView fromText = (TextView) view.findViewById(R.id.order_from_text);
    TextView toText = (TextView) view.findViewById(R.id.order_to_text);
    TextView toArrow = (TextView) view.findViewById(R.id.to_arrow);
    TextView commentText = (TextView) view.findViewById(R.id.order_comment_text);
    TextView bonusMark = (TextView) view.findViewById(R.id.bonus_mark);
    TextView overpriceMark = (TextView) view.findViewById(R.id.serviceOverprice_mark);
    TextView priceText = (TextView) view.findViewById(R.id.order_price_text);
    View cargoBlock = view.findViewById(R.id.cargo_group);
    TextView cargoText = (TextView) view.findViewById(R.id.cargo_text);
    View carBlock = view.findViewById(R.id.car_group);
    TextView carText = (TextView) view.findViewById(R.id.car_text);
    ImageView creditCardImg = (ImageView) view.findViewById(R.id.credit_card_img);

    {
      fromText.setText(orderInfo.getAddress());

      // Both views are hidden first and shown only for a non-null, non-empty destination, so
      // visibility is set explicitly on every call.
      toText.setVisibility(View.GONE);
      toArrow.setVisibility(View.GONE);
      if (orderInfo.getDestAddress() != null && !orderInfo.getDestAddress().isEmpty()) {
        toText.setVisibility(View.VISIBLE);
        toArrow.setVisibility(View.VISIBLE);
        toText.setText(orderInfo.getDestAddress());
      }
    }
    {
      StringBuilder remarkText = new StringBuilder();
      // A positive work time marks a scheduled order; it is converted from server to local millis
      // before formatting and followed by a blank line before the remark.
      if (orderInfo.getWorkDt() > 0) {
        remarkText.append("НА ВРЕМЯ: ").append(DateTimeUtils.timeToStringDDMMYYYYHHMM(TimeUtils.serverTimeMillisToLocalTimeMillis(orderInfo.getWorkDt()))).append("\n\n");
      }
      if (orderInfo.getRemark() != null) {
        remarkText.append(orderInfo.getRemark());
      }
      // The comment view is hidden when there is neither a scheduled time nor a remark.
      if (remarkText.length() > 0) {
        commentText.setVisibility(View.VISIBLE);
        commentText.setText(remarkText.toString());
      } else {
        commentText.setVisibility(View.GONE);
      }
    }
    {
      String priceTxt = Utils.formatPrice(orderInfo.getPrice(), orderInfo.getOverprice(), false);
      // The card image is shown only when the credit mode equals 3.
      creditCardImg.setVisibility(orderInfo.getCreditMode() == 3 ? View.VISIBLE : View.GONE);
      // formatPrice may return null, which clears and hides the price text.
      priceText.setText(priceTxt != null ? priceTxt : "");
      priceText.setVisibility(priceTxt != null ? View.VISIBLE : View.GONE);
    }
    // The texts are always set, but each mark is shown only when its value is nonzero.
    bonusMark.setText(application.getString(R.string.hasBonuses) + String.format(": %d", orderInfo.getBonuses()));
    overpriceMark.setText(application.getString(R.string.hasServiceOverprice) + String.format(": %d", orderInfo.getServiceOverprice()));
    bonusMark.setVisibility(orderInfo.getBonuses() != 0 ? View.VISIBLE : View.GONE);
    overpriceMark.setVisibility(orderInfo.getServiceOverprice() != 0 ? View.VISIBLE : View.GONE);

    cargoBlock.setVisibility(state.isLight() ? View.GONE : View.VISIBLE);
    carBlock.setVisibility(state.isLight() ? View.GONE : View.VISIBLE);

    // Classifier lookups run only for non-light states, whose cargo and car blocks are visible.
    if (!state.isLight()) {
      Map<Integer, String> cargoTypes = application.getClassifierManager().getCargoTypes();
      Map<Integer, String> carTypes = application.getClassifierManager().getCarTypes();
      String cargo = orderInfo.getCargo();
      // Ids of 0 or less skip the lookup, and an id missing from the map also yields null.
      String cargoType = (orderInfo.getCargoTypeId() > 0 ? cargoTypes.get(orderInfo.getCargoTypeId()) : null);
      String car = (orderInfo.getCargoCarTypeId() > 0 ? carTypes.get(orderInfo.getCargoCarTypeId()) : null);
      cargoText.setText("");
      // Cargo "boxes" with type "furniture" shows "boxes (furniture)"; only one of them shows just
      // that one; neither leaves the text empty.
      if (cargo != null && !"".equals(cargo)) {
        if (cargoType != null && !"".equals(cargoType)) {
          cargoText.setText(cargo + " (" + cargoType + ")");
        } else {
          cargoText.setText(cargo);
        }
      } else if (cargoType != null && !"".equals(cargoType)) {
        cargoText.setText(cargoType);
      }
      // An unknown car type leaves the car text empty rather than keeping an earlier value.
      carText.setText(car != null ? car : "");
    }
  }
}
