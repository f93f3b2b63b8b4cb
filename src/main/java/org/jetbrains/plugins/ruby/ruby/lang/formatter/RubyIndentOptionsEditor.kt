/*
 * Adds Ruby-specific indent checkboxes below the inherited smart indent controls and keeps them in
 * sync with stored code style settings. addComponents creates the six checkboxes, so it must run
 * before reset, isModified or apply touch them. reset copies stored values into the boxes,
 * isModified compares boxes against stored values, and apply writes them back. Relative indents
 * live on the per-language IndentOptions, while the other five flags live on RubyCodeStyleSettings
 * obtained from the settings container. The visibility-modifier checkbox gates the public,
 * protected and private method checkboxes both by enabling them and by their tooltip.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter

import com.intellij.application.options.SmartIndentOptionsEditor
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected
import org.jetbrains.plugins.ruby.RubyCommonBundle
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings

/**
 * Ruby indent options.
 */
class RubyIndentOptionsEditor : SmartIndentOptionsEditor() {

  /**
   * All six checkboxes are lateinit and assigned only inside addComponents, so reading one earlier
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var myCbUseRelativeIndent: JBCheckBox
  private lateinit var myIndentWhenCasesCheckBox: JBCheckBox
  private lateinit var myIndentPrivateMethodsCheckbox: JBCheckBox
  private lateinit var myIndentProtectedMethodsCheckbox: JBCheckBox
  private lateinit var myIndentPublicMethodsCheckbox: JBCheckBox
  private lateinit var myIndentVisibilityModifiersCheckbox: JBCheckBox

  override fun addComponents() {
    // The base editor's controls are added first, so the Ruby panel appears after them.
    super.addComponents()
    val panel = panel {
      row {
        myCbUseRelativeIndent = checkBox(ApplicationBundle.message("checkbox.use.relative.indents")).component
      }
      row {
        myIndentWhenCasesCheckBox = checkBox(RubyCommonBundle.message("ruby.code.style.indent.when.cases")).component
      }
      row {
        myIndentVisibilityModifiersCheckbox = checkBox(RubyCommonBundle.message("ruby.code.style.indent.visibility.modifiers"))
          .onChanged {
            updateIndentMethodCheckboxes()
          }.component
      }
      indent {
        row {
          label(RubyCommonBundle.message("ruby.code.style.indent.after"))
        }
        indent {
          row {
            myIndentPublicMethodsCheckbox = checkBox(RubyCommonBundle.message("ruby.code.style.indent.public")).component
          }
          row {
            myIndentProtectedMethodsCheckbox = checkBox(RubyCommonBundle.message("ruby.code.style.indent.protected")).component
          }
          row {
            myIndentPrivateMethodsCheckbox = checkBox(RubyCommonBundle.message("ruby.code.style.indent.private")).component
          }
        }
      }.enabledIf(myIndentVisibilityModifiersCheckbox.selected)
    }
    add(panel)
  }

  override fun isModified(settings: CodeStyleSettings, options: CommonCodeStyleSettings.IndentOptions): Boolean {
    // Uses the non-short-circuit or, so every comparison runs, and the result is true if any
    // single checkbox differs from its stored value.
    var isModified = super.isModified(settings, options)
    isModified = isModified or isFieldModified(myCbUseRelativeIndent, options.USE_RELATIVE_INDENTS)
    // Only relative indents comes from options; the remaining flags are looked up in the Ruby
    // settings held by this settings container.
    val rubyCodeStyleSettings = RubyCodeStyleSettings.getInstance(settings)
    isModified = isModified or isFieldModified(myIndentWhenCasesCheckBox, rubyCodeStyleSettings.INDENT_WHEN_CASES)
    isModified = isModified or isFieldModified(myIndentPrivateMethodsCheckbox, rubyCodeStyleSettings.INDENT_PRIVATE_METHODS)
    isModified = isModified or isFieldModified(myIndentProtectedMethodsCheckbox, rubyCodeStyleSettings.INDENT_PROTECTED_METHODS)
    isModified = isModified or isFieldModified(myIndentPublicMethodsCheckbox, rubyCodeStyleSettings.INDENT_PUBLIC_METHODS)
    isModified = isModified or isFieldModified(myIndentVisibilityModifiersCheckbox, rubyCodeStyleSettings.INDENT_VISIBILITY_MODIFIERS)
    return isModified
  }

  override fun apply(settings: CodeStyleSettings, options: CommonCodeStyleSettings.IndentOptions) {
    // The three method flags are saved from their checkboxes even while the group is disabled, so
    // unchecking visibility modifiers keeps their last values.
    super.apply(settings, options)
    options.USE_RELATIVE_INDENTS = myCbUseRelativeIndent.isSelected
    val rubyCodeStyleSettings = RubyCodeStyleSettings.getInstance(settings)
    rubyCodeStyleSettings.INDENT_WHEN_CASES = myIndentWhenCasesCheckBox.isSelected
    rubyCodeStyleSettings.INDENT_PRIVATE_METHODS = myIndentPrivateMethodsCheckbox.isSelected
    rubyCodeStyleSettings.INDENT_PROTECTED_METHODS = myIndentProtectedMethodsCheckbox.isSelected
    rubyCodeStyleSettings.INDENT_PUBLIC_METHODS = myIndentPublicMethodsCheckbox.isSelected
    rubyCodeStyleSettings.INDENT_VISIBILITY_MODIFIERS = myIndentVisibilityModifiersCheckbox.isSelected
  }

  override fun reset(settings: CodeStyleSettings, options: CommonCodeStyleSettings.IndentOptions) {
    super.reset(settings, options)
    myCbUseRelativeIndent.isSelected = options.USE_RELATIVE_INDENTS
    val rubyCodeStyleSettings = RubyCodeStyleSettings.getInstance(settings)
    myIndentWhenCasesCheckBox.isSelected = rubyCodeStyleSettings.INDENT_WHEN_CASES
    myIndentPrivateMethodsCheckbox.isSelected = rubyCodeStyleSettings.INDENT_PRIVATE_METHODS
    myIndentProtectedMethodsCheckbox.isSelected = rubyCodeStyleSettings.INDENT_PROTECTED_METHODS
    myIndentPublicMethodsCheckbox.isSelected = rubyCodeStyleSettings.INDENT_PUBLIC_METHODS
    myIndentVisibilityModifiersCheckbox.isSelected = rubyCodeStyleSettings.INDENT_VISIBILITY_MODIFIERS
    // Runs after all boxes are set so the tooltips match the freshly loaded visibility setting.
    updateIndentMethodCheckboxes()
  }

  private fun updateIndentMethodCheckboxes() {
    // When visibility modifiers are selected the tooltip is cleared with null; otherwise, for
    // example after resetting with the flag false, all three method checkboxes show the disabled
    // explanation.
    val tooltipText = if (myIndentVisibilityModifiersCheckbox.isSelected) {
      null
    }
    else {
      RubyCommonBundle.message("ruby.code.style.indent.after.disabled.tooltip")
    }
    val methodCheckboxes = arrayOf(
      myIndentPublicMethodsCheckbox,
      myIndentProtectedMethodsCheckbox,
      myIndentPrivateMethodsCheckbox
    )

    for (component in methodCheckboxes) {
      component.toolTipText = tooltipText
    }
  }
}
