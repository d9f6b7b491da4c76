/*
 * A singleton read-only Map with no entries: lookups give null or false, and its views are the
 * standard empty collections.
 */
package app.collections

/** The read-only empty map; equal to any empty map. */
internal object EmptyMap : Map<Any?, Nothing> {
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    /**
     * Zero is the Map contract's hash for no entries, because that hash is the sum of entry
     * hashes, so this agrees with equals.
     */
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"

    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
    override val keys: Set<Any?> get() = emptySet()
    override val values: Collection<Nothing> get() = emptyList()
}
