package com.gartadex.TiendaAppSaaS.ui.common.components

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter

/**
 * Módulos (barras individuales, de izquierda a derecha) de un código:
 * EAN-13, UPC-A o EAN-8 si es numérico de 13, 12 u 8 dígitos; Code 128 en
 * cualquier otro caso. Null si el código no es codificable.
 */
fun modulosCodigoBarras(codigo: String): BooleanArray? {
    // An empty string passes all{} but matches no length, so it goes to Code 128.
    val numerico = codigo.all { it.isDigit() }
    val formato = when {
        numerico && codigo.length == 13 -> BarcodeFormat.EAN_13
        numerico && codigo.length == 12 -> BarcodeFormat.UPC_A
        numerico && codigo.length == 8 -> BarcodeFormat.EAN_8
        else -> BarcodeFormat.CODE_128
    }
    // Sin margen alrededor de la matriz.
    val hints = mapOf(EncodeHintType.MARGIN to 0)
    // Código inválido para el formato estándar (p. ej. EAN-13 con checksum malo)
    // → cae a Code 128, que codifica cualquier cadena.
    val matriz = runCatching { MultiFormatWriter().encode(codigo, formato, 0, 1, hints) }
        .recoverCatching {
            // Width 0 and margin 0 in both calls make each matrix column exactly one module. If
            // this fallback also fails, the result is null.
            MultiFormatWriter().encode(codigo, BarcodeFormat.CODE_128, 0, 1, hints)
        }
        .getOrNull() ?: return null
    // Altura 1 → leer una sola fila alcanza.
    return BooleanArray(matriz.width) { x -> matriz[x, 0] }
}
