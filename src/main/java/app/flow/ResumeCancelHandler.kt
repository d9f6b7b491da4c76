package app.flow

internal class ResumeCancelHandler(
    private val marker: Any?,
    private val owner: FlowOwner
) : Function1<Throwable, Unit> {

    /**
     * Only the exact empty marker instance passes, since identity is compared rather than
     * equality.
     */
    override fun invoke(it: Throwable) {
        if (marker !== Sentinels.emptyMarker()) {
            owner.handler!!
            // Fails with a NullPointerException unless the marker is the empty one.
            throw NullPointerException()
        }
    }
}
