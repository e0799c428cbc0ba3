/*
 * Holds one ad entry with three text fields and an index, ordered by sortValue so that sorting a
 * collection puts the lowest value first.
 */
package com.elrivo.adwoad;

final class RankedAd
  implements Comparable
{
  protected double sortValue = 0.0D;
  protected String primaryText = null;
  protected String secondaryText = null;
  protected String extraText = null;
  protected int index = -1;

  /**
   * Compares only sortValue: equal values give 0 whatever the texts, a NaN compares equal to
   * everything, and a non-RankedAd argument throws ClassCastException.
   */
  public final int compareTo(Object other)
  {
    RankedAd otherAd = (RankedAd)other;
    if (this.sortValue > otherAd.sortValue)
      return 1;
    if (this.sortValue < otherAd.sortValue)
      return -1;
    return 0;
  }

  /**
   * Format is value:primary:secondary; extraText and index are left out, and null texts print as
   * null.
   */
  public final String toString()
  {
    return String.valueOf(this.sortValue) + ":" + this.primaryText + ":" + this.secondaryText;
  }
}
