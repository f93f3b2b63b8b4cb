// Stands in for the IDE platform's code style settings screen.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public interface CodeStyleConfigurable {
  @Nls(capitalization = Nls.Capitalization.Title) @NotNull String getDisplayName();

  @NotNull JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  void reset();
}
