/*
 * Groups fifteen handlers into one value, and each defaults to a lambda that does nothing, so
 * callers supply only the ones they use.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * onUpdate and onUpdateFuente take a transform rather than a new value: the caller passes a
 * function from the current form state, or from a line chosen by the Long argument, to its
 * replacement.
 */
data class CompraPagosCallbacks(
    val onCerrar: () -> Unit = {},
    val onTipo: (String) -> Unit = {},
    val onUpdate: ((PagoCompraFormState) -> PagoCompraFormState) -> Unit = {},
    val onAgregarFuente: () -> Unit = {},
    val onQuitarFuente: (Long) -> Unit = {},
    val onUpdateFuente: (Long, (FuentePagoLinea) -> FuentePagoLinea) -> Unit = { _, _ -> },
    val onSeleccionarFuente: (Long) -> Unit = {},
    val onRegistrar: () -> Unit = {},
    val onConfirmar: (conConduce: Boolean) -> Unit = {},
    val onCerrarConfirmar: () -> Unit = {},
    val onAnular: (pagoId: Long) -> Unit = {},
    val onMotivoAnular: (String) -> Unit = {},
    val onConfirmarAnular: () -> Unit = {},
    val onCerrarAnular: () -> Unit = {},
    val onAgregarAjuste: () -> Unit = {},
)
