/*
 * Exercises the map and array helpers in app.collections: equality of empty maps in both
 * directions, which empty results must be the emptyMap instance itself, adding and looking up
 * pairs, and the typing and bounds checks of arrays.
 */
package app.collections

import org.junit.Assert.*
import org.junit.Test

class MapsTest {
    @Test
    fun mapsAndArrays() {
        assertEquals(emptyMap<String, Int>(), HashMap<String, Int>())
        assertEquals(HashMap<String, Int>(), emptyMap<String, Int>())
        // assertSame: an empty list must turn into the very emptyMap object, not merely an equal
        // map.
        assertSame(emptyMap<String, Int>(), listOf<Pair<String, Int>>().toMap())
        assertSame(emptyMap<String, Int>(), optimizeReadOnlyMap(HashMap<String, Int>()))
        assertEquals(mapOf("a" to 1), Iterable { listOf("a" to 1).iterator() }.toMap())

        val map = listOf("a" to 1, "b" to 2).toMap()
        assertEquals(mapOf("a" to 1, "b" to 3), map + ("b" to 3))
        assertEquals(mapOf("c" to 4), emptyMap<String, Int>() + ("c" to 4))
        assertEquals(2, map.getOrImplicitDefault("b"))
        val missing = assertThrows(NoSuchElementException::class.java) { map.getOrImplicitDefault("z") }
        assertTrue(missing.message!!.contains("z"))

        // The new array takes String as its element type from the array passed in, and has 3 null
        // slots.
        val nulls = arrayOfNulls(arrayOf("x"), 3)
        assertEquals(String::class.java, nulls.javaClass.componentType)
        assertEquals(listOf(null, null, null), nulls.toList())
        checkToIndex(2, 2)
        assertThrows(IndexOutOfBoundsException::class.java) { checkToIndex(3, 2) }
    }
}
