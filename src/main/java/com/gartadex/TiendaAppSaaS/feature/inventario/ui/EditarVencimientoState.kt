package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/**
 * Estado de la edición de número de lote y fecha de vencimiento. [fechaOriginal]/[numeroOriginal]
 * se conservan aparte para detectar si el usuario realmente cambió algo.
 */
data class EditarVencimientoState(
    val loteId: Long,
    val nombreLote: String,
    val fecha: String,
    val fechaOriginal: String,
    val numeroLote: String,
    val numeroOriginal: String,
    val isSubmitting: Boolean = false,
    val error: String? = null
) {
    /**
     * Only the lot number is trimmed, so "L-01 " against an original "L-01" is not a change; the
     * date is compared exactly as typed.
     */
    val hayCambios: Boolean
        get() = fecha != fechaOriginal || numeroLote.trim() != numeroOriginal
}
