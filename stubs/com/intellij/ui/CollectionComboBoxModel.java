// Stands in for the IDE platform's combo box model over a list.
package com.intellij.ui;

import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;

import org.jetbrains.annotations.NotNull;

public class CollectionComboBoxModel<T> extends DefaultComboBoxModel<T> {
  public CollectionComboBoxModel(@NotNull List<T> items) {
    super(new Vector<>(items));
  }
}
