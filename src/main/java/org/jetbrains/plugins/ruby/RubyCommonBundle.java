/*
 * Looks up a message by key in the messages.RubyCommonBundle resource bundle for the default
 * locale and fills its {0}-style placeholders from params with MessageFormat.
 */
package org.jetbrains.plugins.ruby;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class RubyCommonBundle {
  @NonNls private static final String BUNDLE = "messages.RubyCommonBundle";

  private RubyCommonBundle() { }

  public static @Nls @NotNull String message(@NonNls @NotNull String key, Object @NotNull ... params) {
    // The bundle is fetched on every call; a key that is not in it throws
    // MissingResourceException.
    return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
  }
}
