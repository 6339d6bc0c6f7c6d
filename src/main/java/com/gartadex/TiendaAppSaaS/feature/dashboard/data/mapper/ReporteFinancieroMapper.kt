package com.gartadex.TiendaAppSaaS.feature.dashboard.data.mapper

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.ActividadHoyResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.ActividadItemResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.EstadoDiaResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.GastoPeriodoResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.PosicionFinancieraResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.ResumenFinancieroResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.SaldoFuenteDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.SerieFinancieraPuntoResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response.VentaGananciaResponse
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadHoy
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ActividadItem
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.EstadoDia
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GastoPeriodo
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.GranularidadSerie
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PosicionFinanciera
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SaldoFuente
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.TipoFuenteResumen
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.VentaGanancia

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.number

/**
 * Short Spanish month labels, indexed from 0, so the MES series label looks up month.number - 1
 * (month 3 gives "Abr"'s neighbour "Mar").
 */
private val MESES_CORTOS = listOf(
    "Ene", "Feb", "Mar", "Abr", "May", "Jun",
    "Jul", "Ago", "Sep", "Oct", "Nov", "Dic",
)

/**
 * Each numeric response field that may be absent goes through this, so a missing amount reads as
 * zero rather than null in the domain model.
 */
private fun orZero(value: Decimal?): Decimal = value ?: Decimal.ZERO

// Falls back to today's date when the value is missing or unparseable.
private fun toLocalDateOrToday(raw: String?, ahora: LocalDateTime): LocalDate = try {
    // A null input skips parsing and takes only the date part of ahora, and a non-null input must
    // parse as an ISO date.
    raw?.let { LocalDate.parse(it) } ?: ahora.date
} catch (e: IllegalArgumentException) {
    // Parse failures of this exception type end here, so a malformed string and a missing one give
    // the same result.
    ahora.date
}

// Falls back to the current moment when the value is missing or unparseable.
private fun toLocalDateTimeOrNow(raw: String?, ahora: LocalDateTime): LocalDateTime = try {
    raw?.let { LocalDateTime.parse(it) } ?: ahora
} catch (e: IllegalArgumentException) {
    ahora
}

/**
 * Both range ends fall back to the same ahora, so a response missing both yields a one-day range.
 * Margins, profits and totals are copied as received and not recomputed from their parts. Passing
 * ahora explicitly fixes the clock for every fallback in the call.
 */
fun ResumenFinancieroResponse.toDomain(
    ahora: LocalDateTime = ahoraEmpresa(),
): ResumenFinanciero = ResumenFinanciero(
    desde = toLocalDateOrToday(desde, ahora),
    hasta = toLocalDateOrToday(hasta, ahora),
    cantidadVentas = cantidadVentas ?: 0L,
    ventasTotal = orZero(ventasTotal),
    ventasImpuesto = orZero(ventasImpuesto),
    costoVentas = orZero(costoVentas),
    utilidadBruta = orZero(utilidadBruta),
    margenBrutoPorcentaje = orZero(margenBrutoPorcentaje),
    gastos = orZero(gastos),
    utilidadNeta = orZero(utilidadNeta),
    margenNetoPorcentaje = orZero(margenNetoPorcentaje),
    saldoEfectivo = orZero(saldoEfectivo),
    saldoBanco = orZero(saldoBanco),
    saldoTotal = orZero(saldoTotal),
    saldosPorFuente = saldosPorFuente?.map { it.toDomain() } ?: emptyList(),
    lineasTotales = lineasTotales ?: 0L,
    lineasEstimadas = lineasEstimadas ?: 0L,
    costoConfiablePorcentaje = orZero(costoConfiablePorcentaje),
    descuentosProntoPago = orZero(descuentosProntoPago),
    descuentosComercialesCompras = orZero(descuentosComercialesCompras),
    ajustesProveedor = orZero(ajustesProveedor),
)

/**
 * Matching is case-insensitive via uppercase(), so "banco" maps to BANCO, while null or any
 * unlisted text maps to OTRO.
 */
private fun tipoFuente(raw: String?): TipoFuenteResumen = when (raw?.uppercase()) {
    "CAJA_OPERATIVA" -> TipoFuenteResumen.CAJA_OPERATIVA
    "CAJA_MAYOR" -> TipoFuenteResumen.CAJA_MAYOR
    "BOVEDA" -> TipoFuenteResumen.BOVEDA
    "BANCO" -> TipoFuenteResumen.BANCO
    "FONDO" -> TipoFuenteResumen.FONDO
    else -> TipoFuenteResumen.OTRO
}

/**
 * A null or whitespace-only name becomes "Sin nombre". A missing id becomes 0L, and the shift
 * fields are passed through as received.
 */
fun SaldoFuenteDetalleResponse.toDomain(): SaldoFuente = SaldoFuente(
    id = id ?: 0L,
    nombre = nombre.orEmpty().ifBlank { "Sin nombre" },
    tipo = tipoFuente(tipoFuente),
    saldo = orZero(saldo),
    operandoAhora = operandoAhora,
    montoApertura = montoApertura,
    movimientoTurno = movimientoTurno,
)

/**
 * Each amount defaults to zero on its own, so when a component is missing totalActivo, totalPasivo
 * and posicionNeta still carry the values from the response rather than sums of these fields.
 */
fun PosicionFinancieraResponse.toDomain(): PosicionFinanciera = PosicionFinanciera(
    efectivoBancos = orZero(efectivoBancos),
    porCobrarClientes = orZero(porCobrarClientes),
    prestamosPorCobrar = orZero(prestamosPorCobrar),
    totalActivo = orZero(totalActivo),
    porPagarProveedores = orZero(porPagarProveedores),
    prestamosPorPagar = orZero(prestamosPorPagar),
    totalPasivo = orZero(totalPasivo),
    posicionNeta = orZero(posicionNeta),
    clientesPorCobrar = clientesPorCobrar,
    comprasPorPagar = comprasPorPagar,
    prestamosCobrarConteo = prestamosCobrarConteo,
    prestamosPagarConteo = prestamosPagarConteo,
)

/**
 * A sale with no usable timestamp is dated at ahora, and a blank client name becomes "Consumidor
 * final".
 */
fun VentaGananciaResponse.toDomain(ahora: LocalDateTime = ahoraEmpresa()): VentaGanancia =
    VentaGanancia(
        ventaId = ventaId ?: 0L,
        numeroInterno = numeroInterno ?: 0L,
        fecha = toLocalDateTimeOrNow(fecha, ahora),
        cliente = cliente.orEmpty().ifBlank { "Consumidor final" },
        total = orZero(total),
        costo = orZero(costo),
        lineas = lineas ?: 0L,
        lineasEstimadas = lineasEstimadas ?: 0L,
    )

/**
 * Blank optional texts become null, so callers only need a null check. codigo, by contrast, stays
 * an empty string when missing.
 */
fun GastoPeriodoResponse.toDomain(ahora: LocalDateTime = ahoraEmpresa()): GastoPeriodo =
    GastoPeriodo(
        gastoId = gastoId ?: 0L,
        codigo = codigo.orEmpty(),
        fechaGasto = toLocalDateOrToday(fechaGasto, ahora),
        descripcion = descripcion.orEmpty().ifBlank { "Sin descripción" },
        proveedorDescripcion = proveedorDescripcion?.takeIf { it.isNotBlank() },
        cuentaContable = cuentaContable?.takeIf { it.isNotBlank() },
        clasificacionContable = clasificacionContable?.takeIf { it.isNotBlank() },
        montoTotal = orZero(montoTotal),
    )

/**
 * Uses the same defaults as a sale: a missing date becomes ahora, and a blank counterpart becomes
 * "Sin nombre".
 */
fun ActividadItemResponse.toDomain(ahora: LocalDateTime = ahoraEmpresa()): ActividadItem =
    ActividadItem(
        id = id ?: 0L,
        numeroInterno = numeroInterno ?: 0L,
        fecha = toLocalDateTimeOrNow(fecha, ahora),
        contraparte = contraparte.orEmpty().ifBlank { "Sin nombre" },
        monto = orZero(monto),
    )

fun SerieFinancieraPuntoResponse.toDomain(
    granularidad: GranularidadSerie,
    ahora: LocalDateTime = ahoraEmpresa(),
): SerieFinancieraPunto {
    // An unparseable period makes the point fall at the current moment, so its label reflects
    // ahora.
    val punto = toLocalDateTimeOrNow(periodo, ahora)
    // The day and month are zero-padded, for example day 5 of month 3 gives "05/03". This also
    // serves as the fallback label for MES.
    val dia = "${punto.day.toString().padStart(2, '0')}/${punto.month.number.toString().padStart(2, '0')}"
    val etiqueta = when (granularidad) {
        // Minutes are dropped, so a period at 9:45 gives "09:00".
        GranularidadSerie.HORA -> "${punto.hour.toString().padStart(2, '0')}:00"
        GranularidadSerie.DIA -> dia
        // getOrNull guards the index, and any month number outside 1..12 falls back to the day
        // label.
        GranularidadSerie.MES -> MESES_CORTOS.getOrNull(punto.month.number - 1) ?: dia
    }
    // Only ventas comes from the response, while costo and gastos are always zero here. fecha
    // keeps only the date, so hourly points on one day share it and differ by etiqueta.
    return SerieFinancieraPunto(
        fecha = punto.date,
        etiqueta = etiqueta,
        ventas = orZero(total),
        costo = Decimal.ZERO,
        gastos = Decimal.ZERO,
        esReal = esReal,
    )
}

/**
 * The arguments are positional, so their order must match EstadoDia's constructor parameters.
 */
fun EstadoDiaResponse.toDomain(): EstadoDia = EstadoDia(hayAperturas, turnoAbierto)

/**
 * The same ahora is handed to every item, so all fallback timestamps in one response agree. The
 * totals are taken from the response, not summed from the lists.
 */
fun ActividadHoyResponse.toDomain(ahora: LocalDateTime = ahoraEmpresa()): ActividadHoy =
    ActividadHoy(
        fecha = toLocalDateOrToday(fecha, ahora),
        ventas = ventas?.map { it.toDomain(ahora) } ?: emptyList(),
        compras = compras?.map { it.toDomain(ahora) } ?: emptyList(),
        totalVentas = orZero(totalVentas),
        totalCompras = orZero(totalCompras),
    )
