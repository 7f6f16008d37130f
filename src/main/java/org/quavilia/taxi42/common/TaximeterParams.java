/*
 * Fixed fare settings for a taximeter: a feed, prepaid allowances in kilometres and seconds,
 * per-minute and per-kilometre rates, an optional per-kilometre price table and a stand border
 * speed. getKilometerPrice, marked deprecated, derives the price of one kilometre from these, and
 * the other methods only return fields. Equality, hash and text form take in every field, with the
 * array compared, hashed and printed by content.
 */
package org.quavilia.taxi42.common;

import java.util.Arrays;
import java.util.Objects;

public class TaximeterParams {
  private final float feed;
  private final int prepaidKilometers;
  private final int prepaidStandSeconds;
  private final float standBorderSpeed;
  private final float standPricePerMinute;
  private final float movePricePerKilometer;
  /**
   * Optional table indexed by paid kilometre, the first paid kilometre at index 0; when null or
   * empty, movePricePerKilometer applies. The array is stored and returned as given, so final
   * keeps the reference fixed but not its contents.
   */
  private final float[] perKilometerMovePrices;
  private final int prepaidSeconds;
  private final float pricePerMinute;
  private final int prepaidClientWaitingSeconds;
  private final int standBufferSeconds;

  public TaximeterParams(
      float feed,
      int prepaidKilometers,
      int prepaidStandSeconds,
      float standBorderSpeed,
      float standPricePerMinute,
      float movePricePerKilometer,
      float[] perKilometerMovePrices,
      int prepaidSeconds,
      float pricePerMinute,
      int prepaidClientWaitingSeconds,
      int standBufferSeconds) {
    this.feed = feed;
    this.prepaidKilometers = prepaidKilometers;
    this.prepaidStandSeconds = prepaidStandSeconds;
    this.standBorderSpeed = standBorderSpeed;
    this.standPricePerMinute = standPricePerMinute;
    this.movePricePerKilometer = movePricePerKilometer;
    this.perKilometerMovePrices = perKilometerMovePrices;
    this.prepaidSeconds = prepaidSeconds;
    this.pricePerMinute = pricePerMinute;
    this.prepaidClientWaitingSeconds = prepaidClientWaitingSeconds;
    this.standBufferSeconds = standBufferSeconds;
  }

  public float getFeed() {
    return feed;
  }

  public int getPrepaidKilometers() {
    return prepaidKilometers;
  }

  public int getPrepaidStandSeconds() {
    return prepaidStandSeconds;
  }

  public float getStandBorderSpeed() {
    return standBorderSpeed;
  }

  public float getStandPricePerMinute() {
    return standPricePerMinute;
  }

  public float getMovePricePerKilometer() {
    return movePricePerKilometer;
  }

  public float[] getPerKilometerMovePrices() {
    return perKilometerMovePrices;
  }

  public int getPrepaidSeconds() {
    return prepaidSeconds;
  }

  public float getPricePerMinute() {
    return pricePerMinute;
  }

  @Deprecated
  public float getKilometerPrice(float tariffCoef, int kilometersPassed) {
    if (kilometersPassed <= prepaidKilometers) {
      return 0;
    }

    int paidKilometer = kilometersPassed - prepaidKilometers;
    float kPrice;

    if (perKilometerMovePrices != null
        && perKilometerMovePrices.length > 0
        && paidKilometer <= perKilometerMovePrices.length) {
      // paidKilometer is at least 1 here because kilometersPassed exceeds prepaidKilometers, so
      // the index never drops below 0.
      kPrice = perKilometerMovePrices[paidKilometer - 1];
    } else {
      kPrice = movePricePerKilometer;
    }

    return tariffCoef * kPrice;
  }

  public int getPrepaidClientWaitingSeconds() {
    return prepaidClientWaitingSeconds;
  }

  public int getStandBufferSeconds() {
    return standBufferSeconds;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TaximeterParams params = (TaximeterParams) o;

    // Float fields go through Float.compare, so NaN equals NaN and 0.0f differs from -0.0f.
    if (Float.compare(params.getFeed(), getFeed()) != 0) return false;
    if (getPrepaidKilometers() != params.getPrepaidKilometers()) return false;
    if (getPrepaidStandSeconds() != params.getPrepaidStandSeconds()) return false;
    if (Float.compare(params.getStandBorderSpeed(), getStandBorderSpeed()) != 0) return false;
    if (Float.compare(params.getStandPricePerMinute(), getStandPricePerMinute()) != 0) return false;
    if (Float.compare(params.getMovePricePerKilometer(), getMovePricePerKilometer()) != 0)
      return false;
    if (getPrepaidSeconds() != params.getPrepaidSeconds()) return false;
    if (Float.compare(params.getPricePerMinute(), getPricePerMinute()) != 0) return false;
    if (getPrepaidClientWaitingSeconds() != params.getPrepaidClientWaitingSeconds()) return false;
    if (getStandBufferSeconds() != params.getStandBufferSeconds()) return false;
    // The array is compared by content, matching the Arrays.hashCode used in hashCode.
    return Arrays.equals(getPerKilometerMovePrices(), params.getPerKilometerMovePrices());
  }

  @Override public int hashCode() {
    // The array enters as its content hash, so equal tables give equal hashes.
    return Objects.hash(feed, prepaidKilometers, prepaidStandSeconds, standBorderSpeed,
        standPricePerMinute, movePricePerKilometer, prepaidSeconds, pricePerMinute,
        prepaidClientWaitingSeconds, standBufferSeconds, Arrays.hashCode(perKilometerMovePrices));
  }

  @Override public String toString() {
    return "TaximeterParams{"
        + "feed="
        + feed
        + ", prepaidKilometers="
        + prepaidKilometers
        + ", prepaidStandSeconds="
        + prepaidStandSeconds
        + ", standBorderSpeed="
        + standBorderSpeed
        + ", standPricePerMinute="
        + standPricePerMinute
        + ", movePricePerKilometer="
        + movePricePerKilometer
        + ", perKilometerMovePrices="
        + Arrays.toString(perKilometerMovePrices)
        + ", prepaidSeconds="
        + prepaidSeconds
        + ", pricePerMinute="
        + pricePerMinute
        + ", prepaidClientWaitingSeconds="
        + prepaidClientWaitingSeconds
        + ", standBufferSeconds="
        + standBufferSeconds
        + '}';
  }
}
