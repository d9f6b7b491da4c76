/*
 * Emits an upstream value only when its key differs, by the given equivalence, from the key of the
 * last emitted value. Each collection starts with no previous key.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package channelflow

import kotlinx.coroutines.flow.internal.UNINITIALIZED
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow which emits elements that are distinct from the previous emitted ones by some key.
 */
internal class DistinctFlow<T, K>(
    private val upstream: Flow<T>,
    @JvmField val keySelector: (T) -> K,
    @JvmField val areEquivalent: (K, K) -> Boolean,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        var previousKey: Any? = UNINITIALIZED
        upstream.collect { value ->
            val key = keySelector(value)
            // UNINITIALIZED means nothing was emitted yet, so the first value always passes. For
            // example, with plain equality, keys 1, 1, 2 emit the first and third values.
            if (previousKey === UNINITIALIZED || !areEquivalent(previousKey as K, key)) {
                previousKey = key
                collector.emit(value)
            }
        }
    }

}
