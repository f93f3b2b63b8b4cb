/*
 * Holds the Ruby file icon, which is loaded from the class path when the nested class is first
 * initialized.
 */
package icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

public final class RubyIcons {
  private RubyIcons() { }

  public static final class Ruby {
    private Ruby() { }

    public static final @NotNull Icon RubyFile = new ImageIcon(RubyIcons.class.getResource("/icons/ruby/rubyFile.png"));
  }
}
