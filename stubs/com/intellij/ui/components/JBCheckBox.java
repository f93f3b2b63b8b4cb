// Stands in for the IDE platform's check box.
package com.intellij.ui.components;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.Nls;

public class JBCheckBox extends JCheckBox {
  public JBCheckBox(@Nls String text) {
    super(text);
  }
}
