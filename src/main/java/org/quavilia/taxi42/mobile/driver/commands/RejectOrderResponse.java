package org.quavilia.taxi42.mobile.driver.commands;

/**
 * Adds no fields; only the base Response data applies.
 */
public class RejectOrderResponse extends Response {

}
