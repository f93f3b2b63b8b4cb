// Stands in for the IDE platform's language: an id, a name to show and the file type it goes with.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class Language {
  private final @NotNull String myID;

  protected Language(@NonNls @NotNull String id) {
    myID = id;
  }

  public @NotNull String getID() {
    return myID;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  public LanguageFileType getAssociatedFileType() {
    return null;
  }
}
