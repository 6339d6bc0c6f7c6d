/*
 * Holds the transfer form's immutable state: origin and destination ids, the origin's products,
 * the chosen product with its base stock and presentations, raw quantity and note text, loading
 * flags and per-field errors. Two computed properties resolve the selected presentation and filter
 * products by the search text.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

// ============================================================================
// Estado del formulario
// ============================================================================

data class TransferenciaFormState(
    val origenId: Long? = null,
    val destinoId: Long? = null,
    val productosOrigen: List<TransProductoUi> = emptyList(),
    val cargandoProductos: Boolean = false,
    val productoId: Long? = null,
    val productoNombre: String? = null,
    val disponibleBase: Decimal = Decimal.ZERO,
    val presentaciones: List<TransPresentacionUi> = emptyList(),
    val cargandoPresentaciones: Boolean = false,
    val presentacionId: Long? = null,
    val cantidad: String = "",
    val observacion: String = "",
    val busquedaProducto: String = "",

    // errores visibles
    val errorOrigen: String? = null,
    val errorDestino: String? = null,
    val errorProducto: String? = null,
    val errorPresentacion: String? = null,
    val errorCantidad: String? = null
) {
    /**
     * Null when presentacionId is null or matches no loaded presentation.
     */
    val presentacionSeleccionada: TransPresentacionUi?
        get() = presentaciones.find { it.id == presentacionId }

    val productosFiltrados: List<TransProductoUi>
        get() {
            // Trimmed and lowercased, so "  ABC " matches a codigo of "xabc1".
            val q = busquedaProducto.trim().lowercase()
            // A blank search shows every origin product.
            if (q.isEmpty()) return productosOrigen
            return productosOrigen.filter {
                // Products with a null codigo can match only by name.
                it.nombre.lowercase().contains(q) ||
                    (it.codigo?.lowercase()?.contains(q) == true)
            }
        }
}
