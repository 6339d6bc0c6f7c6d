package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoFicha
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto

/**
 * Rangos de fecha disponibles en el reporte de productos.
 */
val RANGOS_PRODUCTOS = listOf(
    RangoFecha.HOY, RangoFecha.SEMANA, RangoFecha.MES, RangoFecha.ANIO,
)

/** Estado de UI del reporte de productos. */
data class ReporteProductosUiState(
    // ── Rango de fechas ───────────────────────────────────────────
    val rango: RangoFecha = RangoFecha.SEMANA,
    val desde: String = "",
    val hasta: String = "",

    // ── Panel ─────────────────────────────────────────────────────
    val panel: ProductoPanel? = null,             // null = aún no cargado
    /** Desde/hasta que se resolvieron para el panel. */
    val panelConsulta: Pair<String, String>? = null,
    /** productoId -> ruta de imagen (miniaturas). */
    val thumbs: Map<Long, String> = emptyMap(),

    // ── Disposición local de la sección VENDIDO ───────────────────
    val metricaVendido: MetricaVendido = MetricaVendido.UNIDADES,

    // ── Disposición local de la sección RENTABILIDAD ─────────────
    val metricaUtilidad: MetricaUtilidad = MetricaUtilidad.UTILIDAD,

    // ── Detalles de las alertas ───────────────────────────────────
    val preciosSinAjustar: PreciosSinAjustar? = null,
    val sinRotar: SinRotar? = null,
    val ventasBajoCosto: VentasBajoCosto? = null,
    val costoSospechoso: CostoReferenciaSospechoso? = null,
    val ventasSinCosto: VentasSinCosto? = null,
    /** Detalles que no pudieron cargar. */
    val alertasConError: Set<AlertaProducto> = emptySet(),
    val alertaAbierta: AlertaProducto? = null,

    // ── Ficha de producto ─────────────────────────────────────────
    val fichaProductoId: Long? = null,
    val ficha: ProductoFicha? = null,
    val isLoadingFicha: Boolean = false,
    val fichaError: String? = null,
    val puedeCorregirCosto: Boolean = false,
    val corregirCosto: CorregirCostoDialogState? = null,

    // ── PDF de una alerta ─────────────────────────────────────────
    val exportandoPdf: AlertaProducto? = null,
    val pdfAviso: AvisoPdf? = null,
    val pdfAvisoAlerta: AlertaProducto? = null,

    // ── Carga del panel ───────────────────────────────────────────
    val isLoading: Boolean = false,
    val permisoDenegado: Boolean = false,
    val error: String? = null
) {
    /**
     * Derived only from panel, so it stays true while a reload runs (isLoading) or after a later
     * error, as long as an earlier panel is kept; it ignores isLoading, error and permisoDenegado.
     */
    val cargado: Boolean get() = panel != null

    /**
     * Keyed on fichaProductoId rather than ficha, so the sheet counts as open as soon as an id is
     * chosen, including while isLoadingFicha is true or fichaError is set and ficha is still null.
     */
    val fichaAbierta: Boolean get() = fichaProductoId != null
}
