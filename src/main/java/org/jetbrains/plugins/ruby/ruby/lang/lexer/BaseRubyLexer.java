/*
 * Provides the state machinery that a generated flex lexer for Ruby calls from its rule actions.
 * The machinery has four parts: a stack of saved lexer states, a stack of sub-lexing contexts for
 * quoted literals and heredoc bodies, a first-in-first-out queue of heredocs whose markers have
 * been read but whose bodies have not begun, and a stack of states to resume after closing parens.
 * Helpers read the current token through yytext and getTokenEnd. They may push characters back or
 * extend the token with setTokenEnd, then switch state and return the token type. Each context
 * records the state-stack depth at entry, so finishing or abandoning it trims any states pushed
 * inside. reset clears all four structures and the indentation flag.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public abstract class BaseRubyLexer implements FlexLexer {
  private static final String UNICODE_CHAR_PATTERN = "[\\x7f-\\xff\\x{001C0}-\\x{10FFFF}]";
  private static final String LOW_CASE_CHAR_PATTERN = "\\p{Ll}|\\p{Lo}|\\p{Lm}|\\p{Lt}";
  private static final String IDENT_CHAR_PATTERN = "[a-zA-Z0-9_]|\\p{Lu}|" + LOW_CASE_CHAR_PATTERN + '|' + UNICODE_CHAR_PATTERN;
  /**
   * Matches a single code point that may continue an identifier: ASCII letters, digits and
   * underscore, the Unicode letter categories listed, or any code point in the given ranges.
   */
  private static final Pattern IDENT_CHAR = Pattern.compile(IDENT_CHAR_PATTERN, Pattern.UNICODE_CHARACTER_CLASS);

  /**
   * States saved by pushStateAndBegin and restored by popState; sub-lexing contexts remember its
   * size so they can trim it back.
   */
  private final IntArrayList myStateStack = new IntArrayList();
  /**
   * Target states for closeParen, pushed by openParen only under the rule described there.
   */
  private final IntArrayList myCloseParenStateStack = new IntArrayList();
  /**
   * Innermost active quoted or heredoc context on top; most helpers below throw if the top is not
   * of the kind they expect.
   */
  private final Deque<SubLexingState> mySubLexingStack = new LinkedList<>();
  /**
   * Heredocs are added in marker order and polled one per newline by processNewLine, so bodies
   * begin in the order their markers appeared.
   */
  private final Deque<HeredocSubLexingState> myHeredocsQueue = new LinkedList<>();
  /**
   * Copied into each heredoc when queueHeredoc creates it, so changing it affects only heredocs
   * queued afterwards.
   */
  private boolean myHeredocTerminatorMayBeIndented = false;

  public abstract @NotNull CharSequence yytext();

  public abstract int yylength();

  public abstract void yypushback(int len);

  /**
   * Exclusive end offset; every forward scan below stops here.
   */
  protected abstract int getBufferEnd();

  public abstract @NotNull CharSequence getBuffer();

  /**
   * Lets capture helpers stretch the current token beyond what the rule matched.
   */
  protected abstract void setTokenEnd(int pos);

  protected final void pushStateAndBegin(int newState) {
    myStateStack.push(yystate());
    yybegin(newState);
  }

  /**
   * An unbalanced pop fails with the full lexer state in the message rather than leaving yystate
   * unchanged.
   */
  protected final void popState() {
    if (!myStateStack.isEmpty()) {
      yybegin(myStateStack.popInt());
    } else {
      throw new IllegalStateException("Nothing to pop: " + this);
    }
  }

  /**
   * True only when every stack and the heredoc queue are empty, so the lexer's state is fully
   * described by yystate alone.
   */
  protected final boolean isInitial() {
    return myStateStack.isEmpty() && mySubLexingStack.isEmpty() && myHeredocsQueue.isEmpty() && myCloseParenStateStack.isEmpty();
  }

  protected final void reset(int initialState) {
    myStateStack.clear();
    mySubLexingStack.clear();
    myHeredocsQueue.clear();
    myCloseParenStateStack.clear();
    myHeredocTerminatorMayBeIndented = false;
    yybegin(initialState);
  }

  /**
   * The matched token must end with the opening delimiter. The capture state is pushed before the
   * context is created, so the context preserves the size including that push. For example, a
   * depth of 2 becomes 3 after the push, and 3 is recorded. Finishing trims the stack to 3, and
   * popState then returns to the state that was active before the capture.
   */
  protected final void startStringCapture(int captureState,
                                           @NotNull IElementType contentElementType,
                                           @NotNull IElementType closeQuoteType) {
    char openQuote = getBuffer().charAt(getTokenEnd() - 1);
    pushStateAndBegin(captureState);
    QuotedEntitySubLexingState stringLexerState =
            new QuotedEntitySubLexingState(myStateStack.size(), contentElementType, closeQuoteType, openQuote);
    mySubLexingStack.push(stringLexerState);
  }

  /**
   * With identical delimiters, the token is cut just before the first close char, or the token
   * becomes the close token if it starts with that char. With paired delimiters, the balance
   * stored in the context counts inner opens across tokens. For example, content "a(b)c)" inside
   * "(...)" moves the balance to 1 at '(' and back to 0 at the first ')'. The second ')' at index
   * 5 then pushes back 1 char, leaving the token "a(b)c".
   */
  protected final @NotNull IElementType processQuotedContentElement() {
    QuotedEntitySubLexingState quotedEntityState = peekTopQuotedState();
    CharSequence tokenText = yytext();
    int tokenTextLength = tokenText.length();
    if (quotedEntityState.areQuotesSame()) {
      // For example, the token ab"cd with '"' delimiters finds offset 2 and pushes back 3, so the
      // token becomes ab and the quote starts the next token.
      int closeQuoteOffset = StringUtil.indexOf(tokenText, quotedEntityState.getCloseQuote());
      if (closeQuoteOffset == 0) {
        return finishQuotedEntity(tokenTextLength);
      } else if (closeQuoteOffset > 0) {
        yypushback(tokenTextLength - closeQuoteOffset);
      }
    } else {
      for (int i = 0; i < tokenTextLength; ++i) {
        char currentChar = tokenText.charAt(i);
        if (currentChar == quotedEntityState.getCloseQuote()) {
          // A close char while no inner open is pending ends the literal; otherwise it only
          // matches an inner open.
          if (quotedEntityState.getQuotesBalance() <= 0) {
            if (i == 0) {
              return finishQuotedEntity(tokenTextLength);
            }
            yypushback(tokenTextLength - i);
            return quotedEntityState.getContentElementType();
          }
          else {
            quotedEntityState.decQuoteBalance();
          }
        } else if (currentChar == quotedEntityState.getOpenQuote()) {
          quotedEntityState.incQuoteBalance();
        }
      }
    }
    return quotedEntityState.getContentElementType();
  }

  protected final @NotNull IElementType getQuotedContentElementType() {
    return peekTopQuotedState().getContentElementType();
  }

  /**
   * Keeps only the first char as the close-quote token. For example, a 3-char token pushes back 2.
   * The method then trims the state stack to the depth recorded at capture start, and popState
   * restores the state that preceded the capture.
   */
  protected @NotNull IElementType finishQuotedEntity(int tokenTextLength) {
    QuotedEntitySubLexingState quotedEntityState = (QuotedEntitySubLexingState) mySubLexingStack.pop();
    if (tokenTextLength > 1) {
      yypushback(tokenTextLength - 1);
    }
    quotedEntityState.resetStackToSize(myStateStack);
    popState();
    return quotedEntityState.getCloseQuoteType();
  }

  /**
   * Inside a '{'-delimited literal, a '{' lexed as a brace raises the balance, so its matching '}'
   * in closeBrace lowers it instead of ending the literal.
   */
  protected final IElementType openBrace() {
    yybegin(RubyLexer.VALUE_START);
    if (!mySubLexingStack.isEmpty()
        && mySubLexingStack.peek() instanceof QuotedEntitySubLexingState) {
      QuotedEntitySubLexingState quotedEntityState = (QuotedEntitySubLexingState) mySubLexingStack.peek();
      if (quotedEntityState.getOpenQuote() == '{') quotedEntityState.incQuoteBalance();
    }
    return RubyTokenTypes.tLBRACE;
  }

  /**
   * At balance 0, a '}' inside a '{'-delimited literal is that literal's closing delimiter. In
   * that case the close-quote type is returned instead of tRBRACE, and the state comes from
   * finishQuotedEntity rather than AFTER_VALUE.
   */
  protected final IElementType closeBrace() {
    if (!mySubLexingStack.isEmpty()
        && mySubLexingStack.peek() instanceof QuotedEntitySubLexingState) {
      QuotedEntitySubLexingState quotedEntityState = (QuotedEntitySubLexingState) mySubLexingStack.peek();
      if (quotedEntityState.getOpenQuote() == '{') {
        if (quotedEntityState.getQuotesBalance() == 0) {
          return finishQuotedEntity(1);
        } else {
          quotedEntityState.decQuoteBalance();
        }
      }
    }
    yybegin(RubyLexer.AFTER_VALUE);
    return RubyTokenTypes.tRBRACE;
  }

  /**
   * Looks at the char just after the current backslash token, so at least one char must follow it.
   * Only a backslash or the literal's own delimiters form an escape, lexed one char at a time in
   * singleCharState. For example, inside "(...)", the text \) gives tESCAPE_SEQUENCE, while \a
   * leaves the backslash as plain content.
   */
  protected final IElementType getEscapeCharType(int singleCharState) {
    char nextChar = getBuffer().charAt(getTokenEnd());
    if (nextChar == '\\'
        || nextChar == peekTopQuotedState().getCloseQuote()
        || nextChar == peekTopQuotedState().getOpenQuote()) {
      pushStateAndBegin(singleCharState);
      return RubyTokenTypes.tESCAPE_SEQUENCE;
    } else {
      return peekTopQuotedState().getContentElementType();
    }
  }

  /**
   * Both predicates report whether the current literal's opening delimiter differs from the named
   * char, and throw if no quoted context is on top.
   */
  protected final boolean isSharpAllowed() {
    return peekTopQuotedState().getOpenQuote() != '#';
  }

  protected final boolean isBackSlashAllowed() {
    return peekTopQuotedState().getOpenQuote() != '\\';
  }

  /**
   * Deque.peek returns null on an empty stack, and that null fails the instanceof test, so an
   * empty stack also throws.
   */
  private @NotNull QuotedEntitySubLexingState peekTopQuotedState() {
    SubLexingState topElement = mySubLexingStack.peek();
    if (topElement instanceof QuotedEntitySubLexingState) {
      return (QuotedEntitySubLexingState) topElement;
    }
    throw new IllegalStateException("Expected quoted state on the top: " + this);
  }

  /**
   * The emptiness check comes first because Deque.pop throws NoSuchElementException on an empty
   * deque.
   */
  private @NotNull QuotedEntitySubLexingState popTopQuotedState() {
    if (mySubLexingStack.isEmpty()) {
      throw new IllegalStateException("Expected quoted state on the top, got nothing: " + this);
    }
    SubLexingState topElement = mySubLexingStack.pop();
    if (topElement instanceof QuotedEntitySubLexingState) {
      return (QuotedEntitySubLexingState) topElement;
    }
    throw new IllegalStateException("Expected quoted state on the top, got: " + topElement + "; lexer: " + this);
  }

  private @NotNull HeredocSubLexingState peekTopHeredocState() {
    SubLexingState topElement = mySubLexingStack.peek();
    if (topElement instanceof HeredocSubLexingState) {
      return (HeredocSubLexingState) topElement;
    }
    throw new IllegalStateException("Expected heredoc state on the top: " + this);
  }

  private @NotNull HeredocSubLexingState popTopHeredocState() {
    if (mySubLexingStack.isEmpty()) {
      throw new IllegalStateException("Expected heredoc state on the top, got nothing: " + this);
    }
    SubLexingState topElement = mySubLexingStack.pop();
    if (topElement instanceof HeredocSubLexingState) return (HeredocSubLexingState) topElement;
    throw new IllegalStateException("Expected heredoc state on the top, got: " + topElement + "; lexer: " + this);
  }

  /**
   * Leaves a literal without producing a close token: the context is dropped, the stack is
   * trimmed, and the pre-capture state is restored, as in finishQuotedEntity but with no pushback.
   */
  protected final void abruptStringCapture() {
    QuotedEntitySubLexingState previousState = popTopQuotedState();
    previousState.resetStackToSize(myStateStack);
    popState();
  }

  /**
   * The first char of the matched text decides quoting. A quoted marker loses its first and last
   * chars and is interpolated unless single-quoted. For example, 'EOS' becomes EOS without
   * interpolation, while "EOS" and bare EOS are both interpolated. The depth of 0 is replaced in
   * processNewLine once the body starts.
   */
  protected final @NotNull IElementType queueHeredoc(boolean isIndented) {
    CharSequence markerText = yytext();
    boolean isInterpolated = true;
    char firstMarkerChar = markerText.charAt(0);
    if (StringUtil.containsChar("\"'`", firstMarkerChar)) {
      isInterpolated = firstMarkerChar != '\'';
      markerText = markerText.subSequence(1, markerText.length() - 1);
    }
    myHeredocsQueue.add(new HeredocSubLexingState(0, isIndented, isInterpolated, markerText, myHeredocTerminatorMayBeIndented));
    yybegin(RubyLexer.AFTER_HEREDOC_MARKER);
    return RubyTokenTypes.tHEREDOC_ID;
  }

  protected final boolean isExpectingHeredoc() {
    return !myHeredocsQueue.isEmpty();
  }

  /**
   * When a heredoc is pending, the token is cut to end just after its first '\n', so the body
   * starts on the next line. For example, the token "\n  \n" has its newline at 0 and pushes back
   * 4-0-1=3 chars. A token longer than one char must contain '\n'. Only the oldest queued heredoc
   * starts per call. Its depth is recorded after the body state is pushed.
   */
  protected final @NotNull IElementType processNewLine(@NotNull IElementType newLineType) {
    if (newLineType == RubyTokenTypes.tEOL) {
      yybegin(RubyLexer.VALUE_START);
    }
    if (isExpectingHeredoc()) {
      int tokenLength = yylength();
      if (tokenLength > 1)
        yypushback(tokenLength - StringUtil.indexOf(yytext(), '\n') - 1);
      HeredocSubLexingState expectedHeredoc = Objects.requireNonNull(myHeredocsQueue.poll());
      pushStateAndBegin(expectedHeredoc.getBodyLexerState());
      expectedHeredoc.setPreservedStackSize(myStateStack.size());
      mySubLexingStack.push(expectedHeredoc);
    }
    return newLineType;
  }

  /**
   * Reads a whole code point, so a surrogate pair is tested as one character.
   */
  private static boolean isIdentChar(CharSequence text, int offset) {
    int c = Character.codePointAt(text, offset);
    return IDENT_CHAR.matcher(new String(new int[]{c}, 0, 1)).matches();
  }

  /**
   * Matches only a whole word: the text must equal word at offset and be followed by the end of
   * text or a non-identifier char. For example, "nd" after 'a' matches in "and x" but not in
   * "android".
   */
  private static boolean peekWordAt(@NotNull CharSequence text, int offset, @NotNull String word) {
    int wordEndOffset = offset + word.length();
    if (wordEndOffset > text.length()) return false;
    CharSequence wordText = text.subSequence(offset, wordEndOffset);
    if (!word.contentEquals(wordText)) return false;
    if (wordEndOffset == text.length()) return true;
    return !isIdentChar(text, wordEndOffset);
  }

  /**
   * Decides whether a newline after a value ends the statement. It looks past blanks and comments
   * to the next significant char. A leading '.', '||', 'and', 'or', '&.' or '&&' continues the
   * expression, so the newline becomes plain whitespace with no state change. For example, "foo\n
   * .bar" continues, while "x\n  order" ends with tEOL because 'd' follows "or". A pending heredoc
   * always takes the tEOL path so its body can start.
   */
  protected final @NotNull IElementType processNewLineAfterLiteral() {
    if (isExpectingHeredoc()) return processNewLine(RubyTokenTypes.tEOL);
    int offset = getOffsetAfterCommentWithSpaces();
    int bufferEnd = getBufferEnd();
    if (bufferEnd <= offset) return processNewLine(RubyTokenTypes.tEOL);
    CharSequence buffer = getBuffer();
    char currentChar = buffer.charAt(offset);
    // Advances past the first char, so the lookahead checks below begin at the second char of the
    // candidate operator.
    ++offset;
    switch (currentChar) {
      case '.':
        return RubyTokenTypes.tWHITE_SPACE_WITH_NEWLINE;
      case '|':
        if (offset < bufferEnd && buffer.charAt(offset) == '|')
          return RubyTokenTypes.tWHITE_SPACE_WITH_NEWLINE;
        break;
      case 'a':
        if (peekWordAt(buffer, offset, "nd")) return RubyTokenTypes.tWHITE_SPACE_WITH_NEWLINE;
        break;
      case 'o':
        if (peekWordAt(buffer, offset, "r")) return RubyTokenTypes.tWHITE_SPACE_WITH_NEWLINE;
        break;
      case '&':
        if (offset < bufferEnd && (buffer.charAt(offset) == '.' || buffer.charAt(offset) == '&'))
          return RubyTokenTypes.tWHITE_SPACE_WITH_NEWLINE;
        break;
    }
    return processNewLine(RubyTokenTypes.tEOL);
  }

  /**
   * Scans from the token end, skipping whitespace and any '#' comment up to its newline, and
   * returns the first other offset or bufferEnd. For example, "  # x\n  .y" returns the offset of
   * '.'.
   */
  private int getOffsetAfterCommentWithSpaces() {
    int bufferEnd = getBufferEnd();
    int currentOffset = getTokenEnd();
    CharSequence buffer = getBuffer();
    boolean inComment = false;
    for (; currentOffset < bufferEnd; ++currentOffset) {
      char currentChar = buffer.charAt(currentOffset);
      if (currentChar == '\n') inComment = false;
      else if (currentChar == '#') {
        if (!inComment) inComment = true;
      } else if (!inComment && !Character.isWhitespace(currentChar)) return currentOffset;
    }
    return bufferEnd;
  }

  /**
   * Extends the token to just before the next '\n' or to the buffer end; the newline is left for
   * the next token.
   */
  protected @NotNull IElementType captureComment() {
    int bufferEnd = getBufferEnd();
    int currentOffset = getTokenEnd();
    CharSequence buffer = getBuffer();
    while (currentOffset < bufferEnd && buffer.charAt(currentOffset) != '\n') ++currentOffset;
    setTokenEnd(currentOffset);
    return RubyTokenTypes.TLINE_COMMENT;
  }

  protected final @NotNull IElementType captureSpaces() {
    return captureSpacesCommon() ? processNewLine(RubyTokenTypes.tWHITE_SPACE_WITH_NEWLINE) : RubyTokenTypes.tWHITE_SPACE;
  }

  /**
   * Extends the token over all following whitespace and reports whether any newline was involved.
   * The char just before the token end counts too, so the matched token must be non-empty.
   */
  private boolean captureSpacesCommon() {
    int bufferEnd = getBufferEnd();
    int currentOffset = getTokenEnd();
    CharSequence buffer = getBuffer();
    boolean hasNewLines = buffer.charAt(currentOffset - 1) == '\n';
    for (; currentOffset < bufferEnd; ++currentOffset) {
      char currentChar = buffer.charAt(currentOffset);
      if (currentChar == '\n') hasNewLines = true;
      else if (!Character.isWhitespace(currentChar)) break;
    }
    setTokenEnd(currentOffset);
    return hasNewLines;
  }

  /**
   * A newline in the spaces delegates to processNewLineAfterLiteral, so continuation operators on
   * the next line are still recognized.
   */
  protected final @NotNull IElementType captureSpacesAfterLiteral() {
    if (captureSpacesCommon()) return processNewLineAfterLiteral();
    int offset = getTokenEnd();
    int bufferEnd = getBufferEnd();
    CharSequence buffer = getBuffer();
    // Two colons after the spaces switch to BEFORE_TOP_LEVEL_SCOPE; the colons are not consumed.
    if (bufferEnd > offset && buffer.charAt(offset) == ':' && bufferEnd > ++offset && buffer.charAt(offset) == ':') {
      yybegin(RubyLexer.BEFORE_TOP_LEVEL_SCOPE);
    }
    return RubyTokenTypes.tWHITE_SPACE;
  }

  /**
   * A match longer than the marker, when indentation is allowed, begins with indentation. Pushing
   * back the marker length emits that indentation as whitespace and leaves the marker for the next
   * call. For example, "  EOS" with marker EOS gives "  " first, then "EOS" as the terminator
   * token.
   */
  protected final @NotNull IElementType processHeredocClosingLine() {
    HeredocSubLexingState currentHeredoc = peekTopHeredocState();
    int matchedLength = yylength();
    if (matchedLength > currentHeredoc.getMarkerTextLength() && currentHeredoc.mayTerminatorBeIndented()) {
      yypushback(currentHeredoc.getMarkerTextLength());
      return RubyTokenTypes.tWHITE_SPACE;
    } else {
      popTopHeredocState();
      yybegin(RubyLexer.AFTER_HEREDOC_TERMINATOR);
      return currentHeredoc.getTerminatorType();
    }
  }

  protected final @NotNull IElementType processHeredocContentElement() {
    HeredocSubLexingState currentHeredoc = peekTopHeredocState();
    int tokenStart = getTokenStart();
    int terminatorLineOffset = currentHeredoc.getTerminatorLineOffset(getBuffer(), tokenStart, getTokenEnd());
    if (terminatorLineOffset < 0) return RubyTokenTypes.tHEREDOC_CONTENT;
    else if (terminatorLineOffset == tokenStart) {
      yybegin(RubyLexer.HEREDOC_TERMINATOR_LINE);
      return processHeredocClosingLine();
    } else {
      if (terminatorLineOffset == tokenStart + 1) {
        yybegin(RubyLexer.HEREDOC_TERMINATOR_LINE);
        yypushback(yylength() - 1);
        return RubyTokenTypes.tHEREDOC_CONTENT;
      } else {
        yypushback(getTokenEnd() - terminatorLineOffset + 1);
        yybegin(RubyLexer.HEREDOC_NEWLINE_BEFORE_TERMINATOR);
        return RubyTokenTypes.tHEREDOC_CONTENT;
      }
    }
  }

  /**
   * Drops the heredoc context without an end token, trims the state stack to its recorded depth,
   * and restores the prior state.
   */
  protected final void abruptHeredocCapture() {
    HeredocSubLexingState currentHeredoc = popTopHeredocState();
    currentHeredoc.resetStackToSize(myStateStack);
    popState();
  }

  /**
   * stateAfterClose is the state closeParen will switch to. For example, an open with state X
   * pushes X, and a nested open with AFTER_VALUE then pushes as well.
   */
  protected final IElementType openParen(@NotNull IElementType openParenType, int stateAfterClose) {
    yybegin(RubyLexer.VALUE_START);
    // The stack stays empty while every close would go to AFTER_VALUE. Once it is non-empty, every
    // paren pushes, so pushes and pops stay paired.
    if (!myCloseParenStateStack.isEmpty() || stateAfterClose != RubyLexer.AFTER_VALUE) myCloseParenStateStack.push(stateAfterClose);
    return openParenType;
  }

  /**
   * Always returns tRPAREN, whatever type the matching open returned.
   */
  @NotNull
  protected final IElementType closeParen() {
    // An empty stack means the matching open was not recorded, so AFTER_VALUE is the default.
    int targetState = myCloseParenStateStack.isEmpty() ? RubyLexer.AFTER_VALUE : myCloseParenStateStack.popInt();
    yybegin(targetState);
    return RubyTokenTypes.tRPAREN;
  }

  public void setHeredocTerminatorMayBeIndented(boolean heredocTerminatorMayBeIndented) {
    myHeredocTerminatorMayBeIndented = heredocTerminatorMayBeIndented;
  }

  /**
   * Used in the exception messages above; it includes the whole buffer text.
   */
  @Override
  public String toString() {
    return "BaseRubyLexer{" +
           ", myStateStack=" + myStateStack +
           ", mySubLexingStack=" + mySubLexingStack +
           ", myCloseParenStateStack=" + myCloseParenStateStack +
           ", myHeredocTerminatorMayBeIndented=" + myHeredocTerminatorMayBeIndented +
           ", yystate=" + yystate() +
           ", tokenStart=" + getTokenStart() +
           ", tokenEnd=" + getTokenEnd() +
           ", bufferEnd=" + getBufferEnd() +
           ", buffer=" + getBuffer() +
           '}';
  }

  /**
   * Context for a delimited literal; for paired delimiters it counts inner opens not yet closed.
   */
  private static final class QuotedEntitySubLexingState extends SubLexingState {
    private final @NotNull IElementType myContentElementType;
    private final @NotNull IElementType myCloseQuoteType;
    private final char myOpenQuote;
    private final char myCloseQuote;
    private final boolean myAreQuotesSame;
    private int myQuotesBalance = 0;

    private QuotedEntitySubLexingState(int preservedStackSize,
                                       @NotNull IElementType contentElementType,
                                       @NotNull IElementType closeQuoteType,
                                       char openQuote) {
      super(preservedStackSize);
      myContentElementType = contentElementType;
      myCloseQuoteType = closeQuoteType;
      myOpenQuote = openQuote;
      myCloseQuote = getCloseQuoteChar(openQuote);
      myAreQuotesSame = openQuote == myCloseQuote;
    }

    char getCloseQuote() {
      return myCloseQuote;
    }

    private char getOpenQuote() {
      return myOpenQuote;
    }

    private IElementType getContentElementType() {
      return myContentElementType;
    }

    @NotNull IElementType getCloseQuoteType() {
      return myCloseQuoteType;
    }

    int getQuotesBalance() {
      return myQuotesBalance;
    }

    void incQuoteBalance() {
      ++myQuotesBalance;
    }

    /**
     * Returns the new balance; callers here ignore it.
     */
    int decQuoteBalance() {
      return --myQuotesBalance;
    }

    private boolean areQuotesSame() {
      return myAreQuotesSame;
    }

    /**
     * Only these four brackets pair with a different char; any other opener, such as '|', also
     * closes the literal.
     */
    private static char getCloseQuoteChar(char openQuoteChar) {
      return switch (openQuoteChar) {
        case '(' -> ')';
        case '[' -> ']';
        case '<' -> '>';
        case '{' -> '}';
        default -> openQuoteChar;
      };
    }

    @Override
    public String toString() {
      return "QuotedEntitySubLexingState{" +
             "myCloseQuoteType=" + myCloseQuoteType +
             ", myOpenQuote=" + myOpenQuote +
             ", myCloseQuote=" + myCloseQuote +
             ", myAreQuotesSame=" + myAreQuotesSame +
             ", myQuotesBalance=" + myQuotesBalance +
             ", myPreservedStackSize=" + getPreservedStackSize() +
             '}';
    }
  }

  /**
   * Pending or active heredoc: its marker, whether its body is interpolated, and whether its
   * terminator line may be indented.
   */
  private static final class HeredocSubLexingState extends SubLexingState {
    private final boolean myIsIndented;
    private final boolean myIsInterpolated;
    private final @NotNull CharSequence myMarkerText;
    private final boolean myTerminatorMayBeIndented;

    private HeredocSubLexingState(int preservedStackSize,
                                  boolean isIndented,
                                  boolean isInterpolated,
                                  @NotNull CharSequence markerText,
                                  boolean terminatorMayBeIndented) {
      super(preservedStackSize);
      myIsIndented = isIndented;
      myIsInterpolated = isInterpolated;
      myMarkerText = markerText;
      myTerminatorMayBeIndented = terminatorMayBeIndented;
    }

    private @NotNull CharSequence getMarkerText() {
      return myMarkerText;
    }

    private int getMarkerTextLength() {
      return getMarkerText().length();
    }

    /**
     * True for indented heredocs, or when the lexer flag was set at queue time.
     */
    private boolean mayTerminatorBeIndented() {
      return myIsIndented || myTerminatorMayBeIndented;
    }

    int getBodyLexerState() {
      return myIsInterpolated ? RubyLexer.HEREDOC_INTERPOLATED_CONTENT : RubyLexer.HEREDOC_RAW_CONTENT;
    }

    @NotNull IElementType getTerminatorType() {
      return myIsIndented ? RubyTokenTypes.tHEREDOC_INDENTED_END : RubyTokenTypes.tHEREDOC_END;
    }

    /**
     * Returns the start offset of the first terminator line found in [startOffset, endOffset), or
     * -1 if there is none.
     */
    int getTerminatorLineOffset(@NotNull CharSequence buffer, int startOffset, int endOffset) {
      return myMarkerText.isEmpty()
             ? getEmptyTerminatorLineOffset(buffer, startOffset, endOffset)
             : getNonEmptyTerminatorLineOffset(buffer, startOffset, endOffset);
    }

    /**
     * With an empty marker, each newline is tested as the end of a terminator line. For example,
     * in "a\n\n" from 0, the newline at 1 follows 'a', but the one at 2 follows a newline, so 2 is
     * returned.
     */
    private int getEmptyTerminatorLineOffset(@NotNull CharSequence buffer, int startOffset, int endOffset) {
      int currentOffset = startOffset;
      while (currentOffset < endOffset) {
        int nextOffset = StringUtil.indexOf(buffer, '\n', currentOffset, endOffset);
        if (nextOffset < 0) break;
        int terminatorLineOffset = getTerminatorLineStartOffset(buffer, startOffset, nextOffset);
        if (terminatorLineOffset > -1) return terminatorLineOffset;
        currentOffset = nextOffset + 1;
      }
      return -1;
    }

    /**
     * A marker occurrence counts only if it begins a line, optionally after indentation, and is
     * followed by '\n' or the range end. For example, in "xEOS\nEOS\n" the match at 1 is rejected
     * and 5 is returned.
     */
    private int getNonEmptyTerminatorLineOffset(@NotNull CharSequence buffer, int startOffset, int endOffset) {
      int currentOffset = startOffset;
      while (currentOffset < endOffset) {
        int nextOffset = StringUtil.indexOf(buffer, myMarkerText, currentOffset, endOffset);
        if (nextOffset < 0) break;
        int terminatorLineStartOffset = getTerminatorLineStartOffset(buffer, startOffset, nextOffset);
        if (terminatorLineStartOffset > -1) {
          int afterMarkerOffset = nextOffset + myMarkerText.length();
          if (afterMarkerOffset == endOffset || buffer.charAt(afterMarkerOffset) == '\n')
            return terminatorLineStartOffset;
        }
        currentOffset = nextOffset + 1;
      }
      return -1;
    }

    /**
     * Needs markerOffset > 0. When indentation is allowed, it walks back over spaces and tabs, at
     * most to one char before startOffset and never to offset 0. For example, in "x\n  EOS" the
     * marker at 4 yields the line start 2.
     */
    private int getTerminatorLineStartOffset(@NotNull CharSequence buffer, int startOffset, int markerOffset) {
      if (buffer.charAt(markerOffset - 1) == '\n') return markerOffset;
      if (mayTerminatorBeIndented()) {
        int spaceOffset = markerOffset - 1;
        while (spaceOffset > 0 && spaceOffset >= startOffset - 1) {
          char prevChar = buffer.charAt(spaceOffset);
          if (prevChar == '\n') return spaceOffset + 1;
          else if (prevChar != ' ' && prevChar != '\t') return -1;
          --spaceOffset;
        }
        return -1;
      } else {
        return -1;
      }
    }

    @Override
    public String toString() {
      return "HeredocSubLexingState{" +
             "myIsIndented=" + myIsIndented +
             ", myIsInterpolated=" + myIsInterpolated +
             ", myMarkerText=" + myMarkerText +
             ", myPreservedStackSize=" + getPreservedStackSize() +
             '}';
    }
  }

  /**
   * Base context that records the state-stack depth at its entry.
   */
  private static class SubLexingState {
    private int myPreservedStackSize;

    private SubLexingState(int preservedStackSize) {
      myPreservedStackSize = preservedStackSize;
    }

    void setPreservedStackSize(int preservedStackSize) {
      myPreservedStackSize = preservedStackSize;
    }

    int getPreservedStackSize() {
      return myPreservedStackSize;
    }

    /**
     * Pops until the stack is no deeper than the recorded size; a shallower stack is left as it
     * is.
     */
    void resetStackToSize(@NotNull IntArrayList stack) {
      while (stack.size() > myPreservedStackSize) {
        stack.popInt();
      }
    }
  }
}
