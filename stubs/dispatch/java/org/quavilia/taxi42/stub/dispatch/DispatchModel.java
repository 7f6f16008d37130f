// Stand-in of the Taxi42 dispatch server (not the real one), for local runs and tests.
package org.quavilia.taxi42.stub.dispatch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;
import org.quavilia.taxi42.common.cargo.rating.RatingLevelInfo;
import org.quavilia.taxi42.common.location.LocationHelper;
import org.quavilia.taxi42.common.serialization.stick.impl.RangeCoefficientSetDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.TaximeterParamsDeserializer;
import org.quavilia.taxi42.common.serialization.stick.impl.cargo.rating.CargoRatingLevelInfoDeserializer;

/** The stand-in's whole state: drivers, the order pool, classifiers, tariff and settings. */
public class DispatchModel {

    public static class Place { public int id; public String name; public double lat, lon; }
    public static class Addon { public int id; public String name; public boolean editable; }
    public static class NavMethod { public String name, pkg, uri, altUri; }
    public static class Announcement { public int id; public String from, text; public long dt; public boolean read; }
    public static class Period { public int id, serviceId, hours, price; public String name; public long start; public double commission; }
    public static class Card { public String uid, maskedPan, expiry; }
    public static class Payment { public String uid, cardUid; public double sum; public boolean paid; }

    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final List<Order> pool = new ArrayList<>();
    public final Map<Integer, Place> places = new LinkedHashMap<>();
    public final List<Addon> addons = new ArrayList<>();
    /** service id -> (add-on id -> price). */
    public final Map<Integer, Map<Integer, Integer>> addonPrices = new LinkedHashMap<>();
    public final Map<Integer, String> reqs = new LinkedHashMap<>();
    public final List<NavMethod> navMethods = new ArrayList<>();
    public final Map<Integer, String> carTypes = new LinkedHashMap<>();
    public final Map<Integer, String> carClasses = new LinkedHashMap<>();
    public final Map<Integer, String> cargoTypes = new LinkedHashMap<>();
    public TaximeterParams tariff;
    public RangeCoefficientSet ranges;
    public final List<Period> periods = new ArrayList<>();
    public final List<RatingLevelInfo> ratingLevels = new ArrayList<>();
    public final List<String> forbiddenApps = new ArrayList<>();
    /** SOS of drivers not in the model: id -> text. */
    public final Map<Integer, String> otherSos = new LinkedHashMap<>();
    /** setting lines: payment-url, commission, near-km, advance-min, ... */
    public final Map<String, String> settings = new LinkedHashMap<>();

    /** Clears everything and reads the data file again; relative times count from now. */
    public void load(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        drivers.clear(); pool.clear(); places.clear(); addons.clear(); addonPrices.clear(); reqs.clear();
        navMethods.clear(); carTypes.clear(); carClasses.clear(); cargoTypes.clear(); periods.clear();
        ratingLevels.clear(); forbiddenApps.clear(); otherSos.clear(); settings.clear();
        tariff = null;
        ranges = null;
        long now = System.currentTimeMillis();
        List<Map<String, String>> later = new ArrayList<>();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Map<String, String> v = new LinkedHashMap<>();
            String[] parts = line.split(";");
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) {
                    v.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
                }
            }
            String type = parts[0].trim();
            v.put("", type);
            switch (type) {
                case "setting": settings.putAll(v); settings.remove(""); break;
                case "driver": addDriver(v, now); break;
                case "place": {
                    Place p = new Place();
                    p.id = num(v.get("id"));
                    p.name = v.get("name");
                    p.lat = dbl(v.get("lat"));
                    p.lon = dbl(v.get("lon"));
                    places.put(p.id, p);
                    break;
                }
                case "addon": {
                    Addon a = new Addon();
                    a.id = num(v.get("id"));
                    a.name = v.get("name");
                    a.editable = "1".equals(v.get("editable"));
                    addons.add(a);
                    break;
                }
                case "addon-price":
                    addonPrices.computeIfAbsent(num(v.get("sid")), k -> new LinkedHashMap<>())
                            .put(num(v.get("addon")), num(v.get("price")));
                    break;
                case "req": reqs.put(num(v.get("id")), v.get("name")); break;
                case "cartype": carTypes.put(num(v.get("id")), v.get("name")); break;
                case "carclass": carClasses.put(num(v.get("id")), v.get("name")); break;
                case "cargotype": cargoTypes.put(num(v.get("id")), v.get("name")); break;
                case "nav": {
                    NavMethod n = new NavMethod();
                    n.name = v.get("name");
                    n.pkg = v.get("pkg-name");
                    n.uri = v.get("uri-pattern");
                    n.altUri = v.get("alt-uri");
                    navMethods.add(n);
                    break;
                }
                case "tariff": {
                    Message m = new Message(v);
                    tariff = new TaximeterParamsDeserializer().fromMessage(m);
                    ranges = new RangeCoefficientSetDeserializer().fromMessage(m);
                    break;
                }
                case "order": pool.add(order(v, now)); break;
                case "period": {
                    Period p = new Period();
                    p.id = num(v.get("id"));
                    p.serviceId = num(v.get("sid"));
                    p.name = v.get("name");
                    p.start = time(v.get("start"), now);
                    p.hours = num(v.get("hours"));
                    p.commission = dbl(v.get("cms"));
                    p.price = num(v.get("price"));
                    periods.add(p);
                    break;
                }
                case "rating": ratingLevels.add(new CargoRatingLevelInfoDeserializer().fromMessage(new Message(v))); break;
                case "fa": forbiddenApps.add(v.get("pkg")); break;
                case "sos": otherSos.put(num(v.get("id")), v.get("text")); break;
                case "ann": case "card": case "bought": later.add(v); break;
                default: throw new IllegalArgumentException("Unknown line in " + file + ": " + line);
            }
        }
        for (Map<String, String> v : later) {
            String to = v.getOrDefault("to", v.get("call"));
            for (Driver d : drivers.values()) {
                if (!"*".equals(to) && !d.callName.equals(to)) {
                    continue;
                }
                switch (v.get("")) {
                    case "ann": {
                        Announcement a = new Announcement();
                        a.id = num(v.get("id"));
                        a.from = v.get("from");
                        a.text = v.get("m");
                        a.dt = time(v.get("dt"), now);
                        a.read = "1".equals(v.get("rd"));
                        d.announcements.add(a);
                        break;
                    }
                    case "card": {
                        Card c = new Card();
                        c.uid = v.get("uid");
                        c.maskedPan = v.get("mp");
                        c.expiry = v.get("ed");
                        d.cards.add(c);
                        break;
                    }
                    default: { // bought commission period
                        long start = time(v.get("start"), now);
                        Period p = period(num(v.get("id")));
                        d.boughtPeriods.put(p.id, new long[]{start, start + p.hours * 3600_000L});
                    }
                }
            }
        }
    }

    private void addDriver(Map<String, String> v, long now) {
        Driver d = new Driver();
        d.callName = v.get("call");
        d.password = v.get("password");
        d.light = !"0".equals(v.get("light"));
        d.tariff = !"0".equals(v.get("tariff"));
        d.status = num(v.getOrDefault("status", "1"));
        d.balance = dbl(v.get("balance"));
        d.bonusBalance = num(v.get("bonus"));
        d.place = num(v.get("place"));
        d.queueSince = now - 60_000L * (100 - drivers.size());
        d.rating = num(v.get("rating"));
        d.sos = "1".equals(v.get("sos"));
        if (v.containsKey("lat")) {
            d.hasLocation = true;
            d.lat = dbl(v.get("lat"));
            d.lon = dbl(v.get("lon"));
        }
        drivers.put(d.callName, d);
    }

    private static Order order(Map<String, String> v, long now) {
        Order o = new Order();
        o.id = num(v.get("id"));
        o.placeId = num(v.get("plid"));
        o.addr = v.get("addr");
        o.destAddr = v.get("daddr");
        o.remark = v.get("r");
        o.lat = dbl(v.get("lat"));
        o.lon = dbl(v.get("lon"));
        o.destLat = dbl(v.get("dlat"));
        o.destLon = dbl(v.get("dlon"));
        o.price = num(v.getOrDefault("price", "-1"));
        o.taximeter = "1".equals(v.get("tax"));
        o.rush = "1".equals(v.get("rush"));
        o.workTime = time(v.get("wt"), now);
        o.serviceId = num(v.getOrDefault("sid", "1"));
        o.credit = num(v.get("cr"));
        o.bonuses = num(v.get("bns"));
        o.overprice = num(v.get("op"));
        o.serviceOverprice = num(v.get("sop"));
        o.discount = (float) dbl(v.get("cldscnt"));
        String addons = v.get("price-addons");
        if (addons != null && !addons.isEmpty()) {
            for (String id : addons.split(",")) {
                o.addons.add(num(id.trim()));
            }
        }
        o.serviceTax = (float) dbl(v.get("stax"));
        o.farawayPrice = num(v.get("fwp"));
        o.addressDistance = num(v.get("addr-dist"));
        o.cargo = v.get("crg");
        o.cargoTypeId = num(v.get("ctid"));
        o.carTypeId = num(v.get("ctpid"));
        o.carClassId = num(v.get("cclid"));
        o.callState = num(v.get("call-state"));
        return o;
    }

    // ---- queries used by the commands ----

    public static boolean onOrder(int status) {
        return status == 4 || status == 5 || status == 6 || status == 11 || status == 12 || status == 13 || status == 15;
    }

    /** On line and not busy with an order: free, paused or reserved. */
    public static boolean onLine(int status) {
        return status == 2 || status == 7 || status == 14;
    }

    public String setting(String key, String def) {
        return settings.getOrDefault(key, def);
    }

    public double setting(String key, double def) {
        String s = settings.get(key);
        return s == null ? def : Double.parseDouble(s);
    }

    public boolean isAdvance(Order o, long now) {
        return o.workTime > now + (long) (setting("advance-min", 30) * 60_000);
    }

    public Order poolOrder(int id) {
        for (Order o : pool) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    public Period period(int id) {
        for (Period p : periods) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Place of the queue position: 1-based among drivers at the same place, by queueSince. */
    public int queuePosition(Driver d, boolean availableOnly) {
        int pos = 1;
        for (Driver o : drivers.values()) {
            if (o == d || o.place != d.place || !inQueue(o, availableOnly)) {
                continue;
            }
            if (o.queueSince < d.queueSince || (o.queueSince == d.queueSince && o.callName.compareTo(d.callName) < 0)) {
                pos++;
            }
        }
        return pos;
    }

    private static boolean inQueue(Driver d, boolean availableOnly) {
        return availableOnly ? d.status == 2 || d.status == 14 : onLine(d.status);
    }

    /** Cars on line at a place. */
    public int carsAt(int placeId) {
        int n = 0;
        for (Driver d : drivers.values()) {
            if (d.place == placeId && onLine(d.status)) {
                n++;
            }
        }
        return n;
    }

    public Place nearestPlace(double lat, double lon) {
        Place best = null;
        for (Place p : places.values()) {
            if (best == null || km(lat, lon, p.lat, p.lon) < km(lat, lon, best.lat, best.lon)) {
                best = p;
            }
        }
        return best;
    }

    /** Texts of the SOS a driver sees: other drivers of the model, then the data file's. */
    public Map<Integer, String> sosList(Driver self) {
        Map<Integer, String> res = new LinkedHashMap<>();
        for (Driver d : drivers.values()) {
            if (d != self && d.sos) {
                Place p = places.get(d.place);
                res.put(res.size() + 1, "Позывной " + d.callName + ": SOS" + (p != null ? ", " + p.name : ""));
            }
        }
        for (String s : otherSos.values()) {
            res.put(res.size() + 1, s);
        }
        return res;
    }

    public int unreadAnnouncements(Driver d) {
        int n = 0;
        for (Announcement a : d.announcements) {
            if (!a.read) {
                n++;
            }
        }
        return n;
    }

    /** Commission fraction for an order finished now: a bought active period for its service, else the setting (percent). */
    public double commissionRate(Driver d, Order o, long now) {
        for (Map.Entry<Integer, long[]> e : d.boughtPeriods.entrySet()) {
            Period p = period(e.getKey());
            if (p != null && p.serviceId == o.serviceId && now >= e.getValue()[0] && now < e.getValue()[1]) {
                return p.commission;
            }
        }
        return setting("commission", 10) / 100;
    }

    /** Great-circle distance in km. */
    public static double km(double lat1, double lon1, double lat2, double lon2) {
        return LocationHelper.getHaversineDistance(lat1, lon1, lat2, lon2) / 1000;
    }

    static int num(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    static double dbl(String s) {
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    /** "+90" / "-30" = minutes from now; empty = 0. */
    static long time(String s, long now) {
        return s == null || s.isEmpty() ? 0 : now + Long.parseLong(s.replace("+", "")) * 60_000L;
    }
}
