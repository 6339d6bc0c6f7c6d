package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import kotlinx.datetime.LocalDate

/**
 * Ficha de rendimiento de un producto.
 *
 * @property nivel nivel de inventario de la ficha.
 * @property hoy  fecha de corte de "hoy".
 * @property periodos ventas agrupadas por periodo.
 */
data class ProductoRendimiento(
    val nivel: NivelInventario,
    val rango: RangoFecha,
    val costosVisibles: Boolean,
    val hoy: LocalDate,
    val productoId: Long,
    val nombre: String,
    val categoria: String?,
    val imagenUrl: String?,
    val unidadBase: String,
    val lecturas: List<UnidadLectura>,
    val lecturaSugerida: UnidadLectura,
    val periodos: List<VentaPeriodo>,
    val serie: List<PuntoSerie>,
    val presentaciones: List<VentaPresentacion>,
    /** Precio promedio de venta por unidad base. */
    val precioPromedioVentaUnidadBase: Double?,
    val existencia: ExistenciaRitmo?,
    val ultimaCompra: UltimaCompra?,
    /** Historial de costos de compra. */
    val historialCostos: List<CompraCosto>,
    val pedidoSugerido: PedidoSugerido?,
    val movimientos: MovimientosPeriodo?,
)
