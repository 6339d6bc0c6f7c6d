/*
 * Immutable form state whose defaults describe an ingreso with no amount, an empty description, no
 * error messages and all three flags false.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui

data class PosMovimientoUiState(
    val tipo: TipoMovimientoPos = TipoMovimientoPos.INGRESO,
    val montoCents: Long? = null,
    val montoError: String? = null,
    val descripcion: String = "",
    val descripcionError: String? = null,
    val mostrarConfirmacion: Boolean = false,
    val isSubmitting: Boolean = false,
    val registradoOk: Boolean = false,
    val formError: String? = null,
)
