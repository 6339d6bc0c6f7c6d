package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransPresentacionUi
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi

/**
 * Estado del formulario de transferencia.
 * El form (origen, destino, motivo, referencia, observacion, `List<TransferenciaLineaForm>`).
 *
 * - [productosOrigen] — catálogo de productos del origen.
 * - [editorProducto] / [editorCantidad] / [editorPresentacionId] — estado del modal "Agregar producto".
 */
data class TransferenciaFormState(
    // Cabecera
    val origenId: Long? = null,
    val destinoId: Long? = null,
    val motivoTraslado: String = "",
    val referenciaExterna: String = "",
    val observacion: String = "",

    // Líneas
    val lineas: List<TransferenciaLineaForm> = emptyList(),

    // Catálogo de productos del origen (picker de líneas).
    val productosOrigen: List<TransProductoUi> = emptyList(),
    val cargandoProductos: Boolean = false,
    val productosError: String? = null,
    val busquedaProducto: String = "",

    // Editor "Agregar producto"
    val editorProducto: TransProductoUi? = null,
    val editorPresentaciones: List<TransPresentacionUi> = emptyList(),
    val editorCargandoPresentaciones: Boolean = false,
    val editorPresentacionId: Long? = null,
    val editorCantidad: String = "",
    val editorErrorCantidad: String? = null,

    val errorOrigen: String? = null,
    val errorDestino: String? = null,
    val errorLineas: String? = null
) {
    /** Presentación actualmente elegida en el editor (por id). */
    val editorPresentacionSeleccionada: TransPresentacionUi?
        get() = editorPresentaciones.find { it.id == editorPresentacionId }

    /** Productos filtrados por [busquedaProducto] (nombre o código). */
    val productosFiltrados: List<TransProductoUi>
        get() {
            // The query is trimmed and lowercased, so "  Arroz " searches for "arroz", and a query
            // of only spaces becomes empty.
            val q = busquedaProducto.trim().lowercase()
            // With an empty query, the full catalog is returned as is, without filtering.
            if (q.isEmpty()) return productosOrigen
            return productosOrigen.filter {
                // A product with a null codigo can only match by nombre, because the null-safe
                // chain yields null and `== true` turns that into no match. Both fields are
                // lowercased, so the match ignores case.
                it.nombre.lowercase().contains(q) || (it.codigo?.lowercase()?.contains(q) == true)
            }
        }
}
