// Stands in for the IDE platform's UI helpers: the borders.
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

public final class JBUI {
  private JBUI() { }

  public static final class Borders {
    private Borders() { }

    public static @NotNull Border empty(int offset) {
      return BorderFactory.createEmptyBorder(offset, offset, offset, offset);
    }
  }
}
