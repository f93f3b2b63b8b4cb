// Stands in for the IDE platform's interface of hand-written and generated lexers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public interface FlexLexer {
  void yybegin(int state);

  int yystate();

  int getTokenStart();

  int getTokenEnd();

  /**
   * The type of the next token, or null at the end of the text.
   */
  IElementType advance();

  void reset(@NotNull CharSequence buffer, int start, int end, int initialState);
}
