package resources;

import engine.ResourceHolder;

import util.Requirements;

/**
 * A {@link ResourceHolder} that wraps a single object and does nothing when recycled.
 */
public abstract class SimpleResource implements ResourceHolder {

    protected final Object value;

    public SimpleResource(final Object data) {
        // Checked once here; getResourceClass dereferences value with no further check.
        this.value = Requirements.checkNotNull(data);
    }

    /** Always reports a size of 1. */
    @Override
    public final int getSize() {
        return 1;
    }

    /** No-op for simple resources. */
    @Override
    public void recycle() {
        // do nothing by default
    }

    @Override
    public final Object get() {
        return this.value;
    }

    @Override
    public Class getResourceClass() {
        // Runtime class of the held object, which may be narrower than any declared type.
        return this.value.getClass();
    }
}
