/*
 * Holds one call as a flat set of mutable fields: pickup and destination address parts,
 * coordinates, price figures, flags, cargo ids and a state. The copy constructor and equals each
 * cover every field one by one, so a new field must be added to both, and to hashCode only if it
 * must spread hashes further. The checks near the end (coordinates, scheduled time, overprice)
 * read the fields directly and are worked out again on each call, so they follow any setter change
 * at once. No method here links one field to another.
 */
package org.quavilia.taxi42.common;

import java.io.Serializable;
import java.util.Objects;

public class DistributedCall implements Serializable {

	/**
	 * With the initializers below, a new instance has every number at 0, every flag false and
	 * every string null, so it reports no valid coordinates, no scheduled time and no overprice.
	 */
	private int id = 0;

	private String address = null;

	private String destAddress = null;

	private String region = null;

	private String area = null;

	private String town = null;

	private String street = null;

	private String house = null;

	private String flat = null;

	private String entry = null;

	private String destRegion = null;

	private String destArea = null;

	private String destTown = null;

	private String destStreet = null;

	private String destHouse = null;

	private String destFlat = null;

	private String destEntry = null;

	private String remark = null;

	private boolean isTax = false;

	private boolean isRush = false;

	private boolean isInformation = false;

	/**
	 * A value above 0 marks the call as scheduled in isOnDateTime; the default 0 means no set
	 * time.
	 */
	private long workDt = 0;

	private int placeId = 0;

	private double distance = 0;

	private int price = 0;

	private int overprice = 0;

	/**
	 * Here 0 stands for unset; hasValidCoordinates needs both lat and lon above 0.
	 */
	private double lat = 0;

	private double lon = 0;

	private double destLat = 0;

	private double destLon = 0;

	private int state = 0;

	private int bonuses = 0;
	
	private String cargo = null;

	private int cargoTypeId = 0;

	private int cargoCarTypeId = 0;

	private boolean isAutoAccept = false;

	private boolean foreign = false;
	
	/**
	 * No initializer, so it starts at 0 like the other numeric fields. It is a raw int with no
	 * range check; CREDIT_MODE.byId can turn it into a mode and maps any unknown value to NONE.
	 */
	private int creditMode;
	
	/**
	 * Separate from overprice; hasOverPrice looks only at overprice and ignores this field.
	 */
	private int serviceOverprice;
	
	public DistributedCall() {
		super();
	}
	
	/**
	 * Copies every field one by one, so the copy and the source can then be changed apart. String
	 * fields end up sharing the same String objects, which is harmless because String is
	 * immutable. A null argument throws NullPointerException on the first read.
	 */
	public DistributedCall(DistributedCall call){
		id = call.id;
		region = call.region;
		area = call.area;
		town = call.town;
		street = call.street;
		house = call.house;
		flat = call.flat;
		entry = call.entry;
		destRegion = call.destRegion;
		destArea = call.destArea;
		destTown = call.destTown;
		destStreet = call.destStreet;
		destHouse = call.destHouse;
		destFlat = call.destFlat;
		destEntry = call.destEntry;
		remark = call.remark;
		isTax = call.isTax;
		isRush = call.isRush;
		isInformation = call.isInformation;
		creditMode = call.creditMode;
		workDt = call.workDt;
		placeId = call.placeId;
		distance = call.distance;
		price = call.price;
		overprice = call.overprice;
		lat = call.lat;
		lon = call.lon;
		destLat = call.destLat;
		destLon = call.destLon;
		state = call.state;
		bonuses = call.bonuses;
		cargo = call.cargo;
		cargoTypeId = call.cargoTypeId;
		cargoCarTypeId = call.cargoCarTypeId;
		isAutoAccept = call.isAutoAccept;
		serviceOverprice = call.serviceOverprice;
		foreign = call.foreign;
		address = call.address;
		destAddress = call.destAddress;
	}

	public long getWorkDt() {
		return workDt;
	}

	public void setWorkDt(long workDt) {
		this.workDt = workDt;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public String getFlat() {
		return flat;
	}

	public void setFlat(String flat) {
		this.flat = flat;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public boolean isForeign() {
		return foreign;
	}

	public void setForeign(boolean foreign) {
		this.foreign = foreign;
	}

	/**
	 * isIsRush and isRush read the same field, and setIsRush and setRush both write it, so either
	 * pair gives the same result.
	 */
	public boolean isIsRush() {
		return isRush;
	}

	public void setIsRush(boolean isRush) {
		this.isRush = isRush;
	}

	public int getCreditMode() {
		return creditMode;
	}

	public void setCreditMode(int creditMode) {
		this.creditMode = creditMode;
	}

	public boolean isTax() {
		return isTax;
	}

	public void setTax(boolean isTax) {
		this.isTax = isTax;
	}

	public boolean isRush() {
		return isRush;
	}

	public void setRush(boolean isRush) {
		this.isRush = isRush;
	}

	public int getPlaceId() {
		return placeId;
	}

	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}

	@Override
	public boolean equals(Object o) {
		// The same reference returns true at once. Otherwise the exact runtime class must match,
		// so an instance of a subclass never equals a plain DistributedCall even with the same
		// field values.
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DistributedCall call = (DistributedCall) o;

		// Primitive fields are checked first, so most mismatches exit before any string
		// comparison.
		if (getId() != call.getId())
			return false;
		if (isTax() != call.isTax())
			return false;
		if (isRush() != call.isRush())
			return false;
		if (isInformation() != call.isInformation())
			return false;
		if (getWorkDt() != call.getWorkDt())
			return false;
		if (getPlaceId() != call.getPlaceId())
			return false;
		// Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, unlike ==.
		// This keeps equals reflexive when a distance or coordinate is NaN.
		if (Double.compare(call.getDistance(), getDistance()) != 0)
			return false;
		if (getPrice() != call.getPrice())
			return false;
		if (getOverprice() != call.getOverprice())
			return false;
		if (getServiceOverprice() != call.getServiceOverprice())
			return false;
		if (Double.compare(call.getLat(), getLat()) != 0)
			return false;
		if (Double.compare(call.getLon(), getLon()) != 0)
			return false;
		if (Double.compare(call.getDestLat(), getDestLat()) != 0)
			return false;
		if (Double.compare(call.getDestLon(), getDestLon()) != 0)
			return false;
		if (getState() != call.getState())
			return false;
		if (getBonuses() != call.getBonuses())
			return false;
		if (getCargoTypeId() != call.getCargoTypeId())
			return false;
		if (getCargoCarTypeId() != call.getCargoCarTypeId())
			return false;
		if (isAutoAccept() != call.isAutoAccept())
			return false;
		if (isForeign() != call.isForeign())
			return false;
		// Each string field uses the same null-safe test: two nulls match, a null never matches a
		// non-null, and otherwise String.equals decides. For example, address null against ""
		// gives false.
		if (getAddress() != null ? !getAddress().equals(call.getAddress())
				: call.getAddress() != null)
			return false;
		if (getDestAddress() != null ? !getDestAddress().equals(call.getDestAddress())
				: call.getDestAddress() != null)
			return false;
		if (getRegion() != null ? !getRegion().equals(call.getRegion())
				: call.getRegion() != null)
			return false;
		if (getArea() != null ? !getArea().equals(call.getArea())
				: call.getArea() != null)
			return false;
		if (getTown() != null ? !getTown().equals(call.getTown())
				: call.getTown() != null)
			return false;
		if (getStreet() != null ? !getStreet().equals(call.getStreet())
				: call.getStreet() != null)
			return false;
		if (getHouse() != null ? !getHouse().equals(call.getHouse())
				: call.getHouse() != null)
			return false;
		if (getFlat() != null ? !getFlat().equals(call.getFlat())
				: call.getFlat() != null)
			return false;
		if (getEntry() != null ? !getEntry().equals(call.getEntry())
				: call.getEntry() != null)
			return false;
		if (getDestRegion() != null ? !getDestRegion().equals(
				call.getDestRegion()) : call.getDestRegion() != null){
			return false;
		}
		if (getDestArea() != null ? !getDestArea().equals(
				call.getDestArea()) : call.getDestArea() != null){
			return false;
		}
		if (getDestTown() != null ? !getDestTown().equals(
				call.getDestTown()) : call.getDestTown() != null){
			return false;
		}
		if (getDestStreet() != null ? !getDestStreet().equals(
				call.getDestStreet()) : call.getDestStreet() != null)
			return false;
		if (getDestHouse() != null ? !getDestHouse().equals(
				call.getDestHouse()) : call.getDestHouse() != null)
			return false;
		if (getDestFlat() != null ? !getDestFlat().equals(call.getDestFlat())
				: call.getDestFlat() != null)
			return false;
		if (getDestEntry() != null ? !getDestEntry().equals(
				call.getDestEntry()) : call.getDestEntry() != null)
			return false;
		if (getRemark() != null ? !getRemark().equals(call.getRemark())
				: call.getRemark() != null)
			return false;
		// Compared as a plain int, so two values that CREDIT_MODE.byId would both map to NONE,
		// such as 0 and 7, still count as different.
		if (getCreditMode() != call.getCreditMode())
			return false;
		// The last field decides the result directly. A new field's test has to go above this
		// line, or it would never run.
		return getCargo() != null ? getCargo().equals(call.getCargo()) : call.getCargo() == null;
	}

	/**
	 * Built from fields that equals compares, so equal calls hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id, workDt, address, destAddress);
	}

	public boolean isInformation() {
		return isInformation;
	}

	public void setInformation(boolean isInformation) {
		this.isInformation = isInformation;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getDestTown() {
		return destTown;
	}

	public void setDestTown(String destTown) {
		this.destTown = destTown;
	}

	public String getDestStreet() {
		return destStreet;
	}

	public void setDestStreet(String destStreet) {
		this.destStreet = destStreet;
	}

	public String getDestHouse() {
		return destHouse;
	}

	public void setDestHouse(String destHouse) {
		this.destHouse = destHouse;
	}

	public String getDestFlat() {
		return destFlat;
	}

	public void setDestFlat(String destFlat) {
		this.destFlat = destFlat;
	}

	public String getDestEntry() {
		return destEntry;
	}

	public void setDestEntry(String destEntry) {
		this.destEntry = destEntry;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getBonuses() {
		return bonuses;
	}

	public void setBonuses(int bonuses) {
		this.bonuses = bonuses;
	}

	public String getCargo() {
		return cargo;
	}

	public void setCargo(String cargo) {
		this.cargo = cargo;
	}

	public int getCargoTypeId() {
		return cargoTypeId;
	}

	public void setCargoTypeId(int cargoTypeId) {
		this.cargoTypeId = cargoTypeId;
	}

	public int getCargoCarTypeId() {
		return cargoCarTypeId;
	}

	public void setCargoCarTypeId(int cargoCarTypeId) {
		this.cargoCarTypeId = cargoCarTypeId;
	}
	
	/**
	 * Appends the text with no separator. Remark "A" plus "B" gives "AB", and a null remark
	 * becomes the text alone. Null or empty text returns early, so the remark is left as it was,
	 * even when it is null.
	 */
	public void addRemark(String text) {
		if(text==null || "".equals(text)) return;
		remark = (remark!=null? remark : "")+text;
	}
	
	public int getOverprice() {
		return overprice;
	}
	
	public void setOverprice(int overprice) {
		this.overprice = overprice;
	}
	
	/**
	 * Both values must be strictly above 0, so the default 0 counts as unset and any negative
	 * latitude or longitude also gives false. For example, lat 56.9 with lon 41.0 gives true, but
	 * lat 56.9 with lon 0 gives false.
	 */
	public boolean hasValidCoordinates() {
		return lat>0 && lon>0; 
	}
	
	public boolean isAutoAccept() {
		return isAutoAccept;
	}
	
	public void setAutoAccept(boolean isAutoAccept) {
		this.isAutoAccept = isAutoAccept;
	}
	
	/**
	 * True only when workDt is above 0; the default 0 and any negative value both read as not
	 * scheduled.
	 */
	public boolean isOnDateTime() {
		return workDt>0;
	}
	
	/**
	 * Only overprice counts: with overprice 0 and serviceOverprice 100, this still returns false.
	 */
	public boolean hasOverPrice() {
		return overprice>0;
	}
	
	public int getServiceOverprice() {
		return serviceOverprice;
	}
	
	public void setServiceOverprice(int serviceOverprice) {
		this.serviceOverprice = serviceOverprice;
	}
	
	public String getRegion() {
		return region;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getArea() {
		return area;
	}
	
	public void setArea(String area) {
		this.area = area;
	}
	
	public String getDestRegion() {
		return destRegion;
	}
	
	public void setDestRegion(String destRegion) {
		this.destRegion = destRegion;
	}
	
	public String getDestArea() {
		return destArea;
	}
	
	public void setDestArea(String destArea) {
		this.destArea = destArea;
	}
	
	/**
	 * address and destAddress are kept apart from the split parts such as town, street and house;
	 * no setter here keeps them in step with each other.
	 */
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getDestAddress() {
		return destAddress;
	}
	
	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}

}
