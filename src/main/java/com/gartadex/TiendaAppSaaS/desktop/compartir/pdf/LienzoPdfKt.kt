/*
 * Makes raster images for PDF drawing. ZXing encodes Code 128 barcodes and QR codes into bit
 * matrices, matrizAImagen turns each matrix into a black-and-white image, and aGrises converts any
 * image to grayscale. The two encoding helpers catch any exception and return null, so callers
 * must handle a missing image.
 */
@file:JvmName("LienzoPdfKt")

package com.gartadex.TiendaAppSaaS.desktop.compartir.pdf

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.awt.Color
import java.awt.image.BufferedImage

internal fun codigoBarrasImagen(contenido: String, ancho: Int = 384, alto: Int = 80): BufferedImage? =
    try {
        // Any exception, such as content that Code 128 cannot encode, ends in null instead of
        // being thrown.
        val m = Code128Writer().encode(
            contenido, BarcodeFormat.CODE_128, ancho, alto,
            mapOf(EncodeHintType.MARGIN to 10),
        )
        matrizAImagen(m.width, m.height) { x, y -> m[x, y] }
    } catch (e: Exception) {
        null
    }

internal fun qrImagen(contenido: String, tamano: Int = 256): BufferedImage? =
    try {
        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1,
            EncodeHintType.CHARACTER_SET to "UTF-8",
        )
        // Uses level M error correction, a one-module margin and UTF-8, so non-ASCII content is
        // encoded as UTF-8 bytes.
        val m = QRCodeWriter().encode(contenido, BarcodeFormat.QR_CODE, tamano, tamano, hints)
        matrizAImagen(m.width, m.height) { x, y -> m[x, y] }
    } catch (e: Exception) {
        null
    }

private fun matrizAImagen(w: Int, h: Int, negro: (Int, Int) -> Boolean): BufferedImage {
    val img = BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY)
    // Cells that are set in the matrix become opaque black and the others white; TYPE_BYTE_BINARY
    // stores one bit per pixel.
    for (y in 0 until h) for (x in 0 until w) {
        img.setRGB(x, y, if (negro(x, y)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
    }
    return img
}

/** Convierte una imagen a escala de grises (luminosidad, conserva la transparencia). */
internal fun aGrises(src: BufferedImage): BufferedImage {
    val out = BufferedImage(src.width, src.height, BufferedImage.TYPE_INT_ARGB)
    for (y in 0 until src.height) for (x in 0 until src.width) {
        val p = src.getRGB(x, y)
        val a = (p ushr 24) and 0xFF
        val r = (p shr 16) and 0xFF
        val g = (p shr 8) and 0xFF
        val b = p and 0xFF
        // Green weighs the most: pure red (255,0,0) gives 54, while pure green gives 182. Alpha is
        // copied unchanged into the output pixel.
        val l = (0.213 * r + 0.715 * g + 0.072 * b).toInt().coerceIn(0, 255)
        out.setRGB(x, y, (a shl 24) or (l shl 16) or (l shl 8) or l)
    }
    return out
}

internal fun rgb(r: Int, g: Int, b: Int): Color = Color(r, g, b)
