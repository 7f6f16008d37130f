/*
 * Pairs an integer length with whether it was measured as a radius or along roads, both set by the
 * constructor.
 */
package org.quavilia.taxi42.common;

public class Distance {
	public enum TYPE {
		RADIUS,
		ROADS,
		;
	}
	
	int length;
	TYPE type;
	
	public Distance(int length, TYPE type){
		this.length = length;
		this.type = type;
	}
	
	public int getLength() {
		return length;
	}
	
	public TYPE getType() {
		return type;
	}
}
