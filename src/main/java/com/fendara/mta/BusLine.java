/*
 * Models a bus route name that is either a single route, such as "b44", or a range under one
 * prefix, such as "b41 - b46". The name is lowercased and parsed once in the constructor into a
 * prefix, a first number and, for a range, a second number. Two lines are equal when their
 * prefixes match and their numbers match exactly, or when one single route lies inside the other's
 * range.
 */
package com.fendara.mta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BusLine extends TransitLine {
  private static Pattern individualPattern = Pattern.compile("([a-zA-Z]+)(\\d+)");
  /**
   * The backreference \1 makes both ends of a range carry the same prefix, so "m1 - m5" matches
   * and "m1 - b5" does not.
   */
  private static Pattern groupPattern = Pattern.compile("([a-zA-Z]+)(\\d+) - \\1(\\d+)");
  private String _lineName;
  private boolean _individual;
  private Matcher _matcher;
  private String _prefix;
  private int _first;
  private int _second;

  public BusLine(String lineName) {
    _lineName = lineName.toLowerCase();
    Matcher groupMatcher = groupPattern.matcher(_lineName);
    Matcher individualMatcher = individualPattern.matcher(_lineName);
    if (individualMatcher.matches()) {
      _individual = true;
      _matcher = individualMatcher;
    } else if (groupMatcher.matches()) {
      _individual = false;
      _matcher = groupMatcher;
      _second = Integer.parseInt(_matcher.group(3));
    }

    _prefix = _matcher.group(1);
    _first = Integer.parseInt(_matcher.group(2));
  }

  @Override
  protected boolean equalsInternal(TransitLine line) {
    boolean result = true;
    if (line instanceof BusLine) {
      BusLine bus = (BusLine) line;
      if (_prefix.compareTo(bus._prefix) == 0) {
        if (_individual && bus._individual) {
          if (_first != bus._first) {
            result = false;
          }
        } else if (_individual && !bus._individual) {
          // Example: "b44" against "b41 - b46" gives 44 inside 41..46, so the two are equal.
          if (_first < bus._first || _first > bus._second) {
            result = false;
          }
        } else if (!_individual && bus._individual) {
          if (bus._first < _first || bus._first > _second) {
            result = false;
          }
        } else {
          if (_first != bus._first || _second != bus._second) {
            result = false;
          }
        }
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  @Override
  protected int hashCodeInternal() {
    // Only the prefix is hashed, so a single route and a range that contains it, which compare
    // equal, share a hash.
    return _prefix.hashCode();
  }

  @Override
  protected String toStringInternal() {
    return _lineName;
  }
}
