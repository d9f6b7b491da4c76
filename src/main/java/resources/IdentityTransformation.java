package resources;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Transformation;

/**
 * A {@link Transformation} that does nothing and returns exactly what it is passed.
 */
public final class IdentityTransformation implements Transformation {

    /** Fetches the instance. */
    public static IdentityTransformation getInstance() {
        return (IdentityTransformation) INSTANCE;
    }

    @Override
    public Resource transform(final Context context, final Resource resource, final int outWidth, final int outHeight) {
        // Returns the same holder whatever the requested size; no new resource is made.
        return resource;
    }

    /**
     * Leaves the digest unchanged.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    private IdentityTransformation() { }

    /**
     * Initialised when the class loads, so getInstance always returns this one object.
     */
    private static final Transformation INSTANCE = new IdentityTransformation();
}
