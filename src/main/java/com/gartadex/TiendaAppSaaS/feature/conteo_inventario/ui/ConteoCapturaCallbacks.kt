/*
 * Groups the capture screen's event handlers into one value; each defaults to a no-op lambda, so
 * callers set only the events they handle.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

data class ConteoCapturaCallbacks(
    val onVolver: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onQuery: (String) -> Unit = {},
    val onLeer: () -> Unit = {},
    val onSeleccionar: (ConteoProductoUi) -> Unit = {},
    val onCapturarDeNuevo: (ConteoRegistroResponse) -> Unit = {},
    val onSincronizar: () -> Unit = {},
    val dialogo: ConteoCapturaDialogCallbacks = ConteoCapturaDialogCallbacks()
)
