package resources;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

/**
 * A {@link Resource} that wraps a single object and does nothing when recycled.
 */
public abstract class SimpleResource implements Resource {

    protected final Object value;

    public SimpleResource(final Object data) {
        // Checked once here; getResourceClass dereferences value with no further check.
        this.value = Preconditions.checkNotNull(data);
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
