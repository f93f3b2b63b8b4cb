package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A tree node type that starts with a keyword token, so the node can be parsed again on its own.
 */
public class RubyKeywordBoundReparseableElementType extends IElementType {
  private final @NotNull IElementType myStartTokenType;

  public RubyKeywordBoundReparseableElementType(@NonNls @NotNull String debugName, @NotNull IElementType startTokenType) {
    super(debugName);
    myStartTokenType = startTokenType;
  }
}
