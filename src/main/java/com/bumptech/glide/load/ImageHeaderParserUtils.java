/*
 * Asks an ordered list of image header parsers for an image's orientation or its format, reading
 * from a file descriptor, an InputStream or a ByteBuffer. Each public method wraps its source in a
 * reader callback that queries one parser and then, in a finally block, puts the source back at
 * its start. The two private loops hand that callback each parser in list order and return the
 * first real answer. A null stream or buffer answers -1 or UNKNOWN without asking any parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

public abstract class ImageHeaderParserUtils {

    /**
     * Contract for one source: ask a single parser for the orientation and leave the source back
     * at its start, so the loop can pass it unchanged to the next parser.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Each parser reads through a new pooled buffered stream over the descriptor, opened after
     * rewindAndGet has moved it to the start. The finally block returns the buffer to the pool and
     * rewinds again, so the next parser and the caller both begin at offset zero.
     */
    public static int getOrientation(List<ImageHeaderParser>  parsers, ParcelFileDescriptorRewinder descriptor, ArrayPool pool) throws IOException {
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                // Declared outside the try so the finally block releases the buffer only when
                // construction succeeded.
                RecyclableBufferedInputStream is = null;
                try {
                    is =
                            new RecyclableBufferedInputStream(new FileInputStream(descriptor.rewindAndGet().getFileDescriptor()), pool);
                    return parser.getOrientation(is, pool);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    descriptor.rewindAndGet();
                }
            }
        });
    }

    /**
     * A stream without mark support is wrapped in a pooled buffered stream so that reset can
     * return to the mark; the wrapper is not released here.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the start so every parser can reset the stream to it.
        is.mark(5242880);
        // Copied into a final local because the anonymous reader cannot capture the reassigned
        // parameter.
        final InputStream finalIs = is;
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    // Resetting in finally returns the stream to the mark even when a parser stops
                    // early. If a parser read past the mark limit, reset may throw, and that
                    // exception replaces the result.
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * After each parser, ByteBufferUtil.rewind returns the buffer's position to the start for the
     * next parser.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer buffer, final ArrayPool byteArrayPool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(buffer, byteArrayPool);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Stops at the first answer that is not -1. For example, with [A, B], where A gives -1 and B
     * gives 6, the result is 6 and any later parsers are never asked. An empty list, or one where
     * every parser gives -1, returns -1. An IOException from a reader ends the loop and
     * propagates.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final int result = callback.getOrientationAndRewind(parser);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Handles the descriptor the same way as the orientation variant; only the parser call
     * differs.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder descriptor, final ArrayPool arrayPool) throws IOException {
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                    is =
                            new RecyclableBufferedInputStream(new FileInputStream(descriptor.rewindAndGet().getFileDescriptor()), arrayPool);
                    return parser.getType(is);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    descriptor.rewindAndGet();
                }
            }
        });
    }

    /**
     * Uses the same mark, wrap and reset scheme as the stream orientation variant, with UNKNOWN
     * standing for no answer.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the start so every parser can reset the stream to it.
        is.mark(5242880);
        final InputStream finalIs = is;
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Takes no pool because each parser reads the buffer directly; the buffer is rewound after
     * each one.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(buffer);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Uses the same first-match loop as getOrientationInternal, with UNKNOWN as the no-answer
     * value; an empty list returns UNKNOWN.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final ImageHeaderParser.ImageType result = callback.getTypeAndRewind(parser);
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
