// Stands in for the IDE platform's description of a setting shared between a frontend and a
// backend.
package com.intellij.ide.settings;

import org.jetbrains.annotations.NotNull;

public record RemoteSettingInfo(@NotNull Direction direction, boolean keepSynchronized) {
  public enum Direction {
    InitialFromFrontend
  }

  public enum Endpoint {
    Backend,
    Frontend
  }
}
