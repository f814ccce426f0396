/*
 * Encodes text with ZXing's QRCodeWriter at the requested square size, keeping a one-module
 * margin, and copies the matrix into an ARGB bitmap.
 */
package com.velnerio.tv.util

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Code QR d'un texte, en bitmap carrée noir sur blanc. */
object QR {
    fun bitmap(text: String, size: Int): Bitmap {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // Row-major fill: index i is column i % width and row i / width. Set modules are opaque
        // black; the rest are -1, opaque white.
        val px = IntArray(m.width * m.height) { i -> if (m[i % m.width, i / m.width]) 0xFF000000.toInt() else -1 }
        return Bitmap.createBitmap(px, m.width, m.height, Bitmap.Config.ARGB_8888)
    }
}
