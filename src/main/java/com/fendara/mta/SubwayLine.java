/*
 * Holds a lowercased subway line name. A single route equals any multi-route name that contains
 * it, so "a" equals "ace", but "sir" never matches this way; two names of the same kind must match
 * exactly.
 */
package com.fendara.mta;

import java.util.regex.Pattern;

class SubwayLine extends TransitLine {
  private static Pattern pattern = Pattern.compile("[a-z]+");
  private static String ALPHABETIC = "A";
  private static String NUMERIC = "1";

  private String _lineName;

  public SubwayLine(String lineName) {
    _lineName = lineName.toLowerCase();
  }

  @Override
  protected boolean equalsInternal(TransitLine line) {
    boolean result = false;
    if (line instanceof SubwayLine) {
      SubwayLine subway = (SubwayLine) line;

      if (_lineName.length() == 1) {
        if (subway._lineName.length() == 1) {
          result = _lineName.equalsIgnoreCase(subway._lineName);
        } else {
          result = !subway._lineName.equals("sir") && subway._lineName.contains(_lineName);
        }
      } else {
        if (subway._lineName.length() == 1) {
          result = !_lineName.equals("sir") && _lineName.contains(subway._lineName);
        } else {
          result = _lineName.equalsIgnoreCase(subway._lineName);
        }
      }
    }

    return result;
  }

  @Override
  protected int hashCodeInternal() {
    // All-letter names share one hash and all others share another, so "a" and "ace", which are
    // equal, hash alike.
    return pattern.matcher(_lineName).matches() ? ALPHABETIC.hashCode() : NUMERIC.hashCode();
  }

  @Override
  protected String toStringInternal() {
    return _lineName;
  }
}
