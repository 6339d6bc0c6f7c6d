/*
 * Immutable form state for one movimientoId: the motivo text, its field error, a submitting flag
 * and a general error.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

data class AnularMovimientoState(
    val movimientoId: Long,
    val motivo: String = "",
    val motivoError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
