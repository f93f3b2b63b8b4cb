// Stands in for the IDE platform's message bundle of its own settings screens.
package com.intellij.openapi.application;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class ApplicationBundle {
  @NonNls private static final String BUNDLE = "messages.ApplicationBundle";

  private ApplicationBundle() { }

  public static @Nls @NotNull String message(@NonNls @NotNull String key, Object @NotNull ... params) {
    return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
  }
}
