/*
 * Supplies the Connection that Sender uses whenever it holds none.
 */
package org.quavilia.taxi42.mobile.driver.transport;

import java.io.IOException;

public interface ConnectionFactory {

    Connection getConnection() throws IOException;
}
