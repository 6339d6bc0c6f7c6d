// Stand-in for the program's backend (the MiTienda API), which can't be had: what the cash screens
// ask besides the shift routes — the station filter (cajas-fisicas/todas), the live supervision of a
// shift (aperturas-caja/{id}/supervision) and the daily consolidated cash report, as JSON or PDF
// (aperturas-caja/consolidado-dia), all computed from the stored shifts, sales, expenses and movements.
package com.gartadex.TiendaAppSaaS.stubs.backend.caja

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.CajaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoDiaResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoGastoRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoMovimientoRowResponse
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.response.ConsolidadoTurnoRowResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.MovimientoSupervisionResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionCompraItem
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionGastoItem
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.tablaPdf
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.conservaCobros
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.esCobroDeLaVenta
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.ContentType
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDateTime

/** Rutas de las pantallas de caja (supervisión, consolidado del día, filtro de estaciones). */
fun Route.rutasCajaPantallas(b: Backend) {
    get("cajas-fisicas/todas") {
        val e = call.empresa(b)
        call.responder(e.coleccion("cajas-fisicas").todos().map { CajaFiltroResponse(it.long("id"), it.texto("nombre")) })
    }
    get("aperturas-caja/{id}/supervision") {
        val e = call.empresa(b)
        call.responder(e.supervision(e.coleccion("aperturas-caja").requerir(call.idParam())))
    }
    get("aperturas-caja/consolidado-dia") {
        val e = call.empresa(b)
        val fecha = call.parameters["fecha"]?.take(10) ?: LocalDateTime.now().toLocalDate().toString()
        val cajaId = call.parameters["cajaId"]?.toLongOrNull()
        val c = e.consolidado(fecha, cajaId)
        if (call.parameters["formato"].equals("pdf", ignoreCase = true)) {
            val filas = c.turnos.orEmpty().map { t ->
                listOf("#${t.numeroTurno ?: t.aperturaCajaId}", t.cajaNombre.orEmpty(), t.cajeroNombre.orEmpty(), t.estadoApertura.orEmpty(),
                    t.montoInicialDeclarado.txt(), t.ventasTotal.txt(), t.montoCierreCalculado.txt(), t.montoCierreDeclarado.txt(), t.diferenciaCierre.txt())
            } + listOf(listOf("Total", "", "", "", c.fondoInicial.txt(), c.ventasTotal.txt(), c.efectivoEsperado.txt(), c.efectivoDeclarado.txt(), c.diferenciaNeta.txt()))
            val pdf = tablaPdf("Consolidado de caja del $fecha",
                listOf("Turno", "Caja", "Cajero", "Estado", "Fondo", "Ventas", "Esperado", "Declarado", "Diferencia"), filas)
            call.responderBytes(pdf, ContentType.Application.Pdf, "consolidado_$fecha.pdf")
        } else {
            call.responder(c)
        }
    }
}

private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
private fun dec(v: BigDecimal) = Decimal(v.q().toPlainString())
private fun Decimal?.txt() = this?.toString() ?: ""
private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
private fun List<JsonObject>.suma(campo: String) = fold(BigDecimal.ZERO) { a, o -> a + o.decimal(campo) }
private fun JsonObject.esIngreso() = texto("tipoMovimiento").orEmpty().uppercase() in setOf("INGRESO", "TRANSFERENCIA_ENTRADA", "AJUSTE_POSITIVO", "REVERSO_EGRESO")

private fun DatosEmpresa.ventasDe(turnoId: Long?) =
    coleccion("ventas").filtrar { it.long("aperturaCajaId") == turnoId && it.texto("estadoVenta") == "CONFIRMADA" }

private fun List<JsonObject>.pagos() = flatMap { (it["pago"] as? JsonObject)?.lista("abonos").orEmpty() }.filter { it.esCobroDeLaVenta() }

/** Lo cobrado con las ventas del turno, también las anuladas (lo devuelto sale de la fuente elegida). */
private fun DatosEmpresa.cobrosDe(turnoId: Long?) =
    coleccion("ventas").filtrar { it.long("aperturaCajaId") == turnoId && it.conservaCobros() }.pagos()

/** Abonos posteriores a ventas a crédito recibidos en el turno. */
private fun DatosEmpresa.abonosDe(turnoId: Long?) = coleccion("ventas").filtrar { it.conservaCobros() }
    .flatMap { (it["pago"] as? JsonObject)?.lista("abonos").orEmpty() }.filter { it.long("aperturaCajaId") == turnoId && it.booleano("eliminado") != true }

private fun DatosEmpresa.movimientosDe(turnoId: Long?) =
    coleccion("movimientos-fuente").filtrar { it.long("aperturaCajaId") == turnoId && it.texto("origenTipo") != "CIERRE_TURNO" }

/** Foto del turno en curso: ventas cobradas, movimientos de la fuente, gastos y compras pagados desde la caja. */
private fun DatosEmpresa.supervision(t: JsonObject): SupervisionTurnoResponse {
    val id = t.long("id")
    val ventas = ventasDe(id)
    val pagos = cobrosDe(id)
    val movs = movimientosDe(id)
    val entradas = movs.filter { it.esIngreso() }.suma("monto")
    val salidas = movs.filterNot { it.esIngreso() }.suma("monto")
    val fuenteId = t.long("fuenteDineroId")
    val gastos = coleccion("gastos").filtrar { it.long("aperturaCajaId") == id && it.texto("estado") != "ANULADO" }
    val compras = coleccion("compras").filtrar { it.long("aperturaCajaId") == id && it.texto("estadoCompra") != "ANULADA" }
    val gastoItems = gastos.mapNotNull { g -> runCatching { SupervisionGastoItem(g.como<GastoResumenResponse>(), dec(g.decimal("montoTotal"))) }.getOrNull() }
    val compraItems = compras.mapNotNull { c -> runCatching { SupervisionCompraItem(c.como<CompraResumenResponse>(), dec(c.decimal("montoPagado"))) }.getOrNull() }
    val especie = gastos.filter { it.texto("tipoGasto") == "ESPECIE" }
    return SupervisionTurnoResponse(
        fechaConsulta = LocalDateTime.now().withNano(0).toString(),
        turno = t.como<AperturaCajaResponse>(),
        ventasCantidad = ventas.size.toLong(),
        ventasTotal = dec(ventas.suma("total")),
        fuenteEfectivoId = fuenteId,
        fuenteEfectivoNombre = fuenteId?.let { coleccion("fuentes-dinero").obtener(it)?.texto("nombre") },
        saldoEfectivoActual = fuenteId?.takeIf { coleccion("fuentes-dinero").obtener(it) != null }?.let { dec(saldoFuente(it)) },
        totalEntradas = dec(entradas),
        totalSalidas = dec(salidas),
        flujoNeto = dec(entradas - salidas),
        cobrosVentasEfectivo = dec(pagos.filter { it.texto("tipoPago") == "EFECTIVO" }.suma("monto")),
        cobrosVentasOtrosMedios = dec(pagos.filter { it.texto("tipoPago") != "EFECTIVO" }.suma("monto")),
        abonosEfectivo = dec(abonosDe(id).filter { it.texto("tipoPago") == "EFECTIVO" }.suma("monto")),
        abonosOtrosMedios = dec(abonosDe(id).filter { it.texto("tipoPago") != "EFECTIVO" }.suma("monto")),
        movimientosVentaIds = movs.filter { it.texto("origenTipo") == "VENTA" }.mapNotNull { it.long("id") },
        movimientos = movs.mapNotNull { m -> runCatching { m.como<MovimientoSupervisionResponse>() }.getOrNull() },
        gastos = gastoItems,
        gastosDineroCantidad = (gastos.size - especie.size).toLong(),
        gastosPagadoDesdeCaja = dec(gastos.filter { it.texto("tipoGasto") != "ESPECIE" }.suma("montoTotal")),
        consumosInternosCantidad = especie.size.toLong(),
        consumosInternosCosto = dec(especie.suma("montoTotal")),
        compras = compraItems,
        comprasCantidad = compras.size.toLong(),
        comprasPagadoDesdeCaja = dec(compras.suma("montoPagado")),
        comprasTotalDocumentos = dec(compras.suma("total")),
    )
}

private fun JsonObject.fechaDe(vararg campos: String) = campos.firstNotNullOfOrNull { texto(it) }.orEmpty().take(10)

/** Consolidado del día: turnos del día (de una caja o de todas), sus ventas por método, el cuadre de efectivo y los gastos. */
private fun DatosEmpresa.consolidado(fecha: String, cajaId: Long?): ConsolidadoDiaResponse {
    val turnos = coleccion("aperturas-caja").filtrar {
        it.fechaDe("fechaOperativa", "fechaHoraApertura") == fecha && (cajaId == null || it.long("cajaFisicaId") == cajaId)
    }
    val cerrados = turnos.filter { it.texto("estadoApertura") == "CERRADA" }
    val ids = turnos.mapNotNull { it.long("id") }.toSet()
    val filas = turnos.map { t ->
        val ventas = ventasDe(t.long("id"))
        val porTipo = cobrosDe(t.long("id")).groupBy { it.texto("tipoPago").orEmpty() }.mapValues { (_, l) -> l.suma("monto") }
        t to Pair(ventas, porTipo)
    }
    fun metodo(m: String) = filas.fold(BigDecimal.ZERO) { a, (_, v) -> a + (v.second[m] ?: BigDecimal.ZERO) }
    val movs = ids.flatMap { movimientosDe(it) }
    fun movs(ingreso: Boolean, origen: String?) = movs.filter { it.esIngreso() == ingreso && (origen == null || it.texto("origenTipo") == origen) }.suma("monto")
    val gastos = coleccion("gastos").filtrar {
        it.texto("estado") != "ANULADO" && it.texto("tipoGasto") != "ESPECIE" && it.fechaDe("fechaGasto", "fechaRegistro") == fecha &&
            (cajaId == null || it.long("aperturaCajaId") in ids)
    }
    val pagosGasto = gastos.flatMap { it.lista("pagos") }
    fun gastoPor(m: String) = pagosGasto.filter { it.texto("metodoPago") == m }.suma("monto")
    val manuales = movs.filter { it.texto("origenTipo").isNullOrBlank() || it.texto("origenTipo") == "AJUSTE_MANUAL" }
    val diferencias = cerrados.map { it.decimal("diferenciaCierre") }
    val fondo = turnos.suma("montoInicialDeclarado")
    val ventasEfectivo = metodo("EFECTIVO")
    val entradaAbonos = movs(true, "ABONO_VENTA")
    val entradaOtros = movs.filter { it.esIngreso() && it.texto("origenTipo") !in setOf("VENTA", "ABONO_VENTA") }.suma("monto")
    val salidaCompras = movs(false, "COMPRA")
    val salidaGastos = movs(false, "GASTO")
    val salidaOtros = movs.filter { !it.esIngreso() && it.texto("origenTipo") !in setOf("COMPRA", "GASTO") }.suma("monto")
    val esperado = fondo + ventasEfectivo + entradaAbonos + entradaOtros - salidaCompras - salidaGastos - salidaOtros
    return ConsolidadoDiaResponse(
        fechaOperativa = fecha,
        generadoEn = LocalDateTime.now().withNano(0).toString(),
        definitivo = turnos.isNotEmpty() && cerrados.size == turnos.size,
        turnosCerrados = cerrados.size,
        turnosAbiertos = turnos.size - cerrados.size,
        cajasOperando = turnos.mapNotNull { it.texto("nombreCaja") }.distinct().joinToString(", "),
        ventasEfectivo = dec(ventasEfectivo),
        ventasTarjeta = dec(metodo("TARJETA")),
        ventasTransferencia = dec(metodo("TRANSFERENCIA")),
        ventasCredito = dec(metodo("CREDITO")),
        ventasTotal = dec(filas.fold(BigDecimal.ZERO) { a, (_, v) -> a + v.first.suma("total") }),
        cantidadVentas = filas.sumOf { it.second.first.size },
        fondoInicial = dec(fondo),
        entradaVentasEfectivo = dec(ventasEfectivo),
        entradaAbonosEfectivo = dec(entradaAbonos),
        entradaOtrosEfectivo = dec(entradaOtros),
        salidaComprasEfectivo = dec(salidaCompras),
        salidaPagosComprasAntEfectivo = dec(BigDecimal.ZERO),
        salidaGastosEfectivo = dec(salidaGastos),
        salidaOtrosEfectivo = dec(salidaOtros),
        efectivoEsperado = dec(esperado),
        efectivoDeclarado = dec(cerrados.suma("montoCierreDeclarado")),
        faltantes = dec(diferencias.filter { it.signum() < 0 }.fold(BigDecimal.ZERO) { a, d -> a + d.abs() }),
        sobrantes = dec(diferencias.filter { it.signum() > 0 }.fold(BigDecimal.ZERO) { a, d -> a + d }),
        diferenciaNeta = dec(diferencias.fold(BigDecimal.ZERO) { a, d -> a + d }),
        turnosConFaltante = diferencias.count { it.signum() < 0 },
        turnosConSobrante = diferencias.count { it.signum() > 0 },
        turnos = filas.map { (t, v) ->
            val cerrado = t.texto("estadoApertura") == "CERRADA"
            ConsolidadoTurnoRowResponse(
                aperturaCajaId = t.long("id"), numeroTurno = t.long("numeroTurno"), cajaNombre = t.texto("nombreCaja"),
                cajeroNombre = t.texto("nombreCajero"), fechaHoraApertura = t.texto("fechaHoraApertura"), fechaHoraCierre = t.texto("fechaHoraCierre"),
                estadoApertura = t.texto("estadoApertura"), cerrado = cerrado, montoInicialDeclarado = dec(t.decimal("montoInicialDeclarado")),
                montoCierreCalculado = dec(t.decimal("montoCierreCalculado")), montoCierreDeclarado = dec(t.decimal("montoCierreDeclarado")),
                diferenciaCierre = dec(t.decimal("diferenciaCierre")), diferenciaEstado = t.texto("diferenciaEstado"),
                diferenciaJustificacion = t.texto("diferenciaJustificacion"), diferenciaResueltaPor = t.texto("nombreRevisadoPor"),
                ventasEfectivo = dec(v.second["EFECTIVO"] ?: BigDecimal.ZERO), ventasTarjeta = dec(v.second["TARJETA"] ?: BigDecimal.ZERO),
                ventasTransferencia = dec(v.second["TRANSFERENCIA"] ?: BigDecimal.ZERO), ventasCredito = dec(v.second["CREDITO"] ?: BigDecimal.ZERO),
                ventasTotal = dec(v.first.suma("total")), cantidadVentas = v.first.size,
            )
        },
        compras = emptyList(),
        pagosComprasAnteriores = emptyList(),
        gastos = gastos.map { g ->
            val pago = g.lista("pagos").firstOrNull()
            ConsolidadoGastoRowResponse(
                fechaPago = pago?.texto("fechaPago") ?: g.texto("fechaGasto"), codigoGasto = g.texto("codigo"),
                clasificacionNombre = g.texto("clasificacionNombre"), cuentaContableNombre = g.texto("cuentaContableNombre"),
                descripcion = g.texto("descripcion"), nombreRegistradoPor = g.texto("nombreRegistradoPor") ?: g.texto("creadoPorNombre"),
                metodoPago = pago?.texto("metodoPago"), monto = dec(g.decimal("montoTotal")),
            )
        },
        consumosInternos = emptyList(),
        aperturasGaveta = emptyList(),
        movimientosManuales = manuales.map { m ->
            ConsolidadoMovimientoRowResponse(
                numeroMovimiento = m.texto("numeroMovimiento"), fechaMovimiento = m.texto("fechaMovimiento"), tipoMovimiento = m.texto("tipoMovimiento"),
                descripcion = m.texto("descripcion"), nombreUsuario = m.texto("nombreUsuario"), monto = dec(m.decimal("monto")),
            )
        },
        abonos = emptyList(),
        comprasCantidad = 0,
        gastosEfectivo = dec(gastoPor("EFECTIVO")),
        gastosTarjeta = dec(gastoPor("TARJETA")),
        gastosTransferencia = dec(gastoPor("TRANSFERENCIA")),
        gastosTotal = dec(gastos.suma("montoTotal")),
        manualesIngresos = dec(manuales.filter { it.esIngreso() }.suma("monto")),
        manualesEgresos = dec(manuales.filterNot { it.esIngreso() }.suma("monto")),
    )
}
