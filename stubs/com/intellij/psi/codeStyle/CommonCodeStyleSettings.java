// Stands in for the IDE platform's code style settings shared by the languages.
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings {
  public static class IndentOptions {
    public boolean USE_RELATIVE_INDENTS;
  }
}
