/*
 * Reads a driver commission period from a Message: two ids, a count, a commission value, a price
 * and start and end date-times, all passed to one DriverComissionPeriod constructor. Absent
 * numbers become 0 and absent or unparsable dates become null, while a malformed number throws.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import java.util.Date;

import org.quavilia.taxi42.common.DriverComissionPeriod;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;
import org.quavilia.taxi42.util.Formatters;

public class DriverComissionPeriodDeserializer extends BaseDeserializer<DriverComissionPeriod> {

	@Override
	public DriverComissionPeriod fromMessage(Message message) {
		if(message == null) {
			return null;
		}
		
		String idStr = message.get("id");
		
		int id = 0;
		
		if(idStr != null && !idStr.isEmpty()) {
			id = Integer.parseInt(idStr);
		}
		
		// The same local is reused to read the sid key.
		idStr = message.get("sid");
		
		int serviceId = 0;
		
		if(idStr != null && !idStr.isEmpty()) {
			serviceId = Integer.parseInt(idStr);
		}
		
		String startDtStr = message.get("start-dt");
		Date startDt = null;
		
		if(startDtStr != null && !startDtStr.isEmpty()) {
			try {
				// A date the server formatter cannot parse is swallowed and startDt stays null, so
				// a period can lack one or both bounds.
				startDt = Formatters.DATETIME_SERVER_YYYY_MM_DD_HH_MM_T.get().parse(startDtStr);
			} catch (Exception ex) {
				
			}
		}
		
		Date endDt = null;
		
		String endDtStr = message.get("end-dt");
		
		if(endDtStr != null && !endDtStr.isEmpty()) {
			try {
				endDt = Formatters.DATETIME_SERVER_YYYY_MM_DD_HH_MM_T.get().parse(endDtStr);
			} catch (Exception ex) {
				
			}
		}
		
		String hcntStr = message.get("hcnt");
		
		int hcnt = 0;
		
		if(hcntStr != null && !hcntStr.isEmpty()) {
			hcnt = Integer.parseInt(hcntStr);
		}
		
		String cmsStr = message.get("cms");
		
		double cmsVal = 0;
		
		if(cmsStr != null && !cmsStr.isEmpty()) {
			// The commission is parsed as a double, e.g. "7.5" gives 7.5, whereas hcnt and pr
			// accept only whole numbers.
			cmsVal = Double.parseDouble(cmsStr);
		}
		
		String prStr = message.get("pr");
		
		int pr = 0;
		
		if(prStr != null && !prStr.isEmpty()) {
			pr = Integer.parseInt(prStr);
		}


		// The name comes straight from the message and may be null.
		return new DriverComissionPeriod(id, serviceId, message.get("name"), startDt, endDt, hcnt, cmsVal, pr);
	}

}
