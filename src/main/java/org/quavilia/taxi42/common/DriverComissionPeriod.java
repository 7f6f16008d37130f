package org.quavilia.taxi42.common;

import java.util.Date;

/**
 * One commission period for a service. startDt and endDt may each be null.
 */
public class DriverComissionPeriod {

	private int id;
	private int serviceId;
	private String name;
	private Date startDt;
	private Date endDt;
	private int hoursCount;
	private double comission;
	private int cost;

	public DriverComissionPeriod(int id, int serviceId, String name,
			Date startDt, Date endDt, int hoursCount, double comission, int cost) {
		this.id = id;
		this.serviceId = serviceId;
		this.name = name;
		this.startDt = startDt;
		this.endDt = endDt;
		this.hoursCount = hoursCount;
		this.comission = comission;
		this.cost = cost;
	}

	public int getId() {
		return id;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getName() {
		return name;
	}

	public Date getStartDt() {
		return startDt;
	}

	public Date getEndDt() {
		return endDt;
	}

	public int getHoursCount() {
		return hoursCount;
	}

	public double getComission() {
		return comission;
	}

	public int getCost() {
		return cost;
	}

	/**
	 * A period counts as bought as soon as it has an end date, whatever the start date is.
	 */
	public boolean isBought() {
		return endDt != null;
	}

	/**
	 * The period is active when the current time falls in [startDt, endDt). A bought period with
	 * no startDt runs from the purchase, so only its end counts. The clock is read on each call,
	 * so the result can change between calls.
	 */
	public boolean isActive() {
		long dt = System.currentTimeMillis();
		return (isBought() && (startDt==null || dt>=startDt.getTime()) && dt<endDt.getTime());
	}
	
	public boolean hasStartDateTime() {
		return startDt!=null;
	}

}
