package app.collections

/** Returns the value for [key], or throws [NoSuchElementException] naming the key when it is missing. */
internal fun <K, V> Map<K, V>.lookupValue(key: K): V {
    val value = get(key)
    if (value == null && !containsKey(key)) throw NoSuchElementException("Key $key is missing in the map.")
    @Suppress("UNCHECKED_CAST")
    return value as V
}
