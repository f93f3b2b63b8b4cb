/*
 * Tests two StreamUtil helpers by recording side effects in lists. concatLazy, over streams or
 * over Optional suppliers, must not reach a later source before the stream needs it. select must
 * hand each item only to the first listed class it is an instance of.
 */
package org.jetbrains.plugins.ruby.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class StreamUtilTest {
  @Test
  void concatLazyReachesLaterStreamsOnlyWhenNeeded() {
    List<String> pulled = new ArrayList<>();
    Stream<? extends String> streams =
      StreamUtil.concatLazy(Stream.of("a"), Stream.of("b").peek(pulled::add), Stream.of("c").peek(pulled::add));
    assertEquals(Optional.of("a"), streams.findFirst());
    // findFirst stops at "a", so the peeks on "b" and "c" never run.
    assertEquals(List.of(), pulled);

    List<String> called = new ArrayList<>();
    Stream<? extends String> suppliers = StreamUtil.concatLazy(
      () -> { called.add("1"); return Optional.empty(); },
      () -> { called.add("2"); return Optional.of("x"); },
      () -> { called.add("3"); return Optional.of("y"); });
    assertEquals(Optional.of("x"), suppliers.findFirst());
    // The first supplier gives empty, so the second is called; its "x" ends findFirst before the
    // third runs.
    assertEquals(List.of("1", "2"), called);
  }

  @Test
  void selectGivesEachItemToItsFirstMatchingClassOnly() {
    List<String> seen = new ArrayList<>();
    var select = StreamUtil.<Object, Object>select(Integer.class, Number.class, String.class);
    for (Object item : List.of(1, 2.5, "s", 'c')) {
      select.accept(item, value -> seen.add(value.getClass().getSimpleName() + ":" + value));
    }
    // 1 stops at Integer though it is also a Number; 2.5 falls through to Number; 'c' matches no
    // class and is dropped.
    assertEquals(List.of("Integer:1", "Double:2.5", "String:s"), seen);
  }
}
