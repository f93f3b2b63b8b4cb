/*
 * Checks the alignment options: the labels and the values come in one matching order, each value
 * equals its constant's ordinal and indexes back to that constant, and OPTIONS holds the very same
 * two arrays.
 */
package org.jetbrains.plugins.ruby.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class RubyBinaryExpressionAlignmentOptionsTest {
  @Test
  void optionsPairBundleLabelsWithOrdinals() {
    String[] labels = RubyBinaryExpressionAlignmentOptions.getLABELS();
    int[] values = RubyBinaryExpressionAlignmentOptions.getVALUES();
    assertArrayEquals(new String[]{"Do not align", "Increase indent", "Align with the initial operand"}, labels);
    assertArrayEquals(new int[]{0, 1, 2}, values);
    assertSame(RubyBinaryExpressionAlignmentOptions.INCREASE_INDENT, RubyBinaryExpressionAlignmentOptions.values()[values[1]]);
    Object[] options = RubyBinaryExpressionAlignmentOptions.getOPTIONS();
    assertSame(labels, options[0]);
    assertSame(values, options[1]);
  }
}
