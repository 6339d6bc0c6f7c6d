/*
 * Groups callback functions into one value; every field defaults to a no-op, and
 * sugerirMontoAjuste to returning null, so a caller sets only the handlers it needs.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * onUpdate and onUpdateFuente receive a function from old to new state rather than a finished
 * value; onUpdateFuente also takes a Long identifier.
 */
data class CompraFormCallbacks(
    val onUpdate: ((CompraFormState) -> CompraFormState) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onSeleccionarProveedor: () -> Unit = {},
    val onQuitarProveedor: () -> Unit = {},
    val onAgregarFuente: () -> Unit = {},
    val onEliminarFuente: (Long) -> Unit = {},
    val onSeleccionarFuente: (Long) -> Unit = {},
    val onUpdateFuente: (Long, ((FuenteIntencionItemForm) -> FuenteIntencionItemForm)) -> Unit = { _, _ -> },
    val onTab: (CompraFormTab) -> Unit = {},
    val onAbrirAjuste: (Long?) -> Unit = {},
    val onQuitarAjuste: (Long) -> Unit = {},
    val onGuardarAjuste: (AjusteProveedorForm) -> Unit = {},
    val onCerrarAjuste: () -> Unit = {},
    val onDraftAjuste: (AjusteProveedorForm) -> Unit = {},
    val sugerirMontoAjuste: (tipo: String, valorTexto: String) -> Long? = { _, _ -> null }
)
