/*
 * Frame timing helpers. averageFrameDuration averages the differences between neighbouring
 * timestamps using Kotlin collection functions. removeWhile drops leading elements of a mutable
 * iterable for as long as a predicate holds.
 */
package com.bitmovin.player.quality.video;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Provides helper mechanisms for calculating frame rates.
 */
public final class FrameRateKt {

    /**
     * Returns the average gap between consecutive timestamps of a series of frame timestamps.
     */
    public static float averageFrameDuration(List<Long> frameTimestamps) {
        return averageTimestampGap(frameTimestamps);
    }

    private static <T> boolean removeWhileMatching(Iterable<? extends T> iterable, Function1<? super T, Boolean> predicate) {
        boolean removedAny = false;
        boolean missMatchFound = false;
        Iterator iterator = iterable.iterator();

        // Stops at the first element that fails the predicate, which is kept, and later matches
        // are untouched. For [1,2,5,3] with x<3 it leaves [5,3] and returns true.
        while(iterator.hasNext() && !missMatchFound) {
            if (predicate.invoke((T)iterator.next())) {
                // Needs an iterator that supports remove; read-only collections throw
                // UnsupportedOperationException.
                iterator.remove();
                removedAny = true;
            } else {
                missMatchFound = true;
            }
        }

        return removedAny;
    }

    /**
     * Removes leading elements as long as they match the predicate.
     */
    public static boolean removeWhile(Iterable iterable, Function1 predicate) {
        return removeWhileMatching(iterable, predicate);
    }

    private static float averageTimestampGap(List<Long> frameTimestamps) {
        // zipWithNext pairs each timestamp with the next: [0,33,67,100] gives gaps [33,34,33],
        // average 33.33. With fewer than two timestamps there are no gaps and the average is NaN.
        // Unsorted input gives negative gaps.
        return (float) CollectionsKt.averageOfLong(
            CollectionsKt.zipWithNext(frameTimestamps)
                .stream()
                .mapToLong((pair) ->
                    pair.component2()
                        - pair.component1()
                )
                .boxed()
                .collect(Collectors.toList())
        );
    }
}
