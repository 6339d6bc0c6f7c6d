// Stand-in for the backend's purchases API (compras): drafts with lines, apply to stock and costs, void,
// discard, supplier payments and adjustments, over the in-memory store.
package com.gartadex.TiendaAppSaaS.stubs.backend.compras

import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.ActualizarCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.ActualizarLineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AdjuntarNotaAjusteRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularAjusteCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AplicarStockCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.CrearCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.LineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.RegistrarAjusteCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.RegistrarPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.AplicarCostosCompraResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.BODEGAS
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.entradaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.avisarCompra
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** Colección de compras; RutasClientes lee sus campos proveedorId, estadoCompra y saldoPendiente. */
const val COMPRAS = "compras"

private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()

/** Una línea guardada a partir de la petición: producto y factor salen de la presentación. */
private fun DatosEmpresa.lineaDe(b: Backend, req: LineaCompraRequest): JsonObject {
    val p = coleccion("presentaciones-producto").obtener(req.presentacionId)
    val cantidad = BigDecimal(req.cantidad.toString())
    val costo = BigDecimal(req.costoUnitario.toString())
    val subtotal = (cantidad * costo - BigDecimal(req.descuentoComercial.toString())).q()
    val productoId = p?.long("productoId") ?: 0L
    return aJson(req).con(
        "id" to b.nuevoId(), "productoId" to productoId, "nombrePresentacion" to p?.texto("nombrePresentacion"),
        "nombreProducto" to coleccion("productos").obtener(productoId)?.texto("nombre"),
        "factorConversion" to (p?.decimal("factorConversion")?.takeIf { it.signum() > 0 } ?: BigDecimal.ONE),
        "subtotal" to subtotal, "total" to (subtotal + BigDecimal(req.impuesto.toString())).q(), "estadoDetalle" to "PENDIENTE",
    )
}

/** Recalcula totales, pagado, ajustes y saldo, y el estado de pago. */
private fun recalcular(c: JsonObject): JsonObject {
    // Las líneas bonificadas (la B de una cruzada y las regaladas de un grupo) no suman al importe.
    val lineas = c.lista("lineas").filter { it.texto("tipoLinea") !in setOf("BONIFICACION_CRUZADA", "BONIFICACION_GRUPAL") }
    val subtotal = lineas.fold(BigDecimal.ZERO) { a, l -> a + l.decimal("subtotal") }
    val impuesto = lineas.fold(BigDecimal.ZERO) { a, l -> a + (l.decimal("total") - l.decimal("subtotal")) }
    // Con líneas, el total es el del documento que mandó el programa (aunque las líneas no cuadren); la diferencia queda aparte.
    val diferencia = if (lineas.isEmpty()) BigDecimal.ZERO else ((c["totalDocumento"]?.let { c.decimal("totalDocumento") } ?: (subtotal + impuesto)) - subtotal - impuesto).q()
    val total = if (lineas.isEmpty()) c.decimal("subtotal") - c.decimal("descuentoComercial") else subtotal + impuesto + diferencia
    val pagado = c.lista("pagos").filter { it.texto("estadoPagoCompra") != "ANULADO" }.fold(BigDecimal.ZERO) { a, p -> a + p.decimal("montoNetoPagado") }
    val ajustes = c.lista("ajustes").filter { it.texto("estado") != "ANULADO" }.fold(BigDecimal.ZERO) { a, p -> a + p.decimal("monto") }
    val saldo = (total - ajustes - pagado).max(BigDecimal.ZERO).q()
    val estadoPago = when { saldo.signum() == 0 -> "PAGADA"; pagado.signum() > 0 -> "PAGO_PARCIAL"; else -> "PENDIENTE_PAGO" }
    return c.con("subtotal" to (if (lineas.isEmpty()) c.decimal("subtotal") else subtotal + diferencia).q(), "impuesto" to impuesto.q(),
        "total" to total.q(), "diferenciaDocumento" to diferencia, "montoPagado" to pagado.q(), "montoAjustes" to ajustes.q(), "saldoPendiente" to saldo, "estadoPago" to estadoPago)
}

/** La fuente, activa y (para un egreso) con saldo para [monto]; si no, el error que daría el backend. */
private fun DatosEmpresa.exigirFuente(fuenteId: Long, monto: BigDecimal?): JsonObject {
    val fuente = coleccion("fuentes-dinero").obtener(fuenteId)
        ?: fallar(HttpStatusCode.BadRequest, "Fuente de dinero no encontrada", codigo = "FUENTE_NO_ENCONTRADA")
    if (monto == null) return fuente
    if (fuente.booleano("activa") == false) fallar(HttpStatusCode.Conflict, "La fuente ${fuente.texto("nombre")} está inactiva", codigo = "FUENTE_INACTIVA")
    if (monto > saldoFuente(fuenteId)) fallar(HttpStatusCode.Conflict, "Saldo insuficiente en ${fuente.texto("nombre")}", codigo = "SALDO_INSUFICIENTE")
    return fuente
}

/** Un movimiento de la fuente por la compra (EGRESO al pagar, su reverso o un INGRESO), con el saldo antes y después; un egreso pide saldo. */
private fun DatosEmpresa.movimientoCompra(fuenteId: Long, tipo: String, monto: BigDecimal, descripcion: String, vararg extra: Pair<String, Any?>): JsonObject {
    val egreso = tipo == "EGRESO"
    exigirFuente(fuenteId, if (egreso) monto else null)
    val anterior = saldoFuente(fuenteId)
    val ahora = ahora()
    return coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con(
        "fuenteDineroId" to fuenteId, "numeroMovimiento" to "MF-" + (coleccion("movimientos-fuente").todos().size + 1).toString().padStart(6, '0'),
        "tipoMovimiento" to tipo, "origenTipo" to "COMPRA", "monto" to monto.q(), "saldoAnterior" to anterior.q(),
        "saldoResultante" to (if (egreso) anterior - monto else anterior + monto).q(), "descripcion" to descripcion,
        "estado" to "APLICADO", "esReversion" to tipo.startsWith("REVERSO"), "fechaMovimiento" to ahora, "fechaOperacion" to ahora.take(10), "creadoEn" to ahora, *extra,
    ))
}

/**
 * Lo que salió con un pago vuelve: a [fuenteDevolucionId] como INGRESO si se eligió una, si no a cada fuente del
 * pago como REVERSO_EGRESO ligado a su egreso, que queda ANULADO.
 */
private fun DatosEmpresa.reversoPago(pago: JsonObject, descripcion: String, fuenteDevolucionId: Long? = null) = pago.lista("fuentes").forEach { f ->
    val egreso = f.long("movimientoFuenteId")?.let { coleccion("movimientos-fuente").obtener(it) }
    if (fuenteDevolucionId != null) movimientoCompra(fuenteDevolucionId, "INGRESO", f.decimal("monto"), descripcion)
    else {
        movimientoCompra(f.long("fuenteDineroId") ?: 0L, "REVERSO_EGRESO", f.decimal("monto"), descripcion,
            "movimientoRelacionadoId" to egreso?.long("id"), "numeroMovimientoRelacionado" to egreso?.texto("numeroMovimiento"))
        egreso?.let { coleccion("movimientos-fuente").actualizar(it.long("id")!!, "estado" to "ANULADO") }
    }
}

/** Revisa un pago (montoBruto, descuentoFinanciero, fuentes) contra el saldo de la compra y el de cada fuente; da el neto. */
private fun DatosEmpresa.exigirPago(c: JsonObject, pago: JsonObject): BigDecimal {
    val neto = pago.decimal("montoBruto") - pago.decimal("descuentoFinanciero")
    if (neto.signum() <= 0 || neto > c.decimal("saldoPendiente")) {
        fallar(HttpStatusCode.BadRequest, "El pago debe ser mayor que cero y no superar el saldo pendiente", codigo = "MONTO_INVALIDO")
    }
    pago.lista("fuentes").groupBy { it.long("fuenteDineroId") ?: 0L }
        .forEach { (id, fs) -> exigirFuente(id, fs.fold(BigDecimal.ZERO) { a, f -> a + f.decimal("monto") }) }
    return neto
}

/** La compra con el pago registrado: el dinero sale de cada fuente (EGRESO). */
private fun DatosEmpresa.conPago(b: Backend, c: JsonObject, pago: JsonObject, tipoPago: String? = null): JsonObject {
    val neto = exigirPago(c, pago)
    val fuentes = pago.lista("fuentes").map { f ->
        val id = f.long("fuenteDineroId") ?: 0L
        val egreso = movimientoCompra(id, "EGRESO", f.decimal("monto"), "Pago de la compra ${c.texto("numeroCompra")}")
        f.con("nombreFuenteDinero" to coleccion("fuentes-dinero").obtener(id)?.texto("nombre"), "movimientoFuenteId" to egreso.long("id"))
    }
    val tipo = tipoPago ?: if (neto.compareTo(c.decimal("saldoPendiente")) == 0) "CANCELACION" else "ABONO"
    val registrado = pago.con("fuentes" to fuentes, "id" to b.nuevoId(), "montoNetoPagado" to neto.q(), "fechaPago" to ahora(),
        "estadoPagoCompra" to "APLICADO", "tipoPagoCompra" to tipo)
    return recalcular(c.con("pagos" to c.lista("pagos") + registrado))
}

/** El pago previsto del borrador con el nombre de cada fuente. */
private fun DatosEmpresa.conNombresPrevistos(c: JsonObject): JsonObject {
    val intencion = c["intencionPago"] as? JsonObject ?: return c
    return c.con("intencionPago" to intencion.con("fuentes" to intencion.lista("fuentes").map {
        it.con("nombreFuente" to coleccion("fuentes-dinero").obtener(it.long("fuenteDineroId") ?: 0L)?.texto("nombre"))
    }))
}

private fun DatosEmpresa.compra(call: ApplicationCall, campo: String = "id"): JsonObject = coleccion(COMPRAS).requerir(call.idParam(campo))

private fun JsonObject.exigirEstado(vararg estados: String) {
    if (texto("estadoCompra") !in estados) fallar(HttpStatusCode.Conflict, "La compra está ${texto("estadoCompra")}", codigo = "ESTADO_INVALIDO")
}

/** Sube el stock de cada línea (cantidad × factor) en la bodega pedida o la principal. */
private fun DatosEmpresa.aplicarStock(c: JsonObject, bodegaId: Long?, usuario: String): JsonObject {
    val bodega = bodegaId ?: coleccion(BODEGAS).todos().let { t -> t.firstOrNull { it.booleano("esPrincipal") == true } ?: t.firstOrNull() }?.long("id")
        ?: fallar(HttpStatusCode.Conflict, "No hay bodega para recibir la compra", codigo = "SIN_BODEGA")
    c.lista("lineas").forEach { l ->
        val unidades = (l.decimal("cantidad") + l.decimal("cantidadBonificada")) * l.decimal("factorConversion")
        entradaStock(l.long("productoId") ?: 0L, bodega, unidades, l.decimal("costoUnitario").divide(l.decimal("factorConversion"), 4, RoundingMode.HALF_UP),
            "COMPRA", c.long("id"), usuario, fechaVencimiento = l.texto("fechaVencimientoReferencial"))
    }
    return c.con("estadoStock" to "STOCK_APLICADO", "fechaStockAplicacion" to ahora(), "nombreStockAplicadoPor" to usuario)
}

/** Guarda el costo de la presentación como último costo del producto. */
private fun DatosEmpresa.aplicarCostos(c: JsonObject): JsonObject {
    c.lista("lineas").forEach { l ->
        l.long("productoId")?.let { id -> coleccion("productos").obtener(id)?.let {
            val costo = l.decimal("costoUnitario").divide(l.decimal("factorConversion"), 4, RoundingMode.HALF_UP)
            coleccion("productos").actualizar(id, "costoReferencia" to costo, "precioCostoReferencia" to costo, "fechaUltimaModificacion" to ahora())
        } }
    }
    return c.con("fechaCostosAplicacion" to ahora())
}

/** Las compras del listado según los filtros de la consulta (sin paginar), de la más nueva a la más vieja. */
private fun DatosEmpresa.comprasFiltradas(q: io.ktor.http.Parameters): List<JsonObject> =
    coleccion(COMPRAS).filtrar { c ->
            (q["proveedorId"]?.toLongOrNull()?.let { c.long("proveedorId") == it } ?: true) &&
                (q["estadoCompra"]?.let { c.texto("estadoCompra") == it } ?: (c.texto("estadoCompra") != "DESCARTADA")) &&
                (q["estadoPago"]?.let { c.texto("estadoPago") == it } ?: true) &&
                (q["pendientesPago"] != "true" || (c.decimal("saldoPendiente").signum() > 0 && c.texto("estadoCompra") == "APLICADA")) &&
                (q["notaPendiente"] != "true" || c.lista("ajustes").any { it.texto("estado") != "ANULADO" && it.booleano("notaPendiente") == true }) &&
                (q["desde"]?.let { (c.texto("fechaDocumento") ?: "") >= it } ?: true) &&
                (q["hasta"]?.let { (c.texto("fechaDocumento") ?: "").take(10) <= it } ?: true) &&
                (q["q"]?.lowercase()?.let { t -> listOf("serieDocumento", "numeroDocumento", "numeroCompra", "nombreProveedor").any { c.texto(it)?.lowercase()?.contains(t) == true } } ?: true)
    }.sortedByDescending { it.long("id") }.let { lista ->
        val campo = mapOf("numero" to "numeroInterno", "fecha" to "fechaDocumento", "vencimiento" to "fechaVencimiento", "total" to "total",
            "saldo" to "saldoPendiente", "estadopago" to "estadoPago")[q["orden"]] ?: return@let lista
        val orden = if (campo in setOf("numeroInterno", "total", "saldoPendiente")) lista.sortedBy { it.decimal(campo) } else lista.sortedBy { it.texto(campo).orEmpty() }
        if (q["direccion"] == "desc") orden.reversed() else orden
    }

fun Route.rutasCompras(b: Backend) {
    get("compras") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val lista = e.comprasFiltradas(q).map { it.como<CompraResumenResponse>() }
        call.responder(call.paginar(lista))
    }
    // La misma consulta que el listado, sin paginar, como PDF o Excel.
    get("compras/exportar") {
        val e = call.empresa(b)
        val filas = e.comprasFiltradas(call.request.queryParameters).map { c ->
            listOf(c.texto("numeroCompra").orEmpty(), c.texto("fechaDocumento").orEmpty().take(10), c.texto("nombreProveedor").orEmpty(),
                listOfNotNull(c.texto("serieDocumento"), c.texto("numeroDocumento")).joinToString("-"), c.texto("estadoCompra").orEmpty(),
                c.texto("estadoPago").orEmpty(), c.decimal("total").q().toPlainString(), c.decimal("saldoPendiente").q().toPlainString())
        }
        val archivo = archivoTabla(call.request.queryParameters["formato"], "Compras",
            listOf("Compra", "Fecha", "Proveedor", "Documento", "Estado", "Pago", "Total", "Saldo"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "compras.${archivo.extension}")
    }
    get("compras/vencidas") {
        val e = call.empresa(b)
        val hoy = e.hoy()
        call.responder(e.coleccion(COMPRAS).filtrar {
            it.texto("estadoCompra") == "APLICADA" && it.decimal("saldoPendiente").signum() > 0 && (it.texto("fechaVencimiento") ?: "9999") < hoy
        }.map { it.como<CompraResumenResponse>() })
    }
    get("compras/{id}") { call.responder(call.empresa(b).compra(call)) }

    post("compras") {
        val e = call.empresa(b)
        val req = call.recibir<CrearCompraRequest>()
        val proveedor = e.coleccion("proveedores").obtener(req.proveedorId)
            ?: fallar(HttpStatusCode.BadRequest, "El proveedor no existe", errores = mapOf("proveedorId" to "Proveedor no encontrado"))
        val numero = e.coleccion(COMPRAS).todos().size + 1L
        val base = aJson(req).con(
            "numeroInterno" to numero, "numeroCompra" to "C-$numero", "nombreProveedor" to (proveedor.texto("razonSocial") ?: proveedor.texto("nombre")),
            "estadoCompra" to "BORRADOR", "estadoStock" to "PENDIENTE_STOCK", "fechaRegistro" to e.ahora(), "nombreRegistradoPor" to call.sesion(b).email,
            "lineas" to req.lineas.map { e.lineaDe(b, it) }, "totalDocumento" to req.subtotal, "pagos" to emptyList<JsonObject>(), "ajustes" to emptyList<JsonObject>(),
        )
        val c = e.coleccion(COMPRAS).crear(recalcular(e.conNombresPrevistos(base)))
        call.responder(CompraLigeroResponse(id = c.long("id")!!), HttpStatusCode.Created)
    }
    post("compras/{id}/aplicar") {
        val e = call.empresa(b)
        var c = e.compra(call)
        c.exigirEstado("BORRADOR")
        if (c.lista("lineas").isEmpty()) fallar(HttpStatusCode.Conflict, "La compra no tiene líneas", codigo = "SIN_LINEAS")
        if (c.decimal("diferenciaDocumento").abs() > BigDecimal.ONE && call.request.queryParameters["aceptarDiferencia"] != "true") {
            fallar(HttpStatusCode.Conflict, "Las líneas no cuadran con el total del documento", codigo = "DIFERENCIA_DOCUMENTO")
        }
        val usuario = call.sesion(b).email
        // Lo previsto en el borrador se registra al aplicar: primero los ajustes del proveedor, luego el pago.
        val previstos = c.lista("intencionAjustes").map {
            it.con("id" to b.nuevoId(), "fechaAjuste" to e.ahora(), "estado" to "ACTIVO", "notaPendiente" to (it.texto("notaNumero") == null), "montoReintegro" to BigDecimal.ZERO)
        }
        c = recalcular(c.con("ajustes" to c.lista("ajustes") + previstos))
        val pagoPrevisto = (c["intencionPago"] as? JsonObject)?.takeIf { it.lista("fuentes").isNotEmpty() }?.let { p ->
            p.con("montoBruto" to (p["montoBruto"]?.let { p.decimal("montoBruto") }?.takeIf { it.signum() > 0 }
                ?: p.lista("fuentes").fold(BigDecimal.ZERO) { a, f -> a + f.decimal("monto") }))
        }
        pagoPrevisto?.let { e.exigirPago(c, it) }
        // Según el nivel de inventario de la empresa: AVANZADO ingresa el stock y los costos al aplicar; SIMPLE deja
        // los costos para «Aplicar costos» y no mueve stock; NINGUNO no toca ni stock ni costos.
        val nivel = b.empresas.firstOrNull { it.id == e.empresaId }?.nivelInventario ?: b.config.nivelInventario
        if (nivel == "AVANZADO") c = e.aplicarCostos(e.aplicarStock(c, null, usuario))
        c = c.con("estadoCompra" to "APLICADA", "fechaAplicacion" to e.ahora(), "nombreAplicadoPor" to usuario)
        pagoPrevisto?.let { c = e.conPago(b, c, it, tipoPago = if (c.texto("condicionPago") == "CONTADO") "PAGO_CONTADO" else null) }
        e.coleccion(COMPRAS).guardar(c.long("id")!!, c)
        e.avisarCompra(c)
        call.responderVacio()
    }
    post("compras/{id}/aplicar-stock") {
        val e = call.empresa(b)
        val c = e.compra(call)
        if (c.texto("estadoStock") == "STOCK_APLICADO") fallar(HttpStatusCode.Conflict, "El stock ya se aplicó", codigo = "STOCK_APLICADO")
        val req = call.recibir<AplicarStockCompraRequest>()
        e.coleccion(COMPRAS).guardar(c.long("id")!!, e.aplicarStock(c, req.bodegaId, call.sesion(b).email))
        call.responderVacio()
    }
    post("compras/{id}/aplicar-costos") {
        val e = call.empresa(b)
        val c = e.compra(call)
        e.coleccion(COMPRAS).guardar(c.long("id")!!, e.aplicarCostos(c))
        call.responder(AplicarCostosCompraResponse(productosActualizados = c.lista("lineas").size))
    }
    post("compras/{id}/anular") {
        val e = call.empresa(b)
        val c = e.compra(call)
        c.exigirEstado("BORRADOR", "APLICADA")
        val req = call.recibir<AnularCompraRequest>()
        // Lo pagado regresa a la fuente elegida o, sin elegir, a la fuente de cada pago; los pagos quedan anulados.
        val usuario = call.sesion(b).email
        val pagos = c.lista("pagos").map { pago ->
            if (pago.texto("estadoPagoCompra") == "ANULADO") return@map pago
            e.reversoPago(pago, "Anulación de la compra ${c.texto("numeroCompra")}", req.fuenteDevolucionId)
            pago.con("estadoPagoCompra" to "ANULADO", "motivoAnulacion" to req.motivoAnulacion, "fechaAnulacion" to e.ahora(), "nombreAnuladoPor" to usuario)
        }
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("pagos" to pagos)).con("estadoCompra" to "ANULADA", "motivoAnulacion" to req.motivoAnulacion,
            "fechaAnulacion" to e.ahora(), "nombreAnuladoPor" to usuario, "saldoPendiente" to BigDecimal.ZERO, "estadoPago" to "ANULADA"))
        call.responderVacio()
    }
    post("compras/{id}/descartar") {
        val e = call.empresa(b)
        val c = e.compra(call)
        c.exigirEstado("BORRADOR")
        e.coleccion(COMPRAS).actualizar(c.long("id")!!, "estadoCompra" to "DESCARTADA")
        call.responderVacio()
    }
    post("compras/{compraId}/pagos") {
        val e = call.empresa(b)
        val c = e.compra(call, "compraId")
        c.exigirEstado("APLICADA")
        e.coleccion(COMPRAS).guardar(c.long("id")!!, e.conPago(b, c, aJson(call.recibir<RegistrarPagoRequest>())))
        call.responderVacio()
    }
    post("compras/{compraId}/pagos/{pagoId}/anular") {
        val e = call.empresa(b)
        val c = e.compra(call, "compraId")
        val pagoId = call.idParam("pagoId")
        val req = call.recibir<AnularPagoRequest>()
        val anulado = c.lista("pagos").firstOrNull { it.long("id") == pagoId } ?: fallar(HttpStatusCode.NotFound, "Pago no encontrado")
        if (anulado.texto("estadoPagoCompra") == "ANULADO") fallar(HttpStatusCode.Conflict, "El pago ya está anulado", codigo = "ESTADO_INVALIDO")
        e.reversoPago(anulado, "Anulación de un pago de la compra ${c.texto("numeroCompra")}")
        val pagos = c.lista("pagos").map { if (it.long("id") == pagoId) it.con("estadoPagoCompra" to "ANULADO", "motivoAnulacion" to req.motivoAnulacion) else it }
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("pagos" to pagos)))
        call.responderVacio()
    }
    post("compras/{compraId}/ajustes") {
        val e = call.empresa(b)
        val c = e.compra(call, "compraId")
        c.exigirEstado("APLICADA")
        val req = call.recibir<RegistrarAjusteCompraRequest>()
        if (req.monto.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto del ajuste debe ser mayor que cero", errores = mapOf("monto" to "Requerido"))
        // El ajuste baja primero el saldo; con reintegro, lo que pasa del saldo (ya pagado) el proveedor lo devuelve a esa fuente.
        val monto = BigDecimal(req.monto.toString())
        val montoSaldo = monto.min(c.decimal("saldoPendiente"))
        val reintegro = if (req.fuenteReintegroId != null) monto - montoSaldo else BigDecimal.ZERO
        if (reintegro.signum() > 0) e.movimientoCompra(req.fuenteReintegroId!!, "INGRESO", reintegro, "Reintegro del proveedor, compra ${c.texto("numeroCompra")}")
        val ajuste = aJson(req).con("id" to b.nuevoId(), "fechaAjuste" to e.ahora(), "estado" to "ACTIVO", "notaPendiente" to (req.notaNumero == null),
            "montoSaldo" to montoSaldo, "montoReintegro" to reintegro)
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("ajustes" to c.lista("ajustes") + ajuste)))
        call.responderVacio()
    }
    post("compras/{compraId}/ajustes/{ajusteId}/anular") {
        val e = call.empresa(b)
        val c = e.compra(call, "compraId")
        val ajusteId = call.idParam("ajusteId")
        val req = call.recibir<AnularAjusteCompraRequest>()
        val anulado = c.lista("ajustes").firstOrNull { it.long("id") == ajusteId } ?: fallar(HttpStatusCode.NotFound, "Ajuste no encontrado")
        if (anulado.texto("estado") == "ANULADO") fallar(HttpStatusCode.Conflict, "El ajuste ya está anulado", codigo = "ESTADO_INVALIDO")
        // El reintegro que entró a la fuente sale de nuevo.
        anulado.long("fuenteReintegroId")?.takeIf { anulado.decimal("montoReintegro").signum() > 0 }?.let { e.movimientoCompra(it, "REVERSO_INGRESO", anulado.decimal("montoReintegro"), "Anulación de un reintegro, compra ${c.texto("numeroCompra")}") }
        val ajustes = c.lista("ajustes").map { if (it.long("id") == ajusteId) it.con("estado" to "ANULADO", "motivoAnulacion" to req.motivoAnulacion) else it }
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("ajustes" to ajustes)))
        call.responderVacio()
    }
    // Edición del borrador: encabezado, líneas una a una o en lote, y el desglose de una compra sin líneas.
    put("compras/{id}") {
        val e = call.empresa(b)
        val c = e.compra(call)
        c.exigirEstado("BORRADOR")
        val req = call.recibir<ActualizarCompraRequest>()
        val proveedor = req.proveedorId?.let { e.coleccion("proveedores").obtener(it) ?: fallar(HttpStatusCode.BadRequest, "El proveedor no existe") }
        val cambios = aJson(req).filterValues { it !is kotlinx.serialization.json.JsonNull }
        var nueva = JsonObject(c + cambios).con("fechaActualizacion" to e.ahora(), "nombreActualizadoPor" to call.sesion(b).email)
        proveedor?.let { nueva = nueva.con("nombreProveedor" to (it.texto("razonSocial") ?: it.texto("nombre"))) }
        req.subtotal?.let { nueva = nueva.con("totalDocumento" to it) }
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(e.conNombresPrevistos(nueva)))
        call.responderVacio()
    }
    for (ruta in listOf("compras/{id}/lineas-batch", "compras/{id}/desglose", "compras/{id}/desglose-historial")) post(ruta) {
        val e = call.empresa(b)
        val c = e.compra(call)
        c.exigirEstado("BORRADOR")
        val lineas = call.recibir<List<LineaCompraRequest>>().map { e.lineaDe(b, it) }
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("lineas" to c.lista("lineas") + lineas)))
        call.responderVacio()
    }
    post("compras/{id}/lineas") {
        val e = call.empresa(b)
        val c = e.compra(call)
        c.exigirEstado("BORRADOR")
        val linea = e.lineaDe(b, call.recibir<LineaCompraRequest>())
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("lineas" to c.lista("lineas") + linea)))
        call.responder(linea, HttpStatusCode.Created)
    }
    put("compras/{id}/lineas/{lineaId}") {
        val e = call.empresa(b)
        val c = e.compra(call)
        c.exigirEstado("BORRADOR")
        val lineaId = call.idParam("lineaId")
        val req = call.recibir<ActualizarLineaCompraRequest>()
        if (c.lista("lineas").none { it.long("id") == lineaId }) fallar(HttpStatusCode.NotFound, "Línea no encontrada")
        val lineas = c.lista("lineas").map { l ->
            if (l.long("id") != lineaId) return@map l
            val subtotal = (BigDecimal(req.cantidad.toString()) * BigDecimal(req.costoUnitario.toString()) - BigDecimal(req.descuentoComercial.toString())).q()
            l.con("cantidad" to req.cantidad, "costoUnitario" to req.costoUnitario, "descuentoComercial" to req.descuentoComercial, "impuesto" to req.impuesto,
                "subtotal" to subtotal, "total" to (subtotal + BigDecimal(req.impuesto.toString())).q())
        }
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("lineas" to lineas)))
        call.responderVacio()
    }
    delete("compras/{id}/lineas/{lineaId}") {
        val e = call.empresa(b)
        val c = e.compra(call)
        c.exigirEstado("BORRADOR")
        val lineaId = call.idParam("lineaId")
        if (c.lista("lineas").none { it.long("id") == lineaId }) fallar(HttpStatusCode.NotFound, "Línea no encontrada")
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("lineas" to c.lista("lineas").filter { it.long("id") != lineaId })))
        call.responderVacio()
    }
    post("compras/{compraId}/ajustes/{ajusteId}/nota") {
        val e = call.empresa(b)
        val c = e.compra(call, "compraId")
        val ajusteId = call.idParam("ajusteId")
        val req = call.recibir<AdjuntarNotaAjusteRequest>()
        val ajuste = c.lista("ajustes").firstOrNull { it.long("id") == ajusteId } ?: fallar(HttpStatusCode.NotFound, "Ajuste no encontrado")
        if (ajuste.texto("estado") == "ANULADO") fallar(HttpStatusCode.Conflict, "El ajuste está anulado", codigo = "ESTADO_INVALIDO")
        val ajustes = c.lista("ajustes").map {
            if (it.long("id") == ajusteId) it.con("notaSerie" to req.notaSerie, "notaNumero" to req.notaNumero, "notaFecha" to req.notaFecha, "notaPendiente" to false) else it
        }
        e.coleccion(COMPRAS).guardar(c.long("id")!!, recalcular(c.con("ajustes" to ajustes)))
        call.responderVacio()
    }
}
