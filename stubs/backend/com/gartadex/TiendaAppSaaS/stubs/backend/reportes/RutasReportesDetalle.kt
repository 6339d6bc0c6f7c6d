// Reportes, detalle: documentos fiscales y compras fiscales (listas con totales), consolidación de ventas a
// consumidor final en lotes certificados, y la ficha de un producto. Calculado de las colecciones guardadas.
package com.gartadex.TiendaAppSaaS.stubs.backend.reportes

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.request.CertificarLoteRequest
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.buscar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.existencia
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.noEncontrado
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

private fun o(vararg pares: Pair<String, Any?>) = JsonObject(emptyMap()).con(*pares)
private fun JsonObject.obj(campo: String): JsonObject? = this[campo] as? JsonObject
private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
private fun <T> List<T>.total(f: (T) -> BigDecimal): BigDecimal = fold(BigDecimal.ZERO) { a, x -> a + f(x) }.setScale(2, RoundingMode.HALF_UP)
private fun porcentaje(parte: BigDecimal, total: BigDecimal) =
    if (total.signum() == 0) BigDecimal.ZERO.setScale(2) else (parte * BigDecimal(100)).divide(total, 2, RoundingMode.HALF_UP)
private fun ApplicationCall.rangoFechas(): ClosedRange<String> =
    (parameters["desde"]?.take(10) ?: "0000")..(parameters["hasta"]?.take(10) ?: "9999")
private fun JsonObject.fechaDeVenta() = texto("fechaVenta") ?: texto("fechaCreacion").orEmpty()

/** Monto máximo de una venta a consumidor final que entra en un lote consolidado. */
private val MAXIMO_CONSOLIDABLE = BigDecimal("50")

/** Ordena por fecha o monto según orden/direccion (FECHA|MONTO, ASC|DESC). */
private fun List<JsonObject>.ordenadas(call: ApplicationCall, fecha: String, monto: String): List<JsonObject> {
    val asc = call.parameters["direccion"].equals("ASC", ignoreCase = true)
    val orden = if (call.parameters["orden"] == "MONTO") sortedBy { it.decimal(monto) } else sortedBy { it.texto(fecha).orEmpty() }
    return if (asc) orden else orden.reversed()
}

// ---------------------------------------------------------------- documentos fiscales

/** Un documento FEL con los datos de su venta (receptor, fechas, anulación). */
private fun DatosEmpresa.documentoFiscal(doc: JsonObject): JsonObject {
    val venta = doc.long("ventaId")?.let { coleccion("ventas").obtener(it) }
    val fel = venta?.obj("fel")
    val nit = venta?.texto("receptorNit") ?: venta?.texto("clienteNit")
    val anulada = doc.texto("estado") == "ANULADO" || venta?.texto("estadoVenta") == "ANULADA"
    return o(
        "documentoId" to doc.long("id"), "ventaId" to doc.long("ventaId"), "numeroVenta" to venta?.long("numeroInterno"),
        "tipoDte" to (doc.texto("tipoDte") ?: "FACT"), "estado" to if (anulada) "ANULADO" else "CERTIFICADO",
        "facturaParcial" to (venta?.texto("estadoCertificacion") == "DTE_PARCIAL"),
        "serie" to doc.texto("serie"), "numero" to doc.texto("numero"), "uuidAutorizacion" to (fel?.texto("uuidAutorizacion") ?: doc.texto("uuidAutorizacion")),
        "receptorTipo" to if (nit == null || nit.equals("CF", ignoreCase = true)) "CF" else "NIT", "receptorId" to (nit ?: "CF"),
        "receptorNombre" to (venta?.texto("receptorNombre") ?: fel?.texto("receptorNombre") ?: "Consumidor Final"),
        "montoTotal" to doc.decimal("montoTotal"), "montoImpuesto" to doc.decimal("montoImpuesto"),
        "fechaEmision" to (fel?.texto("fechaEmision") ?: doc.texto("fechaEmision") ?: venta?.fechaDeVenta()),
        "fechaCertificacion" to (fel?.texto("fechaCertificacion") ?: doc.texto("fechaCertificacion")),
        "fechaAnulacion" to if (anulada) venta?.texto("fechaActualizacion") else null,
        "motivoAnulacion" to if (anulada) venta?.texto("motivoActualizacion") else null,
        "anuladoPorNombre" to if (anulada) venta?.texto("actualizadoPorNombre") else null,
    )
}

private fun totalesDocumentos(docs: List<JsonObject>) =
    o("cantidad" to docs.size, "montoTotal" to docs.total { it.decimal("montoTotal") }, "montoImpuesto" to docs.total { it.decimal("montoImpuesto") })

// ---------------------------------------------------------------- compras fiscales

private fun DatosEmpresa.compraFiscal(c: JsonObject): JsonObject {
    val proveedor = c.long("proveedorId")?.let { coleccion("proveedores").obtener(it) }
    val iva = c.decimal("totalImpuesto").takeIf { it.signum() != 0 } ?: c.decimal("impuesto")
    return o(
        "compraId" to c.long("id"), "numeroInterno" to c.long("numeroInterno"), "proveedorId" to c.long("proveedorId"),
        "proveedorNombre" to (c.texto("nombreProveedor") ?: proveedor?.texto("nombre") ?: proveedor?.texto("nombreComercial")),
        "proveedorNit" to proveedor?.texto("nit"), "regimenFiscal" to proveedor?.texto("regimenFiscal"),
        "serieDocumento" to c.texto("serieDocumento"), "numeroDocumento" to c.texto("numeroDocumento"),
        "fechaDocumento" to (c.texto("fechaDocumento") ?: c.texto("fechaCompra") ?: c.texto("fechaCreacion"))?.take(10),
        "monto" to c.decimal("total") - iva, "total" to c.decimal("total"), "ivaCredito" to iva,
        "generaCredito" to (iva.signum() > 0), "estadoCompra" to c.texto("estadoCompra"),
    )
}

private fun totalesCompras(items: List<JsonObject>) =
    o("facturas" to items.size, "monto" to items.total { it.decimal("total") }, "ivaCredito" to items.total { it.decimal("ivaCredito") })

// ---------------------------------------------------------------- consolidación CF

private fun JsonObject.esConsumidorFinal(): Boolean {
    val nit = texto("receptorNit") ?: texto("clienteNit")
    return nit == null || nit.isBlank() || nit.equals("CF", ignoreCase = true)
}

/** Una venta del día vista como candidata a consolidar: su estado fiscal y, si no entra, el motivo. */
private fun DatosEmpresa.candidato(v: JsonObject): JsonObject {
    val apertura = v.long("aperturaCajaId")?.let { coleccion("aperturas-caja").obtener(it) }
    val doc = v.long("documentoFelId")?.let { coleccion("fel-documentos").obtener(it) }
    val motivo = when {
        v.texto("modalidadPago") != null && v.texto("modalidadPago") != "CONTADO" -> "NO_CONTADO"
        !v.esConsumidorFinal() -> "IDENTIFICADA"
        v.decimal("total") > MAXIMO_CONSOLIDABLE -> "MONTO_ALTO"
        else -> null
    }
    val estado = when {
        v.texto("estadoVenta") == "ANULADA" -> "ANULADA"
        v.long("documentoFelId") != null -> if (v.texto("consolidadoCf") == "true") "CONSOLIDADA" else "CERTIFICADA"
        motivo == null -> "CANDIDATA"
        else -> "INDIVIDUAL_PENDIENTE"
    }
    return o(
        "ventaId" to v.long("id"), "numeroInterno" to v.long("numeroInterno"), "numeroDia" to v.long("numeroDia"),
        "fechaVenta" to v.fechaDeVenta(), "total" to v.decimal("total"),
        "numeroTurno" to apertura?.long("numeroTurno"), "aperturaCajaId" to v.long("aperturaCajaId"),
        "cajeroNombre" to (apertura?.texto("nombreCajero") ?: apertura?.texto("cajeroNombre")),
        "receptorNombre" to (v.texto("receptorNombre") ?: v.texto("nombreCliente")), "receptorNit" to (v.texto("receptorNit") ?: v.texto("clienteNit")),
        "estadoCertificacion" to estado, "consolidable" to (estado == "CANDIDATA"), "motivo" to motivo,
        "documentoFelId" to v.long("documentoFelId"), "serie" to doc?.texto("serie"), "numero" to doc?.texto("numero"),
        "uuidAutorizacion" to v.obj("fel")?.texto("uuidAutorizacion"),
    )
}

// ---------------------------------------------------------------- ficha de producto

private fun DatosEmpresa.costoUnitario(l: JsonObject): BigDecimal? =
    l.texto("costoUnitario")?.toBigDecimalOrNull()
        ?: l.long("productoId")?.let { coleccion("productos").obtener(it) }?.texto("costoReferencia")?.toBigDecimalOrNull()

fun Route.rutasReportesDetalle(b: Backend) {
    get("reportes/fiscal/documentos") {
        val e = call.empresa(b)
        val r = call.rangoFechas()
        val todos = e.coleccion("fel-documentos").todos().map { e.documentoFiscal(it) }
            .filter { it.texto("fechaEmision").orEmpty().take(10) in r }
        val filtrados = todos.filter { d ->
            when (call.parameters["vista"]) { "VIGENTES" -> d.texto("estado") != "ANULADO"; "ANULADOS" -> d.texto("estado") == "ANULADO"; else -> true }
        }.filter { d -> call.parameters["tipoDte"]?.let { it == d.texto("tipoDte") } ?: true }
            .filter { d -> call.parameters["receptorTipo"]?.let { it == d.texto("receptorTipo") } ?: true }
            .buscar(call.parameters["q"], "serie", "numero", "receptorNombre", "receptorId", "uuidAutorizacion")
            .ordenadas(call, "fechaEmision", "montoTotal")
        val porDia = filtrados.groupBy { it.texto("fechaEmision").orEmpty().take(10) }.toSortedMap().map { (dia, ds) ->
            totalesDocumentos(ds).con("fecha" to dia)
        }
        call.responder(o("totales" to totalesDocumentos(filtrados), "pagina" to call.paginar(filtrados).let { pg -> o("content" to pg.content, "totalElements" to pg.totalElements, "totalPages" to pg.totalPages, "number" to pg.number, "size" to pg.size, "first" to pg.first, "last" to pg.last, "empty" to pg.empty) }, "totalesPorDia" to porDia))
    }
    get("reportes/fiscal/compras") {
        val e = call.empresa(b)
        val r = call.rangoFechas()
        val items = e.coleccion("compras").todos().filter { it.texto("estadoCompra") !in setOf("ANULADA", "BORRADOR") }
            .map { e.compraFiscal(it) }.filter { it.texto("fechaDocumento").orEmpty() in r }
            .filter { c ->
                when (call.parameters["credito"]) { "CON" -> c.texto("generaCredito") == "true"; "SIN" -> c.texto("generaCredito") != "true"; else -> true }
            }
            .buscar(call.parameters["q"], "proveedorNombre", "proveedorNit", "serieDocumento", "numeroDocumento")
            .ordenadas(call, "fechaDocumento", "total")
        val pagina = call.paginar(items)
        val porDia = items.groupBy { it.texto("fechaDocumento").orEmpty() }.toSortedMap().map { (dia, cs) -> totalesCompras(cs).con("fecha" to dia) }
        call.responder(o("totales" to totalesCompras(items), "items" to pagina.content, "page" to pagina.number,
            "totalPages" to pagina.totalPages, "totalesPorDia" to porDia))
    }
    get("consolidado-cf/candidatos") {
        val e = call.empresa(b)
        val fecha = call.parameters["fecha"]?.take(10) ?: e.hoy()
        val incluirResueltas = call.parameters["incluirResueltas"] == "true"
        val candidatos = e.coleccion("ventas").todos()
            .filter { it.texto("estadoVenta") != "BORRADOR" && it.fechaDeVenta().take(10) == fecha }
            .sortedBy { it.long("numeroInterno") ?: it.long("id") }
            .map { e.candidato(it) }
            .filter { incluirResueltas || it.texto("estadoCertificacion") in setOf("CANDIDATA", "INDIVIDUAL_PENDIENTE") }
        call.responder(candidatos)
    }
    post("consolidado-cf/lotes") {
        val e = call.empresa(b)
        val req = call.recibir<CertificarLoteRequest>()
        if (req.ventaIds.isEmpty()) fallar(HttpStatusCode.BadRequest, "El lote no tiene ventas", codigo = "LOTE_VACIO")
        val ventas = req.ventaIds.map { id -> e.coleccion("ventas").obtener(id) ?: noEncontrado("Venta $id") }
        ventas.forEach { v ->
            val c = e.candidato(v)
            if (c.texto("estadoCertificacion") != "CANDIDATA") {
                fallar(HttpStatusCode.Conflict, "La venta #${v.long("numeroInterno") ?: v.long("id")} no se puede consolidar", codigo = "VENTA_NO_CONSOLIDABLE")
            }
            if (req.aperturaCajaId != null && v.long("aperturaCajaId") != req.aperturaCajaId) {
                fallar(HttpStatusCode.Conflict, "Las ventas del lote deben ser del mismo turno", codigo = "TURNO_DISTINTO")
            }
        }
        val total = ventas.total { it.decimal("total") }
        val impuesto = ventas.total { it.decimal("totalImpuesto") }
        val ahora = e.ahora()
        val serie = UUID.randomUUID().toString().take(8).uppercase()
        val numero = (e.coleccion("fel-documentos").todos().size + 1).toString()
        val uuid = UUID.randomUUID().toString().uppercase()
        val doc = e.coleccion("fel-documentos").crear(o(
            "ventaId" to ventas.first().long("id"), "ventaIds" to req.ventaIds, "estado" to "CERTIFICADO", "tipoDte" to "FACT",
            "serie" to serie, "numero" to numero, "montoTotal" to total, "montoImpuesto" to impuesto, "uuidAutorizacion" to uuid,
            "fechaEmision" to ahora, "fechaCertificacion" to ahora,
            "items" to ventas.mapIndexed { i, v ->
                o("id" to v.long("id"), "numeroLinea" to i + 1, "descripcion" to "Venta #${v.long("numeroInterno") ?: v.long("id")}",
                    "cantidad" to 1, "precioUnitario" to v.decimal("total"), "totalLinea" to v.decimal("total"))
            },
        ))
        ventas.forEach { v ->
            e.coleccion("ventas").actualizar(v.long("id")!!, "documentoFelId" to doc.long("id"), "estadoCertificacion" to "DTE_COMPLETA",
                "consolidadoCf" to true, "receptorNit" to "CF", "receptorNombre" to "Consumidor Final",
                "fel" to o("estado" to "CERTIFICADO", "tipoDte" to "FACT", "serie" to serie, "numero" to numero, "uuidAutorizacion" to uuid,
                    "fechaEmision" to ahora, "fechaCertificacion" to ahora, "receptorNombre" to "Consumidor Final", "ambiente" to "PRUEBAS"))
        }
        val documento = o("id" to doc.long("id"), "ventaId" to doc.long("ventaId"), "estado" to "CERTIFICADO", "tipoDte" to "FACT",
            "serie" to serie, "numero" to numero, "montoTotal" to total, "montoImpuesto" to impuesto)
        call.responder(o("documento" to documento, "ventaIds" to req.ventaIds))
    }
    get("reportes/productos/{productoId}/ficha") {
        val e = call.empresa(b)
        val id = call.idParam("productoId")
        val p = e.coleccion("productos").obtener(id) ?: noEncontrado("Producto")
        val r = call.rangoFechas()
        val ventas = e.coleccion("ventas").filtrar { it.texto("estadoVenta") !in setOf("ANULADA", "BORRADOR") && it.fechaDeVenta().take(10) in r }
        val lineas = ventas.flatMap { v -> v.lista("lineas").map { v to it } }.filter { it.second.long("productoId") == id }
        val ventasQ = lineas.total { it.second.decimal("subtotal") }
        val costoQ = lineas.total { (_, l) -> (e.costoUnitario(l) ?: BigDecimal.ZERO) * l.decimal("cantidad") }
        val presentaciones = p.lista("presentaciones").map { pr ->
            val suyas = lineas.filter { it.second.long("presentacionId") == pr.long("id") }
            val factor = pr.decimal("factorConversion").takeIf { it.signum() > 0 } ?: BigDecimal.ONE
            val precio = pr.decimal("precioVenta")
            val costo = (p.decimal("costoReferencia") * factor).setScale(2, RoundingMode.HALF_UP)
            val vQ = suyas.total { it.second.decimal("subtotal") }
            val cQ = suyas.total { (_, l) -> (e.costoUnitario(l) ?: BigDecimal.ZERO) * l.decimal("cantidad") }
            o("presentacionId" to pr.long("id"), "nombre" to pr.texto("nombre"), "factor" to factor, "activa" to (pr.texto("activa") != "false"),
                "precioVenta" to precio, "costoEquiv" to costo, "margenQ" to precio - costo, "margenPct" to porcentaje(precio - costo, precio),
                "vendidas" to suyas.fold(BigDecimal.ZERO) { a, (_, l) -> a + (l.texto("cantidadPresentacion")?.toBigDecimalOrNull() ?: l.decimal("cantidad")) },
                "unidadesBase" to suyas.fold(BigDecimal.ZERO) { a, (_, l) -> a + l.decimal("cantidad") },
                "ventasQ" to vQ, "utilidadQ" to vQ - cQ, "margenRealPct" to porcentaje(vQ - cQ, vQ))
        }
        val mensual = lineas.groupBy { it.first.fechaDeVenta().take(7) }.toSortedMap().map { (mes, ls) ->
            val v = ls.total { it.second.decimal("subtotal") }
            val c = ls.total { (_, l) -> (e.costoUnitario(l) ?: BigDecimal.ZERO) * l.decimal("cantidad") }
            o("mes" to mes, "margenPct" to porcentaje(v - c, v))
        }
        val evolucion = lineas.groupBy { it.second.long("presentacionId") }.map { (prId, ls) ->
            o("presentacionId" to prId, "nombre" to (ls.first().second.texto("presentacionNombre") ?: p.texto("nombre")),
                "puntos" to ls.sortedBy { it.first.fechaDeVenta() }.map { (v, l) -> o("fecha" to v.fechaDeVenta().take(10), "precio" to l.decimal("precioUnitario")) })
        }
        call.responder(o(
            "producto" to o("id" to id, "nombre" to p.texto("nombre"), "categoriaNombre" to p.texto("categoriaNombre"), "imagenUrl" to p.texto("imagenUrl"),
                "precioCostoReferencia" to p.texto("costoReferencia")?.toBigDecimalOrNull(), "unidadBaseNombre" to p.texto("unidadMedidaNombre"),
                "unidadBaseAbreviatura" to p.texto("unidadMedidaAbreviatura"), "controlaStock" to (p.texto("controlaStock") != "false"),
                "stockActual" to e.existencia(id, null)),
            "kpis" to o("vendidosUnidadesBase" to lineas.fold(BigDecimal.ZERO) { a, (_, l) -> a + l.decimal("cantidad") }, "ventasQ" to ventasQ,
                "costoQ" to costoQ, "margenPct" to porcentaje(ventasQ - costoQ, ventasQ), "utilidadQ" to ventasQ - costoQ),
            "presentaciones" to presentaciones, "margenMensual" to mensual, "evolucionPrecio" to evolucion,
        ))
    }
}
