package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * When uiMessageBus is null, the warnings are skipped silently.
 */
class FacturacionViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
    private val ventaLocalRepository: VentaLocalRepository,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FacturacionUiState())

    // ── Ediciones de línea desde los botones + / - / 🗑 ──────

    /** Suma 1 unidad a la línea. */
    fun sumarItem(lineaId: String) = modificarLinea(lineaId) { pid, lid, item ->
        ventaLocalRepository.incrementarCantidad(pid, lid, item.cantidad + 1.0)
    }

    /** Resta 1; si queda en 0 (o menos) la línea se quita. */
    fun restarItem(lineaId: String) = modificarLinea(lineaId) { pid, lid, item ->
        if (item.cantidad <= 1.0) ventaLocalRepository.eliminarItem(pid, lid)
        else ventaLocalRepository.incrementarCantidad(pid, lid, item.cantidad - 1.0)
    }

    /**
     * Removes the line whatever its quantity.
     */
    fun eliminarItem(lineaId: String) = modificarLinea(lineaId) { pid, lid, _ ->
        ventaLocalRepository.eliminarItem(pid, lid)
    }

    /**
     * Guarda el comentario/instrucción de una línea.
     */
    fun comentarItem(lineaId: String, comentario: String) =
        modificarLinea(lineaId) { pid, lid, _ ->
            ventaLocalRepository.comentarItem(pid, lid, comentario)
        }

    /**
     * Abre el editor de descuento de una línea: busca el producto en el catálogo
     * local (por [ItemPedidoUiModel.productoId]) para mostrar su precio de lista y el
     * porcentaje de descuento que ya tiene la línea. Corre en [Dispatchers.IO].
     */
    fun abrirDescuentoLinea(lineaId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the current state once; if the line no longer exists, nothing happens and no
            // message is shown.
            val item = _uiState.value.pedidoActivo.items.firstOrNull { it.lineaId == lineaId }
                ?: return@launch
            // Un combo/surtido no admite descuento por línea: su precio ya viene armado.
            if (item.esCombo || item.esSurtido) {
                uiMessageBus?.emit(
                    OverlayMessages.advertencia(
                        titulo = "Sin descuento por línea",
                        mensaje = "Los combos y surtidos no lo admiten: su precio ya viene armado.",
                    ),
                )
                return@launch
            }
            // Any exception from the catalog lookup is swallowed and treated like a missing
            // product, ending in the warning below.
            val producto = runCatching { catalogo.obtenerProductoConPresentaciones(item.productoId) }
                .getOrNull()
                ?.toUiModel(
                    nivelInventario = nivelInventario,
                    ordenPresentaciones = ordenPresentaciones,
                )
            val presentacion = producto?.presentaciones?.find { it.id == item.presentacionId }
            // Both the product and the line's own presentation must be found; a product without
            // that presentation also ends in the warning.
            if (producto != null && presentacion != null) {
                val precioBase = presentacion.precio
                // Porcentaje actual respecto al precio de lista; las diferencias mínimas cuentan como 0.
                val pctActual = if (precioBase > 0.0) {
                    // Percentage below list price, for example list 100 and unit 90 give (1 - 0.9)
                    // * 100 = 10. A unit price above list gives a negative value.
                    val pct = (1.0 - item.precioUnitario / precioBase) * 100.0
                    // Values within ±0.01 become 0, so floating-point noise such as 99.99999
                    // against 100 does not open the editor showing a tiny discount.
                    if (abs(pct) < 0.01) 0.0 else pct
                } else {
                    // A list price of zero or less cannot be divided by, so the line is shown as
                    // having no discount.
                    0.0
                }
                // porcentaje and porcentajeOriginal start equal, so the editor opens with no
                // pending change.
                _uiState.update { st ->
                    st.copy(
                        descuentoLinea = DescuentoLineaEnEdicion(
                            lineaId = lineaId,
                            nombreProducto = producto.nombre,
                            presentacion = presentacion,
                            costoReferencia = producto.precioCostoReferencia,
                            modoAutomatico = presentacion.activarDescuentoAutomatico,
                            porcentaje = pctActual,
                            porcentajeOriginal = pctActual,
                        ),
                    )
                }
                // Skips the not-found warning.
                return@launch
            }
            log.warning("abrirDescuentoLinea() sin catálogo para producto=${item.productoId}")
            uiMessageBus?.emit(
                OverlayMessages.advertencia(
                    titulo = "Producto no encontrado",
                    mensaje = "No está en el catálogo de este dispositivo, así que no se puede calcular el descuento.",
                ),
            )
        }
    }

    /** Mueve el deslizador del editor de descuento. */
    fun cambiarDescuentoLinea(pct: Double) =
        _uiState.update { it.copy(descuentoLinea = it.descuentoLinea?.copy(porcentaje = pct)) }

    /** Cierra el editor sin escribir: al descartar NO se toca el descuento guardado. */
    fun cerrarDescuentoLineaSinGuardar() =
        _uiState.update { it.copy(descuentoLinea = null) }

}
