// Stands in for the IDE platform's code style settings: a container of each language's own
// settings.
package com.intellij.psi.codeStyle;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CodeStyleSettings {
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new HashMap<>();

  /**
   * One instance per class and settings object, made through the class's (CodeStyleSettings)
   * constructor on the first call.
   */
  public <T extends CustomCodeStyleSettings> @NotNull T getCustomSettings(@NotNull Class<T> aClass) {
    return aClass.cast(myCustomSettings.computeIfAbsent(aClass, c -> {
      try {
        return aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + aClass.getName(), e);
      }
    }));
  }
}
