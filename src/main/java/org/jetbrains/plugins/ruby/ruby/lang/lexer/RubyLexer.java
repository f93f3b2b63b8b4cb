/*
 * Splits Ruby text into tokens for IntelliJ by hand, keeping the buffer, the current token's
 * bounds and one state number that advance switches on. After reset, each advance starts where the
 * last token ended, and the state chooses ordinary code (lexCode), string or regexp content,
 * escapes or heredoc lines. States record whether a value was just read: at VALUE_START, "/", "%"
 * and "<<" open literals, while after a value they are operators. startQuoted and
 * startInterpolation pass a literal's content state and token types to BaseRubyLexer's
 * startStringCapture, and the content methods then scan up to an escape, an interpolation or a
 * line end. charAt yields 0 past the end, so lookahead needs no bounds checks.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static java.util.Map.entry;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.*;

/**
 * The Ruby lexer: code, strings, regexps and heredocs, on the states and stacks of BaseRubyLexer.
 */
public class RubyLexer extends BaseRubyLexer {
  // The states that BaseRubyLexer enters.
  public static final int VALUE_START = 0;
  public static final int AFTER_HEREDOC_MARKER = 2;
  public static final int AFTER_VALUE = 8;
  public static final int BEFORE_TOP_LEVEL_SCOPE = 14;
  public static final int HEREDOC_INTERPOLATED_CONTENT = 42;
  public static final int HEREDOC_RAW_CONTENT = 44;
  public static final int HEREDOC_NEWLINE_BEFORE_TERMINATOR = 62;
  public static final int HEREDOC_TERMINATOR_LINE = 64;
  public static final int AFTER_HEREDOC_TERMINATOR = 66;
  // The lexer's own states.
  private static final int AFTER_IDENTIFIER = 1;
  private static final int COMMAND_ARGUMENT = 3;
  private static final int AFTER_DOT = 4;
  private static final int HEREDOC_MARKER = 5;
  private static final int INDENTED_HEREDOC_MARKER = 6;
  /**
   * Content states start at 100, apart from every value above, because advance picks its branch
   * from the number alone.
   */
  private static final int INTERPOLATED_CONTENT = 100;
  private static final int RAW_CONTENT = 101;
  private static final int REGEXP_CONTENT = 102;
  private static final int REGEXP_FLAGS = 103;
  private static final int ESCAPED_CHAR = 104;

  /**
   * Lookups are exact and case-sensitive, so "BEGIN" and "begin" map to different types.
   * "defined?" matches only because skipMethodName keeps the trailing "?".
   */
  private static final Map<String, IElementType> KEYWORDS = Map.ofEntries(
    entry("alias", kALIAS), entry("and", kAND), entry("begin", kBEGIN), entry("BEGIN", klBEGIN), entry("break", kBREAK),
    entry("case", kCASE), entry("class", kCLASS), entry("def", kDEF), entry("defined?", kDEFINED), entry("do", kDO),
    entry("else", kELSE), entry("elsif", kELSIF), entry("end", kEND), entry("END", klEND), entry("ensure", kENSURE),
    entry("false", kFALSE), entry("for", kFOR), entry("if", kIF), entry("in", kIN), entry("module", kMODULE),
    entry("next", kNEXT), entry("nil", kNIL), entry("not", kNOT), entry("or", kOR), entry("redo", kREDO),
    entry("rescue", kRESCUE), entry("retry", kRETRY), entry("return", kRETURN), entry("self", kSELF),
    entry("super", kSUPER), entry("then", kTHEN), entry("true", kTRUE), entry("undef", kUNDEF), entry("unless", kUNLESS),
    entry("until", kUNTIL), entry("when", kWHEN), entry("while", kWHILE), entry("yield", kYIELD),
    entry("__FILE__", k__FILE__), entry("__LINE__", k__LINE__), entry("__ENCODING__", k__ENCODING__));
  /**
   * After one of these keywords a value has been read, so "nil / 2" divides; any other keyword
   * leaves VALUE_START, so in "if /x/" the slash opens a regexp.
   */
  private static final Set<IElementType> VALUE_KEYWORDS = Set.of(kEND, kSELF, kNIL, kTRUE, kFALSE, k__FILE__, k__LINE__, k__ENCODING__);
  /**
   * Longest first, so the first match is the longest.
   */
  private static final List<String> OPERATORS = List.of(
    "**=", "<=>", "===", "...", "<<=", ">>=", "&&=", "||=", "**", "==", "!=", ">=", "<=", "&&", "||", "<<", ">>", "=~",
    "!~", "..", "->", "=>", "+=", "-=", "*=", "/=", "%=", "|=", "&=", "^=", "+", "-", "*", "/", "%", "=", "<", ">", "!",
    "&", "|", "^", "~", "?", ":");

  /**
   * Before the first reset, myBufferEnd is 0, so advance returns null.
   */
  private @NotNull CharSequence myBuffer = "";
  private int myBufferEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;

  @Override
  public void reset(@NotNull CharSequence buffer, int start, int end, int initialState) {
    myBuffer = buffer;
    myBufferEnd = end;
    myTokenStart = start;
    // Start and end are both set to start, so the first advance begins its token there.
    myTokenEnd = start;
    reset(initialState);
  }

  /**
   * The next token's type, or null at the end of the text; the tokens cover the text without gaps.
   */
  @Override
  public IElementType advance() {
    // Each token begins where the previous one ended, which is what keeps the tokens free of gaps.
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myBufferEnd) return null;
    // Every token is at least one character long unless a branch extends it, so each call makes
    // progress.
    myTokenEnd = myTokenStart + 1;
    switch (myState) {
      case INTERPOLATED_CONTENT, REGEXP_CONTENT:
        return lexQuotedContent(true);
      case RAW_CONTENT:
        return lexQuotedContent(false);
      // In raw content, the character after a backslash becomes a content token of the current
      // literal. For 'it\'s' this gives tESCAPE_SEQUENCE for "\" and then tSTRING_CONTENT for "'".
      case ESCAPED_CHAR: {
        IElementType contentType = getQuotedContentElementType();
        popState();
        return contentType;
      }
      // Letters right after a regexp's closing delimiter are its flags, so "/ab+c/im" ends with
      // tREGEXP_FLAGS "im". Any other character is lexed as code in AFTER_VALUE.
      case REGEXP_FLAGS:
        yybegin(AFTER_VALUE);
        if (!Character.isLetter(charAt(myTokenStart))) return lexCode();
        myTokenEnd = skipIdentifier(myTokenStart);
        return tREGEXP_FLAGS;
      case HEREDOC_INTERPOLATED_CONTENT:
        return lexHeredocContent(true);
      case HEREDOC_RAW_CONTENT:
        return lexHeredocContent(false);
      // The newline before a line that may end the heredoc is a content token of its own, one
      // character long.
      case HEREDOC_NEWLINE_BEFORE_TERMINATOR:
        yybegin(HEREDOC_TERMINATOR_LINE);
        return tHEREDOC_CONTENT;
      case HEREDOC_TERMINATOR_LINE:
        // The whole line goes to processHeredocClosingLine. The test shows that "  EOSX" does not
        // close a heredoc named EOS.
        myTokenEnd = lineEnd(myTokenStart);
        return processHeredocClosingLine();
      case AFTER_HEREDOC_TERMINATOR:
        // The newline after the terminator returns to the state before the body, and starts the
        // next heredoc queued on the same line.
        popState();
        return processNewLine(tWHITE_SPACE_WITH_NEWLINE);
      // The marker is the name after "<<", "<<-" or "<<~"; the last two arrive in
      // INDENTED_HEREDOC_MARKER.
      case HEREDOC_MARKER, INDENTED_HEREDOC_MARKER:
        myTokenEnd = heredocMarkerEnd(myTokenStart);
        return queueHeredoc(myState == INDENTED_HEREDOC_MARKER);
      default:
        return lexCode();
    }
  }

  private @NotNull IElementType lexCode() {
    int state = myState;
    char c = charAt(myTokenStart);
    char next = charAt(myTokenEnd);
    if (Character.isWhitespace(c)) {
      if (state == VALUE_START || state == AFTER_DOT) return captureSpaces();
      IElementType type = captureSpacesAfterLiteral();
      // After an identifier and a space, a command's argument may start.
      if (type == tWHITE_SPACE && myState == AFTER_IDENTIFIER) yybegin(COMMAND_ARGUMENT);
      return type;
    }
    if (isIdentifierStart(c)) return lexIdentifier(state);
    if (Character.isDigit(c)) {
      // skipIdentifier also takes letters and underscores, so "1_000" is one token. A dot followed
      // by a digit makes a float: "1.5" is tFLOAT, while "1.to_s" is tINTEGER followed by a dot.
      myTokenEnd = skipIdentifier(myTokenStart);
      yybegin(AFTER_VALUE);
      if (charAt(myTokenEnd) != '.' || !Character.isDigit(charAt(myTokenEnd + 1))) return tINTEGER;
      myTokenEnd = skipIdentifier(myTokenEnd + 1);
      return tFLOAT;
    }
    // At a value start, and in a command's argument where no space follows, "<<", "%" and "/" start
    // a heredoc, a percent literal and a regexp.
    boolean literalMayStart = state == VALUE_START || state == COMMAND_ARGUMENT && next != '=' && !Character.isWhitespace(next);
    switch (c) {
      case '#':
        return captureComment();
      case '"', '`':
        return startQuoted(INTERPOLATED_CONTENT);
      case '\'':
        return startQuoted(RAW_CONTENT);
      case '@':
        // "@@x" skips the name after both "@" and gives tCVAR; "@x" gives tIVAR.
        myTokenEnd = skipIdentifier(next == '@' ? myTokenStart + 2 : myTokenEnd);
        yybegin(AFTER_VALUE);
        return next == '@' ? tCVAR : tIVAR;
      case '$':
        // "$foo" takes the whole name, while "$!" is the sigil plus one character, capped at the
        // end of the text.
        myTokenEnd = isIdentifierPart(next) ? skipIdentifier(myTokenEnd) : Math.min(myTokenEnd + 1, myBufferEnd);
        yybegin(AFTER_VALUE);
        return tGVAR;
      case ':':
        // At BEFORE_TOP_LEVEL_SCOPE, "::" is tCOLON3 and a value may follow. Otherwise it is
        // tCOLON2 and moves to AFTER_DOT, so the next name is never read as a keyword.
        if (next == ':') {
          myTokenEnd++;
          yybegin(state == BEFORE_TOP_LEVEL_SCOPE ? VALUE_START : AFTER_DOT);
          return state == BEFORE_TOP_LEVEL_SCOPE ? tCOLON3 : tCOLON2;
        }
        if (next == '"') {
          myTokenEnd++;
          return startQuoted(INTERPOLATED_CONTENT);
        }
        // Covers ":a", ":to_s", ":empty?", ":@x" and ":$y"; any leading sigils are skipped before
        // the method name is read.
        if (isIdentifierStart(next) || next == '@' || next == '$') {
          int nameStart = myTokenEnd;
          while (charAt(nameStart) == '@' || charAt(nameStart) == '$') nameStart++;
          myTokenEnd = skipMethodName(nameStart);
          yybegin(AFTER_VALUE);
          return tSYMBOL;
        }
        // A lone ":" falls through to the operator scan, as in the hash key "a: name", which gives
        // tOPERATOR ":".
        break;
      case '(':
        return openParen(tLPAREN, AFTER_VALUE);
      case ')':
        return closeParen();
      case '[':
        // Opening a bracket expects a value, so in "[/a/]" the slash opens a regexp.
        yybegin(VALUE_START);
        return tLBRACK;
      case ']':
        yybegin(AFTER_VALUE);
        return tRBRACK;
      case '{':
        return openBrace();
      case '}':
        return closeBrace();
      case ',', ';':
        yybegin(VALUE_START);
        return c == ',' ? tCOMMA : tSEMICOLON;
      case '.', '&':
        // "." is a dot unless another "." follows, so ".." and "..." reach the operators. "&" is a
        // dot only when "." follows, which makes "&." one two-character tDOT.
        if (c == '.' ? next != '.' : next == '.') {
          if (c == '&') myTokenEnd++;
          yybegin(AFTER_DOT);
          return tDOT;
        }
        break;
      case '/':
        if (literalMayStart) return startQuoted(REGEXP_CONTENT);
        break;
      case '%':
        // With a type letter, the delimiter is two characters after "%", and without one it is one
        // after. "%w(" and "%(" both end their opening token at the delimiter. A delimiter of 0
        // means the text ended.
        int delimiterOffset = "qQwWiIsrx".indexOf(next) >= 0 ? myTokenEnd + 1 : myTokenEnd;
        char delimiter = charAt(delimiterOffset);
        if (literalMayStart && delimiter != 0 && !Character.isLetterOrDigit(delimiter) && !Character.isWhitespace(delimiter)) {
          myTokenEnd = delimiterOffset + 1;
          // "r" opens a regexp, and q, w, i and s open raw content. Q, W, I, x or no letter at all
          // open interpolated content.
          return startQuoted(next == 'r' ? REGEXP_CONTENT : "qwis".indexOf(next) >= 0 ? RAW_CONTENT : INTERPOLATED_CONTENT);
        }
        break;
      case '<':
        // In "<<~EOS" the name starts three characters in, and in "<<EOS" two. A missing or
        // unclosed name makes heredocMarkerEnd return -1, so "<<" falls through to the operators.
        int markerOffset = charAt(myTokenStart + 2) == '-' || charAt(myTokenStart + 2) == '~' ? myTokenStart + 3 : myTokenStart + 2;
        if (literalMayStart && next == '<' && heredocMarkerEnd(markerOffset) > markerOffset) {
          myTokenEnd = markerOffset;
          yybegin(markerOffset > myTokenStart + 2 ? INDENTED_HEREDOC_MARKER : HEREDOC_MARKER);
          return tHEREDOC_START;
        }
        break;
    }
    // The list runs longest first, so "<=>" is tried before "<=" and "<".
    for (String operator : OPERATORS) {
      if (startsWith(myTokenStart, operator)) {
        myTokenEnd = myTokenStart + operator.length();
        yybegin(VALUE_START);
        return tOPERATOR;
      }
    }
    // When nothing matches, the one-character token set in advance becomes a bad character.
    return tBAD_CHARACTER;
  }

  private @NotNull IElementType lexIdentifier(int state) {
    myTokenEnd = skipMethodName(myTokenStart);
    // After a dot, a keyword is a method name.
    IElementType keyword = state == AFTER_DOT ? null : KEYWORDS.get(yytext().toString());
    if (keyword != null) {
      yybegin(VALUE_KEYWORDS.contains(keyword) ? AFTER_VALUE : VALUE_START);
      return keyword;
    }
    // Keywords are checked first, so "BEGIN" and "END" never become constants.
    if (Character.isUpperCase(charAt(myTokenStart))) {
      yybegin(AFTER_VALUE);
      return tCONSTANT;
    }
    // AFTER_IDENTIFIER lets a following space turn into COMMAND_ARGUMENT.
    yybegin(AFTER_IDENTIFIER);
    return tIDENTIFIER;
  }

  /**
   * Starts a string or regexp whose opening token ends with its delimiter; after it, a value has
   * been read.
   */
  private @NotNull IElementType startQuoted(int contentState) {
    boolean isRegexp = contentState == REGEXP_CONTENT;
    // Regexps go to REGEXP_FLAGS, so letters after the closing delimiter are read as flags.
    yybegin(isRegexp ? REGEXP_FLAGS : AFTER_VALUE);
    startStringCapture(contentState, isRegexp ? tREGEXP_CONTENT : tSTRING_CONTENT, isRegexp ? tREGEXP_END : tSTRING_END);
    return isRegexp ? tREGEXP_BEG : tSTRING_BEG;
  }

  private @NotNull IElementType startInterpolation() {
    // The token is the two characters "#{". The code inside starts at VALUE_START, is closed by
    // tINTERPOLATION_END, and may contain braces of its own, as in "#{ {a: name}[:a] }".
    myTokenEnd = myTokenStart + 2;
    startStringCapture(VALUE_START, tSTRING_CONTENT, tINTERPOLATION_END);
    return tINTERPOLATION_BEG;
  }

  private @NotNull IElementType lexQuotedContent(boolean isInterpolated) {
    boolean isEscaping = isBackSlashAllowed();
    boolean isInterpolating = isInterpolated && isSharpAllowed();
    // Only a backslash with a character after it counts as an escape. In raw content the backslash
    // is a token alone and the next character goes through ESCAPED_CHAR; in interpolated content
    // both form one tESCAPE_SEQUENCE.
    if (isEscaping && charAt(myTokenStart) == '\\' && myTokenEnd < myBufferEnd) {
      if (!isInterpolated) return getEscapeCharType(ESCAPED_CHAR);
      myTokenEnd++;
      return tESCAPE_SEQUENCE;
    }
    if (isInterpolating && isInterpolationAt(myTokenStart)) return startInterpolation();
    // The limit is just past the line's newline, so each line of a multi-line string is its own
    // token, and "a\nb" gives "a\n" and "b".
    endContent(isEscaping, isInterpolating, Math.min(lineEnd(myTokenStart) + 1, myBufferEnd));
    return processQuotedContentElement();
  }

  /**
   * A token that starts a line runs to its end, so that a terminator line is a token of its own; one
   * that starts with a newline covers the next line too.
   */
  private @NotNull IElementType lexHeredocContent(boolean isInterpolated) {
    if (isInterpolated && charAt(myTokenStart) == '\\' && myTokenEnd < myBufferEnd) {
      myTokenEnd++;
      return tESCAPE_SEQUENCE;
    }
    if (isInterpolated && isInterpolationAt(myTokenStart)) return startInterpolation();
    // Escapes and interpolation apply only to interpolated heredocs, so "raw #{x}" stays one
    // content token. A token starting with a newline runs to the end of the next line, as in
    // "\nb".
    endContent(isInterpolated, isInterpolated, lineEnd(charAt(myTokenStart) == '\n' ? myTokenEnd : myTokenStart));
    return processHeredocContentElement();
  }

  private void endContent(boolean isEscaping, boolean isInterpolating, int limit) {
    // Stops at the limit, before a backslash when escaping, or before "#{" when interpolating; the
    // first character is already in the token.
    while (myTokenEnd < limit && !(isEscaping && charAt(myTokenEnd) == '\\') && !(isInterpolating && isInterpolationAt(myTokenEnd))) {
      myTokenEnd++;
    }
  }

  /**
   * The end of a heredoc marker (a name, or a name in quotes on the same line), or -1.
   */
  private int heredocMarkerEnd(int offset) {
    char c = charAt(offset);
    if (c == '"' || c == '\'' || c == '`') {
      // The closing quote must be on the same line, so "'RAW'" ends just after its second quote.
      int closeQuoteOffset = StringUtil.indexOf(myBuffer, c, offset + 1, lineEnd(offset));
      return closeQuoteOffset < 0 ? -1 : closeQuoteOffset + 1;
    }
    // An unquoted name runs over letters, digits and underscores, so "<<EOS," ends the marker at
    // the comma.
    return isIdentifierStart(c) ? skipIdentifier(offset) : -1;
  }

  private boolean isInterpolationAt(int offset) {
    return charAt(offset) == '#' && charAt(offset + 1) == '{';
  }

  private boolean startsWith(int offset, @NotNull String text) {
    // The length check comes first, so a test near the end of the text never reads past
    // myBufferEnd.
    return offset + text.length() <= myBufferEnd && text.contentEquals(myBuffer.subSequence(offset, offset + text.length()));
  }

  private int lineEnd(int offset) {
    int newLineOffset = StringUtil.indexOf(myBuffer, '\n', offset, myBufferEnd);
    // This is the offset of the newline itself, not the one after it, or the end of the text when
    // no newline follows.
    return newLineOffset < 0 ? myBufferEnd : newLineOffset;
  }

  private int skipIdentifier(int offset) {
    while (isIdentifierPart(charAt(offset))) offset++;
    return offset;
  }

  /**
   * An identifier, with a trailing "?" or "!" unless "=" follows it.
   */
  private int skipMethodName(int offset) {
    int end = skipIdentifier(offset);
    // "empty?" keeps its "?", but in "a!=b" the "!" is left out so that "!=" is lexed as an
    // operator.
    return (charAt(end) == '?' || charAt(end) == '!') && charAt(end + 1) != '=' ? end + 1 : end;
  }

  /**
   * The character at the offset, or 0 past the end of the text.
   */
  private char charAt(int offset) {
    // No identifier, digit or whitespace test accepts 0, so scanning loops always stop at the end
    // of the text.
    return offset < myBufferEnd ? myBuffer.charAt(offset) : 0;
  }

  private static boolean isIdentifierStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isIdentifierPart(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public @NotNull CharSequence yytext() {
    return myBuffer.subSequence(myTokenStart, myTokenEnd);
  }

  @Override
  public int yylength() {
    return myTokenEnd - myTokenStart;
  }

  @Override
  public void yypushback(int len) {
    myTokenEnd -= len;
  }

  @Override
  protected int getBufferEnd() {
    return myBufferEnd;
  }

  @Override
  public @NotNull CharSequence getBuffer() {
    return myBuffer;
  }

  @Override
  protected void setTokenEnd(int pos) {
    myTokenEnd = pos;
  }
}
