package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.mapper

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoAbonoRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoAperturaGavetaRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoCompraRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoConsumoInternoRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoDiaResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoGastoRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoMovimientoRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoPagoCompraRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoTurnoRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoAbono
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoAperturaGaveta
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoCompra
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoConsumoInterno
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoGasto
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoMovimiento
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoPagoCompra
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Convierte la respuesta `ConsolidadoDia` al modelo de dominio.
 * Los decimales nulos pasan a `Decimal.ZERO`. Las fechas ISO se parsean a
 * `LocalDate`/`LocalDateTime`.
 */

private fun Decimal?.orZero(): Decimal = this ?: Decimal.ZERO

/**
 * Returns the fallback both when the string is null and when parsing throws, so a malformed value
 * such as one with month 13 becomes today instead of aborting the whole mapping.
 */
private fun String?.toLocalDateOr(hoy: LocalDate): LocalDate =
    try { this?.let { LocalDate.parse(it) } ?: hoy } catch (e: IllegalArgumentException) { hoy }

/**
 * LocalDateTime.parse expects the ISO form with a 'T' between date and time, so a value written
 * with a space there throws and yields ahora, just like a null input.
 */
private fun String?.toLocalDateTimeOr(ahora: LocalDateTime): LocalDateTime =
    try { this?.let { LocalDateTime.parse(it) } ?: ahora } catch (e: IllegalArgumentException) { ahora }

/**
 * The nullable variant used by the row mappers returns null for both a null input and a parse
 * failure, so callers cannot tell a missing timestamp from a malformed one.
 */
private fun String?.toLocalDateTimeOrNull(): LocalDateTime? =
    try { this?.let { LocalDateTime.parse(it) } } catch (_: IllegalArgumentException) { null }

/**
 * ahora is passed in rather than read from a clock here, which keeps the mapping deterministic and
 * lets both header fallbacks share a single instant.
 */
fun ConsolidadoDiaResponse.toDomain(ahora: LocalDateTime): ConsolidadoDia {
    // Taking the date part of ahora means that when both fechaOperativa and generadoEn are
    // missing, the fallback operative date is the same calendar day as the fallback generation
    // time.
    val hoy = ahora.date
    // Summary totals are copied field by field and never recomputed from their parts or from the
    // row lists. For example, a null ventasTotal becomes zero even when ventasEfectivo and
    // ventasTarjeta are nonzero. Counts default to 0, definitivo defaults to false and null lists
    // become empty.
    return ConsolidadoDia(
        fechaOperativa = fechaOperativa.toLocalDateOr(hoy),
        generadoEn = generadoEn.toLocalDateTimeOr(ahora),
        definitivo = definitivo ?: false,
        turnosCerrados = turnosCerrados ?: 0,
        turnosAbiertos = turnosAbiertos ?: 0,
        cajasOperando = (cajasOperando ?: ""),
        ventasEfectivo = ventasEfectivo.orZero(),
        ventasTarjeta = ventasTarjeta.orZero(),
        ventasTransferencia = ventasTransferencia.orZero(),
        ventasCredito = ventasCredito.orZero(),
        ventasTotal = ventasTotal.orZero(),
        cantidadVentas = cantidadVentas ?: 0,
        fondoInicial = fondoInicial.orZero(),
        entradaVentasEfectivo = entradaVentasEfectivo.orZero(),
        entradaAbonosEfectivo = entradaAbonosEfectivo.orZero(),
        entradaOtrosEfectivo = entradaOtrosEfectivo.orZero(),
        salidaComprasEfectivo = salidaComprasEfectivo.orZero(),
        salidaPagosComprasAntEfectivo = salidaPagosComprasAntEfectivo.orZero(),
        salidaGastosEfectivo = salidaGastosEfectivo.orZero(),
        salidaOtrosEfectivo = salidaOtrosEfectivo.orZero(),
        efectivoEsperado = efectivoEsperado.orZero(),
        efectivoDeclarado = efectivoDeclarado.orZero(),
        faltantes = faltantes.orZero(),
        sobrantes = sobrantes.orZero(),
        diferenciaNeta = diferenciaNeta.orZero(),
        turnosConFaltante = turnosConFaltante ?: 0,
        turnosConSobrante = turnosConSobrante ?: 0,
        turnos = turnos?.map { it.toDomain() } ?: emptyList(),
        compras = compras?.map { it.toDomain() } ?: emptyList(),
        pagosComprasAnteriores = pagosComprasAnteriores?.map { it.toDomain() } ?: emptyList(),
        gastos = gastos?.map { it.toDomain() } ?: emptyList(),
        consumosInternos = consumosInternos?.map { it.toDomain() } ?: emptyList(),
        aperturasGaveta = aperturasGaveta?.map { it.toDomain() } ?: emptyList(),
        movimientosManuales = movimientosManuales?.map { it.toDomain() } ?: emptyList(),
        abonos = abonos?.map { it.toDomain() } ?: emptyList(),

        comprasCantidad = comprasCantidad ?: 0,
        comprasTotalFacturado = comprasTotalFacturado.orZero(),
        comprasPagadoEfectivo = comprasPagadoEfectivo.orZero(),
        comprasPagadoTransferencia = comprasPagadoTransferencia.orZero(),
        comprasPagadoOtros = comprasPagadoOtros.orZero(),
        comprasSaldoCredito = comprasSaldoCredito.orZero(),
        pagosAntEfectivo = pagosAntEfectivo.orZero(),
        pagosAntTransferencia = pagosAntTransferencia.orZero(),
        pagosAntOtros = pagosAntOtros.orZero(),

        consumoInternoCantidad = consumoInternoCantidad ?: 0,
        consumoInternoCosto = consumoInternoCosto.orZero(),
        gastosEfectivo = gastosEfectivo.orZero(),
        gastosTarjeta = gastosTarjeta.orZero(),
        gastosTransferencia = gastosTransferencia.orZero(),
        gastosTotal = gastosTotal.orZero(),

        manualesIngresos = manualesIngresos.orZero(),
        manualesEgresos = manualesEgresos.orZero(),

        abonosEfectivo = abonosEfectivo.orZero(),
        abonosTarjeta = abonosTarjeta.orZero(),
        abonosTransferencia = abonosTransferencia.orZero(),
        abonosTotal = abonosTotal.orZero(),
    )
}

/**
 * Blank caja and cajero names get placeholders, and the three diferencia text fields become null
 * when blank. estadoApertura becomes an empty string rather than null, and numeroTurno is passed
 * through unchanged.
 */
fun ConsolidadoTurnoRowResponse.toDomain(): ConsolidadoTurno = ConsolidadoTurno(
    aperturaCajaId = aperturaCajaId ?: 0,
    numeroTurno = numeroTurno,
    cajaNombre = (cajaNombre ?: "").ifBlank { "Sin caja" },
    cajeroNombre = (cajeroNombre ?: "").ifBlank { "Sin cajero" },
    fechaHoraApertura = fechaHoraApertura.toLocalDateTimeOrNull(),
    fechaHoraCierre = fechaHoraCierre.toLocalDateTimeOrNull(),
    estadoApertura = estadoApertura ?: "",
    cerrado = cerrado ?: false,
    montoInicialDeclarado = montoInicialDeclarado.orZero(),
    montoCierreCalculado = montoCierreCalculado.orZero(),
    montoCierreDeclarado = montoCierreDeclarado.orZero(),
    diferenciaCierre = diferenciaCierre.orZero(),
    diferenciaEstado = diferenciaEstado?.takeIf { it.isNotBlank() },
    diferenciaJustificacion = diferenciaJustificacion?.takeIf { it.isNotBlank() },
    diferenciaResueltaPor = diferenciaResueltaPor?.takeIf { it.isNotBlank() },
    ventasEfectivo = ventasEfectivo.orZero(),
    ventasTarjeta = ventasTarjeta.orZero(),
    ventasTransferencia = ventasTransferencia.orZero(),
    ventasCredito = ventasCredito.orZero(),
    ventasTotal = ventasTotal.orZero(),
    cantidadVentas = cantidadVentas ?: 0,
)

/**
 * Numeric identifiers default to 0, so several rows lacking compraId all map to id 0. Code that
 * keys purchases by id can therefore see collisions. The response field formaPago lands in
 * formaPagoDeCaja.
 */
fun ConsolidadoCompraRowResponse.toDomain(): ConsolidadoCompra = ConsolidadoCompra(
    compraId = compraId ?: 0,
    numeroInterno = numeroInterno ?: 0,
    fechaRegistro = fechaRegistro.toLocalDateTimeOrNull(),
    proveedor = (nombreProveedor ?: "").ifBlank { "Sin proveedor" },
    tipoDocumento = tipoDocumento?.takeIf { it.isNotBlank() },
    serieDocumento = serieDocumento?.takeIf { it.isNotBlank() },
    numeroDocumento = numeroDocumento?.takeIf { it.isNotBlank() },
    condicionPago = condicionPago?.takeIf { it.isNotBlank() },
    total = total.orZero(),
    saldoPendiente = saldoPendiente.orZero(),
    pagadoHoy = pagadoHoy.orZero(),
    formaPagoDeCaja = formaPago?.takeIf { it.isNotBlank() },
)

/**
 * Several fields change name on the way in: compraId feeds pagoCompraId, fechaPago feeds fechaHora
 * and saldoPendienteCompra feeds saldoRestanteCompra. A blank registrar name is shown as a dash.
 */
fun ConsolidadoPagoCompraRowResponse.toDomain(): ConsolidadoPagoCompra = ConsolidadoPagoCompra(
    pagoCompraId = compraId ?: 0,
    compraNumeroInterno = numeroInternoCompra ?: 0,
    compraFechaRegistro = fechaRegistroCompra.toLocalDateTimeOrNull(),
    fechaHora = fechaPago.toLocalDateTimeOrNull(),
    proveedor = (nombreProveedor ?: "").ifBlank { "Sin proveedor" },
    cajero = (nombreRegistradoPor ?: "").ifBlank { "—" },
    metodoPago = metodoPago?.takeIf { it.isNotBlank() },
    monto = monto.orZero(),
    saldoRestanteCompra = saldoPendienteCompra.orZero(),
)

/**
 * codigoRecibo only replaces null with an empty string, so a whitespace-only codigoGasto passes
 * through as is. A blank descripcion, by contrast, gets the "Sin descripción" placeholder.
 */
fun ConsolidadoGastoRowResponse.toDomain(): ConsolidadoGasto = ConsolidadoGasto(
    fechaHora = fechaPago.toLocalDateTimeOrNull(),
    codigoRecibo = codigoGasto ?: "",
    clasificacion = clasificacionNombre?.takeIf { it.isNotBlank() },
    cuentaContable = cuentaContableNombre?.takeIf { it.isNotBlank() },
    descripcion = (descripcion ?: "").ifBlank { "Sin descripción" },
    cajero = (nombreRegistradoPor ?: "").ifBlank { "—" },
    metodoPago = metodoPago?.takeIf { it.isNotBlank() },
    monto = monto.orZero(),
)

/**
 * aperturaCajaId is passed through without a default, unlike the shift row mapper, which turns a
 * null id into 0. The timestamp comes from fechaRegistro rather than a payment date.
 */
fun ConsolidadoConsumoInternoRowResponse.toDomain(): ConsolidadoConsumoInterno = ConsolidadoConsumoInterno(
    fechaHora = fechaRegistro.toLocalDateTimeOrNull(),
    codigoRecibo = codigoGasto ?: "",
    clasificacion = clasificacionNombre?.takeIf { it.isNotBlank() },
    cuentaContable = cuentaContableNombre?.takeIf { it.isNotBlank() },
    descripcion = (descripcion ?: "").ifBlank { "Sin descripción" },
    cajero = (nombreRegistradoPor ?: "").ifBlank { "—" },
    aperturaCajaId = aperturaCajaId,
    costoTotal = costoTotal.orZero(),
)

/**
 * Unlike the shift rows, blank caja and cajero names here become null instead of placeholders.
 * Only motivo gets a fixed fallback text.
 */
fun ConsolidadoAperturaGavetaRowResponse.toDomain(): ConsolidadoAperturaGaveta = ConsolidadoAperturaGaveta(
    fechaHora = fechaHora.toLocalDateTimeOrNull(),
    aperturaCajaId = aperturaCajaId,
    numeroTurno = numeroTurno,
    cajaNombre = cajaNombre?.takeIf { it.isNotBlank() },
    cajeroNombre = cajeroNombre?.takeIf { it.isNotBlank() },
    autorizadoPor = autorizadoPor?.takeIf { it.isNotBlank() },
    motivo = (motivo ?: "").ifBlank { "Sin motivo" },
)

/**
 * numeroMovimiento is text and defaults to an empty string. monto is kept with whatever sign the
 * server sent, since orZero only replaces null.
 */
fun ConsolidadoMovimientoRowResponse.toDomain(): ConsolidadoMovimiento = ConsolidadoMovimiento(
    numeroMovimiento = numeroMovimiento ?: "",
    fecha = fechaMovimiento.toLocalDateTimeOrNull(),
    tipo = tipoMovimiento?.takeIf { it.isNotBlank() },
    descripcion = (descripcion ?: "").ifBlank { "Sin descripción" },
    usuario = (nombreUsuario ?: "").ifBlank { "—" },
    monto = monto.orZero(),
)

/**
 * A blank or missing client name is shown as "Consumidor final", and a missing sale number becomes
 * 0.
 */
fun ConsolidadoAbonoRowResponse.toDomain(): ConsolidadoAbono = ConsolidadoAbono(
    fechaHora = fechaPago.toLocalDateTimeOrNull(),
    cliente = (nombreCliente ?: "").ifBlank { "Consumidor final" },
    ventaNumeroInterno = numeroInternoVenta ?: 0,
    recibioPor = (nombreRecibioPor ?: "").ifBlank { "—" },
    tipoPago = tipoPago?.takeIf { it.isNotBlank() },
    monto = monto.orZero(),
)
