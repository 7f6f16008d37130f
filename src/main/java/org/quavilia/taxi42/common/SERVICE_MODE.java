/*
 * Three service modes, including NONE, with no numeric ids, unlike ServiceMode.
 */
package org.quavilia.taxi42.common;

public enum SERVICE_MODE {
  NONE,
  LIGHT,
  CARGO
}
