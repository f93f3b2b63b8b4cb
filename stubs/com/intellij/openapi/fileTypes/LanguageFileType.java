// Stands in for the IDE platform's file type of a language.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike the platform's class, this stub does not implement FileType.
 */
public abstract class LanguageFileType {
  private final @NotNull Language myLanguage;

  protected LanguageFileType(@NotNull Language language) {
    myLanguage = language;
  }

  public final @NotNull Language getLanguage() {
    return myLanguage;
  }

  public abstract @NotNull String getName();

  public abstract @NotNull String getDescription();

  public abstract @NotNull String getDefaultExtension();

  public abstract Icon getIcon();
}
