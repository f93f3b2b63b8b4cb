/*
 * Holds the Ruby-specific code style options as public fields, each off by default with no
 * external formatter chosen. getInstance fetches, by class, the copy kept inside a given
 * CodeStyleSettings.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public final class RubyCodeStyleSettings extends CustomCodeStyleSettings {
  public boolean INDENT_WHEN_CASES = false;
  public boolean INDENT_PRIVATE_METHODS = false;
  public boolean INDENT_PROTECTED_METHODS = false;
  public boolean INDENT_PUBLIC_METHODS = false;
  public boolean INDENT_VISIBILITY_MODIFIERS = false;
  public boolean USE_EXTERNAL_FORMATTER = false;
  /**
   * A null value means no formatter is selected. The Other screen stores null when its combo box
   * selection is cleared.
   */
  public String SELECTED_EXTERNAL_FORMATTER = null;

  public RubyCodeStyleSettings(@NotNull CodeStyleSettings container) {
  }

  public static @NotNull RubyCodeStyleSettings getInstance(@NotNull CodeStyleSettings settings) {
    return settings.getCustomSettings(RubyCodeStyleSettings.class);
  }
}
