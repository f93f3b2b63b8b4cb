/*
 * Declares the RuboCop external formatter by passing its name and true to the shared formatter
 * base.
 */
package org.jetbrains.plugins.ruby.settings;

public final class RubyRuboCopFormatter extends RubySupportedExternalFormatter {
  public RubyRuboCopFormatter() {
    super("RuboCop", true);
  }
}
