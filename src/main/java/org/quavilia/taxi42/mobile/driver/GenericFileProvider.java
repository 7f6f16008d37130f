/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package org.quavilia.taxi42.mobile.driver;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
