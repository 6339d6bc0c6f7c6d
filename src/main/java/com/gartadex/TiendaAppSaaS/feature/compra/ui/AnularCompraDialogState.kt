/*
 * Immutable state for a dialog that validates motivo, loads FuenteDevolucionOption choices, and
 * submits.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.FuenteDevolucionOption

/**
 * Defaults start with no fuentes loaded, none selected, nothing loading or submitting, and no
 * errors.
 */
data class AnularCompraDialogState(
    val motivo: String = "",
    val motivoError: String? = null,
    val fuentes: List<FuenteDevolucionOption> = emptyList(),
    val isCargandoFuentes: Boolean = false,
    val fuenteSeleccionadaId: Long? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
