package org.quavilia.taxi42.mobile.driver.commands;

/**
 * Adds no fields, so only the base Response state, exception and taximeter data apply.
 */
public class CancelReservedOrderResponse extends Response {

}
