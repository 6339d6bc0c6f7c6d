/*
 * Immutable snapshot of the inventory-count capture screen: the count in progress, a product
 * selector with its query, results, loading and error flags, the recorded captures with their load
 * status, an optional open dialog and a focus request. The defaults describe an empty screen
 * before any count is loaded.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

data class ConteoCapturaState(
    val conteoId: Long? = null,
    val codigo: String? = null,
    val bodegaTrabajoId: Long? = null,
    val selectorQuery: String = "",
    val selectorItems: List<ConteoProductoUi> = emptyList(),
    val selectorLoading: Boolean = false,
    val selectorBuscado: String? = null,
    val selectorError: String? = null,
    val sincronizandoCatalogo: Boolean = false,
    val avisoLectura: String? = null,
    val capturas: List<ConteoRegistroResponse> = emptyList(),
    val cargandoCapturas: Boolean = false,
    val capturasCargadas: Boolean = false,
    val errorCapturas: String? = null,
    val huboCapturas: Boolean = false,
    val dialogo: CapturaDialogoState? = null,
    val bodegaRecordada: Long? = null,
    val pedirFoco: Boolean = false,
) {
    /**
     * Derived rather than stored, so it always follows the query, and a whitespace-only query
     * counts as not searching.
     */
    val buscando: Boolean get() = selectorQuery.isNotBlank()
}
