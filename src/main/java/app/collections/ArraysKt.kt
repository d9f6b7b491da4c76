package app.collections

/**
 * Creates a new array of the specified [size], with all elements initialized to null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> arrayOfNulls(reference: Array<T>, size: Int): Array<T> {
    // Uses reference's runtime component type, so erasure doesn't force an Object array.
    return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>
}


fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
