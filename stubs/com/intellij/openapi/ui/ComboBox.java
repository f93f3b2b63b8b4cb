// Stands in for the IDE platform's combo box.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox(@NotNull ComboBoxModel<E> model) {
    super(model);
  }
}
