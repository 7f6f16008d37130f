/*
 * Lists services, each with a numeric id that getId returns.
 */
package org.quavilia.taxi42.common;

public enum BaseService {
	DEFAULT(0), FURMANOV(7), GUS(9), MUROM(11), KINESHMA(14), SHUYA(15), ATI(300500);

	private int id;

	private BaseService(int id) {
		this.id = id;
	}

	/**
	 * An instance method, so it is called on any constant; the result does not depend on which
	 * one. Id 0 and unknown ids such as 42 give DEFAULT.
	 */
	public BaseService byId(int id) {
		switch (id) {
		case 7: {
			return FURMANOV;
		}
		case 9: {
			return GUS;
		}
		case 11: {
			return MUROM;
		}
		case 14: {
			return KINESHMA;
		}
		case 15: {
			return SHUYA;
		}
		case 300500: {
			return ATI;
		}
		}
		return DEFAULT;
	}

	public int getId() {
		return id;
	}
}
