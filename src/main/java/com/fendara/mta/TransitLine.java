/*
 * Base for line identities whose equality and hash are defined per kind, with createLine choosing
 * the kind from the form of the name. equals passes only TransitLine objects on to the subclass,
 * whose own type check makes lines of different kinds unequal.
 */
package com.fendara.mta;

import java.util.regex.Pattern;

public abstract class TransitLine {
  private static Pattern subwayPattern = Pattern.compile("[A-Z]+|[1-9]+");
  private static Pattern busPattern = Pattern.compile("([a-zA-Z]+)(\\d+)( - \\1(\\d+))?");

  public static TransitLine createLine(String lineName) {
    // Names of only uppercase letters or only digits 1 to 9 become subway lines ("ACE", "456",
    // "SIR"); a prefix with a number, or a range under one prefix, becomes a bus line ("B44", "M1
    // - M5"); anything else, such as "10", becomes a plain name.
    if (subwayPattern.matcher(lineName).matches()) {
      return new SubwayLine(lineName);
    }

    if (busPattern.matcher(lineName).matches()) {
      return new BusLine(lineName);
    }

    return new PlainNameLine(lineName);
  }

  public static TransitLine createSubwayLine(String lineName) {
    return new SubwayLine(lineName);
  }

  public static TransitLine createBusLine(String lineName) {
    return new BusLine(lineName);
  }

  public static TransitLine createBTLine(String name) {
    return new PlainNameLine(name);
  }

  public static TransitLine createRailLine(String name) {
    return new PlainNameLine(name);
  }

  @Override
  public boolean equals(Object other) {
    boolean result = false;
    if (other instanceof TransitLine) {
      TransitLine transitLine = (TransitLine) other;
      result = equalsInternal(transitLine);
    }
    
    return result;
  }

  @Override
  public int hashCode() {
    return hashCodeInternal();
  }

  @Override
  public String toString() {
    return toStringInternal();
  }

  protected abstract boolean equalsInternal(TransitLine line);
  protected abstract int hashCodeInternal();
  protected abstract String toStringInternal();
}
