// Stands in for the IDE platform's string helpers: the searches the lexer calls.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

public final class StringUtil {
  private StringUtil() { }

  public static int indexOf(@NotNull CharSequence text, char c) {
    return indexOf(text, c, 0, text.length());
  }

  /**
   * The first offset of c in [start, end), or -1.
   */
  public static int indexOf(@NotNull CharSequence text, char c, int start, int end) {
    for (int i = Math.max(start, 0); i < Math.min(end, text.length()); i++) {
      if (text.charAt(i) == c) return i;
    }
    return -1;
  }

  /**
   * The first offset in [start, end) where all of sub stands before end, or -1.
   */
  public static int indexOf(@NotNull CharSequence text, @NotNull CharSequence sub, int start, int end) {
    for (int i = Math.max(start, 0); i + sub.length() <= Math.min(end, text.length()); i++) {
      if (text.subSequence(i, i + sub.length()).toString().contentEquals(sub)) return i;
    }
    return -1;
  }

  public static boolean containsChar(@NotNull String value, char c) {
    return value.indexOf(c) >= 0;
  }
}
