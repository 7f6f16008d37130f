/*
 * Checks that a call name is a positive number of up to six digits, then sorts valid names by
 * numeric range: fixed ranges count as cargo, and every other valid name counts as light. A
 * deprecated method maps ranges to BaseService ids.
 */
package org.quavilia.taxi42.common;

public class DriverCallName {
	
	/**
	 * At nine digits or fewer, parseInt in isValid cannot overflow; a ten-digit name such as
	 * 9999999999 would throw NumberFormatException.
	 */
	public static final int MAX_CALL_NAME_LENGTH = 6;

	public static boolean isValid(String callname) {
		// Null, empty and over-long names are rejected before parsing, and so is any non-digit
		// character. "0" and "-5" give false. Six digits can be at most 999999, which fits in an int.
		return callname==null ? false : (!callname.isEmpty() && callname.length()<=MAX_CALL_NAME_LENGTH && callname.matches("[0-9]+") && Integer.parseInt(callname)>0);
	}
	
	public static boolean isLight(String callname) {
		return isValid(callname) ? !isCargo(callname) : false;
	}
	
	public static boolean isCargo(String callname) {
		int cn = 0;
		if(!isValid(callname)) return false;
		else {
			cn = Integer.parseInt(callname);
			// The sub-ranges from 21000 to 35999 join into one span. The cn>=0 test always holds
			// because isValid requires a value above 0. For example, 500 and 25000 count as cargo,
			// while 1100 and 36000 do not.
			if((cn>=0 && cn<1100) || (cn>=21000 && cn<31000)
					|| (cn>=31000 && cn <32000)
					|| (cn>=32000 && cn<33000)
					|| (cn>=33000 && cn<34000)
					|| (cn>=34000 && cn<35000)
					|| (cn>=35000 && cn<36000)
					) return true;
			else return false;
		}
	}

	@Deprecated
	public static int getServiceId(String callname) {
		int cn = 0;		
		if(!isValid(callname)) return -1;
		else {
			cn = Integer.parseInt(callname);
			// Ranges are tested in order. Invalid names give -1, and gaps such as 13000–15999 or
			// 29996–29999 give DEFAULT's 0. For example, 31500 gives 7 and 12000 gives 14.
			if((cn>=7000 && cn<8000) || (cn>=31000 && cn<32000)) return BaseService.FURMANOV.getId();
			else if((cn>=9000 && cn<10000) || (cn>=32000 && cn<33000)) return BaseService.GUS.getId();
			else if((cn>=10000 && cn<11000) || (cn>=33000 && cn<34000)) return BaseService.MUROM.getId();
			else if((cn>=11000 && cn<13000) || (cn>=34000 && cn<35000)) return BaseService.KINESHMA.getId();
			else if((cn>=16000 && cn<17000) || (cn>=35000 && cn<36000)) return BaseService.SHUYA.getId();
			else if (cn>=29000 && cn<29996) return BaseService.ATI.getId();
			else return BaseService.DEFAULT.getId();
		}
	}
}
