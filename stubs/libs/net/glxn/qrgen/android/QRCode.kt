// Stand-in for QRGen's android module (net.glxn.qrgen.android, not served here): encodes with the served QRGen core
// and zxing, and writes a real image file through android.graphics.Bitmap.
package net.glxn.qrgen.android

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import net.glxn.qrgen.core.AbstractQRCode
import net.glxn.qrgen.core.exception.QRGenerationException
import net.glxn.qrgen.core.image.ImageType

class QRCode private constructor(private val text: String) : AbstractQRCode() {

    init {
        qrWriter = QRCodeWriter()
    }

    companion object {
        @JvmStatic
        fun from(text: String): QRCode = QRCode(text)
    }

    /** A temp file (deleted on exit) holding the image, PNG unless another type was asked for. */
    override fun file(): File = writeFile(createTempFile())

    override fun file(name: String): File = writeFile(createTempFile(name))

    private fun writeFile(file: File): File {
        try {
            FileOutputStream(file).use { writeToStream(it) }
        } catch (e: Exception) {
            throw QRGenerationException("Failed to create QR image from text due to underlying exception", e)
        }
        return file
    }

    override fun writeToStream(stream: OutputStream) {
        val matrix = createMatrix(text)
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h) { i -> if (matrix.get(i % w, i / w)) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        val format = if (imageType == ImageType.JPG) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        bitmap.compress(format, 100, stream)
        bitmap.recycle()
    }
}
