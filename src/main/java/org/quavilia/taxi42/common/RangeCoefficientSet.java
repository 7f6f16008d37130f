/*
 * Wraps a non-empty set of ranges and maps an integer to the coefficient of a range containing it,
 * falling back to 1 when none does. The constructor rejects a null or empty set and keeps a
 * read-only view of the set it was given.
 */
package org.quavilia.taxi42.common;

import java.util.Collections;
import java.util.Set;

public class RangeCoefficientSet {
  private Set<RangeCoefficient> rangeCoefficients;

  public RangeCoefficientSet(Set<RangeCoefficient> rangeCoefficients) {
    if (rangeCoefficients == null || rangeCoefficients.isEmpty()) {
      throw new IllegalArgumentException("Range coefficients must be not null and not empty");
    }

    this.rangeCoefficients = Collections.unmodifiableSet(rangeCoefficients);
  }

  public Set<RangeCoefficient> getRangeCoefficients() {
    return rangeCoefficients;
  }

  /**
   * Returns the coefficient of the first range, in the set's iteration order, that contains t, so
   * with overlapping ranges that order decides the winner. Example: ranges [0,10) at 1.5 and
   * [10,20) at 2.0 give 1.5 for t=3, 2.0 for t=10 and 1 for t=25.
   */
  public float getCoefficient(int t) {
    if (rangeCoefficients != null && !rangeCoefficients.isEmpty()) {
      for (RangeCoefficient rangeCoefficient : rangeCoefficients) {
        if (rangeCoefficient.testRangeItem(t)) {
          return rangeCoefficient.getCoefficient();
        }
      }
    }

    return 1;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    RangeCoefficientSet that = (RangeCoefficientSet) o;

    // Compares the wrapped sets by content, so two instances built from equal ranges are equal.
    return getRangeCoefficients() != null
        ? getRangeCoefficients().equals(that.getRangeCoefficients())
        : that.getRangeCoefficients() == null;
  }

  @Override
  public int hashCode() {
    return getRangeCoefficients() != null ? getRangeCoefficients().hashCode() : 0;
  }

  @Override
  public String toString() {
    return "RangeCoefficientSet{" + "rangeCoefficients=" + rangeCoefficients + '}';
  }
}
