package resources;

import android.content.Context;

import java.security.MessageDigest;

import engine.ResourceHolder;

import load.ResourceTransformation;

/**
 * A {@link ResourceTransformation} that does nothing and returns exactly what it is passed.
 */
public final class IdentityTransformation implements ResourceTransformation {

    /** Fetches the instance. */
    public static IdentityTransformation getInstance() {
        return (IdentityTransformation) INSTANCE;
    }

    @Override
    public ResourceHolder transform(final Context context, final ResourceHolder resource, final int outWidth, final int outHeight) {
        // Returns the same holder whatever the requested size; no new resource is made.
        return resource;
    }

    /**
     * Leaves the digest unchanged.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Do nothing.
    }

    private IdentityTransformation() { }

    /**
     * Initialised when the class loads, so getInstance always returns this one object.
     */
    private static final ResourceTransformation INSTANCE = new IdentityTransformation();
}
