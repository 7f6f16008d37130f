/*
 * String constants in two groups: the PARAM_ names hold short key strings and the COMMAND_ names
 * hold short command strings. Keeping them in one interface lets any class reach them by name.
 * Each is a compile-time constant, so the Java compiler copies the literal into every class that
 * uses it. A changed value therefore takes effect elsewhere only after those classes are
 * recompiled. Every value is non-blank and has no spaces, so Message.set accepts each one as a
 * name, and its trim leaves the name unchanged.
 */
package org.quavilia.taxi42.common;

/**
 * The interface holds only constants. A class that implements it can write PARAM_LAT or
 * COMMAND_LOGIN with no prefix, while other code writes DriverConstants.PARAM_LAT. The public
 * static final on each field repeats what Java already gives every interface field.
 */
public interface DriverConstants {
    public static final String PARAM_COMMAND = "c";
    public static final String PARAM_COMMAND_MASK = "cmsk";
    public static final String PARAM_ID = "id";
    public static final String PARAM_NAME = "name";
    /**
     * The keys from here to PARAM_COURSE cover a position report: time, coordinates, accuracy,
     * speed and course, matching DriverLocation's dt, lat, lon, speed and course. PARAM_LOC_DT is
     * "ldt", while PARAM_DT further down is the separate key "dt".
     */
    public static final String PARAM_LOC_DT = "ldt";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LON = "lon";
    public static final String PARAM_ACCURACY = "acc";
    public static final String PARAM_IS_PRS = "prs";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_COURSE = "crs";
    /**
     * PARAM_TIME is the one-letter "t". Other one-letter keys are c, e, h, f, m, r and s, so a new
     * one-letter key must be checked against all of them.
     */
    public static final String PARAM_TIME = "t";
    public static final String PARAM_IS_LIGHT = "il";
    public static final String PARAM_HAS_99 = "has99";
    public static final String PARAM_MY_99 = "m99";
    /**
     * The five photo keys share the "photo" prefix, and the four car-side keys add a hyphen and a
     * suffix (cf, cds, cps, cb). A prefix match on "photo" alone would therefore catch all five.
     */
    public static final String PARAM_PHOTO = "photo";
    public static final String PARAM_PHOTO_CAR_FRONT = "photo-cf";
    public static final String PARAM_PHOTO_CAR_DRIVER_SIDE = "photo-cds";
    public static final String PARAM_PHOTO_CAR_PASSENGER_SIDE = "photo-cps";
    public static final String PARAM_PHOTO_CAR_BACK = "photo-cb";
    public static final String PARAM_FORBIDDEN_APPS = "fa";
    public static final String PARAM_FORBIDDEN_APPS_MESSAGE = "fam";
    public static final String PARAM_CARGO = "crg";
    public static final String PARAM_ALT_URI = "alt-uri";
    public static final String PARAM_URI_PATTERN = "uri-pattern";
    public static final String PARAM_DISTANCE = "distance";

    /**
     * PARAM_STATE is "st", the same string as COMMAND_STATISTICS. The two can only be told apart
     * by which group a string is checked against.
     */
    public static final String PARAM_STATE = "st";
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_SUM = "sum";
    public static final String PARAM_COMISSION = "cms";
    public static final String PARAM_BALANCE = "balance";
    public static final String PARAM_BONUSES = "bns";
    public static final String PARAM_BONUS_BALANCE = "b-balance";
    /**
     * Pickup address parts use short keys (e, rgn, twn, str, h, f). The destination keys below
     * repeat each one with a leading d (de, drgn, dtwn, dstr, dh, df), just as PARAM_DEST_ADDR
     * "daddr" mirrors PARAM_ADDR "addr".
     */
    public static final String PARAM_ENTRY = "e";
    public static final String PARAM_REGION = "rgn";
    public static final String PARAM_TOWN = "twn";
    public static final String PARAM_STREET = "str";
    public static final String PARAM_HOUSE = "h";
    public static final String PARAM_FLAT = "f";
    public static final String PARAM_ADDRESS_DISTANCE = "addr-dist";
    public static final String PARAM_DEST_ADDR = "daddr";
    public static final String PARAM_DEST_ENTRY = "de";
    public static final String PARAM_DEST_REGION = "drgn";
    public static final String PARAM_DEST_TOWN = "dtwn";
    public static final String PARAM_DEST_STREET = "dstr";
    public static final String PARAM_DEST_HOUSE = "dh";
    public static final String PARAM_DEST_FLAT = "df";
    public static final String PARAM_DEST_LAT = "dlat";
    public static final String PARAM_DEST_LON = "dlon";
    public static final String PARAM_PLACE_ID = "plid";
    public static final String PARAM_AREA = "area";
    public static final String PARAM_DEST_AREA = "darea";
    public static final String PARAM_ARRIVE_TIME = "atime";
    public static final String PARAM_OVERPRICE = "op";
    public static final String PARAM_RECOMMENDED_PRICE = "rp";
    public static final String PARAM_PRICE = "pr";
    public static final String PARAM_INTERCITY_DISTANCE = "icd";
    public static final String PARAM_IS_RUSH = "rush";
    public static final String PARAM_IS_CREDIT = "cr";
    public static final String PARAM_MESSAGE = "m";
    public static final String PARAM_ADDR = "addr";
    public static final String PARAM_DT = "dt";
    public static final String PARAM_ORDER_ID = "oid";
    public static final String PARAM_NEXT_ORDER_ID = "noid";
    public static final String PARAM_READ = "rd";
    public static final String PARAM_REMARK = "r";
    public static final String PARAM_SAME_STATE = "s";
    public static final String PARAM_ALL_TIME = "at";
    public static final String PARAM_WORK_TIME = "wt";
    public static final String PARAM_LAST_TIME = "lt";
    public static final String PARAM_STATE_ID = "stid";
    public static final String PARAM_REASON_ID = "rid";
    public static final String PARAM_REASON = "rsn";
    public static final String PARAM_CLIENT_DISCOUNT = "cldscnt";
    public static final String PARAM_FROM = "from";
    public static final String PARAM_START_DT = "start-dt";
    public static final String PARAM_END_DT = "end-dt";
    public static final String PARAM_SERVICE_OVERPRICE = "sop";
    public static final String PARAM_SERVICE_TAX = "stax";
    public static final String PARAM_FARAWAY_PRICE = "fwp";
    public static final String PARAM_PLACE = "pl";
    public static final String PARAM_PLACE_TO = "plto";
    public static final String PARAM_IS_TAX = "tax";
    public static final String PARAM_PLACE_NUM = "pln";
    public static final String PARAM_PLACE_NUM2 = "pln2";
    public static final String PARAM_EXPIRY_DATE = "ed";
    public static final String PARAM_CREDIT_NUMBER = "crn";
    public static final String PARAM_PUSH_ID = "pushid";
    /**
     * PARAM_DIR_HOUSE, PARAM_DIR_TOWN and PARAM_DIR_STREET hold exactly the strings of
     * PARAM_DEST_HOUSE, PARAM_DEST_TOWN and PARAM_DEST_STREET ("dh", "dtwn", "dstr"), so either
     * name yields the same key. Editing only one side of a pair would split it into two different
     * keys.
     */
    public static final String PARAM_DIR_HOUSE = "dh";
    public static final String PARAM_DIR_TOWN = "dtwn";
    public static final String PARAM_DIR_STREET = "dstr";
    /**
     * PARAM_DISTRIBUTED_CALLS_COUNT is "dc", the same string as COMMAND_DISTRIBUTED_CALLS.
     */
    public static final String PARAM_DISTRIBUTED_CALLS_COUNT = "dc";
    public static final String PARAM_DISTRIBUTED_FOREIGN_CALLS_COUNT = "dcf";
    public static final String PARAM_DISTRIBUTED_CALL_STATE = "call-state";
    public static final String PARAM_RECEIVER_CALL_NAME = "rcn";
    public static final String PARAM_CALL_ID = "cid";
    public static final String PARAM_CARGO_TYPE_ID = "ctid";
    public static final String PARAM_CARGO_CAR_CLASS_ID = "cclid";
    public static final String PARAM_CARGO_CAR_TYPE_ID = "ctpid";
    public static final String PARAM_ANNOUNCEMENT_NOTIFY_ID = "annid";
    public static final String PARAM_ANNOUNCEMENT_NOTIFICATIONS_COUNT = "anncnt";
    public static final String PARAM_SOUND_NOTIFY_ID = "snid";
    public static final String PARAM_SOUND_NOTIFICATIONS_COUNT = "sncnt";
    public static final String PARAM_HOURS_COUNT = "hcnt";
    public static final String PARAM_PRIORITY = "priority";
    public static final String PARAM_SERVICE_ID = "sid";
    public static final String PARAM_START_CLIENT_WAITING_TIME = "scwt";
    public static final String PARAM_IDS = "ids";
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_EDITABLE = "editable";
    /**
     * PARAM_PRICE_ADDONS and COMMAND_ORDER_ADDONS are both "price-addons". The set, prices and ref
     * commands use longer strings, so they stay distinct from it.
     */
    public static final String PARAM_PRICE_ADDONS = "price-addons";
    public static final String PARAM_DISTRIBUTED_CALL_MODE = "dcm";
    public static final String PARAM_RESERVED_ORDERS_COUNT = "rsvc";
    public static final String PARAM_RESERVED_ORDER = "rsvo";
    public static final String PARAM_TERM_URL = "termurl";
    public static final String PARAM_AUTO_ACCEPT_DISTANCE = "aad";
    public static final String PARAM_AUTO_PLACE = "ap";
    public static final String PARAM_CONFIRM_ORDER_TIME = "cot";
    public static final String PARAM_STAND = "stand";
    public static final String PARAM_REDIRECT_URL = "rurl";
    public static final String PARAM_MASKED_PAN = "mp";
    public static final String PARAM_PA_REQ= "pareq";
    public static final String PARAM_PACKAGE_NAME = "pkg-name";
    public static final String PARAM_MOBILE_DEVICE_STATE = "devstate";
    /**
     * From here on, keys are spelled-out words rather than short codes. The priority keys join
     * words with underscores, and the taximeter keys use hyphens.
     */
    public static final String PARAM_PRIORITY_STARTS = "priority_starts";
    public static final String PARAM_PRIORITY_BUY_DAYS = "priority_buy_days";
    public static final String PARAM_PRIORITY_BUY_PRICE = "priority_buy_price";
    /**
     * "server-time" and "per-km-prices" are the only taximeter keys without the tax- prefix, so
     * filtering taximeter keys by "tax-" would miss them.
     */
    public static final String PARAM_TAXIMETER_TIME = "server-time";
    public static final String PARAM_TAXIMETER_START_VALUE = "tax-start-value";
    public static final String PARAM_TAXIMETER_FREE_STAND_TIME = "tax-free-stand-time";
    public static final String PARAM_TAXIMETER_FREE_TIME = "tax-free-time";
    public static final String PARAM_TAXIMETER_FREE_DISTANCE_KM = "tax-free-distance";
    public static final String PARAM_TAXIMETER_FREE_ORDER_TIME = "tax-free-order-time";
    public static final String PARAM_TAXIMETER_MOVE_PER_KM_PRICES = "per-km-prices";
    public static final String PARAM_TAXIMETER_MOVE_PRICE_PER_KM = "tax-move-price-per-km";
    public static final String PARAM_TAXIMETER_ORDER_PRICE_PER_MIN = "tax-order-price-per-min";
    /**
     * The stand and jam settings come in matched pairs (buffer time, maximum speed, price per
     * minute) that differ only by stand versus jam in both name and value. The _SEC in the
     * buffer-time names does not appear in their strings.
     */
    public static final String PARAM_TAXIMETER_STAND_BUFFER_TIME_SEC = "tax-stand-buffer-time";
    public static final String PARAM_TAXIMETER_JAM_BUFFER_TIME_SEC = "tax-jam-buffer-time";
    public static final String PARAM_TAXIMETER_STAND_MAX_SPEED = "tax-stand-max-speed";
    public static final String PARAM_TAXIMETER_JAM_MAX_SPEED = "tax-jam-max-speed";
    public static final String PARAM_TAXIMETER_STAND_PRICE_PER_MIN = "tax-stand-price-per-min";
    public static final String PARAM_TAXIMETER_JAM_PRICE_PER_MIN = "tax-jam-price-per-min";

    /**
     * Command strings start here. Several equal a PARAM_ value ("st", "dc", "price-addons"), so a
     * COMMAND_ constant and a PARAM_ constant cannot be told apart by value alone.
     */
    public static final String COMMAND_NEXT_ORDERS = "nos";
    public static final String COMMAND_REQUESTS = "reqs";
    public static final String COMMAND_COUNTS = "counts";
    public static final String COMMAND_TAKE_ORDER = "to";
    public static final String COMMAND_REQUEST = "req";
    public static final String COMMAND_LOGIN = "login";
    public static final String COMMAND_SET_STATE = "stt";
    public static final String COMMAND_SET_PLACE = "plc";
    public static final String COMMAND_SET_CAR_PHOTOS = "car-photos";
    public static final String COMMAND_SET_CAR_PHOTO = "car-photo";
    public static final String COMMAND_STATE = "state";
    public static final String COMMAND_LIST_99 = "l99";
    public static final String COMMAND_CANCEL_99 = "c99";
    public static final String COMMAND_PLACES = "places";
    public static final String COMMAND_CAR_TYPES = "cartypes";
    public static final String COMMAND_CAR_CLASSES = "carclasses";
    public static final String COMMAND_CARGO_TYPES = "cargotypes";
    public static final String COMMAND_STATISTICS = "st";
    public static final String COMMAND_ACCEPT_ORDER = "ao";
    public static final String COMMAND_APPLICATION_CONFIRM_ORDER = "mdao";
    public static final String COMMAND_REJECT_ORDER = "ro";
    public static final String COMMAND_REJECTS = "rejects";
    public static final String COMMAND_END_ORDER = "eo";
    public static final String COMMAND_RATING_INFO = "ri";
    public static final String COMMAND_RATING_LEVELS = "rl";
    public static final String COMMAND_TRANSFER_MONEY = "trnsfr";
    public static final String COMMAND_TRANSFER_BONUS = "trnsfrb";
    public static final String COMMAND_BONUSES_TO_BILL = "btb";
    public static final String COMMAND_LOCATION = "loc";
    public static final String COMMAND_MANUAL_STAND = "ms";
    public static final String COMMAND_PROBLEMS = "problems";
    public static final String COMMAND_CALL_ME = "cm";
    public static final String COMMAND_LAST_SUCCESS_ORDER_RECEIPT = "lsor";
    public static final String COMMAND_CLEAR_DIRECTION = "dirclear";
    public static final String COMMAND_SET_DIRECTION = "dirset";
    /**
     * "rsvs" here, "crsvo" below and the keys "rsvc" and "rsvo" above differ by one or two
     * letters. A typo among them yields another valid-looking string.
     */
    public static final String COMMAND_RESERVED_ORDERS = "rsvs";
    public static final String COMMAND_CANCEL_RESERVE_ORDER = "crsvo";
    public static final String COMMAND_STREET_ORDER = "so";
    public static final String COMMAND_DISTRIBUTED_CALLS = "dc";
    public static final String COMMAND_DISTRIBUTED_CALL_RESET = "dcr";
    public static final String COMMAND_ANNOUNCEMENT_NOTIFICATIONS = "antfs";
    public static final String COMMAND_SOUND_NOTIFICATIONS = "sntfs";
    public static final String COMMAND_TIMESHIFT_EXCHANGE = "tsx";
    public static final String COMMAND_LIST_CHAT_AVAILABLE = "lcav";
    public static final String COMMAND_LIST_CHAT_NEW = "lcnew";
    public static final String COMMAND_POST_CHAT_MESSAGE = "pcm";
    public static final String COMMAND_CALL_CLIENT = "ccl";
    public static final String COMMAND_ORDER_ADDONS = "price-addons";
    public static final String COMMAND_COMISSION_PERIODS = "nocomprds";
    public static final String COMMAND_APPLY_COMISSION_PERIODS= "apply-nocomprds";
    public static final String COMMAND_DISTRIBUTED_CALLS_FOR = "dcfor";
    public static final String COMMAND_SET_ORDER_STATE = "ostt";
    public static final String COMMAND_SET_ORDER_ADDONS = "set-price-addons";
    public static final String COMMAND_PRICE_ADDONS_PRICES= "price-addons-prices";
    public static final String COMMAND_PRICE_ADDONS_REF= "price-addons-ref";
    public static final String COMMAND_DISTRIBUTED_CALLS_ADV = "dcadv";
    public static final String COMMAND_DRIVER_ON = "on";
    public static final String COMMAND_DRIVER_OFF = "off";
    public static final String COMMAND_DISTRIBUTED_CALLS_NEAR = "dcnear";
    public static final String COMMAND_DISTRIBUTED_CALLS_OFF = "dcoff";
    public static final String COMMAND_NAVIGATION_METHODS= "navmthds";
    public static final String COMMAND_ACQUIRING_BINDINGS= "acqb";
    public static final String COMMAND_START_ACQUIRING_PAYMENT= "stacqp";
    /**
     * "state-new" begins with COMMAND_STATE's "state", so a startsWith("state") test matches both
     * commands.
     */
    public static final String COMMAND_STATE_NEW = "state-new";
    public static final String COMMAND_GET_RETURNING_DISTANCE = "grdist";
    public static final String COMMAND_PRIORITY_BUY_PARAMS = "pbp";
    public static final String COMMAND_PRIORITY_BUY = "pb";
    public static final String COMMAND_PRIORITY_PRICE = "prp";
    public static final String COMMAND_RESTORE_PASSWORD="rpass";
    public static final String COMMAND_TAXIMETER_PARAMS = "tax-params";
    public static final String COMMAND_RESET_FIXED_PRICE = "rfp";
    /**
     * COMMAND_99 is the two-character string "99", not a number, and it equals only that exact
     * text.
     */
    public static final String COMMAND_99 ="99";
}
