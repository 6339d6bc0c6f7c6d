/*
 * Walks an ESC/POS byte stream once and turns it into a flat list of preview elements. Printer
 * mode (alignment, bold, scale, barcode and QR settings) lives in local variables that commands
 * update as they are met. Printable bytes gather in a line buffer, which is flushed as a Texto
 * element on LF, before images, feeds and cuts, and at the end of input; each flush takes the mode
 * current at that moment. Raster images, barcodes and QR codes are drawn as BufferedImage,
 * converted to Compose bitmaps, and given a width no larger than the paper width in dots.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import androidx.compose.ui.graphics.toComposeImageBitmap

import com.gartadex.TiendaAppSaaS.desktop.compartir.pdf.codigoBarrasImagen
import com.gartadex.TiendaAppSaaS.desktop.compartir.pdf.qrImagen
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.AlineacionTicket
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ElementoTicket
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.VistaPreviaTicket

import java.awt.image.BufferedImage

/**
 * Interpreta un flujo ESC/POS y devuelve el
 * [com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.VistaPreviaTicket] de la vista previa.
 * Lee únicamente un subconjunto de comandos; el resto se salta.
 */
object VistaPreviaEscPos {

    /** Puntos de impresión por columna de texto. */
    private const val PUNTOS_POR_COLUMNA = 12

    /**
     * The paper width is columnas times 12 dots, for example 48 columns give 576 dots and 32 give
     * 384; every image width is clamped to it.
     */
    fun interpretar(bytes: ByteArray, columnas: Int): VistaPreviaTicket {
        val anchoPuntos = columnas * PUNTOS_POR_COLUMNA
        val elementos = mutableListOf<ElementoTicket>()

        // Mode persists across lines until it is changed or reset by ESC @. ESC E and ESC ! keep
        // separate bold flags, and ESC ! and GS ! keep separate scales; they are combined only
        // when a line is emitted.
        var alineacion = AlineacionTicket.IZQUIERDA
        var negrita = false
        var escAncho = 1
        var escAlto = 1
        var gsAncho = 1
        var gsAlto = 1
        var negritaEsc = false
        val linea = StringBuilder()
        var qrDatos: ByteArray? = null
        var qrModulo = 6
        var barrasAlto = 80
        var barrasModulo = 2
        var hri = 0
        // Set by ESC ~ and consumed by the next ESC d feed, which carries it and then clears it.
        var selloPendiente = false

        // Emits even when the buffer is empty, so a bare LF yields a blank line. Bold is the OR of
        // both flags, and each scale is the larger of the two, e.g. ESC ! 0x20 with GS ! 0x00
        // gives escalaAncho 2.
        fun emitirLinea() {
            elementos += ElementoTicket.Texto(
                texto = linea.toString(),
                alineacion = alineacion,
                negrita = negrita || negritaEsc,
                escalaAncho = maxOf(escAncho, gsAncho),
                escalaAlto = maxOf(escAlto, gsAlto),
            )
            linea.clear()
        }

        // A null image adds nothing. Pending text is flushed first so it stays ahead of the image;
        // the displayed width is clamped, but the bitmap is not resized.
        fun emitirImagen(img: BufferedImage?) {
            if (img == null) return
            if (linea.isNotEmpty()) emitirLinea()
            elementos += ElementoTicket.Imagen(img.toComposeImageBitmap(), img.width.coerceAtMost(anchoPuntos), alineacion)
        }

        var i = 0
        while (i < bytes.size) {
            val b = bytes.unsignedAt(i)
            when {
                b == 0x0A -> { emitirLinea(); i++ }

                // Unrecognised ESC commands advance two bytes only, so any parameter bytes they
                // have are read on the following passes.
                b == 0x1B -> when (bytes.unsignedAt(i + 1)) {
                    // Resets only text mode; barcode, QR and selloPendiente state survive.
                    0x40 -> { // ESC @
                        alineacion = AlineacionTicket.IZQUIERDA; negrita = false; negritaEsc = false
                        escAncho = 1; escAlto = 1; gsAncho = 1; gsAlto = 1; i += 2
                    }
                    0x61 -> { // ESC a
                        // Accepts both raw values and the characters '1' and '2', so 0x01 and 0x31
                        // both centre.
                        alineacion = when (bytes.unsignedAt(i + 2)) {
                            1, 0x31 -> AlineacionTicket.CENTRO
                            2, 0x32 -> AlineacionTicket.DERECHA
                            else -> AlineacionTicket.IZQUIERDA
                        }
                        i += 3
                    }
                    0x45 -> { // ESC E (negrita)
                        // Only the lowest bit counts: 0x01 and 0x03 turn bold on, 0x02 turns it
                        // off.
                        negrita = bytes.unsignedAt(i + 2) and 0x01 == 1
                        i += 3
                    }
                    0x21 -> { // ESC ! (selección de modo)
                        val n = bytes.unsignedAt(i + 2)
                        // Bit 0x08 sets bold, 0x10 doubles height, and 0x20 doubles width; e.g. n
                        // = 0x38 gives bold at 2x2.
                        negritaEsc = n and 0x08 != 0
                        escAlto = if (n and 0x10 != 0) 2 else 1
                        escAncho = if (n and 0x20 != 0) 2 else 1
                        i += 3
                    }
                    // The drawer pulse is recorded as an element, and its three parameter bytes
                    // are skipped.
                    0x70 -> { elementos += ElementoTicket.PulsoCajon; i += 5 } // ESC p / ESC t / ESC ~
                    0x74 -> i += 3
                    0x7E -> { selloPendiente = true; i += 2 }
                    0x64 -> { // ESC d n (avance)
                        if (linea.isNotEmpty()) emitirLinea()
                        elementos += ElementoTicket.Avance(bytes.unsignedAt(i + 2), selloPendiente)
                        selloPendiente = false
                        i += 3
                    }
                    else -> i += 2
                }

                b == 0x1D -> when (bytes.unsignedAt(i + 1)) {
                    0x21 -> { // GS !
                        val n = bytes.unsignedAt(i + 2)
                        // The high nibble plus one is the width and the low nibble plus one is the
                        // height; e.g. 0x11 gives 2x2 and 0x10 gives width 2, height 1.
                        gsAncho = (n shr 4) + 1
                        gsAlto = (n and 0x0F) + 1
                        i += 3
                    }
                    // These three only store settings that later GS k barcodes read.
                    0x68 -> { barrasAlto = bytes.unsignedAt(i + 2); i += 3 }   // GS h n
                    0x77 -> { barrasModulo = bytes.unsignedAt(i + 2); i += 3 } // GS w n
                    0x48 -> { hri = bytes.unsignedAt(i + 2); i += 3 }          // GS H n
                    0x56 -> { // GS V
                        if (linea.isNotEmpty()) emitirLinea()
                        elementos += ElementoTicket.Corte
                        // Modes 0x41 and 0x42 carry an extra feed byte, so the command is four
                        // bytes long; other modes take three.
                        i += if (bytes.unsignedAt(i + 2) == 0x41 || bytes.unsignedAt(i + 2) == 0x42) 4 else 3
                    }
                    0x76 -> { // GS v 0 — imagen raster
                        // The bytes at i+2 and i+3 are ignored. Width in bytes and height are
                        // little-endian, e.g. xL 0x48, xH 0 gives 72 bytes, which is 576 dots.
                        val bytesFila = bytes.unsignedAt(i + 4) or (bytes.unsignedAt(i + 5) shl 8)
                        val alto = bytes.unsignedAt(i + 6) or (bytes.unsignedAt(i + 7) shl 8)
                        emitirImagen(raster(bytes, i + 8, bytesFila, alto))
                        // The header and data are skipped even when raster returns null.
                        i += 8 + bytesFila * alto
                    }
                    0x6B -> { // GS k — código de barras
                        // The byte at i+2 (the barcode type) is ignored; n counts the data bytes
                        // that follow.
                        val n = bytes.unsignedAt(i + 3)
                        val datos = String(
                            bytes.copyOfRange((i + 4).coerceAtMost(bytes.size), (i + 4 + n).coerceAtMost(bytes.size)),
                            Charsets.US_ASCII,
                        )
                        val codigo = datos.removePrefix("{B")
                        // Width is 70 + length * 11 * module, clamped to [160, anchoPuntos]; e.g.
                        // 10 characters with module 2 give 290.
                        emitirImagen(codigoBarrasImagen(codigo, (70 + codigo.length * 11 * barrasModulo).coerceIn(160, anchoPuntos), barrasAlto))
                        // Only hri values 2 and 3 add the code as plain text after the image.
                        if (hri == 2 || hri == 3) elementos += ElementoTicket.Texto(codigo, alineacion, false, 1, 1)
                        i += 4 + n
                    }
                    0x28 -> { // GS ( k — QR
                        // largo counts the bytes from i+5 on. For a store with largo 13, the data
                        // runs from i+8 up to i+18, which is 10 bytes.
                        val largo = bytes.unsignedAt(i + 3) or (bytes.unsignedAt(i + 4) shl 8)
                        when (bytes.unsignedAt(i + 6)) {
                            0x50 -> qrDatos = bytes.copyOfRange((i + 8).coerceAtMost(bytes.size), (i + 5 + largo).coerceAtMost(bytes.size))
                            0x43 -> qrModulo = bytes.unsignedAt(i + 7)
                            // Size is module * 45, clamped to [120, anchoPuntos]; the default
                            // module 6 gives 270. Stored data is not cleared, so a later print
                            // repeats it.
                            0x51 -> qrDatos?.let { emitirImagen(qrImagen(String(it, Charsets.UTF_8), (qrModulo * 45).coerceIn(120, anchoPuntos))) }
                        }
                        // Other function codes are skipped without effect.
                        i += 5 + largo
                    }
                    else -> i += 2
                }

                // Control bytes other than LF, ESC and GS are dropped. Bytes from 0x20 up become
                // the char with the same code, so values above 0x7F map to Latin-1 characters
                // whatever ESC t selected.
                b < 0x20 -> i++ // resto de control sin efecto visual
                else -> { linea.append(b.toChar()); i++ }
            }
        }
        // Trailing text with no final LF still becomes a line.
        if (linea.isNotEmpty()) emitirLinea()

        return VistaPreviaTicket(columnas = columnas, anchoPuntos = anchoPuntos, elementos = elementos)
    }

    /**
     * Returns null if a dimension is not positive or the data would run past the array. Each byte
     * gives 8 pixels, most significant bit leftmost. Set bits become opaque black, and clear bits
     * become 0x00FFFFFF, which is fully transparent.
     */
    private fun raster(bytes: ByteArray, inicio: Int, bytesFila: Int, alto: Int): BufferedImage? {
        if (bytesFila <= 0 || alto <= 0 || inicio + bytesFila * alto > bytes.size) return null
        val ancho = bytesFila * 8
        val img = BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until alto) for (bx in 0 until bytesFila) {
            val v = bytes[inicio + y * bytesFila + bx].toInt() and 0xFF
            for (bit in 0 until 8) {
                val negro = v and (0x80 shr bit) != 0
                img.setRGB(bx * 8 + bit, y, if (negro) 0xFF000000.toInt() else 0xFFFFFF)
            }
        }
        return img
    }

    /**
     * Out-of-range indices read as 0, so a truncated command uses zeros, e.g. ESC a at the very
     * end leaves the alignment left.
     */
    private fun ByteArray.unsignedAt(i: Int): Int = if (i in indices) this[i].toInt() and 0xFF else 0
}
