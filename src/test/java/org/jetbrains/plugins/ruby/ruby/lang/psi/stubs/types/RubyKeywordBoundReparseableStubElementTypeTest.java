/*
 * Checks that a stub element type built from a debug name and a start token prints as the name
 * with a "Ruby:" prefix.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intellij.psi.tree.IElementType;

import org.junit.jupiter.api.Test;

class RubyKeywordBoundReparseableStubElementTypeTest {
  @Test
  void treeDumpShowsRubyPrefix() {
    IElementType type = new RubyKeywordBoundReparseableStubElementType("CLASS", new IElementType("kCLASS"));
    assertEquals("Ruby:CLASS", type.toString());
  }
}
