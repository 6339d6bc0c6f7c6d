/*
 * Immutable state for the change-client dialog: search text, suggestions, loading, selection,
 * reason with its error, and submission; the defaults describe an empty, idle dialog.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class CambiarClienteDialogState(
    val busqueda: String = "",
    val sugerencias: List<ClienteSugerenciaUiModel> = emptyList(),
    val cargandoBusqueda: Boolean = false,
    val seleccionado: ClienteSugerenciaUiModel? = null,
    val motivo: String = "",
    val motivoError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
