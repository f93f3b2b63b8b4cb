// Stands in for the IDE platform's indent options editor. The stand-in has no fields of its own:
// it lays out, top to bottom, what addComponents adds.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class SmartIndentOptionsEditor extends JPanel {
  public SmartIndentOptionsEditor() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  public void addComponents() {
  }

  public boolean isModified(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    return false;
  }

  public void apply(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
  }

  public void reset(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
  }

  protected static boolean isFieldModified(@NotNull JCheckBox checkBox, boolean value) {
    return checkBox.isSelected() != value;
  }
}
