/*
 * Holds one snapshot of a driver's status as plain mutable fields: an integer state code plus
 * order, place, price, position, balance and tariff data, each reached through a getter and
 * setter. The state constants define the code space. The boolean predicates group those codes into
 * the categories callers ask about (free, available, offline, on an order, client notified), so a
 * new code needs a decision about which predicates include it. Several fields use -1 or a
 * non-positive value to mean absent, and small has-methods test for that. equals, hashCode and
 * toString are written out field by field, so a new field has to be added to each by hand.
 */
package org.quavilia.taxi42.mobile.driver;

import java.util.Arrays;

import org.quavilia.taxi42.common.RangeCoefficientSet;
import org.quavilia.taxi42.common.TaximeterParams;

@SuppressWarnings("unused")
public class DriverState {
	/**
	 * Codes -1 to 15 describe the work cycle: the predicates below treat INIT, NOT_CONNECTED and
	 * OFFLINE as offline, FREE and RESERVED as available, and the four ON_ORDER codes plus the
	 * three CLIENT codes as on an order.
	 */
	public static final int INIT = -1;
	public static final int NOT_CONNECTED = 0;
	public static final int OFFLINE = 1;
	public static final int FREE = 2;
	public static final int ACCEPTING_ORDER = 3;
	public static final int ON_ORDER = 4;
	public static final int ON_ORDER_READY = 5;
	public static final int ON_ORDER_STARTED = 6;
	public static final int PAUSED = 7;
	public static final int BLOCKED = 8;
	public static final int BLOCKED_TEMPORARILY = 9;
	public static final int PROBLEM = 10;
	public static final int CLIENT_NEED_HURRY = 11;
	public static final int CLIENT_HURRIED = 12;
	public static final int CLIENT_NOT_AVAILABLE = 13;
	public static final int RESERVED = 14;
	public static final int ON_ORDER_SIT = 15;
	/**
	 * Codes from 100 up sit apart from the work-cycle range. NO_SUCH_DRIVER, FORBIDDEN and
	 * NO_DRIVER_DEFINED all make canWork return false, and none of them counts as offline.
	 */
	public static final int NO_SUCH_DRIVER = 100;
	public static final int FORBIDDEN = 101;
	public static final int NO_DRIVER_DEFINED = 102;

	/**
	 * EMPTY lies outside both ranges and is tested only by isEmpty. canWork returns true for it,
	 * and every other grouping predicate returns false.
	 */
	public static final int EMPTY = 999;

	/**
	 * 10 * 60 * 1000 = 600,000, which is ten minutes when read as milliseconds.
	 */
	public static final int DEFAULT_PROBLEM_TIMEOUT = 10 * 60 * 1000;

	/**
	 * Holds one of the codes above. The no-argument constructor leaves it at 0, which is
	 * NOT_CONNECTED, so a fresh instance reports isOffline() true and canWork() false.
	 */
	private int state;
	private String place;
	/**
	 * Starts at -1, as do placeNum2 and the three cargo ids, so an instance that never has them
	 * set carries -1 there rather than 0.
	 */
	private int placeNum = -1;
	private int placeNum2 = -1;
	private int price = -1; //-1 = no fixed price
	private String remark;
	private int distributedCallsCount;
	private int distributedForeignCallsCount;
	/**
	 * time, workTime, confirmOrderTime and startClientWaitingTime start at 0. hasConfirmOrderTime,
	 * hasStartClientWaitingTime and isOnDateTime each treat 0 or below as unset.
	 */
	private long time;
	private long workTime;
	private long confirmOrderTime;
	private long startClientWaitingTime;
	/**
	 * Compared and hashed as a whole 64-bit value; nothing in this class tests single bits of it.
	 */
	private long commandMask;
	private boolean has99;
	private boolean my99;
	private float balance;
	private String placeTo;
	/**
	 * hasCoordinates needs both lat and lon strictly above 0, so a point with either value at 0 or
	 * negative is reported as having no coordinates. destLat and destLon follow the same rule
	 * through hasDestCoordinates.
	 */
	private double lat;
	private double lon;
	private double destLat;
	private double destLon;
	/**
	 * Kept as the very array reference passed to setPriceAddons and handed back by the getter. A
	 * caller that changes that array afterwards therefore changes this state, including its equals
	 * and hashCode results.
	 */
	private int[] priceAddons;
	private int bonuses;
	private int bonusBalance;
	private String message;
	private int newAnnouncementsCount;
	private int overPrice;
	private int serviceOverprice;
	/**
	 * null means no direction, which is what hasDirection tests; setDirection sits further down
	 * with the later accessors.
	 */
	private Direction direction;
	private float clientOrderDiscount;
	private int serviceId;
	private boolean light;
	private String cargo;
	private int cargoId = -1;
	private int cargoCarTypeId = -1;
	private int cargoCarClassId = -1;
	private int orderId;
	private int nextOrderId;
	private int reservedOrdersCount;
	private int creditMode;
	private boolean taximeter;
	private boolean reservedOrder;
	private int addressDistance;
	private TaximeterParams taximeterParams;
	private RangeCoefficientSet rangeCoefficients;
	private float serviceTax;
	private int farawayPrice;

	public DriverState() {

	}

	/**
	 * Sets only the state code. All other fields keep their declared defaults, so price, placeNum,
	 * placeNum2 and the cargo ids are -1.
	 */
	public DriverState(int state) {
		this.state = state;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public int getPlaceNum() {
		return placeNum;
	}

	public void setPlaceNum(int placeNum) {
		this.placeNum = placeNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Counts PAUSED as free, unlike isAvailable. For example, a state of 7 gives isFree() true and
	 * isAvailable() false.
	 */
	public boolean isFree() {
		return state == FREE
				|| state == PAUSED
				|| state == RESERVED;
	}

	public boolean isAvailable() {
		return state == FREE
				|| state == RESERVED;
	}

	/**
	 * Rejects only five codes. OFFLINE, INIT, BLOCKED_TEMPORARILY, PROBLEM and EMPTY all pass, so
	 * a temporarily blocked driver still reports canWork() true.
	 */
	public boolean canWork() {
		return state != BLOCKED
				&& state != NO_SUCH_DRIVER
				&& state != FORBIDDEN
				&& state != NOT_CONNECTED
				&& state != NO_DRIVER_DEFINED;
	}

	/**
	 * NOT_CONNECTED is both offline and barred by canWork, while OFFLINE and INIT are offline yet
	 * still pass canWork.
	 */
	public boolean isOffline() {
		return state == INIT
				|| state == NOT_CONNECTED
				|| state == OFFLINE;
	}

	/**
	 * ACCEPTING_ORDER and RESERVED are left out, so a driver in ACCEPTING_ORDER is neither on an
	 * order nor free.
	 */
	public boolean isOnOrder() {
		return state == CLIENT_HURRIED
				|| state == CLIENT_NEED_HURRY
				|| state == CLIENT_NOT_AVAILABLE
				|| state == ON_ORDER
				|| state == ON_ORDER_READY
				|| state == ON_ORDER_STARTED
				|| state == ON_ORDER_SIT;
	}

	public boolean isSit() {
		return state == ON_ORDER_SIT;
	}

	public boolean isArrived() {
		return state == ON_ORDER_READY;
	}

	/**
	 * A subset of isOnOrder that leaves out ON_ORDER, ON_ORDER_READY and ON_ORDER_SIT. For
	 * example, ON_ORDER_STARTED (6) gives true here and ON_ORDER_READY (5) gives false.
	 */
	public boolean isClientNotified() {
		return state == ON_ORDER_STARTED
				|| state == CLIENT_NOT_AVAILABLE
				|| state == CLIENT_HURRIED
				|| state == CLIENT_NEED_HURRY;
	}

	public boolean isAcceptingOrder() {
		return state == ACCEPTING_ORDER;
	}

	public boolean isArriving() {
		return state == ON_ORDER;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getDistributedCallsCount() {
		return distributedCallsCount;
	}

	public void setDistributedCallsCount(int distributedCallsCount) {
		this.distributedCallsCount = distributedCallsCount;
	}

	public int getCreditMode() {
		return creditMode;
	}

	public void setCreditMode(int creditMode) {
		this.creditMode = creditMode;
	}

	public long getWorkTime() {
		return workTime;
	}

	public void setWorkTime(long workTime) {
		this.workTime = workTime;
	}

	public long getCommandMask() {
		return commandMask;
	}

	public void setCommandMask(long commandMask) {
		this.commandMask = commandMask;
	}

	public boolean isEmpty() {
		return state == EMPTY;
	}

	public boolean isHas99() {
		return has99;
	}

	public void setHas99(boolean has99) {
		this.has99 = has99;
	}

	public boolean isMy99() {
		return my99;
	}

	public void setMy99(boolean my99) {
		this.my99 = my99;
	}

	public float getBalance() {
		return balance;
	}

	public boolean isPaused() {
		return state == PAUSED;
	}

	public boolean isBlocked() {
		return state == BLOCKED;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public String getPlaceTo() {
		return placeTo;
	}

	public void setPlaceTo(String placeTo) {
		this.placeTo = placeTo;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getDestLat() {
		return destLat;
	}

	public void setDestLat(double destLat) {
		this.destLat = destLat;
	}

	public double getDestLon() {
		return destLon;
	}

	public void setDestLon(double destLon) {
		this.destLon = destLon;
	}

	public int[] getPriceAddons() {
		return priceAddons;
	}

	public void setPriceAddons(int[] priceAddons) {
		this.priceAddons = priceAddons;
	}

	public int getBonuses() {
		return bonuses;
	}

	public void setBonuses(int bonuses) {
		this.bonuses = bonuses;
	}

	public int getBonusBalance() {
		return bonusBalance;
	}

	public void setBonusBalance(int bonusBalance) {
		this.bonusBalance = bonusBalance;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getNewAnnouncementsCount() {
		return newAnnouncementsCount;
	}

	public void setNewAnnouncementsCount(int newAnnouncementsCount) {
		this.newAnnouncementsCount = newAnnouncementsCount;
	}

	public int getOverPrice() {
		return overPrice;
	}

	public void setOverPrice(int overPrice) {
		this.overPrice = overPrice;
	}

	public boolean hasDirection() {
		return direction != null;
	}

	public Direction getDirection() {
		return direction;
	}

	/**
	 * 0 counts as a fixed price; only negative values, such as the default -1, mean there is none.
	 */
	public boolean isFixedPrice() {
		return price >= 0;
	}

	public float getClientOrderDiscount() {
		return clientOrderDiscount;
	}

	public void setClientOrderDiscount(float clientOrderDiscount) {
		this.clientOrderDiscount = clientOrderDiscount;
	}

	public int getServiceOverprice() {
		return serviceOverprice;
	}

	public void setServiceOverprice(int serviceOverprice) {
		this.serviceOverprice = serviceOverprice;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public boolean hasCoordinates() {
		return lat > 0. && lon > 0.;
	}

	public boolean hasDestCoordinates() {
		return destLat > 0. && destLon > 0.;
	}

	public boolean isLight() {
		return light;
	}

	public void setLight(boolean light) {
		this.light = light;
	}

	public int getPlaceNum2() {
		return placeNum2;
	}

	public void setPlaceNum2(int placeNum2) {
		this.placeNum2 = placeNum2;
	}

	public String getCargo() {
		return cargo;
	}

	public void setCargo(String cargo) {
		this.cargo = cargo;
	}

	public int getCargoId() {
		return cargoId;
	}

	public void setCargoId(int cargoId) {
		this.cargoId = cargoId;
	}

	public int getCargoCarTypeId() {
		return cargoCarTypeId;
	}

	public void setCargoCarTypeId(int cargoCarTypeId) {
		this.cargoCarTypeId = cargoCarTypeId;
	}

	public int getCargoCarClassId() {
		return cargoCarClassId;
	}

	public void setCargoCarClassId(int cargoCarClassId) {
		this.cargoCarClassId = cargoCarClassId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getNextOrderId() {
		return nextOrderId;
	}

	public void setNextOrderId(int nextOrderId) {
		this.nextOrderId = nextOrderId;
	}

	public boolean isTaximeter() {
		return taximeter;
	}

	public void setTaximeter(boolean taximeter) {
		this.taximeter = taximeter;
	}

	public long getConfirmOrderTime() {
		return confirmOrderTime;
	}

	public void setConfirmOrderTime(long confirmOrderTime) {
		this.confirmOrderTime = confirmOrderTime;
	}

	public boolean hasConfirmOrderTime() {
		return confirmOrderTime > 0;
	}

	public long getStartClientWaitingTime() {
		return startClientWaitingTime;
	}

	public void setStartClientWaitingTime(long startClientWaitingTime) {
		this.startClientWaitingTime = startClientWaitingTime;
	}

	public boolean isOnDateTime() {
		return workTime > 0;
	}

	public TaximeterParams getTaximeterParams() {
		return taximeterParams;
	}

	public void setTaximeterParams(TaximeterParams taximeterParams) {
		this.taximeterParams = taximeterParams;
	}

	public RangeCoefficientSet getRangeCoefficients() {
		return rangeCoefficients;
	}

	public void setRangeCoefficients(RangeCoefficientSet rangeCoefficients) {
		this.rangeCoefficients = rangeCoefficients;
	}

	public boolean hasTaximeterParams() {
		return taximeterParams != null;
	}

	public boolean hasRangeCoefficients() {
		return rangeCoefficients != null;
	}

	/**
	 * Compares every field except addressDistance, serviceTax and farawayPrice, so two states that
	 * differ only in those are equal. Using getClass() rather than instanceof stops a subclass
	 * instance from equalling a plain DriverState.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DriverState that = (DriverState) o;

		if (getPlaceNum() != that.getPlaceNum()) return false;
		if (getPlaceNum2() != that.getPlaceNum2()) return false;
		if (getState() != that.getState())
			return false;
		if (getPrice() != that.getPrice())
			return false;
		if (getDistributedCallsCount() != that.getDistributedCallsCount())
			return false;
		if (getDistributedForeignCallsCount() != that.getDistributedForeignCallsCount())
			return false;
		if (getTime() != that.getTime())
			return false;
		if (getWorkTime() != that.getWorkTime())
			return false;
		if (getConfirmOrderTime() != that.getConfirmOrderTime())
			return false;
		if (getStartClientWaitingTime() != that.getStartClientWaitingTime())
			return false;
		if (getCommandMask() != that.getCommandMask())
			return false;
		if (isHas99() != that.isHas99())
			return false;
		if (isMy99() != that.isMy99())
			return false;
		// Float.compare, unlike !=, treats NaN as equal to NaN and +0.0f as different from -0.0f.
		// The double fields below get the same treatment through Double.compare.
		if (Float.compare(that.getBalance(), getBalance()) != 0)
			return false;
		if (Double.compare(that.getLat(), getLat()) != 0)
			return false;
		if (Double.compare(that.getLon(), getLon()) != 0)
			return false;
		if (Double.compare(that.getDestLat(), getDestLat()) != 0)
			return false;
		if (Double.compare(that.getDestLon(), getDestLon()) != 0)
			return false;
		if (getBonuses() != that.getBonuses())
			return false;
		if (getBonusBalance() != that.getBonusBalance())
			return false;
		if (getNewAnnouncementsCount() != that.getNewAnnouncementsCount())
			return false;
		if (getOverPrice() != that.getOverPrice())
			return false;
		if (getServiceOverprice() != that.getServiceOverprice())
			return false;
		if (Float.compare(that.getClientOrderDiscount(), getClientOrderDiscount()) != 0)
			return false;
		if (getServiceId() != that.getServiceId())
			return false;
		if (isLight() != that.isLight())
			return false;
		if (getCargoId() != that.getCargoId()) return false;
		if (getCargoCarTypeId() != that.getCargoCarTypeId()) return false;
		if (getCargoCarClassId() != that.getCargoCarClassId()) return false;
        if (getOrderId() != that.getOrderId())
            return false;
        if (getNextOrderId() != that.getNextOrderId())
            return false;
        if (getReservedOrdersCount() != that.getReservedOrdersCount()) return false;
        if (isTaximeter() != that.isTaximeter()) return false;
		if (isReservedOrder() != that.isReservedOrder()) return false;
		// Null-safe string check: two nulls match, while a null and a non-null do not.
		if (getPlace() != null ? !getPlace().equals(that.getPlace()) : that.getPlace() != null) return false;
		if (getRemark() != null ? !getRemark().equals(that.getRemark()) : that.getRemark() != null) return false;
		if (getCreditMode() != that.getCreditMode()) return false;
		if (getPlaceTo() != null ? !getPlaceTo().equals(that.getPlaceTo()) : that.getPlaceTo() != null) return false;
		// Arrays.equals compares element by element and matches two null arrays, so {1, 2} equals
		// a separate {1, 2}.
		if (!Arrays.equals(getPriceAddons(), that.getPriceAddons())) return false;
		if (getMessage() != null ? !getMessage().equals(that.getMessage()) : that.getMessage() != null) return false;
		if (getDirection() != null ? !getDirection().equals(that.getDirection()) : that.getDirection() != null)
			return false;
		if (getCargo() != null ? !getCargo().equals(that.getCargo()) : that.getCargo() != null) return false;
		if (getTaximeterParams() != null ? !getTaximeterParams().equals(that.getTaximeterParams()) : that.getTaximeterParams() != null)
			return false;
		return getRangeCoefficients() != null ? getRangeCoefficients().equals(that.getRangeCoefficients()) : that.getRangeCoefficients() == null;

	}

	/**
	 * Mixes the same set of fields that equals reads, each step multiplying the running result by
	 * 31 and adding that field's hash. A field added to equals must also be added here.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = getPlace() != null ? getPlace().hashCode() : 0;
		result = 31 * result + getPlaceNum();
		result = 31 * result + getPlaceNum2();
		result = 31 * result + getState();
		result = 31 * result + (getRemark() != null ? getRemark().hashCode() : 0);
		result = 31 * result + getPrice();
		result = 31 * result + getDistributedCallsCount();
		result = 31 * result + getDistributedForeignCallsCount();
		result = 31 * result + getCreditMode();
		// A long is folded to an int by XOR-ing its high 32 bits onto its low 32; for example,
		// 0x1_00000002 becomes 2 ^ 1 = 3.
		result = 31 * result + (int) (getTime() ^ (getTime() >>> 32));
		result = 31 * result + (int) (getWorkTime() ^ (getWorkTime() >>> 32));
		result = 31 * result + (int) (getConfirmOrderTime() ^ (getConfirmOrderTime() >>> 32));
		result = 31 * result + (int) (getStartClientWaitingTime() ^ (getStartClientWaitingTime() >>> 32));
		result = 31 * result + (int) (getCommandMask() ^ (getCommandMask() >>> 32));
		result = 31 * result + (isHas99() ? 1 : 0);
		result = 31 * result + (isMy99() ? 1 : 0);
		// +0.0f and -0.0f are equal under !=, so both contribute 0 here even though equals tells
		// them apart. Unequal objects sharing a hash is allowed.
		result = 31 * result + (getBalance() != +0.0f ? Float.floatToIntBits(getBalance()) : 0);
		result = 31 * result + (getPlaceTo() != null ? getPlaceTo().hashCode() : 0);
		// doubleToLongBits turns each coordinate into its 64-bit pattern, which is then folded
		// like the longs above.
		temp = Double.doubleToLongBits(getLat());
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(getLon());
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(getDestLat());
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(getDestLon());
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		// Arrays.hashCode gives 0 for a null array and a content-based hash otherwise, which
		// matches Arrays.equals.
		result = 31 * result + Arrays.hashCode(getPriceAddons());
		result = 31 * result + getBonuses();
		result = 31 * result + getBonusBalance();
		result = 31 * result + (getMessage() != null ? getMessage().hashCode() : 0);
		result = 31 * result + getNewAnnouncementsCount();
		result = 31 * result + getOverPrice();
		result = 31 * result + getServiceOverprice();
		result = 31 * result + (getDirection() != null ? getDirection().hashCode() : 0);
		result = 31 * result + (getClientOrderDiscount() != +0.0f ? Float.floatToIntBits(getClientOrderDiscount()) : 0);
		result = 31 * result + getServiceId();
		result = 31 * result + (isLight() ? 1 : 0);
		result = 31 * result + (getCargo() != null ? getCargo().hashCode() : 0);
		result = 31 * result + getCargoId();
		result = 31 * result + getCargoCarTypeId();
		result = 31 * result + getCargoCarClassId();
        result = 31 * result + getOrderId();
        result = 31 * result + getNextOrderId();
        result = 31 * result + getReservedOrdersCount();
        result = 31 * result + (isTaximeter() ? 1 : 0);
		result = 31 * result + (isReservedOrder() ? 1 : 0);
		result = 31 * result + (getTaximeterParams() != null ? getTaximeterParams().hashCode() : 0);
		result = 31 * result + (getRangeCoefficients() != null ? getRangeCoefficients().hashCode() : 0);
		return result;
	}

	/**
	 * nextOrderId, reservedOrdersCount, reservedOrder, serviceTax and farawayPrice are not
	 * printed. addressDistance is printed even though equals ignores it.
	 */
	@Override
	public String toString() {
		return "DriverState{" +
				"place='" + place + '\'' +
				", placeNum=" + placeNum +
				", placeNum2=" + placeNum2 +
				", state=" + state +
				", remark='" + remark + '\'' +
				", price=" + price +
				", distributedCallsCount=" + distributedCallsCount +
				", distributedForeignCallsCount=" + distributedForeignCallsCount +
				", creditMode=" + creditMode +
				", time=" + time +
				", workTime=" + workTime +
				", confirmOrderTime=" + confirmOrderTime +
				", startClientWaitingTime=" + startClientWaitingTime +
				", commandMask=" + commandMask +
				", has99=" + has99 +
				", my99=" + my99 +
				", balance=" + balance +
				", placeTo='" + placeTo + '\'' +
				", lat=" + lat +
				", lon=" + lon +
				", destLat=" + destLat +
				", destLon=" + destLon +
				", priceAddons=" + Arrays.toString(priceAddons) +
				", bonuses=" + bonuses +
				", bonusBalance=" + bonusBalance +
				", message='" + message + '\'' +
				", newAnnouncementsCount=" + newAnnouncementsCount +
				", overPrice=" + overPrice +
				", serviceOverprice=" + serviceOverprice +
				", direction=" + direction +
				", clientOrderDiscount=" + clientOrderDiscount +
				", serviceId=" + serviceId +
				", light=" + light +
				", cargo='" + cargo + '\'' +
				", cargoId=" + cargoId +
				", cargoCarTypeId=" + cargoCarTypeId +
				", cargoCarClassId=" + cargoCarClassId +
				", orderId=" + orderId +
				", taximeter=" + taximeter +
				", addressDistance=" + addressDistance +
				", taximeterParams=" + taximeterParams +
				", rangeCoefficients=" + rangeCoefficients +
				'}';
	}

	public boolean hasStartClientWaitingTime() {
		return startClientWaitingTime > 0;
	}

	public int getDistributedForeignCallsCount() {
		return distributedForeignCallsCount;
	}

	public void setDistributedForeignCallsCount(int distributedForeignCallsCount) {
		this.distributedForeignCallsCount = distributedForeignCallsCount;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public int getAddressDistance() {
		return addressDistance;
	}

	public void setAddressDistance(int addressDistance) {
		this.addressDistance = addressDistance;
	}

	public int getReservedOrdersCount() {
		return reservedOrdersCount;
	}

	public void setReservedOrdersCount(int reservedOrdersCount) {
		this.reservedOrdersCount = reservedOrdersCount;
	}

	/**
	 * Any positive count gives true; zero or a negative count gives false. This count, the
	 * reservedOrder flag and the RESERVED state code are three separate fields, and no method here
	 * keeps them in step.
	 */
	public boolean hasReservedOrders() {
		return reservedOrdersCount > 0;
	}

	public boolean isReservedOrder() {
		return reservedOrder;
	}

	public void setReservedOrder(boolean reservedOrder) {
		this.reservedOrder = reservedOrder;
	}

	public float getServiceTax() {
		return serviceTax;
	}

	public void setServiceTax(float serviceTax) {
		this.serviceTax = serviceTax;
	}

	public int getFarawayPrice() {
		return farawayPrice;
	}

	public void setFarawayPrice(int farawayPrice) {
		this.farawayPrice = farawayPrice;
	}
}
