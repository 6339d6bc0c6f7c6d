package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.desktop.core.util.redondearCentavo
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas

/**
 * Compose treats instances as unchanging, so update state through copy() with new lists rather
 * than mutating the lists in place.
 */
@Immutable
data class FacturacionUiState(
    /** Carga inicial en curso. */
    val inicializando: Boolean = true,
    val pedidos: List<PedidoUiModel> = listOf(PedidoUiModel(nombre = "Pedido 1")),
    val pedidoActivoIndex: Int = 0,
    val categorias: List<String> = emptyList(),
    val categoriaSeleccionada: String? = null,
    val soloCombos: Boolean = false,
    /** Texto del buscador. */
    val busquedaBuscador: String = "",
    val productosBuscador: List<ProductoUiModel> = emptyList(),
    val combosBuscador: List<ComboUiModel> = emptyList(),
    val cargandoBuscador: Boolean = false,
    /** Texto de busqueda del catalogo. */
    val busqueda: String = "",
    val productos: List<ProductoUiModel> = emptyList(),
    val cargandoCatalogo: Boolean = false,
    val hayMasProductos: Boolean = false,
    val sincronizando: Boolean = false,
    val refrescandoCatalogo: Boolean = false,
    /** La sincronizacion esta en la fase de combos. */
    val syncFaseCombos: Boolean = false,
    /** Progreso dentro de la fase de sincronizacion. */
    val syncProgreso: Int = 0,
    val syncTotal: Int = 0,
    /** True si la sincronizacion trajo cambios. */
    val syncActualizado: Boolean = false,
    /** Cantidad de productos con cambios tras la sincronizacion. */
    val productosCambiados: Int = 0,
    /** Cantidad de combos con cambios tras la sincronizacion. */
    val combosCambiados: Int = 0,
    val error: String? = null,
    /** Si es false, los costos no se muestran. */
    val mostrarCostos: Boolean = true,
    val configuracionVentas: ConfiguracionVentas = ConfiguracionVentas(),
    val guardarLocalPrincipal: Boolean = false,
    /** Descuento de linea en edicion. */
    val descuentoLinea: DescuentoLineaEnEdicion? = null,
    /** Cobro en curso. */
    val cobrando: Boolean = false,
) {
    /**
     * Falls back to the first order when pedidoActivoIndex is out of range, so pedidos must never
     * be empty: first() throws on an empty list. The default holds one order for that reason.
     */
    val pedidoActivo: PedidoUiModel
        get() = pedidos.getOrNull(pedidoActivoIndex) ?: pedidos.first()

    /**
     * redondearCentavo is applied once to the summed line subtotals, not to each line.
     */
    val subtotal: Double
        get() = pedidoActivo.items.sumOf { it.subtotal }.redondearCentavo()

    /**
     * Equals subtotal; nothing beyond the line subtotals is added here.
     */
    val total: Double get() = subtotal
}
