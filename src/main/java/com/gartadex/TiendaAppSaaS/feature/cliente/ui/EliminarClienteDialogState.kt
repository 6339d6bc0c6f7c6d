/*
 * Immutable dialog state whose defaults give an idle dialog with an empty razon and no errors.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

data class EliminarClienteDialogState(
    val definitivo: Boolean = false,
    val razon: String = "",
    val razonError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
