// Stand-in for the program's backend (the MiTienda API), which can't be had: quotes (create, with
// uuidSync replays; list with state/customer/date filters, order and pages; export as PDF or XLSX;
// detail; state changes; conversion into a draft sale stored the way the sales part stores one).
package com.gartadex.TiendaAppSaaS.stubs.backend.cotizacion

import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CambiarEstadoCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaLigeroResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.cambio
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.noEncontrado
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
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

/** Cotizaciones. */
fun Route.rutasCotizacion(b: Backend) {
    post("cotizaciones") {
        val e = call.empresa(b)
        val r = call.recibir<CrearCotizacionRequest>()
        call.responder(call.crearCotizacion(b, e, r).como<CotizacionLigeroResponse>(), HttpStatusCode.Created)
    }
    get("cotizaciones") {
        val e = call.empresa(b)
        call.responder(call.paginar(call.filtradas(e).map { it.vista(e).como<CotizacionResumenResponse>() }))
    }
    get("cotizaciones/exportar") {
        val e = call.empresa(b)
        val filas = call.filtradas(e).map { it.vista(e) }.map { c ->
            listOf(c.texto("numeroDocumento").orEmpty(), c.texto("fechaEmision").orEmpty(), c.texto("fechaVencimiento").orEmpty(),
                (c.texto("nombreCliente") ?: c.texto("nombreReferencia")).orEmpty(), c.texto("estado").orEmpty(),
                c.decimal("total").q().toPlainString())
        }
        val archivo = archivoTabla(call.request.queryParameters["formato"], "Cotizaciones",
            listOf("Documento", "Emisión", "Vence", "Cliente", "Estado", "Total"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "cotizaciones.${archivo.extension}")
    }
    get("cotizaciones/{id}") {
        val e = call.empresa(b)
        call.responder(e.cotizacion(call.idParam()).vista(e).como<CotizacionDetalleResponse>())
    }
    post("cotizaciones/{id}/estado") {
        val e = call.empresa(b)
        val c = e.cotizacion(call.idParam())
        val nuevo = call.recibir<CambiarEstadoCotizacionRequest>().estado
        val actual = c.texto("estado") ?: "BORRADOR"
        if (nuevo !in setOf("BORRADOR", "ENVIADA", "ACEPTADA", "ANULADA")) {
            fallar(HttpStatusCode.BadRequest, "Estado no válido: $nuevo", codigo = "ESTADO_INVALIDO")
        }
        if (actual in FINALES) fallar(HttpStatusCode.Conflict, "La cotización ya está ${actual.lowercase()}", codigo = "COTIZACION_CERRADA")
        if (nuevo != actual) e.guardarCotizacion(c.con("estado" to nuevo).auditada(call, b, e))
        call.responderVacio()
    }
    post("cotizaciones/{id}/convertir") {
        val e = call.empresa(b)
        val c = e.cotizacion(call.idParam())
        val bodegaId = call.request.queryParameters["bodegaId"]?.toLongOrNull()
            ?: fallar(HttpStatusCode.BadRequest, "Indica la bodega", errores = mapOf("bodegaId" to "Obligatorio"))
        when {
            c.texto("estado") in FINALES -> fallar(HttpStatusCode.Conflict, "La cotización ya está ${c.texto("estado")!!.lowercase()}", codigo = "COTIZACION_CERRADA")
            c.texto("estado") != "ACEPTADA" -> fallar(HttpStatusCode.Conflict, "Acepta la cotización antes de despacharla", codigo = "COTIZACION_NO_ACEPTADA")
            c.vencida(e) -> fallar(HttpStatusCode.Conflict, "La cotización está vencida", codigo = "COTIZACION_VENCIDA")
        }
        val venta = call.ventaDesde(b, e, c, bodegaId)
        e.guardarCotizacion(c.con("estado" to "CONVERTIDA", "ventaId" to venta.long("id")).auditada(call, b, e))
        call.responder(venta.como<VentaLigeroResponse>())
    }
}

private val FINALES = setOf("CONVERTIDA", "ANULADA")
private val IVA = BigDecimal("0.12")
private val CIEN = BigDecimal(100)

private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)

private fun JsonObject.lineas(): List<JsonObject> = (this["lineas"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()

private fun JsonObject.decimalONull(campo: String): BigDecimal? = if (this[campo] == null) null else decimal(campo)

/** Unidades en que va el precio (la presentación si la hay), como las ventas. */
private fun JsonObject.unidades(): BigDecimal {
    val factor = decimalONull("factorConversion")
    return decimalONull("cantidadPresentacion")
        ?: if (long("presentacionId") != null && factor != null && factor.signum() > 0) decimal("cantidad").divide(factor, 6, RoundingMode.HALF_UP)
        else decimal("cantidad")
}

/** Subtotal de la línea: unidades × precio, con el descuento en porcentaje como en las ventas. */
private fun JsonObject.subtotalLinea(): BigDecimal {
    val pct = decimalONull("descuento") ?: BigDecimal.ZERO
    return (unidades() * decimal("precioUnitario") * (BigDecimal.ONE - pct.divide(CIEN, 10, RoundingMode.HALF_UP))).q()
}

/** Totales desde las líneas: IVA incluido en el precio; descuento = lista − cobrado. */
private fun conTotales(c: JsonObject): JsonObject {
    val lineas = c.lineas().map { it.con("subtotal" to it.subtotalLinea()) }
    val total = lineas.fold(BigDecimal.ZERO) { acc, l -> acc + l.decimal("subtotal") }
    val bruto = lineas.fold(BigDecimal.ZERO) { acc, l -> acc + (l.unidades() * (l.decimalONull("precioLista") ?: l.decimal("precioUnitario"))).q() }
    val impuesto = (total - total.divide(BigDecimal.ONE + IVA, 10, RoundingMode.HALF_UP)).q()
    return c.con("lineas" to lineas, "total" to total, "totalImpuesto" to impuesto, "subtotal" to total - impuesto,
        "totalDescuento" to (bruto - total).max(BigDecimal.ZERO))
}

private fun DatosEmpresa.cotizaciones() = coleccion("cotizaciones")

private fun DatosEmpresa.cotizacion(id: Long): JsonObject = cotizaciones().obtener(id) ?: noEncontrado("Cotización")

/** Guarda y avisa en el canal general con el tag que escucha la lista de cotizaciones. */
private fun DatosEmpresa.guardarCotizacion(c: JsonObject): JsonObject {
    val fila = cotizaciones().guardar(c.long("id")!!, c)
    backend.emitir(empresaId, "general", cambio("COTIZACION_CAMBIOS", fila.long("id")))
    return fila
}

private fun ApplicationCall.nombreUsuario(b: Backend): String {
    val s = sesion(b)
    return b.usuarios.firstOrNull { it.userId == s.userId }?.let { "${it.nombre} ${it.apellido}".trim() } ?: s.email
}

private fun JsonObject.auditada(call: ApplicationCall, b: Backend, e: DatosEmpresa): JsonObject =
    con("actualizadoPorNombre" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora())

/** Vencida: sigue abierta y su fecha de vencimiento ya pasó (hoy todavía vale). */
private fun JsonObject.vencida(e: DatosEmpresa): Boolean {
    val vence = texto("fechaVencimiento")?.take(10)?.takeIf { it.isNotBlank() } ?: return false
    return texto("estado") !in FINALES && vence < e.hoy()
}

/** La cotización como la lee el programa: vencida calculada hoy. */
private fun JsonObject.vista(e: DatosEmpresa): JsonObject = con("vencida" to vencida(e))

private fun ApplicationCall.crearCotizacion(b: Backend, e: DatosEmpresa, r: CrearCotizacionRequest): JsonObject {
    if (r.lineas.isEmpty()) fallar(HttpStatusCode.BadRequest, "La cotización no tiene productos", errores = mapOf("lineas" to "Agrega al menos un producto"))
    // Un reenvío de la misma cotización local (uuidSync) devuelve la ya creada.
    r.uuidSync?.let { uuid -> e.cotizaciones().todos().firstOrNull { it.texto("uuidSync") == uuid }?.let { return it } }
    if (r.lineas.any { it.cantidad.signum() <= 0 }) fallar(HttpStatusCode.BadRequest, "Las cantidades deben ser mayores a cero", codigo = "CANTIDAD_INVALIDA")
    val cliente = r.clienteId?.let { e.coleccion("clientes").obtener(it) ?: noEncontrado("Cliente") }
    val numero = (e.cotizaciones().todos().maxOfOrNull { it.long("numeroInterno") ?: 0 } ?: 0) + 1
    val c = aJson(r).con(
        "id" to b.nuevoId(), "numeroInterno" to numero, "numeroDocumento" to "COT-" + numero.toString().padStart(6, '0'),
        "estado" to "BORRADOR", "nombreCliente" to cliente?.texto("nombreCompleto"), "clienteNit" to cliente?.texto("nit"),
        "creadoPorNombre" to nombreUsuario(b), "fechaCreacion" to e.ahora(),
        "lineas" to r.lineas.mapIndexed { i, l ->
            aJson(l).con("id" to b.nuevoId(), "orden" to (l.orden ?: (i + 1)),
                "codigoInterno" to e.coleccion("productos").obtener(l.productoId)?.texto("codigoInterno"))
        },
    )
    return e.guardarCotizacion(conTotales(c))
}

/** Un borrador de venta con las líneas de la cotización, guardado en "ventas" como lo guarda la parte de ventas. */
private fun ApplicationCall.ventaDesde(b: Backend, e: DatosEmpresa, c: JsonObject, bodegaId: Long): JsonObject {
    val ventas = e.coleccion("ventas")
    val ahora = e.ahora()
    val numero = (ventas.todos().maxOfOrNull { it.long("numeroInterno") ?: 0 } ?: 0) + 1
    val delDia = ventas.filtrar { it.texto("fechaCreacion")?.take(10) == ahora.take(10) }.size + 1
    val clienteId = c.long("clienteId")
    val cliente = clienteId?.let { e.coleccion("clientes").obtener(it) }
    val lineas = c.lineas().map { l ->
        l.con("id" to b.nuevoId(), "facturado" to false, "cantidadDevuelta" to BigDecimal.ZERO)
    }
    val total = lineas.fold(BigDecimal.ZERO) { acc, l -> acc + l.decimal("subtotal") }
    val bruto = lineas.fold(BigDecimal.ZERO) { acc, l -> acc + (l.unidades() * l.decimal("precioUnitario")).q() }
    val id = b.nuevoId()
    val venta = JsonObject(emptyMap()).con(
        "id" to id, "numeroInterno" to numero, "numeroDia" to delDia,
        "numeroDocumento" to "V-" + numero.toString().padStart(6, '0'),
        "cotizacionId" to c.long("id"), "tipoVenta" to "DIRECTA", "estadoVenta" to "BORRADOR",
        "estadoLogistico" to "NO_APLICA", "requiereEntrega" to false, "modalidadPago" to "CONTADO",
        "estadoCertificacion" to "SIN_CERTIFICAR", "bodegaId" to bodegaId,
        "nombreReferencia" to c.texto("nombreReferencia"), "observacion" to c.texto("observacion"),
        "creadoPorId" to sesion(b).usuarioEmpresaId, "creadoPorNombre" to nombreUsuario(b), "fechaCreacion" to ahora,
        "lineas" to lineas, "seguimiento" to emptyList<JsonObject>(),
        "clienteId" to clienteId,
        "nombreCliente" to (cliente?.texto("nombreCompleto") ?: if (clienteId == null) "Consumidor Final" else c.texto("nombreCliente")),
        "clienteNombreNegocio" to cliente?.texto("nombreNegocio"), "nombreNegocio" to cliente?.texto("nombreNegocio"),
        "clienteNit" to cliente?.texto("nit"), "clienteTelefono" to cliente?.texto("telefono"),
        "clienteDireccion" to cliente?.texto("direccion"), "clienteCorreo" to cliente?.texto("correo"),
        "subtotal" to bruto, "totalDescuento" to (bruto - total).max(BigDecimal.ZERO),
        "totalImpuesto" to (total - total.divide(BigDecimal.ONE + IVA, 10, RoundingMode.HALF_UP)).q(), "total" to total,
    )
    ventas.guardar(id, venta)
    e.backend.emitir(e.empresaId, "caja", JsonObject(emptyMap()).con("tag" to "VENTA_CAMBIOS", "referenciaId" to id))
    return venta
}

/** Filtros del listado y la exportación: estado, cliente, emisión desde/hasta; orden y dirección. */
private fun ApplicationCall.filtradas(e: DatosEmpresa): List<JsonObject> {
    val q = request.queryParameters
    fun valor(campo: String) = q[campo]?.takeIf { it.isNotBlank() }
    val lista = e.cotizaciones().todos().filter { c ->
        (valor("estado") == null || c.texto("estado") == valor("estado")) &&
            (valor("clienteId") == null || c.long("clienteId")?.toString() == valor("clienteId")) &&
            (valor("desde") == null || c.texto("fechaEmision").orEmpty().take(10) >= valor("desde")!!.take(10)) &&
            (valor("hasta") == null || c.texto("fechaEmision").orEmpty().take(10) <= valor("hasta")!!.take(10))
    }
    val clave: (JsonObject) -> Comparable<*>? = when (q["orden"]) {
        "emision" -> { c -> c.texto("fechaEmision") }
        "vencimiento" -> { c -> c.texto("fechaVencimiento") }
        "numero" -> { c -> c.long("numeroInterno") }
        "total" -> { c -> c.decimal("total") }
        "estado" -> { c -> c.texto("estado") }
        else -> { c -> c.long("id") }
    }
    @Suppress("UNCHECKED_CAST")
    val comparador = Comparator<JsonObject> { x, y ->
        val a = clave(x) as Comparable<Any>?
        val c = clave(y)
        when { a == null && c == null -> 0; a == null -> -1; c == null -> 1; else -> a.compareTo(c) }
    }
    // Sin orden elegido, la más reciente primero.
    val asc = q["orden"] != null && !q["direccion"].equals("desc", true)
    return if (asc) lista.sortedWith(comparador) else lista.sortedWith(comparador.reversed())
}
