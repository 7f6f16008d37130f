/*
 * Turns raw server response strings into driver-side objects by looking up per-type parsers in the
 * shared StickDeserializers registry, which the static block fills once when the class is
 * initialised. State, taximeter-parameter and range-coefficient parsing accept only responses that
 * start with "st=", while the list parsers return null for exactly those responses, so each
 * response string goes to one family of parsers. Parsing a state also refreshes the
 * forbidden-package list held by the injected ForbiddenPackagesManager from the same response. The
 * remaining parsers hand the response straight to their deserializer without a prefix check.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quavilia.taxi42.common.AcquiringBinding;
import org.quavilia.taxi42.common.AcquiringPaymentStartInfo;
import org.quavilia.taxi42.common.AndroidNavigationMethod;
import org.quavilia.taxi42.common.Distance;
import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.common.DriverComissionPeriod;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.Notification;
import org.quavilia.taxi42.common.OrderPriceAddon;
import org.quavilia.taxi42.common.PriorityBuyParams;
import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.common.cargo.rating.DriverRatingInfo;
import org.quavilia.taxi42.common.cargo.rating.RatingLevelInfo;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.common.serialization.stick.StickDeserializers;
import org.quavilia.taxi42.common.serialization.stick.impl.DistanceDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.RangeCoefficientSetDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.TaximeterParamsDeserializer;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.ForbiddenPackagesManager;
import org.quavilia.taxi42.mobile.driver.commands.ServerResponseDeserializer;

public class StickServerResponseDeserializerImpl implements ServerResponseDeserializer {

    /**
     * Called directly rather than through the registry; it yields the nested integer map returned
     * by parseOrderPriceAddonsPrices.
     */
    private static final OrderPriceAddonPricesDeserializer ORDER_PRICE_ADDON_PRICES_DESERIALIZER = new OrderPriceAddonPricesDeserializer();

    static {
        // Runs once when the class is initialised, so these twelve types are registered before any
        // parse method on an instance can run.
        StickDeserializers.addDeserializer(AcquiringBinding.class, new AcquiringBindingDeserializer());
        StickDeserializers.addDeserializer(DistributedCall.class, new DistributedCallDeserializer());
        StickDeserializers.addDeserializer(DriverComissionPeriod.class, new DriverComissionPeriodDeserializer());
        StickDeserializers.addDeserializer(AndroidNavigationMethod.class, new NavigationMethodsDeserializer());
        StickDeserializers.addDeserializer(Notification.class, new NotificationDeserializer());
        StickDeserializers.addDeserializer(OrderPriceAddon.class, new OrderPriceAddonDeserializer());
        StickDeserializers.addDeserializer(DriverState.class, new StateDeserializer());
        StickDeserializers.addDeserializer(TaximeterParams.class, new TaximeterParamsDeserializer());
        StickDeserializers.addDeserializer(RangeCoefficientSet.class, new RangeCoefficientSetDeserializer());
        StickDeserializers.addDeserializer(PriorityBuyParams.class, new PriorityBuyParamsDeserializer());
        StickDeserializers.addDeserializer(AcquiringPaymentStartInfo.class, new AcquiringPaymentStartInfoDeserializer());
        StickDeserializers.addDeserializer(Distance.class, new DistanceDeserializer());
    }

    /**
     * Receives the forbidden-package set each time a state response is accepted by parseState.
     */
    private ForbiddenPackagesManager forbiddenPackagesManager;

    public StickServerResponseDeserializerImpl(ForbiddenPackagesManager forbiddenPackagesManager) {
        this.forbiddenPackagesManager = forbiddenPackagesManager;
    }

    private boolean hasTaximeterParams(String response) {
        return response != null && !response.isEmpty() && response.contains("tax-start-value=");
    }

    private boolean isStateResponse(String response) {
        // A state response is recognised only by its "st=" prefix; null and empty strings count as
        // non-state, so the list parsers pass them on to their deserializers.
        return response != null && !response.isEmpty() && response.startsWith("st=");
    }

    @Override
    public DriverState parseState(String response) {
        if (!isStateResponse(response)) {
            return null;
        }
        // The package set is parsed and handed to the manager before the state object is built; it
        // is null when the response has no usable "fa" entry.
        forbiddenPackagesManager.updateForbiddenPackages(parseForbiddenPackageNames(response));
        return StickDeserializers.get(DriverState.class).deserialize(response);
    }

    @Override
    public TaximeterParams parseTaximeterParams(String response) {
        // Taximeter parameters are read from the state response itself, so non-state input yields
        // null instead of a parse attempt.
        if (!isStateResponse(response)) {
            return null;
        }
        return StickDeserializers.get(TaximeterParams.class).deserialize(response);
    }

    @Override
    public RangeCoefficientSet parseRangeCoefficientsSet(String response) {
        if (!isStateResponse(response)) {
            return null;
        }
        return StickDeserializers.get(RangeCoefficientSet.class).deserialize(response);
    }

    @Override
    public Map<Integer, String> parseCommonList(String response) {
        // No prefix guard here: any string, including a state response, goes to the default map
        // parser.
        return BaseDeserializer.deserializeMapDefault(response);
    }

    @Override
    public List<DistributedCall> parseDistributedCalls(String response) {
        // Inverse guard: a state response is never parsed as a list, so a caller passing the wrong
        // response gets null rather than a list.
        if (isStateResponse(response)) {
            return null;
        }
        return StickDeserializers.get(DistributedCall.class).deserializeList(response);
    }

    @Override
    public List<DriverComissionPeriod> parseDriverComissionPeriods(String response) {
        if (isStateResponse(response)) {
            return null;
        }
        return StickDeserializers.get(DriverComissionPeriod.class).deserializeList(response);
    }

    @Override
    public List<OrderPriceAddon> parseOrderPriceAddons(String response) {
        if (isStateResponse(response)) {
            return null;
        }
        return StickDeserializers.get(OrderPriceAddon.class).deserializeList(response);
    }

    @Override
    public Map<Integer, Map<Integer, Integer>> parseOrderPriceAddonsPrices(String response) {
        return ORDER_PRICE_ADDON_PRICES_DESERIALIZER.deserializeCollection(response);
    }

    @Override
    public List<Notification> parseAnnouncements(String response) {
        if (isStateResponse(response)) {
            return null;
        }
        return StickDeserializers.get(Notification.class).deserializeList(response);
    }

    @Override
    public List<AcquiringBinding> parseAcquiringBindings(String response) {
        if (isStateResponse(response)) {
            return null;
        }
        return StickDeserializers.get(AcquiringBinding.class).deserializeList(response);
    }

    @Override
    public List<AndroidNavigationMethod> parseNavigationMethods(String response) {
        if (isStateResponse(response)) {
            return null;
        }
        return StickDeserializers.get(AndroidNavigationMethod.class).deserializeList(response);
    }

    @Override
    public PriorityBuyParams parsePriorityBuyParams(String response) {
        // Unlike the list parsers, this parser and those below do not check for a state response.
        return StickDeserializers.get(PriorityBuyParams.class).deserialize(response);
    }

    @Override
    public AcquiringPaymentStartInfo parseAcquiringPaymentStartInfo(String response) {
        return StickDeserializers.get(AcquiringPaymentStartInfo.class).deserialize(response);
    }

    @Override
    public Distance parseDistance(String response) {
        return StickDeserializers.get(Distance.class).deserialize(response);
    }

    @Override
    public TimeShift parseTimeShift(String response) {
        return StickDeserializers.get(TimeShift.class).deserialize(response);
    }

    @Override
    public Set<String> parseForbiddenPackageNames(String response) {
        // Splits into pairs on "=" and on each "|" that is not followed by non-"[" characters and
        // then "]", so a pipe inside square brackets does not end a pair: "st=1|x=[a|b]" gives the
        // pairs "st=1" and "x=[a|b]".
        Message message = BaseDeserializer.deserializeMessage(response, "\\=", "\\|(?![^\\[]*])");
        if (message == null) {
            return null;
        }

        // The "fa" value is a comma-separated list; a missing or empty value returns null, not an
        // empty set.
        String packageNames = message.get("fa");
        if (packageNames == null || packageNames.isEmpty()) {
            return null;
        }

        // Commas with any surrounding whitespace separate names, and String.split drops trailing
        // empty pieces, so a value made only of commas yields a zero-length array and null.
        String[] packageNamesArray = packageNames.split("\\s*,\\s*");
        if (packageNamesArray == null || packageNamesArray.length == 0) {
            return null;
        }

        Set<String> set = new HashSet<>();
        for (String s : packageNamesArray) {
            // Names are trimmed and lower-cased, so entries differing only in case collapse into
            // one: " Com.A , com.b, com.a" becomes {"com.a", "com.b"}. A value such as a lone
            // space survives the split as one blank piece and yields an empty set rather than
            // null.
            String packageName = s.trim().toLowerCase();
            if (packageName.isEmpty()) {
                continue;
            }
            set.add(packageName);
        }

        return set;
    }

    @Override
    public List<RatingLevelInfo> parseCargoRatingLevelInfos(String response) {
        // Neither cargo-rating parser checks for a state response.
        return StickDeserializers.get(RatingLevelInfo.class).deserializeList(response);
    }

    @Override
    public DriverRatingInfo parseCargoDriverRatingInfo(String response) {
        return StickDeserializers.get(DriverRatingInfo.class).deserialize(response);
    }

}
