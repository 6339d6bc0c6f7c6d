/*
 * Holds the whole state of the combo create/edit form as one immutable value, with pricing and
 * availability figures recomputed on each read. Input fields, selector and calendar flags, image
 * staging and per-field errors sit together, so each change produces a new copy. The computed
 * properties chain: component costs and loose prices feed savings, profit and margin.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import kotlin.math.floor

data class ComboFormState(
    val isEditing: Boolean = false,
    val comboId: Long? = null,
    val isLoadingEdicion: Boolean = false,
    val edicionError: String? = null,
    val isSubmitting: Boolean = false,
    val formError: String? = null,

    val tipo: ComboTipo = ComboTipo.CERRADO,
    val nombre: String = "",
    val nombreFacturacion: String = "",
    val codigoInterno: String = "",
    val codigoAuto: Boolean = true,
    val unidadMedidaId: Long? = null,
    val unidadMedidaLabel: String = "",
    val cantidadMinimaVentaTexto: String = "1",
    // Etiqueta opcional (null = sin etiqueta).
    val etiqueta: String? = null,
    val descripcion: String = "",
    val codigoBarras: String = "",
    val precioVentaCents: Long? = null,
    val permitirDescuento: Boolean = true,
    val precioDescuentoCents: Long? = null,
    val fechaInicio: String? = null,
    val fechaFin: String? = null,

    val componentes: List<ComboComponenteForm> = emptyList(),
    val niveles: List<NivelForm> = emptyList(),

    val selectorAbierto: Boolean = false,
    val nivelActivoParaFigura: String? = null,
    val selectorUnidadNivelKey: String? = null,
    val selectorNombreNivelKey: String? = null,
    val copiarFigurasHaciaKey: String? = null,
    val selectorQueryNombreNivel: String = "",
    val selectorQueryUnidadNivel: String = "",
    val etiquetaPresentacion: String = "",
    val selectorEtiquetasExpandido: Boolean = false,

    val mostrarSelectorUnidad: Boolean = false,
    val calendarioAbierto: String? = null,

    val imagenPorEncuadrar: ByteArray? = null,
    val imagenPendiente: ImagenComboPendiente? = null,
    val urlImagenFull: String? = null,

    val unidades: List<UnidadMedidaComboResponse> = emptyList(),

    val nombreError: String? = null,
    val unidadError: String? = null,
    val precioError: String? = null,
    val componentesError: String? = null,
    val nivelesError: String? = null,
) {
    val esSurtido: Boolean get() = tipo == ComboTipo.ABIERTO

    // A null or non-positive parse result falls back to 1.0, so a parsed 0 still yields a minimum
    // of 1.0.
    val cantidadMinimaVenta: Double
        get() = cantidadDeTexto(cantidadMinimaVentaTexto)?.takeIf { it > 0 } ?: 1.0

    // Cost is scaled by factorConversion while the loose price below is not; e.g. costo 2.0,
    // cantidad 3, factor 2 gives 12.0.
    val costoCombo: Double
        get() = componentes.sumOf { it.costo * it.cantidad * it.factorConversion }

    val precioSueltoTotal: Double
        get() = componentes.sumOf { it.precioUnitario * it.cantidad }

    // A missing price counts as zero; 1250 cents becomes 12.5.
    val precioVentaNum: Double get() = (precioVentaCents ?: 0L) / 100.0

    val ahorroCliente: Double get() = precioSueltoTotal - precioVentaNum

    // Guarded against a zero loose total; e.g. loose total 20 and price 15 give savings 5, so 25%.
    val ahorroPct: Double
        get() = if (precioSueltoTotal > 0.0) ahorroCliente / precioSueltoTotal * 100.0 else 0.0

    val utilidad: Double get() = precioVentaNum - costoCombo

    // Margin is measured over the sale price, not the cost; price 15 and cost 12 give utilidad 3,
    // so 20%.
    val margen: Double
        get() = if (precioVentaNum > 0.0) utilidad / precioVentaNum * 100.0 else 0.0

    // Null when no row has a positive quantity, and also when every grouped product has a zero
    // base, since minimo is then never set.
    val combosDisponibles: Int?
        get() {
            val porProducto = componentes
                .filter { it.cantidad > 0 }
                .groupBy { it.productoId }
            if (porProducto.isEmpty()) return null
            var minimo: Int? = null
            // Rows of one product are summed and checked against the first row's stock; products
            // with a zero base are skipped. Example: stock 10 with rows 2×1 and 1×3
            // gives base 5, so 2 combos.
            for ((_, filas) in porProducto) {
                val base = filas.sumOf { it.cantidad * it.factorConversion }
                val stock = filas.first().stock
                if (base <= 0.0) continue
                // Negative stock is clamped to zero and floor drops partial combos, so 9 over base
                // 5 gives 1.
                val posibles = floor(stock.coerceAtLeast(0.0) / base).toInt()
                minimo = if (minimo == null) posibles else minOf(minimo, posibles)
            }
            return minimo
        }
}
