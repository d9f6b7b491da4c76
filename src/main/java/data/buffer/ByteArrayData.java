/*
 * Wraps a non-null byte array as a Glide Resource whose size is the array length; get returns that
 * same array every time and recycle releases nothing.
 */
package data.buffer;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayData implements Resource {
    private final byte[] data;

    public ByteArrayData(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public Class getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
