package com.fendara.mta;

/**
 * One line of the MTA status feed: the line's name, its status and the
 * status text (HTML).
 */
public class LineStatus {
  private String _line = "";
  private String _status = "";
  private String _text = "";

  public String getLine() {
    return _line;
  }

  public void setLine(String line) {
    _line = line;
  }

  public String getStatus() {
    return _status;
  }

  public void setStatus(String status) {
    _status = status;
  }

  public String getText() {
    return _text;
  }

  public void setText(String text) {
    _text = text;
  }
}
