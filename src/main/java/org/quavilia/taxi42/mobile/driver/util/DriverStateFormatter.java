/*
 * Builds a one-line status label for the driver: an optional local HH:mm start time followed by a
 * text for the numeric state code.
 */
package org.quavilia.taxi42.mobile.driver.util;

import org.quavilia.taxi42.mobile.driver.DriverState;

public class DriverStateFormatter {
  public static String formatDriverState(DriverState driverState) {
    long startTime = 0;
    // The state's own time wins when positive; otherwise the client-waiting start is used, and if
    // both are zero or negative no time prefix is added.
    if (driverState.getTime() > 0) {
      startTime = driverState.getTime();
    } else {
      startTime = driverState.getStartClientWaitingTime();
    }
    final boolean hasTime = startTime > 0;
    // Server time is converted to local time before formatting, so the label reads like "14:05
    // Выехал".
    return (hasTime ? DateTimeUtils.timeToStringHHMM(TimeUtils.serverTimeMillisToLocalTimeMillis(startTime)) + " " : "") + formatState(driverState.getState());
  }

  private static String formatState(int state) {
    switch(state) {
      // NOT_CONNECTED and INIT share one label; any code not listed falls to the default label
      // instead of failing.
      case DriverState.NOT_CONNECTED:
      case DriverState.INIT:
        return "Нет соединения";
      case DriverState.OFFLINE:
        return "Не на линии";
      case DriverState.FREE:
        return "Готов к заказам";
      case DriverState.ACCEPTING_ORDER:
        return "Подтвердить заказ";
      case DriverState.ON_ORDER:
        return "Выехал";
      case DriverState.ON_ORDER_READY:
        return "Прибыл на место";
      case DriverState.ON_ORDER_STARTED:
        return "Ожидайте клиента";
      case DriverState.PAUSED:
        return "Ушел с канала";
      case DriverState.BLOCKED:
        return "Заблокирован";
      case DriverState.BLOCKED_TEMPORARILY:
        return "Временно заблокирован";
      case DriverState.PROBLEM:
        return "Проблемы";
      case DriverState.CLIENT_NEED_HURRY:
        return "Перезваниваем клиенту";
      case DriverState.CLIENT_HURRIED:
        return "Поторопили";
      case DriverState.CLIENT_NOT_AVAILABLE:
        return "Не дозвонились до клиента";
      case DriverState.RESERVED:
        return "Готов к заказам (резерв)";
      case DriverState.ON_ORDER_SIT:
        return "В пути";
      case DriverState.NO_SUCH_DRIVER:
        return "Я не работаю в Такси42";
      case DriverState.FORBIDDEN:
        return "Работа приложения заблокирована";
      case DriverState.NO_DRIVER_DEFINED:
        return "Ваш позывной не задан";
      default:
        return "Неопознанное состояние";
    }
  }
}
