/*
 * Each mode carries an int id from 0 to 2.
 */
package org.quavilia.taxi42.common;

/**
 * Request credit status.
 */
public enum CREDIT_MODE {
	NONE(0), TICKET(1), NO_TICKET(2);

	int id;

	private CREDIT_MODE(int id) {
		this.id = id;
	}

	/**
	 * Maps 0–2 to the matching mode; any other id, such as 5 or -1, falls back to NONE.
	 */
	public static CREDIT_MODE byId(int id) {
		switch (id) {
		case 0:
			return NONE;
		case 1:
			return TICKET;
		case 2:
			return NO_TICKET;
		}
		return NONE;
	}
	
	public int getId() {
		return id;
	}

}
