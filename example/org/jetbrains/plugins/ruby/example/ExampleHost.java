// Plays the IDE's part, which is not available here: it creates the plug-in's classes and calls
// them as the IDE would.
package org.jetbrains.plugins.ruby.example;

import com.intellij.ide.settings.RemoteSettingInfo;
import com.intellij.ide.settings.RemoteSettingInfoProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyIndentOptionsEditor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleOtherConfigurable;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetsFileType;

public final class ExampleHost {
  private ExampleHost() { }

  /**
   * The first argument picks a command, and lex and filetype also need a second one. Anything
   * else, including no arguments at all, prints the usage line.
   */
  public static void main(String @NotNull [] args) throws Exception {
    String command = args.length > 0 ? args[0] : "";
    if (command.equals("lex") && args.length > 1) lex(Path.of(args[1]));
    else if (command.equals("filetype") && args.length > 1) fileType(args[1]);
    else if (command.equals("settings")) SwingUtilities.invokeLater(ExampleHost::settings);
    else if (command.equals("remote")) remote();
    else System.out.println("usage: lex FILE | filetype FILE | settings | remote");
  }

  /**
   * Lexes the whole text as the IDE's lexer adapter does, and prints each token's type and text.
   */
  private static void lex(@NotNull Path file) throws IOException {
    String text = Files.readString(file);
    RubyLexer lexer = new RubyLexer();
    // Lexes the whole text from offset 0 to its length, starting in VALUE_START, the same way the
    // lexer test does.
    lexer.reset(text, 0, text.length(), RubyLexer.VALUE_START);
    for (IElementType type = lexer.advance(); type != null; type = lexer.advance()) {
      // Backslashes are escaped first, so the backslashes added for quotes, newlines and tabs are
      // not doubled; for example, a token a"b prints as "a\"b".
      String tokenText = lexer.yytext().toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t");
      System.out.println(type + " \"" + tokenText + "\"");
    }
  }

  /**
   * Only this one file type is known here. A name matches when it ends with the type's default
   * extension, tested as a plain case-sensitive suffix.
   */
  private static void fileType(@NotNull String fileName) {
    RbenvGemsetsFileType fileType = RbenvGemsetsFileType.RBENV_GEMSETS_FILE_TYPE;
    if (!fileName.endsWith(fileType.getDefaultExtension())) {
      System.out.println("No file type is registered for " + fileName);
      return;
    }
    System.out.println("File type: " + fileType.getName() + " (" + fileType.getDescription() + "), default extension " + fileType.getDefaultExtension());
    System.out.println("Language: " + fileType.getLanguage().getID() + " (" + fileType.getLanguage().getDisplayName() + ")");
  }

  private static void remote() {
    // Providers are found by extension point id, and nothing is printed when none are registered.
    ExtensionPointName<RemoteSettingInfoProvider> extensionPoint = ExtensionPointName.create("com.intellij.remoteSettingInfoProvider");
    for (RemoteSettingInfoProvider provider : extensionPoint.getExtensionList()) {
      System.out.println("Shared settings: " + provider.getRemoteSettingsInfo());
      // Prints one line for each Endpoint constant, for each provider.
      for (RemoteSettingInfo.Endpoint endpoint : RemoteSettingInfo.Endpoint.values()) {
        System.out.println("Id mapping on the " + endpoint + ": " + provider.getPluginIdMapping(endpoint));
      }
    }
  }

  /**
   * A window with both Ruby code style screens over one settings object; Apply reports and stores
   * their changes, Reset loads them again.
   */
  private static void settings() {
    // A fresh settings object and fresh indent options are shared by both screens, by the initial
    // load, and by the Apply and Reset buttons.
    CodeStyleSettings settings = new CodeStyleSettings();
    CommonCodeStyleSettings.IndentOptions indentOptions = new CommonCodeStyleSettings.IndentOptions();
    RubyIndentOptionsEditor indentEditor = new RubyIndentOptionsEditor();
    // The editor's controls have to exist before the reset below fills them, which is the same
    // order the screens test uses.
    indentEditor.addComponents();
    RubyCodeStyleOtherConfigurable otherConfigurable = new RubyCodeStyleOtherConfigurable(settings);
    // One Runnable serves both the first load and the Reset button, so both screens always reload
    // from the same two objects.
    Runnable reset = () -> {
      indentEditor.reset(settings, indentOptions);
      otherConfigurable.reset();
    };
    reset.run();

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("Tabs and Indents", north(indentEditor));
    tabs.addTab(otherConfigurable.getDisplayName(), north(otherConfigurable.createComponent()));
    JButton applyButton = new JButton("Apply");
    applyButton.addActionListener(e -> {
      // The modification flags are printed before apply, because after apply each screen matches
      // the settings again and reports false.
      System.out.println("Tabs and Indents modified: " + indentEditor.isModified(settings, indentOptions));
      System.out.println(otherConfigurable.getDisplayName() + " modified: " + otherConfigurable.isModified());
      indentEditor.apply(settings, indentOptions);
      try {
        otherConfigurable.apply();
        // Reflection lists every public field of RubyCodeStyleSettings with its value after apply,
        // read from the instance held by settings.
        for (Field field : RubyCodeStyleSettings.class.getFields()) {
          System.out.println(field.getName() + " = " + field.get(RubyCodeStyleSettings.getInstance(settings)));
        }
      }
      catch (Exception exception) {
        // Checked exceptions from apply or from a reflective read cannot leave the listener, so
        // they are rethrown unchecked.
        throw new IllegalStateException(exception);
      }
      // The relative indent flag lives in indentOptions and not in RubyCodeStyleSettings, so it is
      // printed on its own line.
      System.out.println("USE_RELATIVE_INDENTS = " + indentOptions.USE_RELATIVE_INDENTS);
    });
    JButton resetButton = new JButton("Reset");
    resetButton.addActionListener(e -> reset.run());
    JPanel buttons = new JPanel();
    buttons.add(applyButton);
    buttons.add(resetButton);

    JFrame frame = new JFrame("Code Style: Ruby");
    // Closing disposes only this window instead of exiting the JVM directly.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.add(tabs, BorderLayout.CENTER);
    frame.add(buttons, BorderLayout.SOUTH);
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * A component placed at NORTH keeps its preferred height instead of stretching to fill the whole
   * tab.
   */
  private static @NotNull JPanel north(@NotNull Component component) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(component, BorderLayout.NORTH);
    return panel;
  }
}
