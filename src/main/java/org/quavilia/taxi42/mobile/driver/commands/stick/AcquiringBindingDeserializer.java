/*
 * Builds an AcquiringBinding from a flat key/value Message, copying the binding id, masked card
 * number and expiry date when they are present. A null message yields null; otherwise a new object
 * is returned even when none of the keys are set.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import org.quavilia.taxi42.common.AcquiringBinding;
import org.quavilia.taxi42.common.Message;
import org.quavilia.taxi42.common.serialization.stick.BaseDeserializer;

public class AcquiringBindingDeserializer extends BaseDeserializer<AcquiringBinding> {

    @Override
    public AcquiringBinding fromMessage(Message message) {
        if(message == null) {
            return null;
        }
        
        AcquiringBinding res = new AcquiringBinding();
        
        // Each field is set only when its value is non-empty, so an absent or empty key leaves the
        // object's default in place.
        String bindingId = message.get("uid");
        if(bindingId != null && !bindingId.isEmpty()) {
            res.setBindingId(bindingId);
        }
        
        String maskedPan = message.get("mp");
        if(maskedPan != null && !maskedPan.isEmpty()) {
            res.setMaskedPan(maskedPan);
        }

        String expiryDate = message.get("ed");
        if(expiryDate != null && !expiryDate.isEmpty()) {
            res.setExpiryDate(expiryDate);
        }

        return res;
    }

}
