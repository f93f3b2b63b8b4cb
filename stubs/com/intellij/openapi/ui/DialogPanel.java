// Stands in for the IDE platform's panel that the UI builder makes: its rows, top to bottom.
package com.intellij.openapi.ui;

import java.awt.GridLayout;
import javax.swing.JPanel;

public class DialogPanel extends JPanel {
  public DialogPanel() {
    super(new GridLayout(0, 1));
  }
}
