// Stand-in for the program's backend (the MiTienda API), which can't be had: combos (fixed and assorted),
// their listing, detail with figures computed from the stored products, state, image, price history and
// the delta sync the point of sale reads.
package com.gartadex.TiendaAppSaaS.stubs.backend.combo

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ActualizarComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ComboDetalleItemRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.CrearComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.NivelComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboComponenteResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboCreadoResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.FiguraNivelResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ImagenComboResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.NivelComboResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync.ComboComponenteSyncResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync.ComboSyncResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync.ComboSyncWrapperResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync.FiguraNivelSyncResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync.NivelComboSyncResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.response.HistorialPrecioPresentacionResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.jsonBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.recibirMultipart
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Ktor routes that keep combos as JSON rows in the company's combos collection. On POST and PUT,
 * the request goes through camposCombo, which checks that the name is unique, applies the rules
 * for the combo's type and confirms each product exists, then returns the fields to store;
 * registrarPrecio then adds a history row only when the sale price changed. The by-id detail, the
 * paged listing and the sync route all go through detalle, which rebuilds names, cost, profit,
 * level figures and the sellable count from the current products, presentations and measure units.
 * Sync keeps rows whose fechaUltimaModificacion text is not below desde, sorts them by id and
 * pages them with drop and take. Every write here sets that timestamp, including delete and
 * reactivar, which only switch estado and leave the row in place.
 */
internal const val COMBOS = "combos"
private const val HISTORIAL_COMBOS = "historial-precios-combo"

/** Lo que el programa manda al crear o editar, común a los dos cuerpos. */
private class DatosCombo(
    val nombre: String, val nombreFacturacion: String?, val descripcion: String?, val etiqueta: String?,
    val codigoBarras: String?, val unidadMedidaId: Long, val cantidadMinimaVenta: Decimal?, val precioVenta: Decimal?,
    val permitirDescuento: Boolean?, val precioDescuento: Decimal?, val fechaInicio: String?, val fechaFin: String?,
    val detalles: List<ComboDetalleItemRequest>, val niveles: List<NivelComboRequest>?,
)

private fun CrearComboRequest.datos() = DatosCombo(nombre, nombreFacturacion, descripcion, etiqueta, codigoBarras, unidadMedidaId,
    cantidadMinimaVenta, precioVenta, permitirDescuento, precioDescuento, fechaInicio, fechaFin, detalles, niveles)

private fun ActualizarComboRequest.datos() = DatosCombo(nombre, nombreFacturacion, descripcion, etiqueta, codigoBarras, unidadMedidaId,
    cantidadMinimaVenta, precioVenta, permitirDescuento, precioDescuento, fechaInicio, fechaFin, detalles, niveles)

private fun Decimal?.big(): BigDecimal = this?.toString()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
private fun BigDecimal.dec(): Decimal = Decimal(setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString())

/** Valida los datos y los deja como campos JSON del combo (los niveles con id propio). */
private fun DatosEmpresa.camposCombo(b: Backend, abierto: Boolean, d: DatosCombo, id: Long?): Array<Pair<String, Any?>> {
    val nombre = d.nombre.trim().ifEmpty {
        fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", "VALIDACION", mapOf("nombre" to "El nombre es obligatorio"))
    }
    if (coleccion(COMBOS).todos().any { it.long("id") != id && it.texto("nombre").equals(nombre, ignoreCase = true) }) {
        fallar(HttpStatusCode.Conflict, "Ya existe un combo con el nombre $nombre", "DUPLICADO", mapOf("nombre" to "Nombre en uso"))
    }
    if (abierto) {
        val niveles = d.niveles.orEmpty()
        if (niveles.isEmpty()) fallar(HttpStatusCode.BadRequest, "Un combo surtido necesita al menos un nivel", "VALIDACION")
        niveles.forEach { n -> if (n.figuras.isEmpty()) fallar(HttpStatusCode.BadRequest, "Cada nivel necesita al menos un producto", "VALIDACION") }
    } else {
        if (d.detalles.size < 2) fallar(HttpStatusCode.BadRequest, "El combo debe tener al menos 2 productos", "VALIDACION")
        if (d.precioVenta.big() <= BigDecimal.ZERO) fallar(HttpStatusCode.BadRequest, "El precio de venta es obligatorio", "VALIDACION")
    }
    (d.detalles.map { it.productoId } + d.niveles.orEmpty().flatMap { n -> n.figuras.map { it.productoId } }).forEach {
        coleccion("productos").obtener(it) ?: fallar(HttpStatusCode.BadRequest, "El producto $it no existe", "VALIDACION")
    }
    val niveles = d.niveles?.let { lista ->
        jsonBackend.encodeToJsonElement(ListSerializer(NivelComboRequest.serializer()), lista.map { n -> n.copy(id = n.id ?: b.nuevoId()) })
    }
    return arrayOf(
        "nombre" to nombre, "nombreFacturacion" to (d.nombreFacturacion ?: nombre), "descripcion" to d.descripcion,
        "etiqueta" to d.etiqueta, "codigoBarras" to d.codigoBarras, "unidadMedidaId" to d.unidadMedidaId,
        "cantidadMinimaVenta" to d.cantidadMinimaVenta?.toString()?.toDouble(), "precioVenta" to d.precioVenta?.big(),
        "permitirDescuento" to (d.permitirDescuento ?: false), "precioDescuento" to d.precioDescuento?.big(),
        "fechaInicio" to d.fechaInicio, "fechaFin" to d.fechaFin,
        "detalles" to jsonBackend.encodeToJsonElement(ListSerializer(ComboDetalleItemRequest.serializer()), d.detalles),
        "niveles" to niveles, "fechaUltimaModificacion" to ahora(),
    )
}

private fun JsonObject.detalles(): List<ComboDetalleItemRequest> =
    this["detalles"]?.let { jsonBackend.decodeFromJsonElement(ListSerializer(ComboDetalleItemRequest.serializer()), it) }.orEmpty()

private fun JsonObject.niveles(): List<NivelComboRequest> =
    this["niveles"]?.takeIf { runCatching { it.jsonArray }.isSuccess }
        ?.let { jsonBackend.decodeFromJsonElement(ListSerializer(NivelComboRequest.serializer()), it) }.orEmpty()

private fun JsonObject.decimalONulo(campo: String): Decimal? = texto(campo)?.let { decimal(campo).dec() }

/** Detalle con nombres, costos, precios y existencias tomados de los productos guardados. */
private fun DatosEmpresa.detalle(fila: JsonObject): ComboDetalleResponse {
    val productos = coleccion("productos")
    val presentaciones = coleccion("presentaciones-producto")
    val componentes = fila.detalles().map { d ->
        val p = productos.obtener(d.productoId)
        val pres = presentaciones.obtener(d.presentacionId)
        ComboComponenteResponse(
            productoId = d.productoId, nombreProducto = p?.texto("nombre"), presentacionId = d.presentacionId,
            nombrePresentacion = pres?.texto("nombrePresentacion"),
            factorConversion = pres?.let { it.decimal("factorConversion").toDouble().takeIf { f -> f > 0 } } ?: 1.0,
            cantidad = d.cantidad.big().toDouble(),
            costoReferencia = p?.let { (if (it.texto("precioCostoReferencia") != null) it.decimal("precioCostoReferencia") else it.decimal("precioCosto")).dec() },
            precioReferencia = pres?.decimalONulo("precioVenta"), stockActual = p?.decimal("stockActual")?.toDouble(),
            activo = p?.booleano("estado") != false,
        )
    }
    val costo = componentes.fold(BigDecimal.ZERO) { acc, c ->
        acc + c.costoReferencia.big() * c.cantidad.toBigDecimal() * (c.factorConversion ?: 1.0).toBigDecimal()
    }
    // Combos enteros que alcanza la existencia del producto más escaso.
    val disponibles = componentes.filter { it.cantidad > 0 }.groupBy { it.productoId }.mapNotNull { (_, filas) ->
        val base = filas.sumOf { it.cantidad * (it.factorConversion ?: 1.0) }
        val stock = filas.first().stockActual ?: 0.0
        if (base > 0) kotlin.math.floor(stock / base).toInt().coerceAtLeast(0) else null
    }.minOrNull()
    val niveles = fila.niveles().mapIndexed { i, n ->
        NivelComboResponse(
            id = n.id ?: 0, nombre = coleccion("unidades-medida").obtener(n.nombreUnidadMedidaId)?.texto("nombre").orEmpty(),
            nombreUnidadMedidaId = n.nombreUnidadMedidaId, unidadMedidaRepartoId = n.unidadMedidaRepartoId,
            topeCantidad = n.topeCantidad.big().toDouble(), cantidadMinima = n.cantidadMinima.big().toDouble(),
            precioVenta = n.precioVenta, pesoPlano = n.pesoPlano, orden = n.orden ?: (i + 1),
            figuras = n.figuras.mapIndexed { j, f ->
                val pres = presentaciones.obtener(f.presentacionId)
                FiguraNivelResponse(
                    productoId = f.productoId, nombreProducto = productos.obtener(f.productoId)?.texto("nombre"),
                    presentacionId = f.presentacionId, nombrePresentacion = pres?.texto("nombrePresentacion"),
                    factorConversion = pres?.decimal("factorConversion")?.toDouble(), precioReferencia = pres?.decimalONulo("precioVenta"),
                    cantidadDefault = f.cantidadDefault.big().toDouble(), orden = f.orden ?: (j + 1),
                    unidadCoincide = pres?.long("unidadMedidaId") == n.unidadMedidaRepartoId,
                )
            },
        )
    }
    val precio = fila.decimalONulo("precioVenta")
    return ComboDetalleResponse(
        id = fila.long("id")!!, tipo = fila.texto("tipo"), codigoInterno = fila.texto("codigoInterno").orEmpty(),
        nombre = fila.texto("nombre").orEmpty(), nombreFacturacion = fila.texto("nombreFacturacion"), descripcion = fila.texto("descripcion"),
        etiqueta = fila.texto("etiqueta"), codigoBarras = fila.texto("codigoBarras"), unidadMedidaId = fila.long("unidadMedidaId") ?: 0,
        unidadMedidaNombre = coleccion("unidades-medida").obtener(fila.long("unidadMedidaId") ?: 0)?.texto("nombre"),
        cantidadMinimaVenta = fila.texto("cantidadMinimaVenta")?.toDoubleOrNull(), precioVenta = precio,
        permitirDescuento = fila.booleano("permitirDescuento") == true, precioDescuento = fila.decimalONulo("precioDescuento"),
        fechaInicio = fila.texto("fechaInicio"), fechaFin = fila.texto("fechaFin"), estado = fila.booleano("estado") != false,
        urlImagenFull = fila.texto("urlImagenFull"), costoCombo = costo.dec(), utilidad = precio?.let { (it.big() - costo).dec() },
        combosDisponibles = disponibles, componentes = componentes,
        precioDesde = niveles.minOfOrNull { it.precioVenta.big() }?.dec(), niveles = niveles,
    )
}

private fun DatosEmpresa.listado(fila: JsonObject): ComboListadoResponse {
    val d = detalle(fila)
    return ComboListadoResponse(
        id = d.id, tipo = d.tipo, codigoInterno = d.codigoInterno, nombre = d.nombre, etiqueta = d.etiqueta,
        precioVenta = d.precioVenta, estado = d.estado, urlThumbnail = fila.texto("urlImagenThumb"), precioDesde = d.precioDesde,
    )
}

/** Guarda el cambio del precio de venta del combo en su historial. */
private fun DatosEmpresa.registrarPrecio(call: ApplicationCall, b: Backend, comboId: Long, antes: BigDecimal?, despues: BigDecimal?, origen: String) {
    if ((antes ?: BigDecimal.ZERO).compareTo(despues ?: BigDecimal.ZERO) == 0) return
    coleccion(HISTORIAL_COMBOS).crear(
        aJson(
            HistorialPrecioPresentacionResponse(
                campo = "PRECIO_VENTA", direccion = if ((despues ?: BigDecimal.ZERO) > (antes ?: BigDecimal.ZERO)) "SUBE" else "BAJA",
                origen = origen, valorAnterior = antes?.dec(), valorNuevo = despues?.dec(),
                usuarioEmpresaId = call.sesion(b).usuarioEmpresaId, fecha = ahora(),
            ),
        ).con("comboId" to comboId),
    )
}

private fun JsonObject.precio(): BigDecimal? = texto("precioVenta")?.toBigDecimalOrNull()

fun Route.rutasCombos(b: Backend) {
    get("combos/paginado") {
        val e = call.empresa(b)
        val estado = call.request.queryParameters["estado"]?.toBooleanStrictOrNull()
        val filas = e.coleccion(COMBOS).filtrar { estado == null || (it.booleano("estado") != false) == estado }
            .sortedBy { it.texto("nombre").orEmpty().lowercase() }
        call.responder(call.paginar(filas.map { e.listado(it) }))
    }
    get("combos/sync") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val pagina = q["pagina"]?.toIntOrNull() ?: 0
        val tamano = (q["tamano"]?.toIntOrNull() ?: 50).coerceAtLeast(1)
        val desde = q["desde"]
        val filas = e.coleccion(COMBOS).filtrar { desde == null || (it.texto("fechaUltimaModificacion") ?: "") >= desde }
            .sortedBy { it.long("id") }
        val pag = filas.drop(pagina * tamano).take(tamano).map { fila ->
            val d = e.detalle(fila)
            ComboSyncResponse(
                id = d.id, tipo = d.tipo, codigoInterno = d.codigoInterno, nombre = d.nombre, nombreFacturacion = d.nombreFacturacion,
                codigoBarras = d.codigoBarras, etiqueta = d.etiqueta, unidadMedidaId = d.unidadMedidaId,
                cantidadMinimaVenta = d.cantidadMinimaVenta, precioVenta = d.precioVenta?.big()?.toDouble(),
                precioDescuento = d.precioDescuento?.big()?.toDouble(), permitirDescuento = d.permitirDescuento,
                fechaInicio = d.fechaInicio, fechaFin = d.fechaFin, estado = d.estado,
                fechaUltimaModificacion = fila.texto("fechaUltimaModificacion"), urlImagenFull = d.urlImagenFull,
                urlImagenThumb = fila.texto("urlImagenThumb"), unidadMedidaNombre = d.unidadMedidaNombre,
                componentes = d.componentes.mapIndexed { i, c ->
                    ComboComponenteSyncResponse(comboId = d.id, productoId = c.productoId, presentacionId = c.presentacionId, cantidad = c.cantidad, orden = i + 1)
                },
                precioDesde = d.precioDesde?.big()?.toDouble(),
                niveles = d.niveles.map { n ->
                    NivelComboSyncResponse(
                        id = n.id, nombre = n.nombre, nombreUnidadMedidaId = n.nombreUnidadMedidaId, unidadMedidaRepartoId = n.unidadMedidaRepartoId,
                        topeCantidad = n.topeCantidad, cantidadMinima = n.cantidadMinima, precioVenta = n.precioVenta.big().toDouble(),
                        pesoPlano = n.pesoPlano, orden = n.orden,
                        figuras = n.figuras.map { f -> FiguraNivelSyncResponse(f.productoId, f.presentacionId, f.cantidadDefault, f.orden) },
                    )
                },
            )
        }
        val totalPaginas = (filas.size + tamano - 1) / tamano
        call.responder(
            ComboSyncWrapperResponse(
                combos = pag, cantidadEnPagina = pag.size, paginaActual = pagina, tamano = tamano,
                hayMasPaginas = pagina + 1 < totalPaginas, totalCombos = filas.size.toLong(), totalPaginas = totalPaginas,
                serverTime = e.ahora(),
            ),
        )
    }
    get("combos/{id}") {
        val e = call.empresa(b)
        call.responder(e.detalle(e.coleccion(COMBOS).requerir(call.idParam())))
    }
    get("combos/{id}/historial") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion(COMBOS).requerir(id)
        call.responder(e.coleccion(HISTORIAL_COMBOS).filtrar { it.long("comboId") == id }
            .sortedByDescending { it.long("id") }.map { it.como<HistorialPrecioPresentacionResponse>() })
    }
    post("combos") {
        val e = call.empresa(b)
        val req = call.recibir<CrearComboRequest>()
        val abierto = req.tipo.equals("ABIERTO", ignoreCase = true)
        val c = e.coleccion(COMBOS)
        val codigo = req.codigoInterno?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        if (codigo != null && c.todos().any { it.texto("codigoInterno").equals(codigo, ignoreCase = true) }) {
            fallar(HttpStatusCode.Conflict, "Ya existe un combo con el código $codigo", "DUPLICADO", mapOf("codigoInterno" to "Código en uso"))
        }
        val id = b.nuevoId()
        c.guardar(id, JsonObject(mapOf()).con(
            "id" to id, "tipo" to if (abierto) "ABIERTO" else "CERRADO", "codigoInterno" to (codigo ?: "CMB-%05d".format(id)),
            "estado" to true, *e.camposCombo(b, abierto, req.datos(), null),
        ))
        e.registrarPrecio(call, b, id, null, req.precioVenta?.big(), "ALTA")
        call.responder(ComboCreadoResponse(id), HttpStatusCode.Created)
    }
    put("combos/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = e.coleccion(COMBOS).requerir(id)
        val req = call.recibir<ActualizarComboRequest>()
        e.coleccion(COMBOS).actualizar(id, *e.camposCombo(b, actual.texto("tipo") == "ABIERTO", req.datos(), id))
        e.registrarPrecio(call, b, id, actual.precio(), req.precioVenta?.big(), "EDICION_MANUAL")
        call.responderVacio()
    }
    delete("combos/{id}") {
        val e = call.empresa(b)
        e.coleccion(COMBOS).requerir(call.idParam())
        e.coleccion(COMBOS).actualizar(call.idParam(), "estado" to false, "fechaUltimaModificacion" to e.ahora())
        call.responderVacio()
    }
    put("combos/{id}/reactivar") {
        val e = call.empresa(b)
        e.coleccion(COMBOS).requerir(call.idParam())
        e.coleccion(COMBOS).actualizar(call.idParam(), "estado" to true, "fechaUltimaModificacion" to e.ahora())
        call.responderVacio()
    }
    for (ruta in listOf("combos/{id}/asignar-imagen", "combos/{id}/actualizar-imagen")) {
        put(ruta) {
            val e = call.empresa(b)
            val id = call.idParam()
            e.coleccion(COMBOS).requerir(id)
            val partes = call.recibirMultipart(b)
            val full = partes.archivos["full"] ?: fallar(HttpStatusCode.BadRequest, "Falta la imagen")
            e.coleccion(COMBOS).actualizar(
                id, "urlImagenFull" to full.url, "urlImagenThumb" to (partes.archivos["thumb"]?.url ?: full.url),
                "fechaUltimaModificacion" to e.ahora(),
            )
            call.responder(ImagenComboResponse(full.url))
        }
    }
}
