/*
 * Lists the ways binary expressions can be aligned, each with a localized label, and exposes
 * labels and ordinals as parallel arrays.
 */
package org.jetbrains.plugins.ruby.settings

import org.jetbrains.plugins.ruby.RubyCommonBundle

enum class RubyBinaryExpressionAlignmentOptions(val label: String) {
  NONE(RubyCommonBundle.message("ruby.code.style.binary.expressions.alignment.none")),
  INCREASE_INDENT(RubyCommonBundle.message("ruby.code.style.binary.expressions.alignment.indented")),
  ALIGN(RubyCommonBundle.message("ruby.code.style.binary.expressions.alignment.initial.operand"));

  companion object {
    @JvmStatic
    val LABELS: Array<String> = RubyBinaryExpressionAlignmentOptions.entries.map { it.label }.toTypedArray()

    /**
     * Ordinals in declaration order, so NONE is 0, INCREASE_INDENT 1 and ALIGN 2; reordering
     * entries changes these numbers.
     */
    @JvmStatic
    val VALUES: IntArray = RubyBinaryExpressionAlignmentOptions.entries.map { it.ordinal }.toIntArray()

    /**
     * Index i of the label array matches index i of the value array.
     */
    @JvmStatic
    val OPTIONS: Array<Any> = arrayOf<Any>(LABELS, VALUES)
  }
}
