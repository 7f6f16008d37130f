/*
 * Builds the text commands the driver app sends to the server, each as a chain of key=value pairs
 * joined by '|'. Most methods pass a command code under "c" and their own parameters to make. make
 * first writes the credentials and distance settings from SettingsManager, then the installed
 * forbidden packages, then the last known location, and appends the given pairs last. The
 * settings, location and package managers are queried afresh on every call, so each string
 * reflects the state at that moment. The constructor registers TimeShift and cargo rating
 * (de)serializers in the shared StickSerializers and StickDeserializers registries, which
 * serializeTimeShiftExchange depends on. serializeRequestPasswordRestore builds a Message instead
 * and leaves the encoding to StickSerializers.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import android.location.Location;
import android.util.Base64;

import java.util.Set;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.MobileDeviceState;
import org.quavilia.taxi42.common.cargo.rating.DriverRatingInfo;
import org.quavilia.taxi42.common.cargo.rating.RatingLevelInfo;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.common.serialization.stick.BaseStickProtocol;
import org.quavilia.taxi42.common.serialization.stick.StickDeserializers;
import org.quavilia.taxi42.common.serialization.stick.StickSerializers;
import org.quavilia.taxi42.common.serialization.stick.impl.TimeShiftDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.TimeShiftSerializer;
import org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating.CargoDriverRatingInfoDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating.CargoRatingLevelInfoDeserializer;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.ForbiddenPackagesManager;
import org.quavilia.taxi42.mobile.driver.LocationProvider;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.mobile.driver.SettingsManager;
import org.quavilia.taxi42.mobile.driver.StateManager;
import org.quavilia.taxi42.mobile.driver.commands.ServerApiSerializer;
import org.quavilia.taxi42.mobile.driver.taximeter.TripInfo;
import org.quavilia.taxi42.mobile.driver.util.TripUtilsMobileApp;
import org.quavilia.taxi42.util.Formatters;
import org.quavilia.taxi42.util.StringUtils;

/**
 * Each method returns one finished command string and keeps no state between calls.
 */
public class StickServerApiSerializerImpl implements ServerApiSerializer {

    /**
     * Supplies the call name, password, version and the two distance settings that make puts in
     * front of every command.
     */
    private final SettingsManager settingsManager;
    /**
     * May report no fix, in which case every location key is left out of the message.
     */
    private final LocationProvider locationProvider;
    /**
     * Queried on each make call, so the "fa" list follows whatever is installed at that moment.
     */
    private final ForbiddenPackagesManager forbiddenPackagesManager;
    private final StateManager stateManager;

    public StickServerApiSerializerImpl(SettingsManager settingsManager,
                                        LocationProvider locationProvider,
                                        ForbiddenPackagesManager forbiddenPackagesManager,
                                        StateManager stateManager) {
        this.settingsManager = settingsManager;
        this.locationProvider = locationProvider;
        this.forbiddenPackagesManager = forbiddenPackagesManager;
        this.stateManager = stateManager;

        // These go into process-wide registries rather than instance fields;
        // serializeTimeShiftExchange looks up the TimeShift serializer registered here, so it
        // needs a constructed instance first.
        StickSerializers.addSerializer(TimeShift.class, new TimeShiftSerializer());
        StickDeserializers.addDeserializer(TimeShift.class, new TimeShiftDeserializer());
        StickDeserializers.addDeserializer(RatingLevelInfo.class, new CargoRatingLevelInfoDeserializer());
        StickDeserializers.addDeserializer(DriverRatingInfo.class, new CargoDriverRatingInfoDeserializer());
    }

    @Override
    public String serializeGetState(DriverState ds, TripInfo ti) {
        // Trip figures are sent only when the driver is on an order and the taximeter trip carries
        // that same order id; any other case, including a null state or trip, sends a bare "state"
        // command.
        if (ds != null &&
                ds.isOnOrder() &&
                ti != null &&
                ds.getOrderId() == ti.getOrderId()) {
            // The distance is divided by 1000 before DISTANCE_KM formatting, so a trip distance of
            // 2500 is formatted from 2.5.
            float km = ti.getDistance() / 1000F;
            int standingTime = ti.getWait();

            // The price is computed by TripUtilsMobileApp from both the driver state and the trip,
            // with 0 as the third argument, then formatted with the MONEY formatter.
            return make(new String[]{"c", "state"},
                        new String[]{"distance", Formatters.DISTANCE_KM.get().format(km)},
                        new String[]{"stand",    String.valueOf(standingTime)},
                        new String[]{"pr",       Formatters.MONEY.get().format(
                                        TripUtilsMobileApp.getResultTripPrice(ds, ti, 0))});
        } else {
            // Uses the same command code as serializeRetrieveInitialState, but without the
            // "pushid" pair.
            return make(new String[]{"c", "state"});
        }
    }

    @Override
    public String serializeApplyDriverComissionPeriods(int ids) {
        return make(new String[]{"c", "apply-nocomprds"},
                    new String[]{"ids",    String.valueOf(ids)});
    }

    @Override
    public String serializeDriverOn(int stateId) {
        return make(new String[]{"c", "on"},
                    new String[]{"stid",   String.valueOf(stateId)});
    }

    @Override
    public String serializeDriverOff() {
        return make(new String[]{"c", "off"});
    }

    @Override
    public String serializeSetDriverState(int stateId) {
        return make(new String[]{"c", "stt"},
                    new String[]{"stid", String.valueOf(stateId)});
    }

    @Override
    public String serializeSetOrderState(int stateId) {
        return make(new String[]{"c", "ostt"},
                    new String[]{"stid", String.valueOf(stateId)});
    }

    @Override
    public String serializeRetrievePlaces() {
        return make(new String[]{"c", "places"});
    }

    @Override
    public String serializeRetrieveCounts() {
        return make(new String[]{"c", "counts"});
    }

    @Override
    public String serializeRetrieve99() {
        return make(new String[]{"c", "l99"});
    }

    @Override
    public String serializeResetFixedPrice() {
        return make(new String[]{"c", "rfp"});
    }

    @Override
    public String serializeRetrieveCarTypes() {
        return make(new String[]{"c", "cartypes"});
    }

    @Override
    public String serializeRetrieveCarClasses() {
        return make(new String[]{"c", "carclasses"});
    }

    @Override
    public String serializeRetrieveCargoTypes() {
        return make(new String[]{"c", "cargotypes"});
    }

    @Override
    public String serializeRetrieveStatistics() {
        return make(new String[]{"c", "st"});
    }

    /**
     * Here distance goes through String.valueOf(double), so 12 km-style values appear as "12.0"
     * rather than in the DISTANCE_KM format used by serializeGetState; pairs are written in the
     * order listed, with "stand" before "distance".
     */
    @Override
    public String serializeEndOrder(int orderId, int stateId, int price,
                                    int mode, double distance, int standSeconds, int orderSeconds) {
        return make(new String[]{"c", "eo"},
                    new String[]{"oid",    String.valueOf(orderId)},
                    new String[]{"stid",   String.valueOf(stateId)},
                    new String[]{"pr",     String.valueOf(price)},
                    new String[]{"mode",   String.valueOf(mode)},
                    new String[]{"stand",  String.valueOf(standSeconds)},
                    new String[]{"distance", String.valueOf(distance)},
                    new String[]{"t",      String.valueOf(orderSeconds)});
    }

    /**
     * Only the accept time is sent; no order id is included, unlike serializeTakeOrder.
     */
    @Override
    public String serializeAcceptOrder(int atime) {
        return make(new String[]{"c", "ao"},
                    new String[]{"atime",  String.valueOf(atime)});
    }

    @Override
    public String serializeRejectOrder(int requestId) {
        return make(new String[]{"c", "ro"},
                    new String[]{"rid",    String.valueOf(requestId)});
    }

    @Override
    public String serializeRetrieveDistributedCalls(int placeId) {
        return make(new String[]{"c", "dc"},
                    new String[]{"plid",   String.valueOf(placeId)});
    }

    @Override
    public String serializeTakeOrder(int orderId, int atime) {
        return make(new String[]{"c", "to"},
                    new String[]{"oid",    String.valueOf(orderId)},
                    new String[]{"atime",  String.valueOf(atime)});
    }

    @Override
    public String serializeCancelReserveOrder(int orderId, int atime) {
        return make(new String[]{"c", "crsvo"},
                    new String[]{"oid",    String.valueOf(orderId)},
                    new String[]{"atime",  String.valueOf(atime)});
    }

    /**
     * The recipient string is placed verbatim under "rcn"; a null recipient is appended by
     * StringBuilder as the text "null".
     */
    @Override
    public String serializeTransferMoney(String recipient, int sum) {
        return make(new String[]{"c",   "trnsfr"},
                    new String[]{"rcn", recipient},
                    new String[]{"sum", String.valueOf(sum)});
    }

    /**
     * Same shape as serializeTransferMoney, but the recipient goes under "cid" and the command
     * code differs.
     */
    @Override
    public String serializeTransferBonus(String recipient, int sum) {
        return make(new String[]{"c",    "trnsfrb"},
                    new String[]{"cid",  recipient},
                    new String[]{"sum",  String.valueOf(sum)});
    }

    @Override
    public String serializeAddDriverCallRequest() {
        return make(new String[]{"c", "cm"});
    }

    @Override
    public String serializeAddDriverClientRequest() {
        return make(new String[]{"c", "ccl"});
    }

    /**
     * Carries no parameters; the server tells it apart from serializeRetrieve99 and
     * serializeCancelSos by the "c" value alone.
     */
    @Override
    public String serializeSos() {
        return make(new String[]{"c", "99"});
    }

    @Override
    public String serializeCancelSos() {
        return make(new String[]{"c", "c99"});
    }

    @Override
    public String serializeRetrieveNearDistributedCalls() {
        return make(new String[]{"c", "dcnear"});
    }

    @Override
    public String serializeRetrieveForDistributedCalls() {
        return make(new String[]{"c", "dcfor"});
    }

    @Override
    public String serializeRetrieveAdvDistributedCalls() {
        return make(new String[]{"c", "dcadv"});
    }

    @Override
    public String serializeRetrieveReservedDistributedCalls() {
        return make(new String[]{"c", "rsvs"});
    }

    @Override
    public String serializeRetrieveInitialState(String pushId) {
        // pushId is sent unchanged; a null value becomes "pushid=null" through
        // StringBuilder.append.
        return make(new String[]{"c", "state"},
                    new String[]{"pushid", pushId});
    }

    @Override
    public String serializeRetrieveOrderPriceAddonsRef() {
        return make(new String[]{"c", "price-addons"});
    }

    @Override
    public String serializeRetrieveOrderPriceAddonsPrices() {
        return make(new String[]{"c", "price-addons-prices"});
    }

    @Override
    public String serializeSetOrderPriceAddons(int[] ids) {
        return make(new String[]{"c", "set-price-addons"},
                    new String[]{"price-addons", (ids != null && ids.length > 0) ? StringUtils.idsToString(ids) : ""});
    }

    @Override
    public String serializeSendManualStand(long at, long lt) {
        // Both longs are written in plain decimal form via String.valueOf.
        return make(new String[]{"c", "ms"},
                    new String[]{"at", String.valueOf(at)},
                    new String[]{"lt", String.valueOf(lt)});
    }

    @Override
    public String serializeBonusesToBill(int sum) {
        return make(new String[]{"c", "btb"},
                    new String[]{"sum",     String.valueOf(sum)});
    }

    @Override
    public String serializeRetrievePriorityBuyParams() {
        return make(new String[]{"c", "pbp"});
    }

    @Override
    public String serializeBuyPriority() {
        return make(new String[]{"c", "pb"});
    }

    @Override
    public String serializeRetrieveDriverRequests() {
        return make(new String[]{"c", "reqs"});
    }

    @Override
    public String serializeAddDriverRequest(int id, String r) {
        // The request text r is appended verbatim after the id.
        return make(new String[]{"c", "req"},
                    new String[]{"id", String.valueOf(id)},
                    new String[]{"r",  r});
    }

    @Override
    public String serializeRetrieveSoundNotifications() {
        return make(new String[]{"c", "sntfs"});
    }

    @Override
    public String serializeRetrieveAnnouncements() {
        return make(new String[]{"c", "antfs"});
    }

    @Override
    public String serializeSetDirection(String dTown, String dStreet, String dHouse) {
        // All three address parts are always written, even when null, in which case StringBuilder
        // appends "null".
        return make(new String[]{"c", "dirset"},
                    new String[]{"dtwn", dTown},
                    new String[]{"dstr", dStreet},
                    new String[]{"dh",   dHouse});
    }

    @Override
    public String serializeClearDirection() {
        return make(new String[]{"c", "dirclear"});
    }

    @Override
    public String serializeRetrieveAcquiringBindings() {
        return make(new String[]{"c", "acqb"});
    }

    @Override
    public String serializeStartAcquiringPayment(String unid, double sum) {
        // The "uid" pair is added only for a non-empty id; both null and "" produce a message with
        // just "sum".
        if (unid != null && !unid.isEmpty()) {
            return make(new String[]{"c", "stacqp"}, new String[]{"uid", unid}, new String[]{"sum", String.valueOf(sum)});
        } else {
            return make(new String[]{"c", "stacqp"}, new String[]{"sum", String.valueOf(sum)});
        }
    }

    @Override
    public String serializeApplicationConfirmOrder(MobileDeviceState mds) {
        // mds is dereferenced directly, so callers must pass a non-null device state.
        return make(new String[]{"c", "mdao"}, new String[]{"devstate", String.valueOf(mds.getState())});
    }

    @Override
    public String serializeRetrieveNavigationMethods() {
        return make(new String[]{"c", "navmthds"});
    }

    @Override
    public String serializeRetrieveDriverComissionPeriods() {
        return make(new String[]{"c", "nocomprds"});
    }

    @Override
    public String serializeSendDriverPhoto(byte[] photo) {
        // NO_WRAP keeps the Base64 text on one line with no line breaks, so it fits inside a
        // single value; for example 3 bytes of input become 4 characters.
        String b64 = Base64.encodeToString(photo, Base64.NO_WRAP);

        return make(new String[]{"c", "car-photo"}, new String[]{"photo", b64});
    }

    @Override
    public String serializeSendDriverPhotos(byte[] pcf, byte[] pcb, byte[] pcds, byte[] pcps) {
        // Each array is encoded separately and sent under its own key; every one of the four is
        // passed straight to Base64.encodeToString.
        String b64Pcf = Base64.encodeToString(pcf, Base64.NO_WRAP);
        String b64Pcb = Base64.encodeToString(pcb, Base64.NO_WRAP);
        String b64Pcds = Base64.encodeToString(pcds, Base64.NO_WRAP);
        String b64Pcps = Base64.encodeToString(pcps, Base64.NO_WRAP);

        return make(new String[]{"c", "car-photos"}, new String[]{"photo-cf", b64Pcf}, new String[]{"photo-cb", b64Pcb},
                    new String[]{"photo-cds", b64Pcds}, new String[]{"photo-cps", b64Pcps});
    }

    @Override
    public String serializeGetReturningDistance() {
        return make(new String[]{"c", "grdist"});
    }

    @Override
    public String serializeTimeShiftExchange(TimeShift timeShift) {
        // Uses the TimeShift serializer registered in the constructor.
        String timeShiftStr = StickSerializers
                                    .get(TimeShift.class)
                                    .serialize(timeShift);

        // The encoded TimeShift is appended after a '|' as a raw segment, not as a key=value pair.
        return make(new String[]{"c", "tsx"}) + "|" + timeShiftStr;
    }

    @Override
    public String serializeForbiddenPackages(Set<String> installedForbiddenPackages) {
        // A null or empty set yields null, which make reads as "add nothing"; otherwise the names
        // are joined with commas by StringUtils.concat behind an "fa=" prefix.
        if (installedForbiddenPackages != null && !installedForbiddenPackages.isEmpty()) {
            String forbiddenPackagesStr = StringUtils.concat(installedForbiddenPackages, ",");

            return "fa=" + forbiddenPackagesStr;
        } else {
            return null;
        }
    }

    @Override
    public String serializeGetCargoRatingLevelInfos() {
        return make(new String[]{"c", "rl"});
    }

    @Override
    public String serializeGetCargoDriverRatingInfo() {
        return make(new String[]{"c", "ri"});
    }

    /**
     * Built as a Message instead of through make, so the call name, "aad" and "icd" are not sent
     * and "d" carries the phone number.
     */
    @Override
    public String serializeRequestPasswordRestore(String phone) {
        Settings settings = settingsManager.getSettings();
        Location location = locationProvider.getLastLocation();
        Message msg = new Message();

        msg.set("c", "rpass");
        msg.set("d", phone);

        // Password and version are set only when present, matching the rule make applies.
        String password = settings.getPassword();
        if (password != null) {
            msg.set("p", password);
        }

        String version = settings.getVersion();
        if (version != null) {
            msg.set("v", version);
        }

        if (location != null) {
            // Coordinates here go through BaseStickProtocol.toString rather than StringBuilder's
            // default number text, so their formatting can differ from make's.
            msg.set("lat", BaseStickProtocol.toString(location.getLatitude()));
            msg.set("lon", BaseStickProtocol.toString(location.getLongitude()));
            msg.set("spd", BaseStickProtocol.toString(location.getSpeed()));
            msg.set("acc", BaseStickProtocol.toString(location.getAccuracy()));
            msg.set("ldt", BaseStickProtocol.toString(location.getTime()));
        }

        // Same non-empty check as serializeForbiddenPackages, but the joined list is set directly
        // as the "fa" value.
        Set<String> forbiddenPackages = forbiddenPackagesManager.getInstalledForbiddenPackages();
        if (forbiddenPackages != null && !forbiddenPackages.isEmpty()) {
            msg.set("fa", StringUtils.concat(forbiddenPackages, ","));
        }

        // Key order and encoding are left to the StickSerializers Message serializer.
        return StickSerializers.serialize(msg);
    }

    @Override
    public String serializeRetrieveNextOrders() {
        return make(new String[]{"c", "nos"});
    }

    @Override
    public String serializeRequestLastSuccessfulOrderReceipt() {
        return make(new String[]{"c", "lsor"});
    }

    // Builds "key=value" pairs separated by '|': credentials, settings, forbidden packages,
    // last location, then the given {key, value} pairs.
    private String make(Object[]... args) {
        // Settings and location are each read once, so every field in the message comes from the
        // same snapshot.
        Settings settings = settingsManager.getSettings();
        Location location = locationProvider.getLastLocation();
        StringBuilder result = new StringBuilder();
        String d = settings.getCallName();
        String p = settings.getPassword();
        String v = settings.getVersion();

        // Each credential is added only when non-null; "d" is written without a leading separator,
        // while every later field starts with '|'.
        if (d != null) {
            result.append("d").append("=").append(d);
        }
        if (p != null) {
            result.append("|").append("p").append("=").append(p);
        }
        if (v != null) {
            result.append("|").append("v").append("=").append(v);
        }
        // Both distance settings are always written, using StringBuilder's default text for their
        // values.
        result
            .append("|").append("aad").append("=").append(settings.getAutoAcceptDistance())
            .append("|").append("icd").append("=").append(settings.getIntercityDistance());

        Set<String> forbiddenPackages = forbiddenPackagesManager.getInstalledForbiddenPackages();
        // Goes through serializeForbiddenPackages so the "fa=..." segment is built the same way as
        // in the standalone call; a null result leaves it out.
        String forb = serializeForbiddenPackages(forbiddenPackages);
        if (forb != null && !forb.isEmpty()) {
            result.append("|").append(forb);
        }

        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            float spd = location.getSpeed();
            float acc = location.getAccuracy();
            long ldt = location.getTime();

            // Written as raw numbers via StringBuilder, so a latitude of 55.75 becomes
            // "lat=55.75", and "ldt" is the fix time as a long.
            result
                .append("|").append("lat").append("=").append(lat)
                .append("|").append("lon").append("=").append(lon)
                .append("|").append("spd").append("=").append(spd)
                .append("|").append("acc").append("=").append(acc)
                .append("|").append("ldt").append("=").append(ldt);
        }

        // Pairs are appended in the order given, after the location block; every caller puts {"c",
        // code} first. Each pair needs at least two elements, and a null value is appended as the
        // text "null".
        if (args != null) {
            for (Object[] pair : args) {
                result.append("|").append(pair[0]).append("=").append(pair[1]);
            }
        }

        // The result is sent as-is; values are not escaped, so the caller's data goes into the '|'
        // and '=' delimited text unchanged.
        return result.toString();
    }
}
