// Stands in for the IDE platform's list cell renderer that shows a text for each value.
package com.intellij.ui;

import java.awt.Component;
import java.util.function.Function;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

public final class SimpleListCellRenderer<T> implements ListCellRenderer<T> {
  private final DefaultListCellRenderer myRenderer = new DefaultListCellRenderer();
  private final @NotNull String myNullValue;
  private final @NotNull Function<? super T, String> myGetText;

  private SimpleListCellRenderer(@NotNull String nullValue, @NotNull Function<? super T, String> getText) {
    myNullValue = nullValue;
    myGetText = getText;
  }

  /**
   * Shows getText's text for a value, and nullValue for null.
   */
  public static <T> @NotNull SimpleListCellRenderer<T> create(@NotNull String nullValue, @NotNull Function<? super T, String> getText) {
    return new SimpleListCellRenderer<>(nullValue, getText);
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
    String text = value == null ? myNullValue : myGetText.apply(value);
    return myRenderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
  }
}
