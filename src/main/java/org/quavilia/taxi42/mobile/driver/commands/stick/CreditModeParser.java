/*
 * Maps a credit mode code string, held from construction, to a CREDIT_MODE value each time
 * getValue is called.
 */
package org.quavilia.taxi42.mobile.driver.commands.stick;

import org.quavilia.taxi42.common.CREDIT_MODE;

public class CreditModeParser {
    public CreditModeParser(String creditModeString) {
        this.creditModeString = creditModeString;
    }
    
    private String creditModeString;
    
    /**
     * Matching is exact: "1" gives TICKET, "2" gives NO_TICKET, and null, " 1" or any other text
     * give NONE.
     */
    public CREDIT_MODE getValue() {
        if(creditModeString == null)
            return CREDIT_MODE.NONE;
        if("1".equals(creditModeString))
            return CREDIT_MODE.TICKET;
        if("2".equals(creditModeString))
            return CREDIT_MODE.NO_TICKET;
        
        return CREDIT_MODE.NONE;
    }
}
