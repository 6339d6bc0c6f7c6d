/*
 * Immutable form state for entering a counted quantity as raw text and choosing a presentation.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

data class RegistroConteoState(
    val itemId: Long,
    val productoId: Long,
    val productoNombre: String,
    val cantidad: String = "",
    val cantidadError: String? = null,
    val presentaciones: List<ConteoPresentacionUi> = emptyList(),
    val presentacionId: Long? = null,
    val cargandoPresentaciones: Boolean = false,
    val errorPresentaciones: String? = null,
    val error: String? = null,
    val isSubmitting: Boolean = false
) {
    /**
     * Null when presentacionId is null or matches no loaded entry; with duplicate ids the first
     * match wins.
     */
    val presentacionSeleccionada: ConteoPresentacionUi?
        get() = presentaciones.firstOrNull { it.id == presentacionId }
}
