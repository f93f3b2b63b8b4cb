/*
 * Describes an external formatter that the Ruby settings can offer, contributed through an
 * extension point. Each implementation passes a sentence-case display name and an availability
 * flag to the constructor, and final getters return them unchanged.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class RubySupportedExternalFormatter {
  /**
   * Implementations are registered under this extension point ID rather than constructed by
   * callers.
   */
  public static final ExtensionPointName<RubySupportedExternalFormatter> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.settings.supportedExternalFormatter");

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  private final String name;
  private final boolean isAvailable;

  public RubySupportedExternalFormatter(@Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String name, boolean isAvailable) {
    this.name = name;
    this.isAvailable = isAvailable;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public final String getName() {
    return name;
  }

  public final boolean isAvailable() {
    return isAvailable;
  }
}
