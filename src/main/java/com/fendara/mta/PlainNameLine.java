/*
 * Holds a line known only by its name, used for bridge, tunnel and rail lines and for names that
 * fit no other pattern; two are equal only when their names match exactly, case included.
 */
package com.fendara.mta;

class PlainNameLine extends TransitLine {
  private String _name;

  public PlainNameLine(String name) {
    _name = name;
  }

  @Override
  protected boolean equalsInternal(TransitLine line) {
    boolean result = false;
    if (line instanceof PlainNameLine) {
      PlainNameLine typed = (PlainNameLine) line;
      result = _name.compareTo(typed._name) == 0;
    }

    return result;
  }

  @Override
  protected int hashCodeInternal() {
    return _name.hashCode();
  }

  @Override
  protected String toStringInternal() {
    return _name;
  }
}
