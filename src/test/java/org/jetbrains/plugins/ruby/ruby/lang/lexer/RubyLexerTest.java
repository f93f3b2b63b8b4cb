/*
 * Feeds Ruby snippets to RubyLexer and compares the token lists, each written as type:text. A full
 * sample covers classes, strings with interpolation, percent literals, regexps, stacked heredocs,
 * comments and method chains, and smaller tests cover unterminated text, line continuation and "#"
 * delimiters. The lex helper also checks that the tokens cover the whole text without gaps or
 * empty tokens.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RubyLexerTest {
  @Test
  void lexesRubySample() {
    String text = """
      class Greeter < Base
        def greet(name)
          puts "Hi #{ {a: name}[:a] }", 'it\\'s', %w(a b), %q(a (b) c), /ab+c/im
          puts <<~EOS, <<-'RAW'
            Hello #{name}
          EOS
            raw #{x}
          RAW
          # done
          items.map(&:to_s)
            .join ::Foo
        end
      end
      """;
    String expected = """
      kCLASS:class tCONSTANT:Greeter tOPERATOR:< tCONSTANT:Base tEOL:\\n__ kDEF:def tIDENTIFIER:greet tLPAREN:( \
      tIDENTIFIER:name tRPAREN:) tEOL:\\n____ tIDENTIFIER:puts tSTRING_BEG:" tSTRING_CONTENT:Hi_ tINTERPOLATION_BEG:#{ \
      tLBRACE:{ tIDENTIFIER:a tOPERATOR:: tIDENTIFIER:name tRBRACE:} tLBRACK:[ tSYMBOL::a tRBRACK:] \
      tINTERPOLATION_END:} tSTRING_END:" tCOMMA:, tSTRING_BEG:' tSTRING_CONTENT:it tESCAPE_SEQUENCE:\\ \
      tSTRING_CONTENT:' tSTRING_CONTENT:s tSTRING_END:' tCOMMA:, tSTRING_BEG:%w( tSTRING_CONTENT:a_b tSTRING_END:) \
      tCOMMA:, tSTRING_BEG:%q( tSTRING_CONTENT:a_(b)_c tSTRING_END:) tCOMMA:, tREGEXP_BEG:/ tREGEXP_CONTENT:ab+c \
      tREGEXP_END:/ tREGEXP_FLAGS:im tEOL:\\n____ tIDENTIFIER:puts tHEREDOC_START:<<~ tHEREDOC_ID:EOS tCOMMA:, \
      tHEREDOC_START:<<- tHEREDOC_ID:'RAW' tEOL:\\n tHEREDOC_CONTENT:______Hello_ tINTERPOLATION_BEG:#{ \
      tIDENTIFIER:name tINTERPOLATION_END:} tHEREDOC_CONTENT:\\n tHEREDOC_INDENTED_END:EOS \
      tWHITE_SPACE_WITH_NEWLINE:\\n tHEREDOC_CONTENT:______raw_#{x} tHEREDOC_CONTENT:\\n tHEREDOC_INDENTED_END:RAW \
      tWHITE_SPACE_WITH_NEWLINE:\\n TLINE_COMMENT:#_done tWHITE_SPACE_WITH_NEWLINE:\\n____ tIDENTIFIER:items tDOT:. \
      tIDENTIFIER:map tLPAREN:( tOPERATOR:& tSYMBOL::to_s tRPAREN:) tWHITE_SPACE_WITH_NEWLINE:\\n______ tDOT:. \
      tIDENTIFIER:join tCOLON3::: tCONSTANT:Foo tEOL:\\n__ kEND:end tEOL:\\n kEND:end tEOL:\\n""";
    List<String> tokens = lex(text);
    // Plain spaces are dropped to keep the expected string readable, but tokens that contain
    // newlines stay.
    tokens.removeIf(token -> token.startsWith("tWHITE_SPACE:"));
    assertEquals(expected.strip(), String.join(" ", tokens));
  }

  @Test
  void unterminatedTextRunsToTheEnd() {
    // A string with no closing quote ends with content that runs to the end of the text.
    assertEquals("tSTRING_CONTENT:c", last(lex("a = \"b\nc")));
    // A heredoc with no terminator ends with a token holding the newline and the last line, "\nb".
    assertEquals("tHEREDOC_CONTENT:\\nb", last(lex("x = <<EOS\na\nb")));
    List<String> tokens = lex("x = <<~EOS\n  EOSX\nEOS");
    // "EOSX" is not accepted as the terminator of EOS; only the exact name on the final line
    // closes it.
    assertFalse(tokens.contains("tHEREDOC_INDENTED_END:EOSX"));
    assertEquals("tHEREDOC_INDENTED_END:EOS", last(tokens));
  }

  @Test
  void onlyWholeAndOrADotContinuesALineAfterAValue() {
    // "andy" is an identifier, so the newline after "x" ends the statement. The whole word "and"
    // on the next line keeps the line going.
    assertTrue(lex("x\nandy").contains("tEOL:\\n"));
    assertTrue(lex("x\nand y").contains("tWHITE_SPACE_WITH_NEWLINE:\\n"));
    // A leading dot on the next line continues the line even after a comment.
    assertTrue(lex("x  # c\n  .y").contains("tWHITE_SPACE_WITH_NEWLINE:\\n__"));
  }

  @Test
  void sharpDelimiterHasNoInterpolation() {
    // With "#" as the delimiter, the second "#" closes the literal, so "{b}" is lexed as code and
    // the last "#" starts a comment.
    assertEquals(List.of("tSTRING_BEG:%q#", "tSTRING_CONTENT:a", "tSTRING_END:#", "tLBRACE:{", "tIDENTIFIER:b", "tRBRACE:}",
                         "TLINE_COMMENT:#"), lex("%q#a#{b}#"));
    assertFalse(lex("%Q#a#{b}#").contains("tINTERPOLATION_BEG:#{"));
  }

  /**
   * Each token as type:text, with spaces as "_" and newlines as "\n"; the tokens must cover the text.
   */
  private static List<String> lex(String text) {
    RubyLexer lexer = new RubyLexer();
    lexer.reset(text, 0, text.length(), RubyLexer.VALUE_START);
    List<String> tokens = new ArrayList<>();
    int end = 0;
    for (IElementType type = lexer.advance(); type != null; type = lexer.advance()) {
      // Each token must start where the previous one ended and must be non-empty.
      assertEquals(end, lexer.getTokenStart());
      assertTrue(lexer.getTokenEnd() > end);
      end = lexer.getTokenEnd();
      tokens.add(type + ":" + lexer.yytext().toString().replace(' ', '_').replace("\n", "\\n"));
    }
    // The last token must end at the end of the text.
    assertEquals(text.length(), end);
    return tokens;
  }

  private static String last(List<String> tokens) {
    return tokens.get(tokens.size() - 1);
  }
}
