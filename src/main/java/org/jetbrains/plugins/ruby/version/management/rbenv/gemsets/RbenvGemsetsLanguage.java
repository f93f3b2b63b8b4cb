/*
 * Declares the singleton language for rbenv gemsets files. Its ID reuses the file type's default
 * extension string, and its display name comes from the resource bundle. It and
 * RbenvGemsetsFileType each return the other's singleton.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public final class RbenvGemsetsLanguage extends Language {
  public static final RbenvGemsetsLanguage INSTANCE = new RbenvGemsetsLanguage();

  private RbenvGemsetsLanguage() {
    super(RbenvGemsetsFileType.DEFAULT_EXTENSION);
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return RBundle.message("ruby.rbenv.gemset.name");
  }

  @Override
  @NotNull
  public LanguageFileType getAssociatedFileType() {
    return RbenvGemsetsFileType.RBENV_GEMSETS_FILE_TYPE;
  }
}
