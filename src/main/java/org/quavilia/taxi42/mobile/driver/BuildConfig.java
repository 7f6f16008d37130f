package org.quavilia.taxi42.mobile.driver;

import org.quavilia.taxi42.mobile.driver.transport.ServerAddress;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.quavilia.taxione.mobile.driver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taxiOne";
  public static final int VERSION_CODE = 524;
  public static final String VERSION_NAME = "5.24";
  public static final ServerAddress[] SERVERS = {
  		new ServerAddress("Сервер 1", "svc.dispatch-host.example", 55560),
		new ServerAddress("Сервер 2", "svc2.dispatch-host.example", 55560)
  };
}
