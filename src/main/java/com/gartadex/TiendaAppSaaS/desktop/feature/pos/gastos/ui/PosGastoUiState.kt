/*
 * Holds one immutable snapshot of a form: text fields, an amount kept as a Long in cents, selected
 * classification and account ids with their display names, the loaded classification list, and
 * flags for loading, dialog visibility, submission and per-field errors.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse

/**
 * Every property has a default, so PosGastoUiState() is the blank form, in which both ids and all
 * error strings start as null.
 */
data class PosGastoUiState(
    val descripcion: String = "",
    val montoCents: Long = 0L,
    val observacion: String = "",
    val proveedorDescripcion: String = "",
    val referenciaExterna: String = "",
    val clasificacionId: Short? = null,
    val clasificacionNombre: String = "",
    val cuentaContableId: Int? = null,
    val cuentaContableNombre: String = "",
    val clasificaciones: List<ClasificacionCuentasGastoResponse> = emptyList(),
    val isCargandoCuentas: Boolean = false,
    val cuentasError: String? = null,
    val mostrarDialogCuenta: Boolean = false,
    val dialogCuentaDesdeSubcuenta: Boolean = false,
    val isSubmitting: Boolean = false,
    val registradoOk: Boolean = false,
    val formError: String? = null,
    val descripcionError: String? = null,
    val cuentaContableError: String? = null,
    val montoError: String? = null,
)
