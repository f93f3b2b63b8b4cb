/*
 * Builds both Ruby code style screens over one CodeStyleSettings and checks the round trip through
 * them. Reset loads stored values into the controls, clicking changes isModified, and apply writes
 * the values back until isModified is false again. The indent screen test also checks that the
 * method boxes follow the visibility box, and the other screen test checks that the formatter
 * combo box follows its check box.
 */
package org.jetbrains.plugins.ruby.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyIndentOptionsEditor;
import org.junit.jupiter.api.Test;

class RubyCodeStyleScreensTest {
  private final CodeStyleSettings mySettings = new CodeStyleSettings();
  /**
   * The assertions read this object after apply, so the screens have to write into the instance
   * held by mySettings.
   */
  private final RubyCodeStyleSettings myRubySettings = RubyCodeStyleSettings.getInstance(mySettings);

  @Test
  void indentOptionsShowDetectAndStoreEveryBox() {
    CommonCodeStyleSettings.IndentOptions options = new CommonCodeStyleSettings.IndentOptions();
    options.USE_RELATIVE_INDENTS = true;
    myRubySettings.INDENT_PRIVATE_METHODS = true;
    RubyIndentOptionsEditor editor = new RubyIndentOptionsEditor();
    editor.addComponents();
    editor.reset(mySettings, options);

    List<JCheckBox> boxes = find(editor, JCheckBox.class);
    // In search order the boxes are relative indents, when cases, visibility modifiers, then
    // public, protected and private methods.
    assertEquals(List.of(true, false, false, false, false, true), boxes.stream().map(JCheckBox::isSelected).toList());
    // The three method boxes are disabled, with an explanatory tooltip, while the visibility box
    // is clear.
    List<JCheckBox> methodBoxes = boxes.subList(3, 6);
    for (JCheckBox box : methodBoxes) {
      assertFalse(box.isEnabled());
      assertEquals("Select \"Indent after visibility modifiers\" to change these", box.getToolTipText());
    }
    assertFalse(editor.isModified(mySettings, options));

    // Ticking the visibility box enables the method boxes and removes their tooltip.
    boxes.get(2).doClick();
    assertTrue(editor.isModified(mySettings, options));
    for (JCheckBox box : methodBoxes) {
      assertTrue(box.isEnabled());
      assertNull(box.getToolTipText());
    }

    // Each click toggles one box, so relative indents and private methods end up off and the rest
    // end up on.
    boxes.get(0).doClick();
    boxes.get(1).doClick();
    boxes.get(3).doClick();
    boxes.get(4).doClick();
    boxes.get(5).doClick();
    editor.apply(mySettings, options);
    assertFalse(options.USE_RELATIVE_INDENTS);
    assertTrue(myRubySettings.INDENT_WHEN_CASES);
    assertTrue(myRubySettings.INDENT_VISIBILITY_MODIFIERS);
    assertTrue(myRubySettings.INDENT_PUBLIC_METHODS);
    assertTrue(myRubySettings.INDENT_PROTECTED_METHODS);
    assertFalse(myRubySettings.INDENT_PRIVATE_METHODS);
    assertFalse(editor.isModified(mySettings, options));
  }

  @Test
  void otherScreenChoosesAnAvailableFormatterWhileTheBoxIsTicked() throws Exception {
    // A new String instance rather than the literal, so matching it by identity would not find the
    // formatter.
    myRubySettings.SELECTED_EXTERNAL_FORMATTER = new String("RuboCop");
    RubyCodeStyleOtherConfigurable configurable = new RubyCodeStyleOtherConfigurable(mySettings);
    configurable.reset();

    JCheckBox checkBox = find(configurable.createComponent(), JCheckBox.class).get(0);
    JComboBox<?> comboBox = find(configurable.createComponent(), JComboBox.class).get(0);
    // RuboCop is the only formatter offered, and it is preselected from the stored name.
    assertEquals(1, comboBox.getItemCount());
    assertEquals("RuboCop", comboBox.getSelectedItem());
    assertFalse(checkBox.isSelected());
    // The combo box stays disabled while the external formatter box is clear.
    assertFalse(comboBox.isEnabled());
    assertFalse(configurable.isModified());

    checkBox.doClick();
    assertTrue(comboBox.isEnabled());
    assertTrue(configurable.isModified());
    configurable.apply();
    assertTrue(myRubySettings.USE_EXTERNAL_FORMATTER);
    assertEquals("RuboCop", myRubySettings.SELECTED_EXTERNAL_FORMATTER);
    assertFalse(configurable.isModified());

    // Clearing the selection counts as a change, and applying it stores null.
    comboBox.setSelectedItem(null);
    assertTrue(configurable.isModified());
    configurable.apply();
    assertNull(myRubySettings.SELECTED_EXTERNAL_FORMATTER);
  }

  /**
   * Collects matches depth-first, each component before its children and in child order, so list
   * positions follow the layout order.
   */
  private static <T> List<T> find(Component root, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root)) found.add(type.cast(root));
    if (root instanceof Container container) {
      for (Component child : container.getComponents()) found.addAll(find(child, type));
    }
    return found;
  }
}
