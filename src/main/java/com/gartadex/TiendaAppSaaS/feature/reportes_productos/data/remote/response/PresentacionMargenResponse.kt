package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * DTO que representa el margen económico de una presentación individual.
 *
 * Parámetros:
 * @property presentacionId Identificador único de la presentación.
 * @property nombre Nombre comercial del embalaje (ej: "Caja x 30").
 * @property factor Equivalencia matemática de la presentación respecto a la unidad base.
 * @property activa Indica si la presentación está habilitada para la venta actual.
 * @property precioVenta Precio fijado al público para esta presentación (Decimal).
 * @property costoEquiv Costo estimado de esta presentación calculado a partir del costo base (Decimal).
 * @property margenQ Ganancia unitaria en moneda (precioVenta - costoEquiv) (Decimal).
 * @property margenPct Porcentaje de rentabilidad sobre el precio de venta (Decimal).
 * @property vendidas Cantidad total de unidades de esta presentación vendidas en el periodo (Decimal).
 * @property unidadesBase Volumen total en unidades base descargadas del inventario (Decimal).
 * @property ventasQ Valor monetario total generado por esta presentación en el periodo (Decimal).
 * @property utilidadQ Ganancia total real en moneda obtenida en el periodo (Decimal).
 * @property margenRealPct Porcentaje de utilidad real obtenido sobre las ventas totales (Decimal).
 */
@Serializable
data class PresentacionMargenResponse(
    val presentacionId: Long? = null,
    val nombre: String? = null,
    // 🔥 APLICAMOS DECIMALSERIALIZER A TODOS LOS CAMPOS NUMÉRICOS 🔥
    @Serializable(with = DecimalSerializer::class)
    val factor: Decimal? = null,
    val activa: Boolean? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioVenta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val costoEquiv: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val margenQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val margenPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val vendidas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val unidadesBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventasQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val utilidadQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val margenRealPct: Decimal? = null
)
