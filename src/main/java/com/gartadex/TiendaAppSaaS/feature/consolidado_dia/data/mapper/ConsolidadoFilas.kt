/*
 * Top-level functions named after the daily-summary domain rows. Each one takes the row's fields
 * as named parameters and passes them positionally, in declared order, to the domain class of the
 * same name. The mapper can therefore build rows by parameter name. The order inside each body
 * must match the domain constructor, because positional arguments are not checked by name.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.mapper

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoAbono
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoCompra
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoConsumoInterno
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoGasto
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoMovimiento
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoPagoCompra
import kotlinx.datetime.LocalDateTime

// Las filas del dominio con los nombres de campo con que las arma ConsolidadoDiaMapper.

internal fun ConsolidadoCompra(
    compraId: Long, numeroInterno: Long, fechaRegistro: LocalDateTime?, proveedor: String,
    tipoDocumento: String?, serieDocumento: String?, numeroDocumento: String?, condicionPago: String?,
    total: Decimal, saldoPendiente: Decimal, pagadoHoy: Decimal, formaPagoDeCaja: String?,
) = ConsolidadoCompra(
    compraId, numeroInterno, fechaRegistro, proveedor, tipoDocumento, serieDocumento,
    numeroDocumento, condicionPago, total, saldoPendiente, pagadoHoy, formaPagoDeCaja,
)

/**
 * Swapping two arguments of the same type here, such as the two LocalDateTime? dates or monto and
 * saldoRestanteCompra, would still compile, so keep this order in step with the domain class.
 */
internal fun ConsolidadoPagoCompra(
    pagoCompraId: Long, compraNumeroInterno: Long, compraFechaRegistro: LocalDateTime?,
    fechaHora: LocalDateTime?, proveedor: String, cajero: String, metodoPago: String?,
    monto: Decimal, saldoRestanteCompra: Decimal,
) = ConsolidadoPagoCompra(
    pagoCompraId, compraNumeroInterno, compraFechaRegistro, fechaHora, proveedor, cajero,
    metodoPago, monto, saldoRestanteCompra,
)

/**
 * Expense rows and internal-consumption rows share their first six fields. They differ only in the
 * last two: metodoPago and monto here, aperturaCajaId and costoTotal in the next function.
 */
internal fun ConsolidadoGasto(
    fechaHora: LocalDateTime?, codigoRecibo: String, clasificacion: String?, cuentaContable: String?,
    descripcion: String, cajero: String, metodoPago: String?, monto: Decimal,
) = ConsolidadoGasto(fechaHora, codigoRecibo, clasificacion, cuentaContable, descripcion, cajero, metodoPago, monto)

internal fun ConsolidadoConsumoInterno(
    fechaHora: LocalDateTime?, codigoRecibo: String, clasificacion: String?, cuentaContable: String?,
    descripcion: String, cajero: String, aperturaCajaId: Long?, costoTotal: Decimal,
) = ConsolidadoConsumoInterno(
    fechaHora, codigoRecibo, clasificacion, cuentaContable, descripcion, cajero, aperturaCajaId, costoTotal,
)

/**
 * descripcion and usuario are both String, so a swapped order would compile without any warning.
 */
internal fun ConsolidadoMovimiento(
    numeroMovimiento: String, fecha: LocalDateTime?, tipo: String?, descripcion: String,
    usuario: String, monto: Decimal,
) = ConsolidadoMovimiento(numeroMovimiento, fecha, tipo, descripcion, usuario, monto)

/**
 * cliente and recibioPor are both String as well, so their order must match the domain constructor
 * exactly.
 */
internal fun ConsolidadoAbono(
    fechaHora: LocalDateTime?, cliente: String, ventaNumeroInterno: Long, recibioPor: String,
    tipoPago: String?, monto: Decimal,
) = ConsolidadoAbono(fechaHora, cliente, ventaNumeroInterno, recibioPor, tipoPago, monto)
