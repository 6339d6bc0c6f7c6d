// Reportes (panel financiero, clientes, productos, fiscal): cifras calculadas de las colecciones guardadas.
package com.gartadex.TiendaAppSaaS.stubs.backend.reportes

import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.tablaPdf
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.existencia
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode

private fun obj(vararg pares: Pair<String, Any?>) = JsonObject(emptyMap()).con(*pares)
private fun JsonObject.filas(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
private fun <T> List<T>.suma(f: (T) -> BigDecimal): BigDecimal = fold(BigDecimal.ZERO) { a, x -> a + f(x) }.q()
private fun pct(parte: BigDecimal, total: BigDecimal): BigDecimal =
    if (total.signum() == 0) BigDecimal.ZERO.q() else (parte * BigDecimal(100)).divide(total, 2, RoundingMode.HALF_UP)

private fun JsonObject.fecha(vararg campos: String): String = campos.firstNotNullOfOrNull { texto(it) }.orEmpty()
private fun JsonObject.fechaVenta() = fecha("fechaVenta", "fechaCreacion")
private fun JsonObject.fechaGasto() = fecha("fechaGasto", "fechaRegistro")
private fun JsonObject.fechaCompra() = fecha("fechaDocumento", "fechaCompra", "fechaCreacion")

/** desde/hasta (yyyy-MM-dd) de la consulta; sin ellos, todo. */
private fun ApplicationCall.rango(): ClosedRange<String> =
    (parameters["desde"]?.take(10) ?: "0000") .. (parameters["hasta"]?.take(10) ?: "9999")

private fun DatosEmpresa.ventas(r: ClosedRange<String>) =
    coleccion("ventas").filtrar { it.texto("estadoVenta") !in setOf("ANULADA", "BORRADOR") && it.fechaVenta().take(10) in r }
private fun DatosEmpresa.gastos(r: ClosedRange<String>) =
    coleccion("gastos").filtrar { it.texto("estado") != "ANULADO" && it.fechaGasto().take(10) in r }
private fun DatosEmpresa.compras(r: ClosedRange<String>) =
    coleccion("compras").filtrar { it.texto("estadoCompra") != "ANULADA" && it.fechaCompra().take(10) in r }

/** Costo de una línea: su costo unitario o el costo de referencia del producto; null si no hay ninguno. */
private fun DatosEmpresa.costoLinea(l: JsonObject): BigDecimal? {
    val unitario = l.texto("costoUnitario")?.toBigDecimalOrNull()
        ?: l.long("productoId")?.let { coleccion("productos").obtener(it) }?.texto("costoReferencia")?.toBigDecimalOrNull()
    return unitario?.let { it * l.decimal("cantidad") }
}
private fun DatosEmpresa.costoVenta(v: JsonObject) = v.filas("lineas").suma { costoLinea(it) ?: BigDecimal.ZERO }
private fun JsonObject.saldoVenta() = (this["pago"] as? JsonObject)?.decimal("saldoPendiente") ?: decimal("saldoPendiente")

private fun DatosEmpresa.resumen(r: ClosedRange<String>): JsonObject {
    val ventas = ventas(r)
    val lineas = ventas.flatMap { it.filas("lineas") }
    val total = ventas.suma { it.decimal("total") }
    val costo = ventas.suma { costoVenta(it) }
    val gastos = gastos(r).suma { it.decimal("montoTotal") }
    val fuentes = coleccion("fuentes-dinero").filtrar { it.texto("activa") != "false" }.map {
        obj("id" to it.long("id"), "codigo" to it.texto("codigo"), "nombre" to it.texto("nombre"), "tipoFuente" to it.texto("tipoFuente"),
            "saldo" to saldoFuente(it.long("id")!!))
    }
    val saldo = fuentes.suma { it.decimal("saldo") }
    return obj("desde" to r.start, "hasta" to r.endInclusive, "cantidadVentas" to ventas.size, "ventasBrutas" to total, "ventasTotal" to total,
        "ventasImpuesto" to ventas.suma { it.decimal("totalImpuesto") }, "costoVentas" to costo, "utilidadBruta" to total - costo,
        "margenBrutoPorcentaje" to pct(total - costo, total), "gastos" to gastos, "utilidadNeta" to total - costo - gastos,
        "margenNetoPorcentaje" to pct(total - costo - gastos, total), "saldoTotal" to saldo, "saldosPorFuente" to fuentes,
        "lineasTotales" to lineas.size, "lineasEstimadas" to lineas.count { costoLinea(it) == null },
        "costoConfiablePorcentaje" to pct(BigDecimal(lineas.count { costoLinea(it) != null }), BigDecimal(lineas.size)))
}

fun Route.rutasReportes(b: Backend) {
    // ---------------------------------------------------------------- panel financiero
    get("reportes/financieros/resumen") { call.responder(call.empresa(b).resumen(call.rango())) }
    get("reportes/financieros/ventas") {
        val e = call.empresa(b)
        call.responder(call.paginar(e.ventas(call.rango()).sortedByDescending { it.fechaVenta() }.map { v ->
            obj("ventaId" to v.long("id"), "numeroInterno" to v.long("numeroInterno"), "fecha" to v.fechaVenta(), "cliente" to v.texto("nombreCliente"),
                "total" to v.decimal("total"), "costo" to e.costoVenta(v), "lineas" to v.filas("lineas").size,
                "lineasEstimadas" to v.filas("lineas").count { e.costoLinea(it) == null })
        }))
    }
    get("reportes/financieros/gastos") {
        call.responder(call.paginar(call.empresa(b).gastos(call.rango()).sortedByDescending { it.fechaGasto() }.map { g ->
            obj("gastoId" to g.long("id"), "codigo" to g.texto("codigo"), "fechaGasto" to g.fechaGasto(), "descripcion" to g.texto("descripcion"),
                "cuentaContable" to g.texto("cuentaContableNombre"), "montoTotal" to g.decimal("montoTotal"))
        }))
    }
    get("reportes/financieros/serie") {
        val e = call.empresa(b)
        val largo = when (call.parameters["granularidad"]) { "HORA" -> 13; "MES" -> 7; else -> 10 }
        val resto = when (largo) { 13 -> ":00:00"; 7 -> "-01T00:00:00"; else -> "T00:00:00" }
        call.responder(e.ventas(call.rango()).groupBy { it.fechaVenta().replace(' ', 'T').take(largo) }.toSortedMap().map { (p, vs) ->
            obj("periodo" to p + resto, "total" to vs.suma { it.decimal("total") }, "cantidad" to vs.size)
        })
    }
    get("reportes/financieros/posicion") {
        val e = call.empresa(b)
        val efectivo = e.coleccion("fuentes-dinero").todos().suma { e.saldoFuente(it.long("id")!!) }
        val porCobrar = e.ventas("0000".."9999").filter { it.saldoVenta().signum() > 0 }
        val porPagar = e.compras("0000".."9999").filter { it.decimal("saldoPendiente").signum() > 0 }
        val activo = efectivo + porCobrar.suma { it.saldoVenta() }
        val pasivo = porPagar.suma { it.decimal("saldoPendiente") }
        call.responder(obj("efectivoBancos" to efectivo, "porCobrarClientes" to porCobrar.suma { it.saldoVenta() }, "totalActivo" to activo,
            "porPagarProveedores" to pasivo, "totalPasivo" to pasivo, "posicionNeta" to activo - pasivo,
            "clientesPorCobrar" to porCobrar.mapNotNull { it.long("clienteId") }.distinct().size, "comprasPorPagar" to porPagar.size))
    }
    get("reportes/financieros/actividad-hoy") {
        val e = call.empresa(b)
        val hoy = e.hoy()..e.hoy()
        val ventas = e.ventas(hoy).map { obj("id" to it.long("id"), "numeroInterno" to it.long("numeroInterno"), "fecha" to it.fechaVenta(), "contraparte" to it.texto("nombreCliente"), "monto" to it.decimal("total")) }
        val compras = e.compras(hoy).map { obj("id" to it.long("id"), "fecha" to it.fechaCompra(), "contraparte" to it.texto("nombreProveedor"), "monto" to it.decimal("total")) }
        call.responder(obj("fecha" to e.hoy(), "ventas" to ventas, "compras" to compras, "totalVentas" to ventas.suma { it.decimal("monto") }, "totalCompras" to compras.suma { it.decimal("monto") }))
    }
    get("reportes/financieros/estado-dia") {
        val aperturas = call.empresa(b).coleccion("aperturas-caja").filtrar { it.fecha("fechaApertura", "fechaCreacion").take(10) == call.parameters["fecha"] }
        call.responder(obj("hayAperturas" to aperturas.isNotEmpty(), "turnoAbierto" to aperturas.any { it.texto("estadoApertura") in setOf("ABIERTA", "PAUSADA") }))
    }
    get("reportes/financieros/estado-resultados/pdf") {
        val e = call.empresa(b)
        val r = e.resumen(call.rango())
        val campos = listOf("ventasTotal" to "Ventas", "costoVentas" to "Costo de ventas", "utilidadBruta" to "Utilidad bruta", "gastos" to "Gastos", "utilidadNeta" to "Utilidad neta")
        val previo = call.parameters["compararDesde"]?.let { e.resumen(it.take(10)..(call.parameters["compararHasta"] ?: it).take(10)) }
        call.responderBytes(tablaPdf("Estado de resultados ${r.texto("desde")} a ${r.texto("hasta")}", listOfNotNull("Concepto", "Monto", previo?.let { "Comparado" }),
            campos.map { (k, n) -> listOfNotNull(n, r.decimal(k).toPlainString(), previo?.decimal(k)?.toPlainString()) }), ContentType.Application.Pdf, "estado_resultados.pdf")
    }
    // ---------------------------------------------------------------- clientes
    get("reportes/clientes/cartera/resumen") {
        val e = call.empresa(b)
        val deudores = e.deudores()
        val limite = e.coleccion("clientes").todos().suma { it.decimal("limiteCredito") }
        val total = deudores.suma { it.decimal("saldoPendiente") }
        call.responder(obj("totalPorCobrar" to total, "clientesConDeuda" to deudores.size, "limiteOtorgado" to limite,
            "utilizacionPct" to pct(total, limite), "bloqueados" to deudores.count { it.texto("bloqueado") == "true" }))
    }
    get("reportes/clientes/cartera") {
        val lista = call.empresa(b).deudores().filter { d ->
            when (call.parameters["estado"]) { null -> true; "vencido" -> (d.long("diasVencido") ?: 0) > 0; "alDia" -> (d.long("diasVencido") ?: 0) == 0L; else -> true }
        }
        call.responder(call.paginar(lista))
    }
    get("reportes/clientes/segmentacion") {
        val e = call.empresa(b)
        val r = call.rango()
        val ventas = e.ventas(r).filter { it.long("clienteId") != null }
        val clientes = e.coleccion("clientes").todos()
        val total = ventas.suma { it.decimal("total") }
        val porTipo = clientes.groupBy { it.texto("tipoCliente") ?: "SIN_TIPO" }.map { (tipo, cs) ->
            val ids = cs.mapNotNull { it.long("id") }.toSet()
            val suyas = ventas.filter { it.long("clienteId") in ids }
            obj("tipo" to tipo, "clientes" to suyas.map { it.long("clienteId") }.distinct().size, "registrados" to cs.size,
                "ventas" to suyas.suma { it.decimal("total") }, "pct" to pct(suyas.suma { it.decimal("total") }, total))
        }
        val activos = ventas.mapNotNull { it.long("clienteId") }.toSet()
        call.responder(obj("porTipo" to porTipo, "porUbicacion" to emptyList<JsonObject>(),
            "nuevos" to clientes.count { it.fecha("fechaCreacion").take(10) in r }, "activos" to activos.size, "inactivos" to clientes.size - activos.size))
    }
    get("reportes/clientes/top") {
        val e = call.empresa(b)
        val top = e.ventas(call.rango()).filter { it.long("clienteId") != null }.groupBy { it.long("clienteId")!! }.map { (id, vs) ->
            val c = e.coleccion("clientes").obtener(id)
            val total = vs.suma { it.decimal("total") }
            obj("clienteId" to id, "nombreCompleto" to (c?.texto("nombreCompleto") ?: vs.first().texto("nombreCliente")), "nombreNegocio" to c?.texto("nombreNegocio"),
                "nit" to c?.texto("nit"), "total" to total, "tickets" to vs.size, "ticketPromedio" to total.divide(BigDecimal(vs.size), 2, RoundingMode.HALF_UP),
                "ultimaCompra" to vs.maxOf { it.fechaVenta() })
        }.sortedByDescending { if (call.parameters["metrica"] == "tickets") BigDecimal(it.long("tickets")!!) else it.decimal("total") }
        call.responder(call.paginar(top))
    }
    // ---------------------------------------------------------------- productos
    get("reportes/productos/panel") {
        val e = call.empresa(b)
        val r = call.rango()
        val lineas = e.ventas(r).flatMap { it.filas("lineas") }
        val puntos = lineas.filter { it.long("productoId") != null }.groupBy { it.long("productoId")!! }.map { (id, ls) ->
            val ventas = ls.suma { it.decimal("subtotal") }
            val utilidad = ventas - ls.suma { e.costoLinea(it) ?: BigDecimal.ZERO }
            obj("productoId" to id, "nombre" to (e.coleccion("productos").obtener(id)?.texto("nombre") ?: ls.first().texto("nombreProducto")),
                "unidadesBase" to ls.fold(BigDecimal.ZERO) { a, l -> a + l.decimal("cantidad") }, "ventasQ" to ventas, "utilidadQ" to utilidad, "margenPct" to pct(utilidad, ventas))
        }
        val ventas = puntos.suma { it.decimal("ventasQ") }
        val utilidad = puntos.suma { it.decimal("utilidadQ") }
        val porVentas = puntos.sortedByDescending { it.decimal("ventasQ") }
        // Los 5 primeros por cada métrica que ofrece el selector; el programa ordena y toma 5.
        val top5 = { metricas: List<String> -> metricas.flatMap { m -> puntos.sortedByDescending { it.decimal(m) }.take(5) }.distinct() }
        call.responder(obj("periodo" to obj("desde" to r.start, "hasta" to r.endInclusive),
            "kpis" to obj("utilidadBrutaQ" to utilidad, "margenPct" to pct(utilidad, ventas), "concentracionTop5Pct" to pct(porVentas.take(5).suma { it.decimal("ventasQ") }, ventas),
                "motor" to puntos.maxByOrNull { it.decimal("utilidadQ") }?.let { obj("productoId" to it.long("productoId"), "nombre" to it.texto("nombre"), "utilidadQ" to it.decimal("utilidadQ"), "porcentajeDeUtilidad" to pct(it.decimal("utilidadQ"), utilidad)) },
                "fuga" to puntos.minByOrNull { it.decimal("margenPct") }?.let { obj("productoId" to it.long("productoId"), "nombre" to it.texto("nombre"), "margenPct" to it.decimal("margenPct"), "unidadesBase" to it.decimal("unidadesBase")) }),
            "scatter" to puntos, "topVendidos" to top5(listOf("ventasQ", "unidadesBase")).map { obj("productoId" to it.long("productoId"), "nombre" to it.texto("nombre"), "unidadesBase" to it.decimal("unidadesBase"), "ventasQ" to it.decimal("ventasQ")) },
            "topUtilidad" to top5(listOf("utilidadQ", "margenPct")).map { obj("productoId" to it.long("productoId"), "nombre" to it.texto("nombre"), "utilidadQ" to it.decimal("utilidadQ"), "margenPct" to it.decimal("margenPct")) }))
    }
    get("reportes/productos/sin-rotar") { call.responder(call.empresa(b).sinRotar(call.rango())) }
    get("reportes/productos/ventas-sin-costo") { call.responder(call.empresa(b).ventasSinCosto(call.rango())) }
    get("reportes/productos/ventas-bajo-costo") { call.responder(call.empresa(b).ventasBajoCosto(call.rango())) }
    get("reportes/productos/precios-sin-ajustar") { call.responder(call.empresa(b).preciosSinAjustar()) }
    get("reportes/productos/costo-referencia-sospechoso") { call.responder(call.empresa(b).costoReferenciaSospechoso(call.rango())) }
    get("reportes/productos/{id}/rendimiento") { call.responder(call.empresa(b).rendimientoProducto(call.parameters["id"]!!.toLong(), call.parameters["rango"])) }
    for ((alerta, columna) in listOf("sin-rotar" to "valorParado", "ventas-sin-costo" to "cobradoQ", "ventas-bajo-costo" to "perdidaQ", "precios-sin-ajustar" to "costoActual", "costo-referencia-sospechoso" to "costoReferenciaActual")) {
        get("reportes/productos/$alerta/pdf") {
            val e = call.empresa(b)
            val items = when (alerta) {
                "sin-rotar" -> e.sinRotar(call.rango()); "ventas-sin-costo" -> e.ventasSinCosto(call.rango())
                "ventas-bajo-costo" -> e.ventasBajoCosto(call.rango()); "precios-sin-ajustar" -> e.preciosSinAjustar(); else -> e.costoReferenciaSospechoso(call.rango())
            }.filas("items")
            call.responderBytes(tablaPdf("Productos: $alerta", listOf("Producto", columna), items.map { listOf(it.texto("nombre").orEmpty(), it.decimal(columna).toPlainString()) }),
                ContentType.Application.Pdf, "$alerta.pdf")
        }
    }
    // ---------------------------------------------------------------- fiscal
    get("reportes/fiscal/resumen") { call.responder(call.empresa(b).fiscalVentas(call.rango())) }
    get("reportes/fiscal/compras/resumen") { call.responder(call.empresa(b).fiscalCompras(call.rango())) }
    get("reportes/fiscal/mes") { call.responder(call.empresa(b).fiscalMes(call)) }
    get("reportes/fiscal/mes/pdf") {
        val m = call.empresa(b).fiscalMes(call)
        val v = m["ventas"] as JsonObject
        val c = m["compras"] as JsonObject
        call.responderBytes(tablaPdf("Resumen fiscal ${m.texto("mes")}/${m.texto("anio")}", listOf("Concepto", "Monto"), listOf(
            listOf("Facturado", v.decimal("facturado").toPlainString()), listOf("IVA débito", v.decimal("ivaDebito").toPlainString()),
            listOf("IVA crédito", c.decimal("ivaCredito").toPlainString()), listOf("Impuesto a pagar", m.decimal("impuestoAPagar").toPlainString()))),
            ContentType.Application.Pdf, "fiscal.pdf")
    }
}

/** Clientes con saldo pendiente en sus ventas, de mayor a menor saldo. */
private fun DatosEmpresa.deudores(): List<JsonObject> = ventas("0000".."9999").filter { it.long("clienteId") != null && it.saldoVenta().signum() > 0 }
    .groupBy { it.long("clienteId")!! }.map { (id, vs) ->
        val c = coleccion("clientes").obtener(id)
        val saldo = vs.suma { it.saldoVenta() }
        val vencida = vs.mapNotNull { it.texto("fechaVencimiento")?.take(10) }.filter { it < hoy() }.minOrNull()
        obj("clienteId" to id, "nombreCompleto" to (c?.texto("nombreCompleto") ?: vs.first().texto("nombreCliente")), "nombreNegocio" to c?.texto("nombreNegocio"),
            "nit" to c?.texto("nit"), "saldoPendiente" to saldo, "saldoDisponible" to (c?.decimal("limiteCredito") ?: BigDecimal.ZERO) - saldo,
            "diasVencido" to (vencida?.let { java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(it), java.time.LocalDate.parse(hoy())) } ?: 0),
            "bloqueado" to (c?.texto("estado") == "BLOQUEADO"))
    }.sortedByDescending { it.decimal("saldoPendiente") }

/** Ventas certificadas (con documento FEL) del rango. */
private fun DatosEmpresa.fiscalVentas(r: ClosedRange<String>): JsonObject {
    val docs = ventas(r).filter { it.long("documentoFelId") != null }
    return obj("documentos" to docs.size, "facturado" to docs.suma { it.decimal("total") }, "ivaDebito" to docs.suma { it.decimal("totalImpuesto") },
        "afiliacionIva" to (documento("configuracion-fiscal")?.texto("afiliacionIva") ?: "GENERAL"))
}

private fun DatosEmpresa.fiscalCompras(r: ClosedRange<String>): JsonObject {
    val (con, sin) = compras(r).partition { it.decimal("totalImpuesto").signum() > 0 }
    return obj("facturasConCredito" to con.size, "montoConCredito" to con.suma { it.decimal("total") }, "ivaCredito" to con.suma { it.decimal("totalImpuesto") },
        "facturasSinCredito" to sin.size, "montoSinCredito" to sin.suma { it.decimal("total") }, "facturasRegimenSinDefinir" to 0, "proveedoresSinDefinir" to 0)
}

private fun DatosEmpresa.fiscalMes(call: ApplicationCall): JsonObject {
    val inicio = java.time.LocalDate.of(call.parameters["anio"]!!.toInt(), call.parameters["mes"]!!.toInt(), 1)
    val r = inicio.toString()..inicio.plusMonths(1).minusDays(1).toString()
    val v = fiscalVentas(r)
    val c = fiscalCompras(r)
    val neto = v.decimal("ivaDebito") - c.decimal("ivaCredito")
    return obj("anio" to inicio.year, "mes" to inicio.monthValue, "desde" to r.start, "hasta" to r.endInclusive, "cerrado" to (r.endInclusive < hoy()),
        "afiliacionIva" to v.texto("afiliacionIva"), "ventas" to v, "compras" to c, "remanenteAnterior" to BigDecimal.ZERO.q(),
        "impuestoAPagar" to neto.max(BigDecimal.ZERO).q(), "remanenteSiguiente" to neto.negate().max(BigDecimal.ZERO).q())
}

private fun DatosEmpresa.nombreProducto(id: Long?, l: JsonObject? = null) = id?.let { coleccion("productos").obtener(it) }?.texto("nombre") ?: l?.texto("nombreProducto").orEmpty()
private fun DatosEmpresa.lineasPorProducto(r: ClosedRange<String>) =
    ventas(r).flatMap { v -> v.filas("lineas").map { v to it } }.filter { it.second.long("productoId") != null }.groupBy { it.second.long("productoId")!! }

/** Una línea vendida para el detalle de una alerta: la venta, su presentación y lo cobrado. */
private fun DatosEmpresa.lineaVendida(v: JsonObject, l: JsonObject): JsonObject {
    val factor = l.texto("factorConversion")?.toBigDecimalOrNull() ?: BigDecimal.ONE
    val presentacion = l.texto("presentacionNombre")
        ?: l.long("presentacionId")?.let { coleccion("presentaciones-producto").obtener(it) }?.texto("nombrePresentacion")
    return obj("ventaId" to v.long("id"), "numeroVenta" to v.long("numeroInterno"), "fecha" to v.fechaVenta(), "presentacion" to presentacion,
        "factor" to factor, "cantidadPresentacion" to (l.texto("cantidadPresentacion")?.toBigDecimalOrNull() ?: l.decimal("cantidad")),
        "cantidadBase" to l.decimal("cantidad"), "cobradoQ" to l.decimal("subtotal"))
}

/** Productos con existencia y sin ventas en el rango, con el valor parado a su costo de referencia. */
internal fun DatosEmpresa.sinRotar(r: ClosedRange<String>): JsonObject {
    val vendidos = lineasPorProducto(r).keys
    val items = coleccion("productos").todos().filter { it.long("id") !in vendidos }.map { p ->
        val stock = existencia(p.long("id")!!, null)
        obj("productoId" to p.long("id"), "nombre" to p.texto("nombre"), "stockActual" to stock, "valorParado" to (stock * p.decimal("costoReferencia")).q())
    }.filter { it.decimal("stockActual").signum() > 0 }.sortedByDescending { it.decimal("valorParado") }
    return obj("total" to items.size, "valorParadoTotal" to items.suma { it.decimal("valorParado") }, "items" to items)
}

/** Productos vendidos en el rango sin costo unitario ni costo de referencia. */
internal fun DatosEmpresa.ventasSinCosto(r: ClosedRange<String>): JsonObject {
    val items = lineasPorProducto(r).mapValues { (_, ls) -> ls.filter { costoLinea(it.second) == null } }.filterValues { it.isNotEmpty() }.map { (id, ls) ->
        obj("productoId" to id, "nombre" to nombreProducto(id, ls.first().second), "lineas" to ls.size, "aunSinCosto" to true,
            "unidadesBase" to ls.fold(BigDecimal.ZERO) { a, (_, l) -> a + l.decimal("cantidad") }, "cobradoQ" to ls.suma { it.second.decimal("subtotal") },
            "ultimaVenta" to ls.maxOf { it.first.fechaVenta() },
            "detalle" to ls.map { (v, l) -> lineaVendida(v, l) })
    }
    return obj("periodo" to obj("desde" to r.start, "hasta" to r.endInclusive), "totalProductos" to items.size, "lineas" to items.sumOf { it.long("lineas")!!.toInt() },
        "cobradoQ" to items.suma { it.decimal("cobradoQ") }, "productosAunSinCosto" to items.size, "items" to items)
}

/**
 * Productos con líneas cobradas por debajo de su costo, con la pérdida. Costo dudoso: el costo pasa del
 * doble de lo cobrado (casi siempre un factor o un costo mal capturado); si no, pérdida real.
 */
internal fun DatosEmpresa.ventasBajoCosto(r: ClosedRange<String>): JsonObject {
    val items = lineasPorProducto(r).mapValues { (_, ls) -> ls.filter { (_, l) -> costoLinea(l)?.let { l.decimal("subtotal") < it } == true } }.filterValues { it.isNotEmpty() }.map { (id, ls) ->
        val cobrado = ls.suma { it.second.decimal("subtotal") }
        val costo = ls.suma { costoLinea(it.second)!! }
        val tipo = if (costo > cobrado * BigDecimal(2)) "COSTO_DUDOSO" else "BAJO_COSTO"
        obj("productoId" to id, "nombre" to nombreProducto(id, ls.first().second), "tipo" to tipo, "lineas" to ls.size, "cobradoQ" to cobrado, "costoQ" to costo, "perdidaQ" to costo - cobrado,
            "detalle" to ls.map { (v, l) -> costoLinea(l)!!.let { c -> lineaVendida(v, l).con("costoQ" to c.q(), "perdidaQ" to (c - l.decimal("subtotal")).q()) } })
    }.sortedByDescending { it.decimal("perdidaQ") }
    val (dudosos, reales) = items.partition { it.texto("tipo") == "COSTO_DUDOSO" }
    return obj("totalProductos" to items.size, "perdidaTotalQ" to items.suma { it.decimal("perdidaQ") },
        "bajoCostoProductos" to reales.size, "bajoCostoPerdidaQ" to reales.suma { it.decimal("perdidaQ") },
        "dudosoProductos" to dudosos.size, "dudosoPerdidaQ" to dudosos.suma { it.decimal("perdidaQ") }, "items" to items)
}

/**
 * Productos cuyo costo subió con su última compra aplicada (frente a la compra anterior) y con
 * presentaciones cuyo precio no cambió después. El sugerido conserva el margen que tenía cada una,
 * redondeado hacia arriba a 0.50; un alza del doble o más pide revisar la compra.
 */
internal fun DatosEmpresa.preciosSinAjustar(): JsonObject {
    val compras = coleccion("compras").filtrar { it.texto("estadoCompra") == "APLICADA" }.sortedBy { it.texto("fechaAplicacion").orEmpty() }
    val costos = compras.flatMap { c -> c.filas("lineas").map { l -> c to l } }.filter { it.second.long("productoId") != null }.groupBy { it.second.long("productoId")!! }
    val items = costos.mapNotNull { (id, cs) ->
        if (cs.size < 2) return@mapNotNull null
        fun unitario(l: JsonObject) = l.decimal("costoUnitario").divide(l.decimal("factorConversion").takeIf { it.signum() > 0 } ?: BigDecimal.ONE, 4, RoundingMode.HALF_UP)
        val anterior = unitario(cs[cs.size - 2].second)
        val (compra, linea) = cs.last()
        val actual = unitario(linea)
        val aplicada = compra.texto("fechaAplicacion").orEmpty()
        if (actual <= anterior || anterior.signum() <= 0) return@mapNotNull null
        val cambios = coleccion("historial-precios-presentacion").filtrar { it.texto("campo") == "PRECIO_VENTA" }
        val presentaciones = coleccion("presentaciones-producto").filtrar { it.long("productoId") == id && it.decimal("precioVenta").signum() > 0 }
            .filter { p -> cambios.none { it.long("presentacionId") == p.long("id") && it.texto("fecha").orEmpty() > aplicada } }
            .map { p ->
                val factor = p.decimal("factorConversion").takeIf { it.signum() > 0 } ?: BigDecimal.ONE
                val precio = p.decimal("precioVenta")
                val ganoAntes = precio - anterior * factor
                val ganaHoy = precio - actual * factor
                val margenAntes = (ganoAntes * BigDecimal(100)).divide(precio, 2, RoundingMode.HALF_UP)
                val sugerido = if (margenAntes < BigDecimal(100)) (actual * factor * BigDecimal(100)).divide(BigDecimal(100) - margenAntes, 4, RoundingMode.HALF_UP)
                    .multiply(BigDecimal(2)).setScale(0, RoundingMode.CEILING).divide(BigDecimal(2)).q() else null
                obj("presentacionId" to p.long("id"), "nombre" to p.texto("nombrePresentacion"), "factor" to factor, "precioVenta" to precio.q(),
                    "margenAnteriorPct" to margenAntes, "margenActualPct" to (ganaHoy * BigDecimal(100)).divide(precio, 2, RoundingMode.HALF_UP),
                    "gananciaAnterior" to ganoAntes.q(), "gananciaActual" to ganaHoy.q(), "costoPresentacion" to (actual * factor).q(),
                    "alzaCosto" to ((actual - anterior) * factor).q(), "precioSugerido" to sugerido,
                    "aumentoPct" to sugerido?.let { ((it - precio) * BigDecimal(100)).divide(precio, 2, RoundingMode.HALF_UP) })
            }
        if (presentaciones.isEmpty()) return@mapNotNull null
        val variacion = ((actual - anterior) * BigDecimal(100)).divide(anterior, 2, RoundingMode.HALF_UP)
        val producto = coleccion("productos").obtener(id)
        obj("productoId" to id, "nombre" to nombreProducto(id, linea), "categoriaNombre" to producto?.texto("categoriaNombre"),
            "costoAnterior" to anterior.q(), "costoActual" to actual.q(), "variacionCostoPct" to variacion,
            "fechaUltimaCompra" to (compra.texto("fechaDocumento") ?: aplicada).take(10),
            "fechaUltimoCambioPrecio" to cambios.filter { c -> presentaciones.any { it.long("presentacionId") == c.long("presentacionId") } }.maxOfOrNull { it.texto("fecha").orEmpty() },
            "revisarCompra" to (variacion >= BigDecimal(100)), "presentaciones" to presentaciones)
    }.sortedByDescending { it.decimal("variacionCostoPct") }
    return obj("total" to items.size, "items" to items)
}
