// Stands in for the IDE platform's Kotlin UI builder: rows of components, top to bottom, in a
// DialogPanel; an indent moves its rows to the right.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Component
import java.awt.FlowLayout
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.ComboBoxModel
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListCellRenderer

private const val INDENT_WIDTH = 20

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  Panel(dialogPanel, 0).init()
  return dialogPanel
}

class Panel internal constructor(private val myContainer: JComponent, private val myIndent: Int) {
  internal val myRows = mutableListOf<Row>()

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val row = Row(myIndent)
    label?.let { row.label(it) }
    row.init()
    myContainer.add(row.myPanel)
    myRows.add(row)
    return row
  }

  fun indent(init: Panel.() -> Unit): RowsRange {
    val panel = Panel(myContainer, myIndent + 1)
    panel.init()
    myRows.addAll(panel.myRows)
    return RowsRange(panel.myRows)
  }
}

class Row internal constructor(indent: Int) {
  internal val myPanel = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    border = BorderFactory.createEmptyBorder(0, indent * INDENT_WIDTH, 0, 0)
  }

  fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>> {
    val comboBox = ComboBox(model)
    renderer?.let { comboBox.setRenderer(it) }
    return cell(comboBox)
  }

  private fun <T : JComponent> cell(component: T): Cell<T> {
    myPanel.add(component)
    return Cell(component)
  }
}

class Cell<T : JComponent> internal constructor(val component: T) {
  /**
   * Runs the listener when the user changes the button, not when the program sets it.
   */
  fun onChanged(listener: (T) -> Unit): Cell<T> {
    (component as AbstractButton).addActionListener { listener(component) }
    return this
  }

  fun enabledIf(predicate: ComponentPredicate): Cell<T> {
    enableIf(listOf(component), predicate)
    return this
  }
}

class RowsRange internal constructor(private val myRows: List<Row>) {
  fun enabledIf(predicate: ComponentPredicate): RowsRange {
    enableIf(myRows.flatMap { it.myPanel.components.asList() }, predicate)
    return this
  }
}

/**
 * Keeps the components enabled while the predicate holds: at once and on every change.
 */
private fun enableIf(components: List<Component>, predicate: ComponentPredicate) {
  val update = { enabled: Boolean -> components.forEach { it.isEnabled = enabled } }
  update(predicate())
  predicate.addListener(update)
}
