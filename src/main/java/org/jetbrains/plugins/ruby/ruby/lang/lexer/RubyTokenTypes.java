package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;

public interface RubyTokenTypes {
  IElementType tLBRACE = new IElementType("tLBRACE");
  IElementType tRBRACE = new IElementType("tRBRACE");
  IElementType tRPAREN = new IElementType("tRPAREN");
  IElementType tESCAPE_SEQUENCE = new IElementType("tESCAPE_SEQUENCE");
  IElementType tHEREDOC_ID = new IElementType("tHEREDOC_ID");
  IElementType tHEREDOC_CONTENT = new IElementType("tHEREDOC_CONTENT");
  IElementType tHEREDOC_END = new IElementType("tHEREDOC_END");
  IElementType tHEREDOC_INDENTED_END = new IElementType("tHEREDOC_INDENTED_END");
  IElementType tEOL = new IElementType("tEOL");
  IElementType tWHITE_SPACE = new IElementType("tWHITE_SPACE");
  IElementType tWHITE_SPACE_WITH_NEWLINE = new IElementType("tWHITE_SPACE_WITH_NEWLINE");
  IElementType TLINE_COMMENT = new IElementType("TLINE_COMMENT");
}
