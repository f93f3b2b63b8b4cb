/*
 * Checks that the rbenv gemsets file type and language singletons report their names, extension,
 * description and a 16 by 16 icon, and that each points at the other.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class RbenvGemsetsFileTypeTest {
  @Test
  void fileTypeAndLanguageDescribeEachOther() {
    RbenvGemsetsFileType fileType = RbenvGemsetsFileType.RBENV_GEMSETS_FILE_TYPE;
    assertEquals("RbenvGemsets", fileType.getName());
    assertEquals("rbenv-gemsets", fileType.getDefaultExtension());
    assertEquals("rbenv gemsets", fileType.getDescription());
    assertEquals(16, fileType.getIcon().getIconWidth());
    assertEquals(16, fileType.getIcon().getIconHeight());

    assertSame(RbenvGemsetsLanguage.INSTANCE, fileType.getLanguage());
    assertEquals("rbenv-gemsets", RbenvGemsetsLanguage.INSTANCE.getID());
    assertEquals("rbenv Gemsets", RbenvGemsetsLanguage.INSTANCE.getDisplayName());
    assertSame(fileType, RbenvGemsetsLanguage.INSTANCE.getAssociatedFileType());
  }
}
