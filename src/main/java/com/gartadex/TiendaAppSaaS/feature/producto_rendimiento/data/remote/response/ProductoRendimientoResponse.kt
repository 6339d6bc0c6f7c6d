/*
 * Models a serializable response whose fields are all optional, with nested response types for
 * readings, sales periods, series points, presentations, stock, purchases, suggested order and
 * movements.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so kotlinx.serialization decodes a payload that omits any key
 * instead of failing, and callers must null-check every field. Only the average base-unit sale
 * price goes through DecimalSerializer.
 */
@Serializable
data class ProductoRendimientoResponse(
    val nivelInventario: String? = null,
    val rango: String? = null,
    val costosVisibles: Boolean? = null,
    val hoy: String? = null,
    val producto: RendimientoProductoResponse? = null,
    val lecturas: List<LecturaResponse>? = null,
    val lecturaSugerida: LecturaResponse? = null,
    val periodos: List<PeriodoVentaResponse>? = null,
    val serie: List<PuntoSerieResponse>? = null,
    val presentaciones: List<VentaPresentacionResponse>? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioPromedioVentaUnidadBase: Decimal? = null,
    val existencia: ExistenciaResponse? = null,
    val ultimaCompra: UltimaCompraResponse? = null,
    val historialCostos: List<CompraCostoResponse>? = null,
    val pedidoSugerido: PedidoSugeridoResponse? = null,
    val movimientos: MovimientosResponse? = null,
)
