/*
 * Immutable snapshot of the create-count form: warehouse, assignee, catalog search paging, sync
 * and submit flags, field errors and chosen products.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

// Estado del formulario "Crear conteo".
data class ConteoCrearFormState(
    val bodegaId: Long? = null,
    val asignadoA: Long? = null,
    val observacion: String = "",
    val busqueda: String = "",
    val disponibles: List<ConteoProductoUi> = emptyList(),
    val hayMas: Boolean = false,
    val cargando: Boolean = false,
    val catalogoSincronizado: Boolean? = null,
    val sincronizando: Boolean = false,
    val seleccionados: List<ConteoProductoUi> = emptyList(),
    val errorBodega: String? = null,
    val errorProductos: String? = null,
    val error: String? = null,
    val isSubmitting: Boolean = false,
    val enviados: Int = 0,
) {
    /**
     * Rebuilt from seleccionados on every read, so duplicate products collapse to one id.
     */
    val seleccionadosIds: Set<Long> get() = seleccionados.map { it.productoId }.toSet()
    /**
     * Each call rebuilds the whole set before testing membership.
     */
    fun estaSeleccionado(id: Long): Boolean = id in seleccionadosIds
}
