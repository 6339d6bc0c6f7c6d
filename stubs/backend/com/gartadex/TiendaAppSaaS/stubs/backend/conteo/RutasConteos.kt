// Stand-in for the program's backend (the MiTienda API), which can't be had: physical counts. A count holds
// items (products) and their records (counted quantities per warehouse). Confirming a count sets each
// counted product's stock to the counted quantity (adjustment entries/exits) and keeps the differences;
// an initial count "seeds" the opening stock from its captures.
package com.gartadex.TiendaAppSaaS.stubs.backend.conteo

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.ActualizarConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarItemConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AgregarRegistroConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.AnularConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CapturaConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearConteoInicialRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoCapturaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoParticipanteResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroAuditoriaResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.CrearConteoResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.BODEGAS
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.entradaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.existencia
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.nombreUsuario
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.salidaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.noEncontrado
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.producto.PRESENTACIONES
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode

internal const val CONTEOS = "conteos-inventario"

private fun BigDecimal.q(): BigDecimal = setScale(4, RoundingMode.HALF_UP).stripTrailingZeros()
private fun BigDecimal.dec(): Decimal = Decimal(q().toPlainString())
private fun Decimal.big(): BigDecimal = toString().toBigDecimal()

private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray).orEmpty().map { it.jsonObject }
private fun DatosEmpresa.nombreProducto(id: Long) = coleccion("productos").obtener(id)?.texto("nombre") ?: "Producto #$id"
private fun DatosEmpresa.nombreBodega(id: Long?) = id?.let { coleccion(BODEGAS).obtener(it)?.texto("nombre") }

private fun DatosEmpresa.conteo(id: Long): JsonObject = coleccion(CONTEOS).requerir(id)
private fun DatosEmpresa.borrador(id: Long): JsonObject = conteo(id).also {
    if (it.texto("estado") != "BORRADOR") fallar(HttpStatusCode.Conflict, "El conteo ya no está en borrador", "CONTEO_NO_BORRADOR")
}
private fun JsonObject.item(itemId: Long): JsonObject = lista("items").firstOrNull { it.long("id") == itemId } ?: noEncontrado("Ítem")

private fun DatosEmpresa.guardarItems(conteo: JsonObject, items: List<JsonObject>): JsonObject =
    coleccion(CONTEOS).actualizar(conteo.long("id")!!, "items" to JsonArray(items), "totalItems" to items.size)

private fun DatosEmpresa.cambiarItem(conteo: JsonObject, itemId: Long, cambio: (JsonObject) -> JsonObject): JsonObject {
    conteo.item(itemId)
    return guardarItems(conteo, conteo.lista("items").map { if (it.long("id") == itemId) cambio(it) else it })
}

/** Lo contado de un ítem, por bodega. */
private fun JsonObject.contadoPorBodega(): Map<Long, BigDecimal> = lista("registros").groupBy { it.long("bodegaId")!! }
    .mapValues { (_, rs) -> rs.fold(BigDecimal.ZERO) { acc, r -> acc + r.decimal("cantidadBase") } }

private fun DatosEmpresa.itemResponse(conteo: JsonObject, i: JsonObject): ConteoItemResponse {
    val productoId = i.long("productoId")!!
    val confirmado = conteo.texto("estado") != "BORRADOR"
    val contado = i.contadoPorBodega()
    val bodegas = (contado.keys + listOfNotNull(conteo.long("bodegaId"))).distinct().map { bid ->
        val sistema = if (confirmado) i.lista("bodegas").firstOrNull { it.long("bodegaId") == bid }?.decimal("cantidadSistema") ?: BigDecimal.ZERO
        else existencia(productoId, bid)
        val cuenta = contado[bid] ?: BigDecimal.ZERO
        Triple(bid, sistema, cuenta)
    }
    val sistema = bodegas.fold(BigDecimal.ZERO) { acc, t -> acc + t.second }
    val total = bodegas.fold(BigDecimal.ZERO) { acc, t -> acc + t.third }
    val registros = i.lista("registros").map { it.como<ConteoRegistroResponse>() }
    return ConteoItemResponse(
        id = i.long("id")!!, productoId = productoId, productoNombre = nombreProducto(productoId),
        productoCodigo = coleccion("productos").obtener(productoId)?.texto("codigoInterno"), estado = i.texto("estado"),
        cantidadSistema = sistema.dec(), cantidadContada = total.dec(), diferencia = (total - sistema).dec(),
        fechaInicioConteo = i.texto("fechaInicioConteo"), fechaFinConteo = i.texto("fechaFinConteo"), terminadoPor = i.long("terminadoPor"),
        puedeVerCostoUnitario = true, puedeVerCostoTotal = true, registros = registros,
        bodegas = bodegas.map { (bid, s, c) ->
            com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemBodegaResponse(
                bid, nombreBodega(bid), i.texto("estado"), s.dec(), c.dec(), (c - s).dec())
        },
    )
}

private fun DatosEmpresa.detalle(c: JsonObject): ConteoDetalleResponse =
    c.con("items" to null).como<ConteoDetalleResponse>().copy(
        items = c.lista("items").map { itemResponse(c, it) }, puedeVerCostoUnitario = true, puedeVerCostoTotal = true,
    )

private fun ApplicationCall.nuevoConteo(b: Backend, tipo: String, bodegaId: Long?, asignadoA: Long?, observacion: String?, dispositivo: String?): Long {
    val e = empresa(b)
    val s = sesion(b)
    val id = b.nuevoId()
    e.coleccion(CONTEOS).guardar(id, JsonObject(emptyMap()).con(
        "codigo" to "CF-%06d".format(e.coleccion(CONTEOS).todos().size + 1), "tipo" to tipo, "estado" to "BORRADOR",
        "bodegaId" to bodegaId, "bodegaNombre" to e.nombreBodega(bodegaId), "conteoGeneral" to (bodegaId == null),
        "asignadoA" to asignadoA, "creadoPor" to s.usuarioEmpresaId, "creadoPorNombre" to nombreUsuario(b),
        "fechaCreacion" to e.ahora(), "observacion" to observacion?.trim()?.ifBlank { null }, "dispositivo" to dispositivo,
        "totalItems" to 0, "items" to JsonArray(emptyList()),
    ))
    return id
}

/** Agrega el producto como ítem (o devuelve el que ya está). */
private fun DatosEmpresa.asegurarItem(b: Backend, conteoId: Long, productoId: Long): Pair<JsonObject, JsonObject> {
    val c = borrador(conteoId)
    c.lista("items").firstOrNull { it.long("productoId") == productoId }?.let { return c to it }
    val item = JsonObject(emptyMap()).con("id" to b.nuevoId(), "productoId" to productoId, "estado" to "EN_CONTEO",
        "fechaInicioConteo" to ahora(), "registros" to JsonArray(emptyList()))
    val nuevo = guardarItems(c, c.lista("items") + item)
    return nuevo to item
}

private fun ApplicationCall.registrar(b: Backend, conteoId: Long, itemId: Long, presentacionId: Long?, cantidad: Decimal, bodegaId: Long?): ConteoRegistroResponse {
    val e = empresa(b)
    val c = e.borrador(conteoId)
    val item = c.item(itemId)
    if (item.texto("estado") != "EN_CONTEO") fallar(HttpStatusCode.Conflict, "El producto ya está terminado", "ITEM_TERMINADO")
    if (cantidad.big().signum() < 0) fallar(HttpStatusCode.BadRequest, "La cantidad no puede ser negativa", "VALIDACION")
    val bodega = bodegaId ?: c.long("bodegaId") ?: fallar(HttpStatusCode.BadRequest, "Indica la bodega", "VALIDACION")
    val pres = presentacionId?.let { e.coleccion(PRESENTACIONES).obtener(it) }
    val factor = pres?.decimal("factorConversion")?.takeIf { it.signum() > 0 } ?: BigDecimal.ONE
    val productoId = item.long("productoId")!!
    val registro = ConteoRegistroResponse(
        id = b.nuevoId(), productoId = productoId, productoNombre = e.nombreProducto(productoId), bodegaId = bodega,
        bodegaNombre = e.nombreBodega(bodega), presentacionId = presentacionId, presentacionNombre = pres?.texto("nombrePresentacion"),
        factorConversion = factor.dec(), cantidadPresentacion = cantidad, cantidadBase = (cantidad.big() * factor).dec(),
        registradoPor = sesion(b).usuarioEmpresaId, registradoPorNombre = nombreUsuario(b), fechaRegistro = e.ahora(),
    )
    e.cambiarItem(c, itemId) { it.con("registros" to JsonArray(it.lista("registros") + aJson(registro))) }
    return registro
}

fun Route.rutasConteos(b: Backend) {
    post("inventario/conteos") {
        val req = call.recibir<CrearRevisionConteoRequest>()
        call.empresa(b).coleccion(BODEGAS).obtener(req.bodegaId) ?: fallar(HttpStatusCode.NotFound, "Bodega no encontrada")
        call.responder(CrearConteoResponse(call.nuevoConteo(b, "REVISION", req.bodegaId, req.asignadoA, req.observacion, null)), HttpStatusCode.Created)
    }
    post("inventario/conteos/inicial") {
        val req = call.recibir<CrearConteoInicialRequest>()
        call.responder(CrearConteoResponse(call.nuevoConteo(b, "INICIAL", null, req.asignadoA, req.observacion, req.dispositivo)), HttpStatusCode.Created)
    }
    get("inventario/conteos") {
        val p = call.request.queryParameters
        val s = call.sesion(b)
        val lista = call.empresa(b).coleccion(CONTEOS).todos().filter { c ->
            (p["estado"] == null || c.texto("estado") == p["estado"]) &&
                (p["bodegaId"] == null || c.long("bodegaId") == p["bodegaId"]!!.toLong()) &&
                (p["asignadoA"] == null || c.long("asignadoA") == p["asignadoA"]!!.toLong()) &&
                (p["soloMias"] != "true" || c.long("creadoPor") == s.usuarioEmpresaId) &&
                (p["desde"] == null || (c.texto("fechaCreacion") ?: "") >= p["desde"]!!) &&
                (p["hasta"] == null || (c.texto("fechaCreacion") ?: "").take(10) <= p["hasta"]!!)
        }.sortedByDescending { it.long("id") }.map { it.con("items" to null).como<ConteoResumenResponse>() }
        call.responder(call.paginar(lista))
    }
    get("inventario/conteos/bloqueados") {
        val bodegaId = call.request.queryParameters["bodegaId"]?.toLongOrNull()
        val ids = call.empresa(b).coleccion(CONTEOS).todos()
            .filter { it.texto("estado") == "BORRADOR" && (bodegaId == null || it.long("bodegaId") == bodegaId) }
            .flatMap { c -> c.lista("items").map { it.long("productoId")!! } }.distinct()
        call.responder(ids)
    }
    get("inventario/conteos/{id}") {
        val e = call.empresa(b)
        call.responder(e.detalle(e.conteo(call.idParam())))
    }
    patch("inventario/conteos/{id}") {
        val e = call.empresa(b)
        val c = e.borrador(call.idParam())
        val req = call.recibir<ActualizarConteoRequest>()
        e.coleccion(CONTEOS).actualizar(c.long("id")!!, "observacion" to (req.observacion ?: c.texto("observacion")),
            "asignadoA" to if (req.quitarAsignacion == true) null else (req.asignadoA ?: c.long("asignadoA")))
        call.responderVacio()
    }
    post("inventario/conteos/{id}/items") {
        val e = call.empresa(b)
        val req = call.recibir<AgregarItemConteoRequest>()
        val (c, item) = e.asegurarItem(b, call.idParam(), req.productoId)
        call.responder(e.itemResponse(c, item), HttpStatusCode.Created)
    }
    get("inventario/conteos/{id}/items") {
        val e = call.empresa(b)
        val c = e.conteo(call.idParam())
        val p = call.request.queryParameters
        val lista = c.lista("items").map { e.itemResponse(c, it) }.filter { i ->
            (p["q"].isNullOrBlank() || listOfNotNull(i.productoNombre, i.productoCodigo).any { it.contains(p["q"]!!, ignoreCase = true) }) &&
                (p["estado"] == null || i.estado == p["estado"]) &&
                (p["bodegaId"] == null || i.registros.orEmpty().any { it.bodegaId == p["bodegaId"]!!.toLong() }) &&
                (p["usuarioEmpresaId"] == null || i.registros.orEmpty().any { it.registradoPor == p["usuarioEmpresaId"]!!.toLong() })
        }.map { i ->
            ConteoItemResumenResponse(i.id, i.productoId, i.productoNombre, i.productoCodigo, i.unidadMedida, i.estado,
                i.cantidadContada, i.cantidadContada, i.registros.orEmpty().size)
        }
        call.responder(call.paginar(lista))
    }
    get("inventario/conteos/{id}/items/{itemId}") {
        val e = call.empresa(b)
        val c = e.conteo(call.idParam())
        call.responder(e.itemResponse(c, c.item(call.idParam("itemId"))))
    }
    delete("inventario/conteos/{id}/items/{itemId}") {
        val e = call.empresa(b)
        val c = e.borrador(call.idParam())
        val itemId = call.idParam("itemId")
        c.item(itemId)
        e.guardarItems(c, c.lista("items").filter { it.long("id") != itemId })
        call.responderVacio()
    }
    post("inventario/conteos/{id}/items/{itemId}/registros") {
        val req = call.recibir<AgregarRegistroConteoRequest>()
        call.responder(call.registrar(b, call.idParam(), call.idParam("itemId"), req.presentacionId, req.cantidad, req.bodegaId), HttpStatusCode.Created)
    }
    delete("inventario/conteos/{id}/items/{itemId}/registros/{registroId}") {
        val e = call.empresa(b)
        val c = e.borrador(call.idParam())
        val registroId = call.idParam("registroId")
        e.cambiarItem(c, call.idParam("itemId")) { i ->
            if (i.lista("registros").none { it.long("id") == registroId }) noEncontrado("Registro")
            i.con("registros" to JsonArray(i.lista("registros").filter { it.long("id") != registroId }))
        }
        call.responderVacio()
    }
    post("inventario/conteos/{id}/items/{itemId}/terminar") {
        val e = call.empresa(b)
        val c = e.borrador(call.idParam())
        val itemId = call.idParam("itemId")
        if (c.item(itemId).lista("registros").isEmpty()) fallar(HttpStatusCode.Conflict, "Registra la cantidad antes de terminar", "SIN_REGISTROS")
        val nuevo = e.cambiarItem(c, itemId) { it.con("estado" to "TERMINADO", "fechaFinConteo" to e.ahora(), "terminadoPor" to call.sesion(b).usuarioEmpresaId) }
        call.responder(e.itemResponse(nuevo, nuevo.item(itemId)))
    }
    post("inventario/conteos/{id}/items/{itemId}/recontar") {
        val e = call.empresa(b)
        val c = e.borrador(call.idParam())
        val itemId = call.idParam("itemId")
        val nuevo = e.cambiarItem(c, itemId) { it.con("estado" to "EN_CONTEO", "registros" to JsonArray(emptyList()), "fechaFinConteo" to null, "terminadoPor" to null) }
        call.responder(e.itemResponse(nuevo, nuevo.item(itemId)))
    }
    post("inventario/conteos/{id}/capturas") {
        val e = call.empresa(b)
        val req = call.recibir<CapturaConteoRequest>()
        val (_, item) = e.asegurarItem(b, call.idParam(), req.productoId)
        call.responder(call.registrar(b, call.idParam(), item.long("id")!!, req.presentacionId, req.cantidad, req.bodegaId), HttpStatusCode.Created)
    }
    get("inventario/conteos/{id}/capturas") {
        val s = call.sesion(b)
        val soloMias = call.request.queryParameters["soloMias"] == "true"
        val limite = call.request.queryParameters["limite"]?.toIntOrNull() ?: 30
        val regs = call.empresa(b).conteo(call.idParam()).lista("items").flatMap { it.lista("registros") }
            .map { it.como<ConteoRegistroResponse>() }.filter { !soloMias || it.registradoPor == s.usuarioEmpresaId }
            .sortedByDescending { it.id }.take(limite)
        call.responder(regs)
    }
    get("inventario/conteos/{id}/registros") {
        val e = call.empresa(b)
        val c = e.conteo(call.idParam())
        val p = call.request.queryParameters
        val lista = c.lista("items").flatMap { i -> i.lista("registros").map { r -> i to r.como<ConteoRegistroResponse>() } }.filter { (_, r) ->
            (p["q"].isNullOrBlank() || r.productoNombre.orEmpty().contains(p["q"]!!, ignoreCase = true)) &&
                (p["bodegaId"] == null || r.bodegaId == p["bodegaId"]!!.toLong()) &&
                (p["productoId"] == null || r.productoId == p["productoId"]!!.toLong()) &&
                (p["usuarioEmpresaId"] == null || r.registradoPor == p["usuarioEmpresaId"]!!.toLong())
        }.sortedByDescending { it.second.id }.map { (i, r) ->
            ConteoRegistroAuditoriaResponse(
                id = r.id, itemId = i.long("id")!!, productoId = r.productoId, productoNombre = r.productoNombre, bodegaId = r.bodegaId,
                bodegaNombre = r.bodegaNombre, presentacionId = r.presentacionId, presentacionNombre = r.presentacionNombre,
                factorConversion = r.factorConversion, cantidadPresentacion = r.cantidadPresentacion, cantidadBase = r.cantidadBase,
                registradoPor = r.registradoPor, registradoPorNombre = r.registradoPorNombre, fechaRegistro = r.fechaRegistro,
                itemEstado = i.texto("estado"), puedeEliminar = c.texto("estado") == "BORRADOR",
            )
        }
        call.responder(call.paginar(lista))
    }
    get("inventario/conteos/{id}/participantes") {
        val regs = call.empresa(b).conteo(call.idParam()).lista("items").flatMap { it.lista("registros") }.map { it.como<ConteoRegistroResponse>() }
        call.responder(regs.groupBy { it.registradoPor ?: 0L }.map { (uid, rs) ->
            ConteoParticipanteResponse(uid, rs.first().registradoPorNombre, rs.size.toLong(),
                rs.fold(BigDecimal.ZERO) { acc, r -> acc + (r.cantidadBase?.big() ?: BigDecimal.ZERO) }.dec(),
                primeraCaptura = rs.mapNotNull { it.fechaRegistro }.minOrNull(), ultimaCaptura = rs.mapNotNull { it.fechaRegistro }.maxOrNull())
        })
    }
    get("inventario/conteos/{id}/productos/{productoId}/captura") {
        val e = call.empresa(b)
        val c = e.conteo(call.idParam())
        val productoId = call.idParam("productoId")
        val producto = e.coleccion("productos").obtener(productoId)
        val regs = c.lista("items").filter { it.long("productoId") == productoId }.flatMap { it.lista("registros") }
            .map { it.como<ConteoRegistroResponse>() }
        val presentaciones = e.coleccion(PRESENTACIONES).filtrar { it.long("productoId") == productoId }
        call.responder(JsonObject(emptyMap()).con(
            "productoId" to productoId, "nombre" to e.nombreProducto(productoId), "codigoInterno" to producto?.texto("codigoInterno"),
            "permisos" to mapOf("puedeCapturar" to (c.texto("estado") == "BORRADOR"), "puedeVerCostos" to true,
                "motivoBloqueo" to if (c.texto("estado") == "BORRADOR") null else "El conteo no está en borrador"),
            "presentaciones" to presentaciones.map {
                mapOf("presentacionId" to it.long("id"), "nombrePresentacion" to it.texto("nombrePresentacion"),
                    "factorConversion" to it.decimal("factorConversion"), "unidadNombre" to it.texto("unidadNombre"),
                    "esBase" to (it.decimal("factorConversion").compareTo(BigDecimal.ONE) == 0))
            },
            "yaCapturado" to mapOf("totalBase" to regs.fold(BigDecimal.ZERO) { acc, r -> acc + (r.cantidadBase?.big() ?: BigDecimal.ZERO) }.q(),
                "totalCapturas" to regs.size),
        ).como<ConteoCapturaProductoResponse>())
    }
    post("inventario/conteos/{id}/confirmar") {
        val e = call.empresa(b)
        val c = e.borrador(call.idParam())
        val items = c.lista("items")
        if (items.isEmpty()) fallar(HttpStatusCode.Conflict, "El conteo no tiene productos", "CONTEO_VACIO")
        if (items.any { it.texto("estado") != "TERMINADO" }) fallar(HttpStatusCode.Conflict, "Hay productos sin terminar", "ITEMS_SIN_TERMINAR")
        call.responder(e.detalle(aplicar(call, b, e, c, "CONTEO_FISICO")))
    }
    post("inventario/conteos/{id}/sembrar") {
        val e = call.empresa(b)
        val c = e.borrador(call.idParam())
        if (c.texto("tipo") != "INICIAL") fallar(HttpStatusCode.Conflict, "Solo un conteo inicial puede sembrar stock", "CONTEO_NO_INICIAL")
        call.responder(e.detalle(aplicar(call, b, e, c, "CONTEO_INICIAL")))
    }
    post("inventario/conteos/{id}/anular") {
        val e = call.empresa(b)
        val c = e.conteo(call.idParam())
        if (c.texto("estado") == "ANULADO") fallar(HttpStatusCode.Conflict, "El conteo ya está anulado", "CONTEO_ANULADO")
        val req = call.recibir<AnularConteoRequest>()
        if (req.motivo.isNullOrBlank()) fallar(HttpStatusCode.BadRequest, "Indica el motivo de la anulación", errores = mapOf("motivo" to "Obligatorio"))
        // Un conteo confirmado (o sembrado) revierte con ajustes inversos lo que aplicó en cada bodega.
        if (c.texto("estado") == "CONFIRMADO") {
            val id = c.long("id")!!
            val usuario = call.nombreUsuario(b)
            val origen = if (c.texto("tipo") == "INICIAL") "CONTEO_INICIAL" else "CONTEO_FISICO"
            c.lista("items").forEach { i ->
                val productoId = i.long("productoId")!!
                i.lista("bodegas").forEach { bod ->
                    val dif = bod.decimal("diferencia")
                    when {
                        dif.signum() > 0 -> e.salidaStock(productoId, bod.long("bodegaId")!!, dif, origen, id, usuario, tipoMovimiento = "ANULACION_$origen")
                        dif.signum() < 0 -> e.entradaStock(productoId, bod.long("bodegaId")!!, dif.negate(), null, origen, id, usuario, tipoMovimiento = "ANULACION_$origen")
                    }
                }
            }
        }
        e.coleccion(CONTEOS).actualizar(c.long("id")!!, "estado" to "ANULADO", "anuladoPor" to call.sesion(b).usuarioEmpresaId,
            "fechaAnulacion" to e.ahora(), "motivoAnulacion" to req.motivo)
        call.responderVacio()
    }
}

/** Deja el stock de cada producto contado en lo contado (por bodega) y guarda el sistema, la diferencia y su valor al costo. */
private fun aplicar(call: ApplicationCall, b: Backend, e: DatosEmpresa, c: JsonObject, origen: String): JsonObject {
    val id = c.long("id")!!
    val usuario = call.nombreUsuario(b)
    var positivo = BigDecimal.ZERO
    var negativo = BigDecimal.ZERO
    var unidades = BigDecimal.ZERO
    var valor = BigDecimal.ZERO
    val items = c.lista("items").map { i ->
        val productoId = i.long("productoId")!!
        val porBodega = i.contadoPorBodega().toMutableMap()
        c.long("bodegaId")?.let { porBodega.putIfAbsent(it, BigDecimal.ZERO) }
        val bodegas = porBodega.map { (bid, contado) ->
            val sistema = e.existencia(productoId, bid)
            val dif = contado - sistema
            when {
                dif.signum() > 0 -> { valor += dif * e.entradaStock(productoId, bid, dif, null, origen, id, usuario, tipoMovimiento = "AJUSTE_POSITIVO_$origen").decimal("costoUnitario"); positivo += dif }
                dif.signum() < 0 -> { valor -= e.salidaStock(productoId, bid, dif.negate(), origen, id, usuario, tipoMovimiento = "AJUSTE_NEGATIVO_$origen").fold(BigDecimal.ZERO) { acc, k -> acc + k.cantidad * k.costoUnitario }; negativo += dif.negate() }
            }
            unidades += contado
            mapOf("bodegaId" to bid, "cantidadSistema" to sistema.q(), "cantidadContada" to contado.q(), "diferencia" to dif.q())
        }
        i.con("bodegas" to bodegas)
    }
    e.guardarItems(c, items)
    return e.coleccion(CONTEOS).actualizar(id, "estado" to "CONFIRMADO", "confirmadoPor" to call.sesion(b).usuarioEmpresaId,
        "fechaConfirmacion" to e.ahora(), "totalUnidadesContadas" to unidades.q(), "totalAjustePositivo" to positivo.q(),
        "totalAjusteNegativo" to negativo.q(), "valorAjuste" to valor.q())
}
