/*
 * Builds a DistributedCall from a flat Message by copying each known key into its setter. Every
 * key is optional: a missing or empty value leaves the object's default untouched. Numbers go
 * through the standard parse methods, so one malformed number throws and no object is returned; a
 * null message returns null.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import org.quavilia.taxi42.common.DistributedCall;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;

public class DistributedCallDeserializer extends BaseDeserializer<DistributedCall> {

    @Override
    public DistributedCall fromMessage(Message message) {
        if(message == null) {
            return null;
        }
        
        // The object is created before any key is read, so even a message with none of the known
        // keys produces a non-null result.
        DistributedCall res = new DistributedCall();

        String idStr = message.get("id");
        if(idStr != null && !idStr.isEmpty()) {
            // Integer.parseInt throws NumberFormatException on text such as "12a" or "1.0";
            // nothing here catches it, so the exception reaches the caller.
            res.setId(Integer.parseInt(idStr));
        }
        
        String addrStr = message.get("addr");
        if(addrStr != null && !addrStr.isEmpty()) {
            res.setAddress(addrStr);
        }

        String daddrStr = message.get("daddr");
        if(daddrStr != null && !daddrStr.isEmpty()) {
            res.setDestAddress(daddrStr);
        }

        String rStr = message.get("r");
        if(rStr != null && !rStr.isEmpty()) {
            res.setRemark(rStr);
        }

        String taxStr = message.get("tax");
        if(taxStr != null && !taxStr.isEmpty()) {
            // Flags are true only for the exact string "1"; any other non-empty value such as "0"
            // or "true" sets false, while an absent key leaves the flag unset.
            res.setTax("1".equals(taxStr));
        }

        String rushStr = message.get("rush");
        if(rushStr != null && !rushStr.isEmpty()) {
            res.setIsRush("1".equals(rushStr));
        }
        
        String tStr = message.get("t");
        if(tStr != null && !tStr.isEmpty()) {
            // The time is parsed as a long, so values past the int range, e.g. 3000000000, are
            // accepted.
            res.setWorkDt(Long.parseLong(tStr));
        }

        String crStr = message.get("cr");
        if(crStr != null && !crStr.isEmpty()) {
            // The credit mode is stored as the raw integer and is not converted through
            // CreditModeParser here.
            res.setCreditMode(Integer.parseInt(crStr));
        }

        String plidStr = message.get("plid");
        if(plidStr != null && !plidStr.isEmpty()) {
            res.setPlaceId(Integer.parseInt(plidStr));
        }

        String distanceStr = message.get("distance");
        if(distanceStr != null && !distanceStr.isEmpty()) {
            // Distance and the coordinates accept decimal text, e.g. "2.75", and
            // Double.parseDouble also accepts forms like "1e3" that the integer keys reject.
            res.setDistance(Double.parseDouble(distanceStr));
        }

        String prStr = message.get("pr");
        if(prStr != null && !prStr.isEmpty()) {
            res.setPrice(Integer.parseInt(prStr));
        }
        
        String callStateStr = message.get("call-state");
        if(callStateStr != null && !callStateStr.isEmpty()) {
            res.setState(Integer.parseInt(callStateStr));
        }

        String bnsStr = message.get("bns");
        if(bnsStr != null && !bnsStr.isEmpty()) {
            res.setBonuses(Integer.parseInt(bnsStr));
        }

        String opStr = message.get("op");
        if(opStr != null && !opStr.isEmpty()) {
            res.setOverprice(Integer.parseInt(opStr));
        }
        
        String sopStr = message.get("sop");
        if(sopStr != null && !sopStr.isEmpty()) {
            res.setServiceOverprice(Integer.parseInt(sopStr));
        }
        
        String crgStr = message.get("crg");
        if(crgStr != null && !crgStr.isEmpty()) {
            // Cargo text is copied as-is; the cargo type ids that follow are read separately and
            // may appear without it.
            res.setCargo(crgStr);
        }
        
        String ctidStr = message.get("ctid");
        if(ctidStr != null && !ctidStr.isEmpty()) {
            res.setCargoTypeId(Integer.parseInt(ctidStr));
        }
        
        String ctpidStr = message.get("ctpid");
        if(ctpidStr != null && !ctpidStr.isEmpty()) {
            res.setCargoCarTypeId(Integer.parseInt(ctpidStr));
        }

        String latStr = message.get("lat");
        if(latStr != null && !latStr.isEmpty()) {
            // Each coordinate is parsed on its own, so a message may set lat without lon, leaving
            // the other at its default.
            res.setLat(Double.parseDouble(latStr));
        }
        
        String lonStr = message.get("lon");
        if(lonStr != null && !lonStr.isEmpty()) {
            res.setLon(Double.parseDouble(lonStr));
        }
        
        String dlatStr = message.get("dlat");
        if(dlatStr != null && !dlatStr.isEmpty()) {
            res.setDestLat(Double.parseDouble(dlatStr));
        }
        
        String dlonStr = message.get("dlon");
        if(dlonStr != null && !dlonStr.isEmpty()) {
            res.setDestLon(Double.parseDouble(dlonStr));
        }
        
        return res;
    }

}
