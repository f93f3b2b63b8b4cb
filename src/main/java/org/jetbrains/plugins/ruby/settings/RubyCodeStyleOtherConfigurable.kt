/*
 * Builds a settings panel with a checkbox for using an external formatter and a combo box of
 * formatter names, and copies their state to and from the Ruby code style settings. The panel is
 * built once in the constructor, which is also where the two lateinit controls are assigned, so
 * every other method can read them. reset loads the stored flag and formatter name into the
 * controls, apply writes them back, and isModified compares the controls with the settings object
 * held since construction.
 */
package org.jetbrains.plugins.ruby.settings

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.codeStyle.CodeStyleConfigurable
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected
import com.intellij.util.ui.JBUI
import javax.swing.JCheckBox
import javax.swing.JComponent
import org.jetbrains.plugins.ruby.RBundle

class RubyCodeStyleOtherConfigurable(private val mySettings: CodeStyleSettings) : CodeStyleConfigurable {

  private val myPanel: DialogPanel

  private lateinit var myFormattersComboBox: ComboBox<String>
  private lateinit var myExternalFormatterCheckbox: JCheckBox

  init {
    myPanel = panel {
      indent {
        row {
          myExternalFormatterCheckbox = checkBox(RBundle.message("ruby.code.style.external.formatter.option.title")).component
        }
        row(RBundle.message("ruby.code.style.select.external.formatter")) {
          // Only formatters whose isAvailable is true are offered, and the list is read once here,
          // so changes after construction are not reflected.
          val formatterNames = RubySupportedExternalFormatter.EP_NAME.getExtensionList()
            .filter { it.isAvailable }
            .map { it.getName() }
          val model = CollectionComboBoxModel(formatterNames)
          val cell = comboBox(model, SimpleListCellRenderer.create("") { it })
          // The enabledIf binding keeps the combo box enabled only while the checkbox is selected.
          myFormattersComboBox = cell.enabledIf(myExternalFormatterCheckbox.selected).component
        }
      }
    }.apply { border = JBUI.Borders.empty(5) }
  }

  override fun getDisplayName(): String {
    return RBundle.message("ruby.code.style.other.title")
  }

  override fun createComponent(): JComponent {
    return myPanel
  }

  override fun isModified(): Boolean {
    val rubyCodeStyleSettings = RubyCodeStyleSettings.getInstance(mySettings)
    // Compares against the settings passed to the constructor, not against any settings object
    // later given to reset or apply.
    return myExternalFormatterCheckbox.isSelected != rubyCodeStyleSettings.USE_EXTERNAL_FORMATTER ||
           myFormattersComboBox.selectedItem != rubyCodeStyleSettings.SELECTED_EXTERNAL_FORMATTER
  }

  @Throws(ConfigurationException::class)
  override fun apply() {
    apply(mySettings)
  }

  override fun reset() {
    reset(mySettings)
  }

  fun reset(settings: CodeStyleSettings) {
    val rubyCodeStyleSettings = RubyCodeStyleSettings.getInstance(settings)
    myExternalFormatterCheckbox.setSelected(rubyCodeStyleSettings.USE_EXTERNAL_FORMATTER)
    myFormattersComboBox.setSelectedItem(rubyCodeStyleSettings.SELECTED_EXTERNAL_FORMATTER)
    // Sets enablement directly from the stored flag, so the combo box matches the checkbox as soon
    // as the values are loaded.
    myFormattersComboBox.setEnabled(rubyCodeStyleSettings.USE_EXTERNAL_FORMATTER)
  }

  @Throws(ConfigurationException::class)
  fun apply(settings: CodeStyleSettings) {
    val rubyCodeStyleSettings = RubyCodeStyleSettings.getInstance(settings)
    rubyCodeStyleSettings.USE_EXTERNAL_FORMATTER = myExternalFormatterCheckbox.isSelected
    // The as? cast gives null when nothing is selected or the item is not a String, so the stored
    // name may become null.
    rubyCodeStyleSettings.SELECTED_EXTERNAL_FORMATTER = myFormattersComboBox.selectedItem as? String
  }

}
