/*
 * A Response subclass with no fields of its own, so only the inherited values apply.
 */
package org.quavilia.taxi42.mobile.driver.commands;

public class RequestLastSuccessfulOrderReceiptResponse extends Response {

}
