/*
 * Defines the single file type for rbenv gemsets files, tying RbenvGemsetsLanguage to the
 * rbenv-gemsets extension, a localized description and the Ruby file icon.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public final class RbenvGemsetsFileType extends LanguageFileType {
  public static final RbenvGemsetsFileType RBENV_GEMSETS_FILE_TYPE = new RbenvGemsetsFileType();

  /**
   * This is a compile-time constant, so RbenvGemsetsLanguage can read it while this class is still
   * initializing its singleton.
   */
  @NonNls public static final String DEFAULT_EXTENSION = "rbenv-gemsets";
  @NonNls private static final String NAME = "RbenvGemsets";

  /**
   * Private, so RBENV_GEMSETS_FILE_TYPE stays the only instance.
   */
  private RbenvGemsetsFileType() {
    super(RbenvGemsetsLanguage.INSTANCE);
  }

  @Override
  @NotNull
  public String getName() {
    // This is a fixed identifier, kept apart from the localized text returned by getDescription.
    return NAME;
  }

  @Override
  @NotNull
  public String getDescription() {
    return RBundle.message("filetype.rbenv.description");
  }

  @Override
  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return RubyIcons.Ruby.RubyFile;
  }
}
