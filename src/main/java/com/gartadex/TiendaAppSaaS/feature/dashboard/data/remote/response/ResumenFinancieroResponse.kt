/*
 * Holds a dashboard financial summary decoded from a remote response with kotlinx.serialization.
 * It is a flat set of nullable counts, decimal amounts, two period bounds kept as raw strings and
 * a nested list of per-source balance entries. Every amount and percentage field is decoded
 * through DecimalSerializer instead of the default number handling. The class has no logic, so any
 * derived figures or fallbacks for missing values are up to the code that reads it.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the payload decodes to null instead of
 * failing. Readers must therefore handle null as a value that was not reported, separately from
 * zero. The desde and hasta bounds stay unparsed strings here.
 */
@Serializable
data class ResumenFinancieroResponse(
    val desde: String? = null,
    val hasta: String? = null,
    val cantidadVentas: Long? = null,
    @Serializable(with = DecimalSerializer::class) val ventasBrutas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val devolucionesCorreccion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val devolucionesSobreVentas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val mermaPorDevolucion: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasTotal: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasImpuesto: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoVentas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val utilidadBruta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val margenBrutoPorcentaje: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val gastos: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val otrosIngresos: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val descuentosProntoPago: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val descuentosComercialesCompras: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ajustesProveedor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val utilidadNeta: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val margenNetoPorcentaje: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val saldoEfectivo: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val saldoBanco: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val saldoTotal: Decimal? = null,
    val saldosPorFuente: List<SaldoFuenteDetalleResponse>? = null,
    val lineasTotales: Long? = null,
    val lineasEstimadas: Long? = null,
    @Serializable(with = DecimalSerializer::class) val costoConfiablePorcentaje: Decimal? = null,
)
