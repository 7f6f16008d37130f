/*
 * Pairs a half-open integer range with a float coefficient; RangeCoefficientSet uses it to pick a
 * multiplier for a value. Equality and hash cover all three fields.
 */
package org.quavilia.taxi42.common;

public class RangeCoefficient {
  private int start;
  private int end;
  private float coefficient;

  public RangeCoefficient(int start, int end, float coefficient) {
    this.start = start;
    this.end = end;
    this.coefficient = coefficient;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public float getCoefficient() {
    return coefficient;
  }

  /**
   * Start is inclusive and end exclusive: with start 0 and end 10, values 0 and 9 match but 10
   * does not. A range with end not above start matches nothing.
   */
  public boolean testRangeItem(int value) {
    return value >= start && value < end;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RangeCoefficient that = (RangeCoefficient) o;

    if (getStart() != that.getStart()) {
      return false;
    }

    if (getEnd() != that.getEnd()) {
      return false;
    }

    // Float.compare treats NaN as equal to itself and tells 0.0f apart from -0.0f.
    return Float.compare(that.getCoefficient(), getCoefficient()) == 0;
  }

  @Override
  public int hashCode() {
    int result = getStart();
    result = 31 * result + getEnd();
    // Both 0.0f and -0.0f pass the != test as zero and hash to 0; that stays consistent with
    // equals, which only needs equal objects to share a hash.
    result = 31 * result + (getCoefficient() != +0.0f ? Float.floatToIntBits(getCoefficient()) : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RangeCoefficient{"
        + "start="
        + start
        + ", end="
        + end
        + ", coefficient="
        + coefficient
        + '}';
  }
}
