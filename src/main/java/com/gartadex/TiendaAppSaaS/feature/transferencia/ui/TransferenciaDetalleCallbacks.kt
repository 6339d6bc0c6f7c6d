/*
 * Bundles the detail view's handlers; each defaults to a no-op, so callers set only those they
 * need.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

data class TransferenciaDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onAnular: () -> Unit = {},
    val onMotivoAnulacion: (String) -> Unit = {},
    val onConfirmarAnulacion: () -> Unit = {},
    val onCerrarAnular: () -> Unit = {},
    val onUpdateEditar: (
        (EditarMetadatosState) ->
        EditarMetadatosState
    ) -> Unit = {},
    val onConfirmarEditar: () -> Unit = {},
    val onCerrarEditar: () -> Unit = {}
)
