package org.quavilia.taxi42.mobile.driver;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour; every call is handled by the androidx FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
