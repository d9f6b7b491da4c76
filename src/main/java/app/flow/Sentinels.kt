package app.flow

/** Marker objects that are compared by identity. */
internal object Sentinels {
    private val EMPTY = Any()

    /** The marker for "no value"; [ResumeCancelHandler] lets only this one pass. */
    fun emptyMarker(): Any = EMPTY
}
