/*
 * Immutable state of the supplier deletion dialog: reason text, its error, submitting flag and
 * general error.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

data class EliminarProveedorDialogState(
    val razon: String = "",
    val razonError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
