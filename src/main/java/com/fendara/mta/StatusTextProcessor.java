/*
 * Cleans the HTML status text of a line before display: bracketed route characters such as "[A]"
 * are wrapped in a span with class routeID, and bgcolor attributes, underline tags and font tags
 * are removed. Empty text comes back unchanged.
 */
package com.fendara.mta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusTextProcessor {
  private static Pattern routePattern = Pattern.compile("\\[\\w\\]");
  private static Pattern bgColorPattern = Pattern.compile("bgcolor=#?[\\w]*");
  private static Pattern underlinePattern = Pattern.compile("</?u>");
  private static Pattern fontPattern = Pattern.compile("</?font[#=\\s\\w]*>");

  public static String process(String text) {
    String newText = text;

    if (text.length() > 0) {
      // wrap each subway line reference in styled text
      Matcher routeMatcher = routePattern.matcher(text);
      // $0 inserts the whole match, so "[A]" becomes a span holding "[A]".
      newText = routeMatcher.replaceAll("<span class=\"routeID\">$0</span>");

      // remove background color
      Matcher bgColorMatcher = bgColorPattern.matcher(newText);
      newText = bgColorMatcher.replaceAll("");

      // remove underline
      Matcher underlineMatcher = underlinePattern.matcher(newText);
      newText = underlineMatcher.replaceAll("");

      // remove font
      Matcher fontMatcher = fontPattern.matcher(newText);
      newText = fontMatcher.replaceAll("");
    }

    return newText;
  }
}
