/*
 * Reads the values needed to start an acquiring payment from a Message and passes them to the
 * AcquiringPaymentStartInfo constructor; a null message gives null.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import org.quavilia.taxi42.common.AcquiringPaymentStartInfo;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;

public class AcquiringPaymentStartInfoDeserializer extends BaseDeserializer<AcquiringPaymentStartInfo> {

    @Override
    public AcquiringPaymentStartInfo fromMessage(Message message) {
        if(message == null) {
            return null;
        }
        
        String uid = message.get("uid");
        
        // The broad catch covers both a missing key and malformed text, so "12.5" gives 12.5 while
        // "abc" or no key leaves 0.
        double sum = 0;
        try {
            sum = Double.parseDouble(message.get("sum"));
        } catch(Exception ignored) {
            
        }
        
        // The string values are passed through unchecked and may be null.
        String rurl = message.get("rurl");

        String pareq = message.get("pareq");

        String termUrl = message.get("termurl");

        String md = message.get("uid");
        
        return new AcquiringPaymentStartInfo(uid, sum, rurl, pareq, termUrl, md);
    }

}
