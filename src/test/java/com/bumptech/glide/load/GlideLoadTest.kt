/*
 * Checks Glide's header parsing helpers against real JPEG and PNG files made from an 8x8 red
 * bitmap, reading each file through an InputStream, a ByteBuffer and a file descriptor. One
 * ByteBuffer is reused across calls and parser lists, so each call must leave it readable from the
 * start for the next one. A second test covers the small resource and rewinder classes. The parser
 * list and the LruArrayPool are shared by all calls within a test.
 */
package com.bumptech.glide.load

import android.graphics.Bitmap
import android.graphics.Color
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import data.buffer.ByteArrayData
import data.buffer.ByteBufferRewinder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resources.IdentityTransformation
import resources.SimpleResource
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class GlideLoadTest {
    private val parsers = listOf<ImageHeaderParser>(DefaultImageHeaderParser())
    private val pool = LruArrayPool()

    /**
     * Writes the bitmap into the app cache directory at quality 90; PNG ignores the quality, JPEG
     * uses it.
     */
    private fun image(name: String, format: Bitmap.CompressFormat) =
        File(RuntimeEnvironment.getApplication().cacheDir, name).also { f ->
            val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).apply { eraseColor(Color.RED) }
            f.outputStream().use { bitmap.compress(format, 90, it) }
        }

    /**
     * Opens the file read-only, hands the wrapped descriptor to ask, and closes the descriptor
     * when ask returns or throws.
     */
    private fun <T> fd(file: File, ask: (ParcelFileDescriptorRewinder) -> T) =
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { ask(ParcelFileDescriptorRewinder(it)) }

    @Test
    fun orientationAndTypeFromStreamBufferAndDescriptor() {
        val jpeg = image("o.jpg", Bitmap.CompressFormat.JPEG)
        // Writes EXIF orientation 6 into the JPEG, which all three ways of reading must then
        // report.
        ExifInterface(jpeg.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        val buffer = ByteBuffer.wrap(jpeg.readBytes())
        assertEquals(6, jpeg.inputStream().use { ImageHeaderParserUtils.getOrientation(parsers, it, pool) })
        assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, buffer, pool))
        assertEquals(6, fd(jpeg) { ImageHeaderParserUtils.getOrientation(parsers, it, pool) })
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, buffer))

        val png = image("t.png", Bitmap.CompressFormat.PNG)
        assertEquals(ImageHeaderParser.ImageType.PNG, png.inputStream().use { ImageHeaderParserUtils.getType(parsers, it, pool) })
        assertEquals(ImageHeaderParser.ImageType.PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(png.readBytes())))
        assertEquals(ImageHeaderParser.ImageType.PNG, fd(png) { ImageHeaderParserUtils.getType(parsers, it, pool) })
        // A null stream yields -1 rather than an exception.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, null as InputStream?, pool))

        // A parser that reads part of the buffer and gives no answer leaves it rewound for the next.
        val skimming = object : ImageHeaderParser {
            override fun getType(s: InputStream) = ImageHeaderParser.ImageType.UNKNOWN
            // Reads four bytes before giving up, which moves the buffer's position.
            override fun getType(b: ByteBuffer) = ImageHeaderParser.ImageType.UNKNOWN.also { b.getInt() }
            override fun getOrientation(s: InputStream, p: ArrayPool) = -1
            override fun getOrientation(b: ByteBuffer, p: ArrayPool) = -1.also { b.getInt() }
        }
        // skimming comes first in the list, so the default parser only answers after it.
        assertEquals(6, ImageHeaderParserUtils.getOrientation(listOf(skimming) + parsers, buffer, pool))
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(listOf(skimming) + parsers, buffer))
    }

    @Test
    fun resourcesAndRewinders() {
        assertEquals(3, ByteArrayData(byteArrayOf(1, 2, 3)).size)
        // Reading one byte moves the position to 1; the rewinder puts it back to 0, so get returns
        // 4.
        val buffer = ByteBuffer.wrap(byteArrayOf(4, 5)).apply { get() }
        assertEquals(4, (ByteBufferRewinder.Factory().build(buffer).rewindAndGet() as ByteBuffer).get().toInt())

        val resource = object : SimpleResource("value") {}
        // resourceClass comes from the class of the wrapped value.
        assertEquals(String::class.java, resource.resourceClass)
        assertSame(resource, IdentityTransformation.getInstance().transform(RuntimeEnvironment.getApplication(), resource, 5, 5))
        // A null value is refused at construction.
        assertThrows(NullPointerException::class.java) { object : SimpleResource(null) {} }
    }
}
