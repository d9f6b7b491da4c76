/*
 * Turns pairs or existing maps into read-only maps: size zero gives the emptyMap result, size one
 * gives a singleton map, and larger inputs give an insertion-ordered LinkedHashMap. toMap fills
 * its map through toMapTo and putAllPairs, and plus copies the receiver before adding.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.collections

/** 返回空map */
@Suppress("UNCHECKED_CAST")
fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

fun <K, V> Map<K, V>.getOrImplicitDefault(key: K): V = lookupValue(key)

/**
 * 优化只读 [map]。
 *
 * 如果size小于2使用 [emptyMap] 或 [toSingletonMap]。
 */
fun <K, V> optimizeReadOnlyMap(map: Map<K, V>): Map<K, V> = when (map.size) {
    0 -> emptyMap()
    1 -> map.toSingletonMap()
    else -> map
}

/** 返回一个只读集合，其中添加了另外一个[pair]指定的键和值 */
operator fun <K, V> Map<out K, V>.plus(pair: Pair<K, V>): Map<K, V> {
    if (isEmpty()) return mapOf(pair)
    val result = LinkedHashMap<K, V>(this)
    result[pair.first] = pair.second
    return result
}

internal fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Iterable<Pair<K, V>>): Unit {
    // A later pair with a repeated key overwrites the earlier value.
    for ((key, value) in pairs) put(key, value)
}

fun <K, V> Iterable<Pair<K, V>>.toMap(): Map<K, V> {
    if (this is Collection) {
        return when (size) {
            0 -> emptyMap()
            1 -> mapOf(if (this is List<Pair<K, V>>) get(0) else iterator().next())
            else -> toMapTo(LinkedHashMap<K, V>(mapCapacity(size)))
        }
    }
    // The size is not known up front, so the pairs are collected first and then trimmed by
    // optimizeReadOnlyMap.
    return optimizeReadOnlyMap(toMapTo(LinkedHashMap<K, V>()))
}

internal fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMapTo(destination: M): M {
    destination.putAllPairs(this)
    return destination
}
