package app.flow

/** Owner of the handler that [ResumeCancelHandler] dereferences. */
internal interface FlowOwner {
    val handler: Any?
}
