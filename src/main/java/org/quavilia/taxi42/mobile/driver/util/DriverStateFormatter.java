package org.quavilia.taxi42.mobile.driver.util;

import org.quavilia.taxi42.mobile.driver.DriverState;

public class DriverStateFormatter {
  /**
   * getTime() is used when positive; otherwise the client waiting start time is used. The time is
   * shifted from server to local clock and printed as HH:mm before the state text. With no
   * positive time, only the state text is returned.
   */
  public static String formatDriverState(DriverState driverState) {
    long startTime = 0;
    if (driverState.getTime() > 0) {
      startTime = driverState.getTime();
    } else {
      startTime = driverState.getStartClientWaitingTime();
    }
    final boolean hasTime = startTime > 0;
    return (hasTime ? DateTimeUtils.timeToStringHHMM(TimeUtils.serverTimeMillisToLocalTimeMillis(startTime)) + " " : "") + formatState(driverState.getState());
  }

  /**
   * Codes 0 and -1 share one text. Any code not listed falls to the default text.
   */
  private static String formatState(int state) {
    switch(state) {
      case 0:
      case -1:
        return "Нет соединения";
      case 1:
        return "Не на линии";
      case 2:
        return "Готов к заказам";
      case 3:
        return "Подтвердить заказ";
      case 4:
        return "Выехал";
      case 5:
        return "Прибыл на место";
      case 6:
        return "Ожидайте клиента";
      case 7:
        return "Ушел с канала";
      case 8:
        return "Заблокирован";
      case 9:
        return "Временно заблокирован";
      case 10:
        return "Проблемы";
      case 11:
        return "Перезваниваем клиенту";
      case 12:
        return "Поторопили";
      case 13:
        return "Не дозвонились до клиента";
      case 14:
        return "Готов к заказам (резерв)";
      case 15:
        return "В пути";
      case 100:
        return "Я не работаю в Такси42";
      case 101:
        return "Работа приложения заблокирована";
      case 102:
        return "Ваш позывной не задан";
      default:
        return "Неопознанное состояние";
    }
  }
}
