/*
 * Stream helpers with no shared state. The two concatLazy overloads join a leading argument and a
 * varargs array into one flattened stream. The select method builds a callback that hands an item
 * to a consumer, cast to the first class it matches.
 */
package org.jetbrains.plugins.ruby.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public final class StreamUtil {
  private StreamUtil() { }

  @SafeVarargs
  @NotNull
  public static <T> Stream<? extends T> concatLazy(@NotNull Stream<? extends T> s1, Stream<? extends T> @NotNull ... streams) {
    // With no extra streams, s1 is returned as is, which skips the flatMap wrapper.
    if (streams.length == 0) {
      return s1;
    }
    else {
      final List<Stream<? extends T>> allStreams = new ArrayList<>();
      allStreams.add(s1);
      allStreams.addAll(List.of(streams));
      // For example, s1=[1,2] with streams=[[3]] yields 1, 2, 3 in argument order.
      return allStreams.stream().flatMap(Function.identity());
    }
  }

  @SafeVarargs
  @NotNull
  public static <T> Stream<? extends T> concatLazy(@NotNull Supplier<Optional<? extends T>> s1,
                                                   Supplier<Optional<? extends T>> @NotNull ... suppliers) {
    if (suppliers.length == 0) {
      return Stream.of(s1).flatMap(it -> it.get().stream());
    }
    else {
      final List<Supplier<Optional<? extends T>>> allSuppliers = new ArrayList<>();
      allSuppliers.add(s1);
      allSuppliers.addAll(List.of(suppliers));
      // Each supplier is called only when the stream reaches it, and an empty Optional adds
      // nothing. For example, suppliers giving Optional.of(a), empty and Optional.of(b) yield a,
      // b.
      return allSuppliers.stream().flatMap(it -> it.get().stream());
    }
  }

  @SafeVarargs
  @NotNull
  public static <T, R> BiConsumer<T, Consumer<R>> select(@NotNull Class<? extends R> first, Class<? extends R> @NotNull ... classes) {
    return (item, action) -> {
      // first is tested before classes, so the earliest listed matching class wins. If no class
      // matches, the action is never called.
      if (first.isInstance(item)) {
        action.accept(first.cast(item));
        return;
      }
      for (Class<? extends R> t : classes) {
        if (t.isInstance(item)) {
          action.accept(t.cast(item));
          return;
        }
      }
    };
  }
}
