// Stand-in of the Taxi42 dispatch server (not the real one), for local runs and tests.
package org.quavilia.taxi42.stub.dispatch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quavilia.taxi42.common.Distance;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.cargo.rating.DriverRatingInfo;
import org.quavilia.taxi42.common.protocol.Parser;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.common.serialization.stick.BaseSerializer;
import org.quavilia.taxi42.common.serialization.stick.BaseStickProtocol;
import org.quavilia.taxi42.common.serialization.stick.MessageSerializerStick;
import org.quavilia.taxi42.common.serialization.stick.impl.DistanceSerializer;
import org.quavilia.taxi42.common.serialization.stick.impl.RangeCoefficientSetSerializer;
import org.quavilia.taxi42.common.serialization.stick.impl.TaximeterParamsSerializer;
import org.quavilia.taxi42.common.serialization.stick.impl.TimeShiftSerializer;
import org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating.CargoDriverRatingInfoSerializer;
import org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating.CargoRatingLevelInfoSerializer;
import org.quavilia.taxi42.util.Formatters;

/** Answers one request of the app on the model: the command's work, then its reply text. */
class DispatchCommands {

    private static final MessageSerializerStick MESSAGES = new MessageSerializerStick();

    private final DispatchModel model;
    private Map<String, String> q;
    private Driver d;
    private long now;

    DispatchCommands(DispatchModel model) {
        this.model = model;
    }

    String handle(String request) {
        now = System.currentTimeMillis();
        q = Parser.parse(request);
        if (q == null) {
            q = new HashMap<>();
        }
        String c = q.getOrDefault("c", "");
        String call = q.get("d");
        if (call == null || call.isEmpty()) {
            return "st=102|m=Позывной не задан";
        }
        d = model.drivers.get(call);
        if (d == null) {
            return "st=100|m=Позывной " + call + " не зарегистрирован в службе";
        }
        if (c.equals("rpass")) {
            d.passwordRestores++;
            return "st=0|m=Пароль для позывного " + call + " отправлен в SMS на номер, указанный при регистрации";
        }
        if (!d.password.equals(q.get("p"))) {
            return "st=101|m=Неверный пароль";
        }
        noteRequest();
        if (d.status == 8) {
            return state("Работа заблокирована диспетчером");
        }
        switch (c) {
            case "state": return pollState();
            case "tsx": return timeShift();
            case "price-addons": return priceAddons();
            case "price-addons-prices": return addonPrices();
            case "places": return places();
            case "reqs": return list(model.reqs);
            case "navmthds": return navMethods();
            case "cartypes": return list(model.carTypes);
            case "carclasses": return list(model.carClasses);
            case "cargotypes": return list(model.cargoTypes);
            case "on": return driverOn();
            case "stt": return setStatus();
            case "off": return driverOff();
            case "dc": return orders(allOrders());
            case "dcnear": return nearOrders();
            case "dcfor": return orders(foreignOrders(d.icd));
            case "dcadv": return orders(advanceOrders());
            case "rsvs": return orders(d.reserved);
            case "nos": return nextOrders();
            case "to": return takeOrder();
            case "crsvo": return dropReserved();
            case "mdao": d.deviceState = DispatchModel.num(q.get("devstate")); return state();
            case "ao": return accept();
            case "ro": return reject();
            case "ostt": return orderStatus();
            case "ccl": return callClient();
            case "req": return dispatcherRequest();
            case "set-price-addons": return setAddons();
            case "rfp": return resetFixedPrice();
            case "grdist": return returningDistance();
            case "eo": return endOrder();
            case "lsor": return receipt();
            case "99": d.sos = true; return state();
            case "c99": d.sos = false; return state();
            case "l99": return list(model.sosList(d));
            case "st": return statistics();
            case "acqb": return cards();
            case "stacqp": return startPayment();
            case "trnsfr": return transferMoney();
            case "trnsfrb": return transferBonuses();
            case "btb": return bonusesToBill();
            case "pbp": return priorityParams();
            case "pb": return buyPriority();
            case "nocomprds": return periods();
            case "apply-nocomprds": return buyPeriod();
            case "rl": return orEmpty(new CargoRatingLevelInfoSerializer().serializeIterable(model.ratingLevels));
            case "ri": return ratingInfo();
            case "car-photo": return photos(1, "photo");
            case "car-photos": return photos(4, "photo-cf", "photo-cb", "photo-cds", "photo-cps");
            case "dirset": return setDirection();
            case "dirclear": d.dirTown = d.dirStreet = d.dirHouse = null; return state();
            case "counts": return counts();
            case "antfs": return announcements();
            default: return "st=999|m=Неизвестная команда " + c;
        }
    }

    /** Keeps what every request tells about the driver: position, radii, version, forbidden apps. */
    private void noteRequest() {
        if (q.containsKey("lat") && q.containsKey("lon")) {
            d.hasLocation = true;
            d.lat = DispatchModel.dbl(q.get("lat"));
            d.lon = DispatchModel.dbl(q.get("lon"));
            DispatchModel.Place p = model.nearestPlace(d.lat, d.lon);
            if (d.place > 0 && DispatchModel.onLine(d.status) && p != null && p.id != d.place
                    && DispatchModel.km(d.lat, d.lon, p.lat, p.lon) <= model.setting("place-radius", 2)) {
                d.place = p.id;
                d.queueSince = now;
            }
        }
        if (q.containsKey("aad")) {
            d.aad = DispatchModel.dbl(q.get("aad"));
        }
        if (q.containsKey("icd")) {
            d.icd = DispatchModel.dbl(q.get("icd"));
        }
        if (q.containsKey("v")) {
            d.version = q.get("v");
        }
        Set<String> fa = new HashSet<>();
        String reported = q.get("fa");
        if (reported != null && !reported.isEmpty()) {
            for (String s : reported.split(",")) {
                fa.add(s.trim());
            }
        }
        d.reportedForbiddenApps = fa;
    }

    // ---- state ----

    private String state() {
        return state(null);
    }

    /** The driver's whole state as held, with the tariff when the driver has one. */
    private String state(String message) {
        Message s = new Message();
        s.set("st", String.valueOf(d.status));
        if (message != null && !message.isEmpty()) {
            s.set("m", message);
        }
        s.set("il", d.light ? "1" : "0");
        s.set("balance", money(d.balance));
        s.set("b-balance", String.valueOf(d.bonusBalance));
        s.set("anncnt", String.valueOf(model.unreadAnnouncements(d)));
        s.set("m99", d.sos ? "1" : "0");
        s.set("has99", model.sosList(d).isEmpty() ? "0" : "1");
        s.set("dc", String.valueOf(model.pool.size()));
        s.set("dcf", String.valueOf(foreignOrders(d.icd).size()));
        s.set("rsvc", String.valueOf(d.reserved.size()));
        if (!model.forbiddenApps.isEmpty()) {
            s.set("fa", String.join(",", model.forbiddenApps));
        }
        if (d.place > 0) {
            boolean queued = DispatchModel.onLine(d.status);
            if (queued) {
                s.set("pl", String.valueOf(d.place));
            }
            s.set("pln", String.valueOf(queued && d.status != 7 ? model.queuePosition(d, true) : 0));
            s.set("pln2", String.valueOf(queued ? model.queuePosition(d, false) : 0));
        }
        if (d.dirTown != null) {
            s.set("dtwn", d.dirTown);
            s.set("dstr", d.dirStreet);
            s.set("dh", d.dirHouse);
        }
        Order o = d.order;
        if (o != null && (d.status == 3 || d.onOrder())) {
            s.set("oid", String.valueOf(o.id));
            s.set("pl", o.addr);
            s.set("plto", o.destAddr);
            s.set("r", o.remark);
            if (o.price >= 0) {
                s.set("rp", String.valueOf(o.price));
            }
            s.set("op", String.valueOf(o.overprice));
            s.set("sop", String.valueOf(o.serviceOverprice));
            s.set("bns", String.valueOf(o.bonuses));
            s.set("cr", String.valueOf(o.credit));
            s.set("sid", String.valueOf(o.serviceId));
            s.set("cldscnt", BaseStickProtocol.toString((double) o.discount));
            if (!o.addons.isEmpty()) {
                s.set("price-addons", join(o.addons));
            }
            s.set("stax", BaseStickProtocol.toString((double) o.serviceTax));
            s.set("fwp", String.valueOf(o.farawayPrice));
            s.set("addr-dist", String.valueOf(o.addressDistance));
            if (o.lat > 0) {
                s.set("lat", BaseStickProtocol.toString(o.lat));
                s.set("lon", BaseStickProtocol.toString(o.lon));
            }
            if (o.destLat > 0) {
                s.set("dlat", BaseStickProtocol.toString(o.destLat));
                s.set("dlon", BaseStickProtocol.toString(o.destLon));
            }
            s.set("crg", o.cargo);
            if (o.cargoTypeId > 0) {
                s.set("ctid", String.valueOf(o.cargoTypeId));
            }
            if (o.carTypeId > 0) {
                s.set("ctpid", String.valueOf(o.carTypeId));
            }
            if (o.carClassId > 0) {
                s.set("cclid", String.valueOf(o.carClassId));
            }
            s.set("tax", o.taximeter ? "1" : "0");
            s.set("rsvo", o.reservedOffer ? "1" : "0");
            if (o.sitTime > 0) {
                s.set("t", String.valueOf(o.sitTime));
            }
            if (o.confirmTime > 0) {
                s.set("cot", String.valueOf(o.confirmTime));
            }
            if (o.clientWaitStart > 0) {
                s.set("scwt", String.valueOf(o.clientWaitStart));
            }
            if (o.workTime > 0) {
                s.set("wt", String.valueOf(o.workTime));
            }
        }
        if (d.nextOrder != null) {
            s.set("noid", String.valueOf(d.nextOrder.id));
        }
        if (d.tariff && model.tariff != null) {
            new TaximeterParamsSerializer().toMessage(model.tariff, s);
            if (model.ranges != null) {
                new RangeCoefficientSetSerializer().toMessage(model.ranges, s);
            }
        }
        return MESSAGES.serialize(s);
    }

    /** state: keeps the trip data of the poll and offers a nearby pool order to a free driver. */
    private String pollState() {
        if (q.containsKey("pushid")) {
            String push = q.get("pushid");
            d.pushId = "null".equals(push) || push.isEmpty() ? null : push;
        }
        if (d.onOrder() && q.containsKey("distance")) {
            d.tripDistance = DispatchModel.dbl(q.get("distance"));
            d.tripStand = DispatchModel.num(q.get("stand"));
            d.tripPrice = q.get("pr");
        }
        if (d.status == 2 && d.order == null) {
            for (Order o : d.reserved) {
                if (!model.isAdvance(o, now)) { // a reservation comes due: offered to its driver
                    d.reserved.remove(o);
                    o.reservedOffer = true;
                    d.order = o;
                    d.status = 3;
                    return state();
                }
            }
        }
        if (d.status == 2 && d.hasLocation && d.aad > 0 && d.order == null) {
            Order best = null;
            for (Order o : model.pool) {
                double km = DispatchModel.km(d.lat, d.lon, o.lat, o.lon);
                if (o.callState != 1 && !model.isAdvance(o, now) && !d.rejected.contains(o.id) && km <= d.aad
                        && (best == null || km < DispatchModel.km(d.lat, d.lon, best.lat, best.lon))) {
                    best = o;
                }
            }
            if (best != null) {
                model.pool.remove(best);
                d.order = best;
                d.status = 3;
            }
        }
        return state();
    }

    private String timeShift() {
        TimeShift ts = new TimeShift(num("a", -1), num("b", -1), num("x", -1), num("y", -1));
        if (ts.getX() < 0) {
            ts.setX(now);
            ts.setY(System.currentTimeMillis());
        }
        return new TimeShiftSerializer().serialize(ts);
    }

    // ---- classifiers ----

    private String priceAddons() {
        List<Message> list = new ArrayList<>();
        for (DispatchModel.Addon a : model.addons) {
            list.add(msg("id", a.id, "name", a.name, "editable", a.editable ? 1 : 0));
        }
        return orEmpty(MESSAGES.serializeIterable(list));
    }

    private String addonPrices() {
        Map<Integer, Message> res = new LinkedHashMap<>();
        for (Map.Entry<Integer, Map<Integer, Integer>> e : model.addonPrices.entrySet()) {
            Message p = new Message();
            e.getValue().forEach((id, price) -> p.set(String.valueOf(id), String.valueOf(price)));
            res.put(e.getKey(), p);
        }
        return orEmpty(MESSAGES.serializeMap(res));
    }

    private String places() {
        Map<Integer, String> res = new LinkedHashMap<>();
        model.places.values().forEach(p -> res.put(p.id, p.name));
        return list(res);
    }

    private String navMethods() {
        List<Message> list = new ArrayList<>();
        for (DispatchModel.NavMethod n : model.navMethods) {
            list.add(msg("name", n.name, "pkg-name", n.pkg, "uri-pattern", n.uri, "alt-uri", n.altUri));
        }
        return orEmpty(MESSAGES.serializeIterable(list));
    }

    private String counts() {
        Map<Integer, String> res = new LinkedHashMap<>();
        model.places.values().forEach(p -> res.put(p.id, String.valueOf(model.carsAt(p.id))));
        return list(res);
    }

    // ---- status ----

    private String driverOn() {
        if (d.status == 3 || d.onOrder()) {
            return state("Вы на заказе");
        }
        if (d.status == 9) {
            return state("Вы временно заблокированы и не можете выйти на линию");
        }
        if (!DispatchModel.onLine(d.status)) {
            d.queueSince = now;
        }
        d.status = "2".equals(q.get("stid")) ? 7 : 2;
        return state();
    }

    private String setStatus() {
        if (!DispatchModel.onLine(d.status)) {
            return state(d.status == 1 ? "Сначала выйдите на линию" : "Сейчас нельзя сменить состояние");
        }
        d.status = "2".equals(q.get("stid")) ? 7 : 2;
        return state();
    }

    private String driverOff() {
        if (d.status == 3 || d.onOrder()) {
            return state("Нельзя уйти с линии, пока у вас есть заказ");
        }
        if (DispatchModel.onLine(d.status)) {
            d.status = 1;
        }
        return state();
    }

    // ---- order lists ----

    private List<Order> allOrders() {
        int plid = DispatchModel.num(q.get("plid"));
        List<Order> res = new ArrayList<>();
        for (Order o : model.pool) {
            if (plid == 0 || o.placeId == plid) {
                res.add(o);
            }
        }
        return res;
    }

    private List<Order> foreignOrders(double icd) {
        List<Order> res = new ArrayList<>();
        for (Order o : model.pool) {
            if (o.destLat > 0 && DispatchModel.km(o.lat, o.lon, o.destLat, o.destLon) > icd) {
                res.add(o);
            }
        }
        return res;
    }

    private List<Order> advanceOrders() {
        List<Order> res = new ArrayList<>();
        for (Order o : model.pool) {
            if (model.isAdvance(o, now)) {
                res.add(o);
            }
        }
        return res;
    }

    /** Pool orders within near-km of a point, nearest first. */
    private List<Order> near(double lat, double lon, boolean takeableOnly) {
        List<Order> res = new ArrayList<>();
        for (Order o : model.pool) {
            if (DispatchModel.km(lat, lon, o.lat, o.lon) <= model.setting("near-km", 5)
                    && (!takeableOnly || (o.callState != 1 && !model.isAdvance(o, now)))) {
                res.add(o);
            }
        }
        res.sort(Comparator.comparingDouble(o -> DispatchModel.km(lat, lon, o.lat, o.lon)));
        return res;
    }

    private String nearOrders() {
        if (!d.hasLocation) {
            return state("Не удалось определить ваше местоположение");
        }
        return orders(near(d.lat, d.lon, false));
    }

    private String nextOrders() {
        if (!d.onOrder()) {
            return state("У вас нет текущего заказа");
        }
        if (d.nextOrder != null) {
            return orders(List.of(d.nextOrder));
        }
        Order o = d.order;
        if (o.destLat > 0) {
            return orders(near(o.destLat, o.destLon, true));
        }
        return d.hasLocation ? orders(near(d.lat, d.lon, true)) : orders(List.of());
    }

    private String orders(List<Order> orders) {
        List<Message> list = new ArrayList<>();
        for (Order o : orders) {
            Message c = msg("id", o.id, "addr", o.addr, "daddr", o.destAddr, "r", o.remark,
                    "tax", o.taximeter ? 1 : 0, "rush", o.rush ? 1 : 0, "cr", o.credit, "plid", o.placeId,
                    "call-state", o.callState, "bns", o.bonuses, "op", o.overprice, "sop", o.serviceOverprice,
                    "crg", o.cargo, "ctid", o.cargoTypeId, "ctpid", o.carTypeId);
            if (o.workTime > 0) {
                c.set("t", String.valueOf(o.workTime));
            }
            if (o.price >= 0) {
                c.set("pr", String.valueOf(o.price));
            }
            if (d.hasLocation && o.lat > 0) {
                c.set("distance", BaseStickProtocol.toString(Math.round(DispatchModel.km(d.lat, d.lon, o.lat, o.lon) * 10) / 10.0));
            }
            if (o.lat > 0) {
                c.set("lat", BaseStickProtocol.toString(o.lat));
                c.set("lon", BaseStickProtocol.toString(o.lon));
            }
            if (o.destLat > 0) {
                c.set("dlat", BaseStickProtocol.toString(o.destLat));
                c.set("dlon", BaseStickProtocol.toString(o.destLon));
            }
            list.add(c);
        }
        return orEmpty(MESSAGES.serializeIterable(list));
    }

    // ---- taking orders ----

    private String takeOrder() {
        int oid = DispatchModel.num(q.get("oid"));
        if ((d.order != null && d.order.id == oid && d.status != 3) || (d.nextOrder != null && d.nextOrder.id == oid)) {
            return state(); // repeated request
        }
        if (d.order != null && d.order.id == oid) {
            return accept();
        }
        if (d.status == 3) {
            return state("Сначала ответьте на предложенный заказ");
        }
        Order o = null;
        for (Order r : d.reserved) {
            if (r.id == oid) {
                o = r;
            }
        }
        boolean mine = o != null;
        if (o == null) {
            o = model.poolOrder(oid);
        }
        if (o == null) {
            return state("Заказ уже снят или взят другим водителем");
        }
        if (o.callState == 1) {
            return state("Заказ временно недоступен");
        }
        if (d.onOrder()) {
            if (d.nextOrder != null) {
                return state("У вас уже есть следующий заказ");
            }
            take(o, mine);
            d.nextOrder = o;
            return state("Заказ №" + o.id + " назначен следующим");
        }
        if (!mine && model.isAdvance(o, now)) {
            model.pool.remove(o);
            d.reserved.add(o);
            return state("Заказ №" + o.id + " забронирован");
        }
        if (!DispatchModel.onLine(d.status)) {
            return state("Чтобы взять заказ, выйдите на линию");
        }
        take(o, mine);
        startOrder(o);
        return state();
    }

    private void take(Order o, boolean reserved) {
        if (reserved) {
            d.reserved.remove(o);
        } else {
            model.pool.remove(o);
        }
    }

    private void startOrder(Order o) {
        d.order = o;
        d.status = 4;
        o.confirmTime = now;
    }

    private String dropReserved() {
        int oid = DispatchModel.num(q.get("oid"));
        if (d.nextOrder != null && d.nextOrder.id == oid) {
            model.pool.add(d.nextOrder);
            d.nextOrder = null;
            return state("Вы отказались от следующего заказа");
        }
        for (Order o : d.reserved) {
            if (o.id == oid) {
                d.reserved.remove(o);
                model.pool.add(o);
                return state("Бронь заказа №" + oid + " снята");
            }
        }
        return state();
    }

    private String accept() {
        if (d.status == 3 && d.order != null) {
            startOrder(d.order);
        }
        return state();
    }

    private String reject() {
        if (d.order != null && (d.status == 3 || d.onOrder())) {
            d.order.reservedOffer = false;
            model.pool.add(d.order);
            d.rejected.add(d.order.id);
            d.rejects++;
            d.order = null;
            d.status = 2;
            d.queueSince = now;
            if (d.nextOrder != null) {
                startOrder(d.nextOrder);
                d.nextOrder = null;
            }
        }
        return state();
    }

    // ---- working an order ----

    private String orderStatus() {
        Order o = d.order;
        if (o == null || !d.onOrder()) {
            return state("У вас нет текущего заказа");
        }
        String stid = q.get("stid");
        if ("1".equals(stid) && d.status == 4) {
            d.status = 5;
            o.clientWaitStart = now;
        } else if ("7".equals(stid) && d.status != 15) {
            d.status = 15;
            o.sitTime = now;
        }
        return state();
    }

    private String callClient() {
        if (d.order == null || !d.onOrder()) {
            return state("У вас нет текущего заказа");
        }
        d.order.clientCalls++;
        return state("Запрос на соединение с клиентом отправлен");
    }

    private String dispatcherRequest() {
        int id = DispatchModel.num(q.get("id"));
        String name = model.reqs.get(id);
        if (name == null) {
            return "st=999|m=Неизвестный запрос";
        }
        String r = q.get("r");
        d.requests.add(id + ":" + (r == null || "null".equals(r) ? "" : r));
        return state("Запрос «" + name + "» отправлен в диспетчерскую");
    }

    private String setAddons() {
        Order o = d.order;
        if (o == null || !d.onOrder()) {
            return state("У вас нет текущего заказа");
        }
        Set<Integer> wanted = new HashSet<>();
        String ids = q.get("price-addons");
        if (ids != null && !ids.isEmpty()) {
            for (String s : ids.split(",")) {
                wanted.add(DispatchModel.num(s));
            }
        }
        Set<Integer> res = new LinkedHashSet<>();
        for (DispatchModel.Addon a : model.addons) {
            if (a.editable ? wanted.contains(a.id) : o.addons.contains(a.id)) {
                res.add(a.id);
            }
        }
        o.addons.clear();
        o.addons.addAll(res);
        return state();
    }

    private String resetFixedPrice() {
        if (d.order == null || !d.onOrder()) {
            return state("У вас нет текущего заказа");
        }
        d.order.price = -1;
        d.order.taximeter = true;
        return state();
    }

    /** Straight-line metres to the nearest place when the driver is beyond return-free-km of every place. */
    private String returningDistance() {
        int metres = 0;
        DispatchModel.Place p = d.hasLocation ? model.nearestPlace(d.lat, d.lon) : null;
        if (p != null) {
            double km = DispatchModel.km(d.lat, d.lon, p.lat, p.lon);
            if (km > model.setting("return-free-km", 15)) {
                metres = (int) Math.round(km * 1000);
            }
        }
        return new DistanceSerializer().serialize(new Distance(metres, Distance.TYPE.RADIUS));
    }

    private String endOrder() {
        int oid = DispatchModel.num(q.get("oid"));
        Order o = d.order;
        if (o == null || o.id != oid || !d.onOrder()) {
            if (d.lastOrder != null && d.lastOrder.id == oid) {
                return state(); // repeated request
            }
            return state("Заказ №" + oid + " не найден среди ваших заказов");
        }
        int stid = DispatchModel.num(q.get("stid"));
        o.finalState = stid;
        o.finishedAt = now;
        d.order = null;
        d.status = 2;
        d.queueSince = now;
        d.tripDistance = 0;
        d.tripStand = 0;
        d.tripPrice = null;
        String message;
        if (stid == 2) {
            o.finalPrice = DispatchModel.num(q.get("pr"));
            o.finalDistance = DispatchModel.dbl(q.get("distance"));
            o.finalStand = DispatchModel.num(q.get("stand"));
            o.finalSeconds = DispatchModel.num(q.get("t"));
            o.commission = Math.round(o.finalPrice * model.commissionRate(d, o, now) * 100) / 100.0;
            d.balance -= o.commission;
            if (o.credit == 3) {
                d.balance += o.finalPrice; // the client paid the service by card
            }
            d.commissionTotal += o.commission;
            d.tripsDone++;
            d.lastOrder = o;
            message = "Заказ №" + o.id + " завершён, удержана комиссия " + money(o.commission) + " руб.";
        } else {
            d.tripsCancelled++;
            message = "Заказ №" + o.id + " снят";
        }
        if (d.nextOrder != null) {
            startOrder(d.nextOrder);
            d.nextOrder = null;
        }
        return state(message);
    }

    private String receipt() {
        if (d.lastOrder == null) {
            return state("У вас нет завершённых заказов");
        }
        d.receipts++;
        return state("Чек по заказу №" + d.lastOrder.id + " на " + d.lastOrder.finalPrice + " руб. отправлен клиенту");
    }

    // ---- statistics and money ----

    private String statistics() {
        List<String> items = new ArrayList<>();
        items.add((model.periods.isEmpty() ? "balance" : "balance-no-comission-periods") + "#Баланс: " + money(d.balance) + " руб.");
        items.add("bonuses#Бонусы: " + d.bonusBalance);
        items.add("Выполнено заказов: " + d.tripsDone);
        items.add("Снято заказов: " + d.tripsCancelled);
        items.add("Удержано комиссии: " + money(d.commissionTotal) + " руб.");
        items.add("carphoto#Фото автомобиля: получено " + d.photos);
        items.add("carphotos#Фотоосмотр автомобиля: получено " + d.photoSets);
        if (!d.light) {
            items.add("rating#Рейтинг: " + d.rating);
        }
        if (d.priority != null && d.priorityUntil > now) {
            items.add("Приоритет: " + d.priority + " до " + date(d.priorityUntil));
        }
        if (d.lastOrder != null) {
            items.add("receipt#Последний заказ: №" + d.lastOrder.id + ", " + d.lastOrder.finalPrice + " руб.");
        }
        return String.join("|", items);
    }

    private String cards() {
        List<Message> list = new ArrayList<>();
        for (DispatchModel.Card c : d.cards) {
            list.add(msg("uid", c.uid, "mp", c.maskedPan, "ed", c.expiry));
        }
        return orEmpty(MESSAGES.serializeIterable(list));
    }

    /** Starts a card payment: kept in the driver's payments until something marks it paid. */
    private String startPayment() {
        double sum = DispatchModel.dbl(q.get("sum"));
        String card = q.get("uid");
        if (sum <= 0) {
            return state("Неверная сумма платежа");
        }
        if (card != null && d.cards.stream().noneMatch(c -> c.uid.equals(card))) {
            return state("Карта не найдена");
        }
        DispatchModel.Payment p = new DispatchModel.Payment();
        p.uid = d.callName + "-" + now;
        p.cardUid = card;
        p.sum = sum;
        d.payments.add(p);
        String base = model.setting("payment-url", "");
        Message r = new Message();
        r.set("rurl", base + "?uid=" + p.uid + "&sum=" + money(sum));
        r.set("pareq", Base64.getEncoder().encodeToString((p.uid + ":" + money(sum)).getBytes()));
        r.set("termurl", base + "/term");
        r.set("uid", p.uid);
        r.set("sum", money(sum));
        return MESSAGES.serialize(r);
    }

    private String transferMoney() {
        Driver to = model.drivers.get(q.get("rcn"));
        int sum = DispatchModel.num(q.get("sum"));
        String refusal = transferRefusal(to, sum, d.balance);
        if (refusal != null) {
            return state(refusal);
        }
        d.balance -= sum;
        to.balance += sum;
        return state("Водителю " + to.callName + " переведено " + sum + " руб.");
    }

    private String transferBonuses() {
        Driver to = model.drivers.get(q.get("cid"));
        int sum = DispatchModel.num(q.get("sum"));
        String refusal = transferRefusal(to, sum, d.bonusBalance);
        if (refusal != null) {
            return state(refusal);
        }
        d.bonusBalance -= sum;
        to.bonusBalance += sum;
        return state("Водителю " + to.callName + " переведено бонусов: " + sum);
    }

    private String transferRefusal(Driver to, int sum, double available) {
        if (to == null || to == d) {
            return "Получатель не найден";
        }
        if (sum <= 0 || sum > available) {
            return "Недостаточно средств для перевода";
        }
        return null;
    }

    private String bonusesToBill() {
        int sum = DispatchModel.num(q.get("sum"));
        if (sum <= 0 || sum > d.bonusBalance) {
            return state("Недостаточно бонусов");
        }
        d.bonusBalance -= sum;
        d.balance += sum * model.setting("bonus-rate", 1);
        return state("Бонусы зачислены на баланс: " + sum);
    }

    private String priorityParams() {
        Message r = new Message();
        r.set("priority", model.setting("priority", "Высокий"));
        r.set("priority_buy_days", model.setting("priority-days", "7"));
        r.set("priority_buy_price", model.setting("priority-price", "100"));
        r.set("priority_starts", date(Math.max(now, d.priorityUntil)));
        return MESSAGES.serialize(r);
    }

    private String buyPriority() {
        int price = (int) model.setting("priority-price", 100);
        if (price > d.bonusBalance) {
            return state("Недостаточно бонусов для покупки приоритета");
        }
        d.bonusBalance -= price;
        d.priority = model.setting("priority", "Высокий");
        d.priorityLevel = (int) model.setting("priority-level", 1);
        d.priorityUntil = Math.max(now, d.priorityUntil) + (long) (model.setting("priority-days", 7) * 86_400_000L);
        return state("Приоритет «" + d.priority + "» действует до " + date(d.priorityUntil));
    }

    private String periods() {
        SimpleDateFormat f = (SimpleDateFormat) Formatters.DATETIME_SERVER_YYYY_MM_DD_HH_MM_T.get();
        List<Message> list = new ArrayList<>();
        for (DispatchModel.Period p : model.periods) {
            long[] bought = d.boughtPeriods.get(p.id);
            Message c = msg("id", p.id, "sid", p.serviceId, "name", p.name, "hcnt", p.hours,
                    "cms", BaseStickProtocol.toString(p.commission), "pr", p.price);
            long start = bought != null ? bought[0] : p.start;
            if (start > 0) {
                c.set("start-dt", f.format(new Date(start)));
            }
            if (bought != null) {
                c.set("end-dt", f.format(new Date(bought[1])));
            }
            list.add(c);
        }
        return orEmpty(MESSAGES.serializeIterable(list));
    }

    private String buyPeriod() {
        DispatchModel.Period p = model.period(DispatchModel.num(q.get("ids")));
        if (p == null) {
            return state("Период не найден");
        }
        if (d.boughtPeriods.containsKey(p.id)) {
            return state(); // bought already (or a repeated request)
        }
        if (p.price > d.balance) {
            return state("Недостаточно средств на балансе");
        }
        d.balance -= p.price;
        long start = p.start > 0 ? p.start : now;
        d.boughtPeriods.put(p.id, new long[]{start, start + p.hours * 3600_000L});
        return state("Период «" + p.name + "» куплен");
    }

    private String ratingInfo() {
        int best = 0, sum = 0, n = 0;
        for (Driver o : model.drivers.values()) {
            if (!o.light) {
                best = Math.max(best, o.rating);
                sum += o.rating;
                n++;
            }
        }
        DriverRatingInfo info = new DriverRatingInfo(d.priorityUntil > now ? d.priorityLevel : 0, d.rating, best,
                n == 0 ? 0 : sum / n, d.rejects);
        return new CargoDriverRatingInfoSerializer().serialize(info);
    }

    private String photos(int count, String... keys) {
        for (String k : keys) {
            String b64 = q.get(k);
            try {
                if (b64 == null || Base64.getDecoder().decode(b64).length == 0) {
                    return state("Фото не получено");
                }
            } catch (IllegalArgumentException e) {
                return state("Фото повреждено");
            }
        }
        if (count == 1) {
            d.photos++;
        } else {
            d.photoSets++;
        }
        return state(count == 1 ? "Фото получено" : "Фотографии получены");
    }

    // ---- directions, announcements ----

    private String setDirection() {
        String t = q.get("dtwn"), s = q.get("dstr"), h = q.get("dh");
        if (t == null || t.isEmpty() || "null".equals(t) || s == null || s.isEmpty() || h == null || h.isEmpty()) {
            return state("Направление задано не полностью");
        }
        d.dirTown = t;
        d.dirStreet = s;
        d.dirHouse = h;
        return state();
    }

    /** The list shows the read flags as they were; asking for it marks them read. */
    private String announcements() {
        SimpleDateFormat f = (SimpleDateFormat) Formatters.DATETIME_CLIENT_YYYY_MM_DD_HH_MM.get();
        List<Message> list = new ArrayList<>();
        for (DispatchModel.Announcement a : d.announcements) {
            list.add(msg("id", a.id, "from", a.from, "m", a.text, "dt", f.format(new Date(a.dt)), "rd", a.read ? 1 : 0));
            a.read = true;
        }
        return orEmpty(MESSAGES.serializeIterable(list));
    }

    // ---- helpers ----

    private long num(String key, long def) {
        String s = q.get(key);
        return s == null || s.isEmpty() ? def : Long.parseLong(s);
    }

    /** A common list id=name. Values must not hold '=' or '|'. */
    private static String list(Map<Integer, String> map) {
        return orEmpty(BaseSerializer.serializeMapDefault(map));
    }

    /** "Nothing" is sent as "|": an empty frame is an error for the app. */
    private static String orEmpty(String s) {
        return s == null || s.isEmpty() ? "|" : s;
    }

    private static Message msg(Object... kv) {
        Message res = new Message();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                res.set((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
        return res;
    }

    private static String join(Iterable<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return sb.toString();
    }

    static String money(double v) {
        return BaseStickProtocol.toString(Math.round(v * 100) / 100.0);
    }

    private static String date(long ms) {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date(ms));
    }
}
