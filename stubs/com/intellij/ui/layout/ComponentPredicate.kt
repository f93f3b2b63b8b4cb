// Stands in for the IDE platform's UI builder conditions: a value of a component, and its changes.
package com.intellij.ui.layout

import javax.swing.AbstractButton

abstract class ComponentPredicate {
  abstract operator fun invoke(): Boolean

  abstract fun addListener(listener: (Boolean) -> Unit)
}

/**
 * True while the button is selected; told of every change, by the user or by the program.
 */
val AbstractButton.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke(): Boolean = isSelected

    override fun addListener(listener: (Boolean) -> Unit) {
      addItemListener { listener(isSelected) }
    }
  }
