// Stands in for the IDE platform's token and tree node type.
package com.intellij.psi.tree;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class IElementType {
  private final @NotNull String myDebugName;

  public IElementType(@NonNls @NotNull String debugName) {
    myDebugName = debugName;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
