// Stand-in for the program's backend (the MiTienda API), which can't be had: products, their
// presentations (sale and inventory), secondary barcodes, price history, reference cost, quantity
// on hand, sale block and internal note, kept per company in the in-memory store.
package com.gartadex.TiendaAppSaaS.stubs.backend.producto

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarBloqueoVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarCostoReferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.compras.COMPRAS
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarFotoGaleriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarNotaInternaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.EstablecerExistenciaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DetalleCodigoBarraSecundariosResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ExistenciaAplicadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoAsociadoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.ActualizarPresentacionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearCodigoBarrasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.response.HistorialPrecioPresentacionResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.BODEGAS
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.entradaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.nombreUsuario
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.salidaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.buscar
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
import com.gartadex.TiendaAppSaaS.stubs.backend.recibirMultipart
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.responderTexto
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.plano
import com.gartadex.TiendaAppSaaS.stubs.backend.catalogo.valoresPropiedad
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarValoresPropiedadRequest
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.application
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import com.gartadex.TiendaAppSaaS.stubs.backend.flujoSse
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.time.LocalDateTime

internal const val PRODUCTOS = "productos"
internal const val PRESENTACIONES = "presentaciones-producto"
internal const val HISTORIAL_PRECIOS = "historial-precios-presentacion"
internal const val IMAGENES = "imagenes-producto"

private fun DatosEmpresa.imagenRequerida(productoId: Long, id: Long): JsonObject =
    coleccion(IMAGENES).obtener(id)?.takeIf { it.long("productoId") == productoId } ?: noEncontrado("Imagen")

/** Días en que un producto recién creado se marca como nuevo en el listado. */
private const val DIAS_NUEVO = 7

private fun Decimal?.big(): BigDecimal = this?.toString()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
private fun BigDecimal.dec(): Decimal = Decimal(stripTrailingZeros().toPlainString())

private fun JsonObject.producto(): ProductoDetalleBasicoResponse = como()
private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
private fun JsonObject.presentacion(): PresentacionProductoResponse = como()

/** Nombre de la fila [id] de una colección del catálogo (o vacío si no existe). */
private fun DatosEmpresa.nombreEn(coleccion: String, id: Long?): String =
    id?.let { coleccion(coleccion).obtener(it)?.texto("nombre") }.orEmpty()

private fun DatosEmpresa.presentacionesDe(productoId: Long): List<JsonObject> =
    coleccion(PRESENTACIONES).filtrar { it.long("productoId") == productoId }
        .sortedWith(compareBy({ it.booleano("esPrincipal") != true }, { it.long("id") }))

private fun DatosEmpresa.productoRequerido(id: Long): JsonObject = coleccion(PRODUCTOS).obtener(id) ?: noEncontrado("Producto")

/** Lo borrado del todo queda anotado para que productos/sync lo mande como eliminado. */
internal const val ELIMINADOS_SYNC = "eliminados-sync"

private fun DatosEmpresa.anotarEliminado(tipo: String, id: Long) {
    coleccion(ELIMINADOS_SYNC).crear(JsonObject(emptyMap()).con("tipo" to tipo, "refId" to id, "fecha" to ahora()))
}

private fun DatosEmpresa.presentacionRequerida(productoId: Long, id: Long): JsonObject =
    coleccion(PRESENTACIONES).obtener(id)?.takeIf { it.long("productoId") == productoId } ?: noEncontrado("Presentación")

private fun esNuevo(fechaRegistro: String?): Boolean =
    fechaRegistro?.let { runCatching { LocalDateTime.parse(it).isAfter(LocalDateTime.now().minusDays(DIAS_NUEVO.toLong())) }.getOrNull() } ?: false

private fun JsonObject.listado(): ProductoListadoUiResponse {
    val p = producto()
    return ProductoListadoUiResponse(
        id = p.id, codigo = p.codigoInterno, nombre = p.nombre, stock = p.stockActual ?: Decimal.ZERO,
        categoriaNombre = p.categoriaNombre, estado = p.estado, unidad = p.unidadMedidaNombre,
        precioCosto = p.precioCosto, esNuevo = esNuevo(p.fechaRegistro),
        urlImagen = texto("urlImagenThumb"), urlFull = texto("urlImagenFull"),
    )
}

private fun DatosEmpresa.detalle(fila: JsonObject): ProductoDetailCompleteFull =
    ProductoDetailCompleteFull(producto = fila.producto(), presentaciones = presentacionesDe(fila.long("id")!!).map { it.presentacion() },
        urlImagenFull = fila.texto("urlImagenFull"), urlImagenThumb = fila.texto("urlImagenThumb"))

/** Todos los códigos (principal y secundarios) de las presentaciones, salvo las de [exceptoPresentacion]. */
private fun DatosEmpresa.codigoEnUso(codigo: String, exceptoPresentacion: Long? = null): Boolean =
    coleccion(PRESENTACIONES).todos().any { p ->
        p.long("id") != exceptoPresentacion && (p.texto("codigoBarras") == codigo ||
            p.presentacion().listCodigosBarrasecundarios.orEmpty().any { it.codigoBarras == codigo })
    }

private fun DatosEmpresa.validarCodigo(codigo: String?, exceptoPresentacion: Long? = null) {
    if (!codigo.isNullOrBlank() && codigoEnUso(codigo.trim(), exceptoPresentacion)) {
        fallar(HttpStatusCode.Conflict, "El código de barras $codigo ya está en uso", "CODIGO_DUPLICADO")
    }
}

/** Guarda un cambio de precio de la presentación en su historial. */
private fun DatosEmpresa.registrarPrecio(call: ApplicationCall, b: Backend, presentacionId: Long, campo: String, antes: Decimal?, despues: Decimal?) {
    if (antes.big().compareTo(despues.big()) == 0) return
    val sesion = call.sesion(b)
    coleccion(HISTORIAL_PRECIOS).crear(
        aJson(
            HistorialPrecioPresentacionResponse(
                campo = campo, direccion = if (despues.big() > antes.big()) "SUBE" else "BAJA", origen = "MANUAL",
                valorAnterior = antes, valorNuevo = despues, usuarioEmpresaId = sesion.usuarioEmpresaId, fecha = ahora(),
            ),
        ).con("presentacionId" to presentacionId),
    )
}

/** Aplica los filtros del listado (estado, departamento, categoría, stock, nuevos) y el orden pedido. */
private fun List<JsonObject>.filtrosListado(call: ApplicationCall): List<JsonObject> {
    val q = call.request.queryParameters
    val estado = q["estado"]?.toBooleanStrictOrNull()
    val depto = q["departamentoId"]?.toLongOrNull()
    val categoria = q["categoriaId"]?.toLongOrNull()
    val conStock = q["conStock"]?.toBooleanStrictOrNull()
    val soloNuevos = q["soloNuevos"]?.toBooleanStrictOrNull() == true
    val filtradas = filter { p ->
        (estado == null || (p.booleano("estado") ?: true) == estado) &&
            (depto == null || p.long("departamentoId") == depto) &&
            (categoria == null || p.long("categoriaId") == categoria) &&
            (conStock == null || (p.decimal("stockActual").signum() > 0) == conStock) &&
            (!soloNuevos || esNuevo(p.texto("fechaRegistro")))
    }
    val campo = when (q["orden"]?.lowercase()) {
        "costo", "preciocosto" -> "precioCostoReferencia"
        "stock", "existencia" -> "stockActual"
        "codigo" -> "codigoInterno"
        "fecha", "creacion" -> "fechaRegistro"
        null, "", "nombre" -> "nombre"
        else -> q["orden"]!!
    }
    val desc = q["direccion"].equals("desc", ignoreCase = true)
    val orden = compareBy<JsonObject> { f ->
        f.texto(campo)?.let { t -> t.toBigDecimalOrNull()?.let { String.format("%030.6f", it) } ?: t.lowercase() }
    }
    return if (desc) filtradas.sortedWith(orden.reversed()) else filtradas.sortedWith(orden)
}

/** Las rutas de productos y presentaciones; se registra en Partes.kt como `Route::rutasProductos`. */
fun Route.rutasProductos(b: Backend) {
    // SSE del producto abierto: un UPDATE con su detalle completo cada vez que cambian el producto, sus presentaciones o sus fotos.
    flujoSse("v1/stream/productos/{id}", b) { "producto-${it.parameters["id"]}" }
    application.launch {
        b.eventos.filter { it.canal == "general" }.collect { ev ->
            val cambio = ev.data as? JsonObject ?: return@collect
            val ref = cambio.long("referenciaId") ?: return@collect
            val e = b.empresa(ev.empresaId)
            val productoId = when (cambio.texto("tag")) {
                PRODUCTOS -> ref
                PRESENTACIONES -> e.coleccion(PRESENTACIONES).obtener(ref)?.long("productoId")
                IMAGENES -> e.coleccion(IMAGENES).obtener(ref)?.long("productoId")
                else -> null
            } ?: return@collect
            val fila = e.coleccion(PRODUCTOS).obtener(productoId) ?: return@collect
            b.emitir(ev.empresaId, "producto-$productoId", aJson(e.detalle(fila)))
        }
    }
    get("productos/paginado/todos") {
        val e = call.empresa(b)
        call.responder(call.paginar(e.coleccion(PRODUCTOS).todos().filtrosListado(call).map { it.listado() }))
    }
    get("productos/buscar") {
        val e = call.empresa(b)
        val q = call.request.queryParameters["q"]
        val porCodigo = q?.trim()?.let { c -> e.coleccion(PRESENTACIONES).filtrar { p -> p.texto("codigoBarras") == c }.mapNotNull { it.long("productoId") } }.orEmpty()
        val todos = e.coleccion(PRODUCTOS).todos()
        val porTexto = todos.buscar(q, "nombre", "codigoInterno", "etiquetas", "nombreFacturacion").mapNotNull { it.long("id") }.toSet()
        val filas = todos.filter { it.long("id") in porCodigo || it.long("id") in porTexto }
        call.responder(call.paginar(filas.filtrosListado(call).map { it.listado() }))
    }
    get("productos/catalogo/buscar-por-barras/{codigo}") {
        val e = call.empresa(b)
        val codigo = call.parameters["codigo"].orEmpty().trim()
        val pres = e.coleccion(PRESENTACIONES).todos().firstOrNull { p ->
            p.texto("codigoBarras") == codigo || p.presentacion().listCodigosBarrasecundarios.orEmpty().any { it.codigoBarras == codigo }
        }
        val fila = pres?.long("productoId")?.let { e.coleccion(PRODUCTOS).obtener(it) }
            ?: e.coleccion(PRODUCTOS).todos().firstOrNull { it.texto("codigoInterno") == codigo }
            ?: noEncontrado("Producto con código $codigo")
        call.responder(fila.listado())
    }
    get("productos/{id}") {
        val e = call.empresa(b)
        call.responder(e.detalle(e.productoRequerido(call.idParam())))
    }
    get("productos/{id}/edicion") {
        val e = call.empresa(b)
        val f = e.productoRequerido(call.idParam())
        val p = f.producto()
        call.responder(
            ProductoEdicionResponse(
                id = p.id, codigoInterno = p.codigoInterno, estado = p.estado, nombre = p.nombre,
                nombreFacturacion = p.nombreFacturacion, descripcion = p.descripcion, etiquetas = p.etiquetas,
                ubicacion = p.ubicacion, controlaStock = p.controlaStock, requiereVencimiento = p.requiereVencimiento,
                tipoProducto = p.tipoProducto, precioAbierto = p.precioAbierto, stockMinimo = p.stockMinimo,
                nivelReposicion = p.nivelReposicion, departamentoId = f.long("departamentoId") ?: 0,
                departamentoNombre = p.departamentoNombre, categoriaId = f.long("categoriaId") ?: 0,
                categoriaNombre = p.categoriaNombre, unidadMedidaBaseId = f.long("unidadMedidaId") ?: 0,
                unidadMedidaBaseNombre = p.unidadMedidaNombre, marcaId = f.long("marcaId"), marcaNombre = p.marcaNombre,
                proveedorPrincipalId = p.proveedorPrincipalId, proveedorPrincipalNombre = p.proveedorPrincipalNombre,
                fechaRegistro = p.fechaRegistro, fechaUltimaModificacion = p.fechaUltimaModificacion,
                ultimoCambio = p.ultimoCambio, creadoPorNombre = p.creadoPorNombre, modificadoPorNombre = p.modificadoPorNombre,
            ),
        )
    }
    post("productos/crear") {
        val e = call.empresa(b)
        val req = call.recibir<CrearProductoRequest>()
        val c = e.coleccion(PRODUCTOS)
        val nombre = req.nombre.trim().ifEmpty { fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", "VALIDACION", mapOf("nombre" to "El nombre es obligatorio")) }
        val codigo = req.codigoInterno?.trim()?.takeIf { it.isNotEmpty() }
        if (codigo != null && c.todos().any { it.texto("codigoInterno").equals(codigo, ignoreCase = true) }) {
            fallar(HttpStatusCode.Conflict, "Ya existe un producto con el código $codigo", "DUPLICADO", mapOf("codigoInterno" to "Código en uso"))
        }
        val id = b.nuevoId()
        val producto = ProductoDetalleBasicoResponse(
            id = id, codigoInterno = codigo ?: "P-%05d".format(id), nombre = nombre,
            nombreFacturacion = req.nombreFacturacion.ifBlank { nombre }, descripcion = req.descripcion, ubicacion = req.ubicacion,
            etiquetas = req.etiquetas, controlaStock = req.controlaStock, requiereVencimiento = req.requiereVencimiento,
            tipoProducto = req.tipoProducto, precioAbierto = req.precioAbierto, stockActual = Decimal.ZERO,
            stockMinimo = req.stockMinimo, nivelReposicion = req.nivelReposicion, fechaRegistro = e.ahora(),
            fechaUltimaModificacion = e.ahora(), diasNuevo = DIAS_NUEVO, estado = true,
            departamentoNombre = e.nombreEn("departamentos", req.departamentoId), categoriaNombre = e.nombreEn("categorias-producto", req.categoriaId),
            unidadMedidaNombre = e.nombreEn("unidades-medida", req.unidadMedidaId), marcaNombre = e.nombreEn("marcas", req.marcaId).ifEmpty { null },
            proveedorPrincipalId = req.proveedorPrincipalId, proveedorPrincipalNombre = e.nombreEn("proveedores", req.proveedorPrincipalId).ifEmpty { null },
        )
        c.guardar(id, aJson(producto).con(
            "departamentoId" to req.departamentoId, "categoriaId" to req.categoriaId, "unidadMedidaId" to req.unidadMedidaId,
            "marcaId" to req.marcaId, "costoReferencia" to null,
            "valoresPropiedad" to e.valoresPropiedad(req.propiedades.orEmpty()),
        ))
        // Presentación base: la unidad de medida del producto, factor 1, para venta.
        val pid = b.nuevoId()
        e.coleccion(PRESENTACIONES).guardar(pid, aJson(
            PresentacionProductoResponse(
                id = pid, productoId = id, unidadMedidaId = req.unidadMedidaId, nombrePresentacion = producto.unidadMedidaNombre.ifBlank { "Unidad" },
                tipoPresentacion = "VENTA", esPrincipal = true, visibleEnVenta = true, visibleEnCompra = true, visibleEnInventario = true,
                unidadNombre = producto.unidadMedidaNombre,
            ),
        ))
        call.responder(ProductoDetalleLigeroResponse(id, producto.nombre, producto.nombreFacturacion, producto.codigoInterno), HttpStatusCode.Created)
    }
    put("productos/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = e.productoRequerido(id).producto()
        val req = call.recibir<ActualizarProductoRequest>()
        val nombre = req.nombre.trim().ifEmpty { fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", "VALIDACION", mapOf("nombre" to "El nombre es obligatorio")) }
        val nuevo = actual.copy(
            nombre = nombre, nombreFacturacion = req.nombreFacturacion.ifBlank { nombre }, descripcion = req.descripcion,
            ubicacion = req.ubicacion, etiquetas = req.etiquetas, controlaStock = req.controlaStock,
            requiereVencimiento = req.requiereVencimiento, stockMinimo = req.stockMinimo, nivelReposicion = req.nivelReposicion,
            departamentoNombre = e.nombreEn("departamentos", req.departamentoId), categoriaNombre = e.nombreEn("categorias-producto", req.categoriaId),
            unidadMedidaNombre = e.nombreEn("unidades-medida", req.unidadMedidaId),
            marcaNombre = if (req.limpiarMarca) null else req.marcaId?.let { e.nombreEn("marcas", it) } ?: actual.marcaNombre,
            proveedorPrincipalId = if (req.limpiarProveedorPrincipal) null else req.proveedorPrincipalId ?: actual.proveedorPrincipalId,
            fechaUltimaModificacion = e.ahora(), ultimoCambio = "Edición del producto",
        )
        e.coleccion(PRODUCTOS).actualizar(id, aJson(nuevo).con(
            "departamentoId" to req.departamentoId, "categoriaId" to req.categoriaId, "unidadMedidaId" to req.unidadMedidaId,
            "marcaId" to if (req.limpiarMarca) JsonNull else req.marcaId ?: e.coleccion(PRODUCTOS).obtener(id)?.long("marcaId"),
        ))
        call.responderVacio()
    }
    patch("productos/{id}/nota-interna") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.productoRequerido(id)
        val req = call.recibir<ActualizarNotaInternaRequest>()
        e.coleccion(PRODUCTOS).actualizar(id, "notaInterna" to (req.notaInterna.trim().ifEmpty { null } ?: JsonNull), "fechaUltimaModificacion" to e.ahora())
        call.responderVacio()
    }
    patch("productos/{id}/bloqueo-venta") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.productoRequerido(id)
        val req = call.recibir<ActualizarBloqueoVentaRequest>()
        e.coleccion(PRODUCTOS).actualizar(id, "ventaBloqueada" to req.bloqueado, "ventaBloqueadaMotivo" to if (req.bloqueado) req.motivo?.trim() else null)
        call.responderVacio()
    }
    patch("productos/{id}/costo-referencia") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.productoRequerido(id)
        val req = call.recibir<ActualizarCostoReferenciaRequest>()
        if (req.precioCostoReferencia.signum() < 0) fallar(HttpStatusCode.BadRequest, "El costo no puede ser negativo", "VALIDACION")
        val costo = req.precioCostoReferencia.big()
        e.coleccion(PRODUCTOS).actualizar(id, "precioCostoReferencia" to costo, "costoReferencia" to costo)
        call.responderVacio()
    }
    put("inventario/productos/{id}/existencia") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = e.productoRequerido(id)
        val req = call.recibir<EstablecerExistenciaRequest>()
        if (req.existencia.signum() < 0) fallar(HttpStatusCode.BadRequest, "La existencia no puede ser negativa", "VALIDACION")
        val antes = actual.decimal("stockActual")
        val nueva = req.existencia.big()
        // La diferencia entra o sale de la bodega principal con su lote y su kardex, como los demás movimientos; sin bodega queda en el producto.
        val bodega = e.coleccion(BODEGAS).todos().let { t -> t.firstOrNull { it.booleano("esPrincipal") == true } ?: t.firstOrNull() }?.long("id")
        val cambios = mutableListOf<Pair<String, Any?>>()
        if (bodega == null) cambios += "stockActual" to nueva
        // Fijar la existencia a mano hace que el producto la lleve: desde ahí baja sola con las ventas.
        val activar = actual.booleano("controlaStock") != true
        if (activar) cambios += "controlaStock" to true
        req.costoReferencia?.let { cambios += "precioCostoReferencia" to it.big(); cambios += "costoReferencia" to it.big() }
        e.coleccion(PRODUCTOS).actualizar(id, *cambios.toTypedArray())
        val diferencia = nueva - antes
        if (bodega != null && diferencia.signum() > 0) e.entradaStock(id, bodega, diferencia, null, "AJUSTE", null, call.nombreUsuario(b), observacion = req.observacion, tipoMovimiento = "AJUSTE_POSITIVO")
        if (bodega != null && diferencia.signum() < 0) e.salidaStock(id, bodega, diferencia.negate(), "AJUSTE_NEGATIVO", null, call.nombreUsuario(b), "OTRO", req.observacion, "AJUSTE_NEGATIVO")
        call.responder(
            ExistenciaAplicadaResponse(
                productoId = id, existenciaAnterior = antes.dec(), existenciaNueva = nueva.dec(),
                movimiento = when { diferencia.signum() > 0 -> "ENTRADA"; diferencia.signum() < 0 -> "SALIDA"; else -> "SIN_CAMBIO" },
                cantidadMovida = diferencia.abs().dec(), controlaStockActivado = activar,
            ),
        )
    }
    delete("productos/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.productoRequerido(id)
        e.coleccion(PRODUCTOS).actualizar(id, "estado" to false, "ultimoCambio" to (call.request.queryParameters["razon"] ?: "Baja"))
        call.responderVacio()
    }
    delete("productos/eliminar-fisico/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val p = e.productoRequerido(id)
        if (p.decimal("stockActual").signum() != 0) {
            fallar(HttpStatusCode.Conflict, "No se puede eliminar: el producto tiene existencias", "PRODUCTO_CON_HISTORIAL")
        }
        e.presentacionesDe(id).forEach { e.coleccion(PRESENTACIONES).eliminar(it.long("id")!!); e.anotarEliminado(PRESENTACIONES, it.long("id")!!) }
        e.coleccion(PRODUCTOS).eliminar(id)
        e.anotarEliminado(PRODUCTOS, id)
        call.responderVacio()
    }
    get("productos/{id}/valores-propiedad") {
        val e = call.empresa(b)
        call.responder(e.productoRequerido(call.idParam())["valoresPropiedad"] ?: kotlinx.serialization.json.JsonArray(emptyList()))
    }
    // Reemplaza todos los valores de propiedad del producto y responde los nuevos.
    put("productos/{id}/valores-propiedad") {
        val e = call.empresa(b)
        e.productoRequerido(call.idParam())
        val valores = e.valoresPropiedad(call.recibir<ActualizarValoresPropiedadRequest>().valores)
        e.coleccion(PRODUCTOS).actualizar(call.idParam(), "valoresPropiedad" to valores, "fechaUltimaModificacion" to e.ahora())
        call.responder(valores)
    }
    // Galería de fotos: la parte "full" (WebP) queda guardada y servida en /api/archivos/{id}.
    get("productos/{id}/imagenes") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.productoRequerido(id)
        call.responder(e.coleccion(IMAGENES).filtrar { it.long("productoId") == id }
            .map { it.como<ProductoImagenResponse>() }.sortedWith(compareBy<ProductoImagenResponse>({ it.orden }, { it.id })))
    }
    post("productos/{id}/imagenes") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.productoRequerido(id)
        val partes = call.recibirMultipart(b)
        val full = partes.archivos["full"] ?: fallar(HttpStatusCode.BadRequest, "Falta la imagen", "VALIDACION")
        val orden = partes.campos["orden"]?.toIntOrNull() ?: e.coleccion(IMAGENES).filtrar { it.long("productoId") == id }.size
        val imagen = ProductoImagenResponse(b.nuevoId(), full.url, partes.campos["descripcion"], orden)
        e.coleccion(IMAGENES).guardar(imagen.id, aJson(imagen).con("productoId" to id))
        call.responder(imagen, HttpStatusCode.Created)
    }
    // Foto principal: full y thumb en un mismo multipart; responde la URL de la full como texto.
    for (ruta in listOf("productos/{id}/asignar-imagen", "productos/{id}/actualizar-imagen")) {
        put(ruta) {
            val e = call.empresa(b)
            val id = call.idParam()
            e.productoRequerido(id)
            val partes = call.recibirMultipart(b)
            val full = partes.archivos["full"] ?: fallar(HttpStatusCode.BadRequest, "Falta la imagen", "VALIDACION")
            e.coleccion(PRODUCTOS).actualizar(
                id, "nombreImagen" to full.url.substringAfterLast('/'), "urlImagenFull" to full.url,
                "urlImagenThumb" to (partes.archivos["thumb"]?.url ?: full.url), "fechaUltimaModificacion" to e.ahora(),
            )
            call.responderTexto(full.url)
        }
    }
    put("productos/{id}/imagenes/{imagenId}") {
        val e = call.empresa(b)
        val imagenId = call.idParam("imagenId")
        e.imagenRequerida(call.idParam(), imagenId)
        val full = call.recibirMultipart(b).archivos["full"] ?: fallar(HttpStatusCode.BadRequest, "Falta la imagen", "VALIDACION")
        call.responder(e.coleccion(IMAGENES).actualizar(imagenId, "url" to full.url).como<ProductoImagenResponse>())
    }
    patch("productos/{id}/imagenes/{imagenId}") {
        val e = call.empresa(b)
        val imagenId = call.idParam("imagenId")
        val actual = e.imagenRequerida(call.idParam(), imagenId).como<ProductoImagenResponse>()
        val req = call.recibir<ActualizarFotoGaleriaRequest>()
        call.responder(e.coleccion(IMAGENES).actualizar(imagenId, "descripcion" to (req.descripcion ?: actual.descripcion), "orden" to (req.orden ?: actual.orden)).como<ProductoImagenResponse>())
    }
    delete("productos/{id}/imagenes/{imagenId}") {
        val e = call.empresa(b)
        val imagenId = call.idParam("imagenId")
        e.imagenRequerida(call.idParam(), imagenId)
        e.coleccion(IMAGENES).eliminar(imagenId)
        e.anotarEliminado(IMAGENES, imagenId)
        call.responderVacio()
    }
    // Las líneas del producto en las compras aplicadas, de la más reciente a la más antigua.
    get("inventario/productos/{id}/historial-costos") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.productoRequerido(id)
        val limite = call.request.queryParameters["limite"]?.toIntOrNull() ?: 5
        val filas = e.coleccion(COMPRAS).filtrar { it.texto("estadoCompra") == "APLICADA" }
            .sortedWith(compareByDescending<JsonObject> { it.texto("fechaDocumento").orEmpty() }.thenByDescending { it.long("id") })
            .flatMap { c -> c.lista("lineas").filter { it.long("productoId") == id }.map { l ->
                HistorialCostoProductoResponse(c.texto("fechaDocumento"), c.texto("numeroCompra"), c.texto("nombreProveedor"), l.como())
            } }
        call.responder(filas.take(limite))
    }
    rutasPresentaciones(b)
}

private fun Route.rutasPresentaciones(b: Backend) {
    get("productos/{id}/presentaciones-compra") {
        val e = call.empresa(b)
        call.responder(e.presentacionesDe(call.idParam()).map { it.presentacion() }.filter { it.activo && it.visibleEnCompra != false })
    }
    get("productos/{id}/presentaciones-inventario") {
        val e = call.empresa(b)
        call.responder(e.presentacionesDe(call.idParam()).map { it.presentacion() }.filter { it.activo && it.visibleEnInventario != false })
    }
    post("productos/{id}/presentaciones/venta") {
        val e = call.empresa(b)
        val productoId = call.idParam()
        e.productoRequerido(productoId)
        val req = call.recibir<CrearPresentacionVentaRequest>()
        if (req.nombrePresentacion.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", "VALIDACION")
        if (req.factorConversion.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El factor de conversión debe ser mayor que cero", "VALIDACION")
        e.validarCodigo(req.codigoBarras)
        val id = b.nuevoId()
        e.coleccion(PRESENTACIONES).guardar(id, aJson(
            PresentacionProductoResponse(
                id = id, productoId = productoId, unidadMedidaId = req.unidadMedidaId, nombrePresentacion = req.nombrePresentacion.trim(),
                factorConversion = req.factorConversion, cantidadMinimaVenta = req.cantidadMinimaVenta, tipoPresentacion = "VENTA",
                codigoBarras = req.codigoBarras?.trim()?.ifEmpty { null }, precioVenta = req.precioVenta, precioDescuento = req.precioDescuento,
                permitirDescuento = req.precioDescuento != null, activarDescuentoAutomatico = req.activarDescuentoAutomatico,
                cantidadMinDescuentoAut = req.cantidadMinDescuentoAut, subdivisionesInformativas = req.subdivisionesInformativas,
                visibleEnVenta = true, visibleEnCompra = true, visibleEnInventario = true,
                unidadNombre = e.nombreEn("unidades-medida", req.unidadMedidaId),
            ),
        ))
        e.registrarPrecio(call, b, id, "PRECIO_VENTA", null, req.precioVenta)
        e.coleccion(PRODUCTOS).actualizar(productoId, "fechaUltimaModificacion" to e.ahora())
        call.responderVacio(HttpStatusCode.Created)
    }
    post("productos/{id}/presentaciones/inventario") {
        val e = call.empresa(b)
        val productoId = call.idParam()
        e.productoRequerido(productoId)
        val req = call.recibir<CrearPresentacionInventarioRequest>()
        if (req.nombrePresentacion.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", "VALIDACION")
        if (req.cantidadEquivalente.signum() <= 0) fallar(HttpStatusCode.BadRequest, "La cantidad equivalente debe ser mayor que cero", "VALIDACION")
        e.validarCodigo(req.codigoBarras)
        val id = b.nuevoId()
        e.coleccion(PRESENTACIONES).guardar(id, aJson(
            PresentacionProductoResponse(
                id = id, productoId = productoId, unidadMedidaId = req.unidadMedidaId, nombrePresentacion = req.nombrePresentacion.trim(),
                factorConversion = req.cantidadEquivalente, tipoPresentacion = "INVENTARIO",
                codigoBarras = req.codigoBarras?.trim()?.ifEmpty { null }, subdivisionesInformativas = req.subdivisionesInformativas,
                visibleEnVenta = false, visibleEnCompra = true, visibleEnInventario = true,
                unidadNombre = e.nombreEn("unidades-medida", req.unidadMedidaId),
            ),
        ))
        call.responderVacio(HttpStatusCode.Created)
    }
    put("productos/{id}/presentaciones/{pid}") {
        val e = call.empresa(b)
        val productoId = call.idParam()
        val pid = call.idParam("pid")
        val actual = e.presentacionRequerida(productoId, pid).presentacion()
        val req = call.recibir<ActualizarPresentacionRequest>()
        if (req.nombrePresentacion.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", "VALIDACION")
        if (req.factorConversion.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El factor de conversión debe ser mayor que cero", "VALIDACION")
        e.validarCodigo(req.codigoBarras, pid)
        // Una sola principal por producto.
        if (req.esPrincipal) e.presentacionesDe(productoId).filter { it.long("id") != pid }.forEach {
            e.coleccion(PRESENTACIONES).actualizar(it.long("id")!!, "esPrincipal" to false)
        }
        val nueva = actual.copy(
            nombrePresentacion = req.nombrePresentacion.trim(), codigoBarras = req.codigoBarras?.trim()?.ifEmpty { null },
            factorConversion = req.factorConversion, cantidadMinimaVenta = req.cantidadMinimaVenta,
            precioVenta = req.precioVenta ?: actual.precioVenta, precioDescuento = if (req.permitirDescuento) req.precioDescuento else null,
            permitirDescuento = req.permitirDescuento, precioFavorito = req.precioFavorito, esPrincipal = req.esPrincipal,
            visibleEnVenta = req.visibleEnVentas, visibleEnInventario = req.visibleEnInventarios, visibleEnCompra = req.visibleEnCompras,
            activarDescuentoAutomatico = req.activarDescuentoAutomatico, cantidadMinDescuentoAut = req.cantidadMinDescuentoAut,
            subdivisionesInformativas = req.subdivisionesInformativas,
        )
        e.coleccion(PRESENTACIONES).guardar(pid, aJson(nueva))
        // El producto queda modificado para que productos/sync (delta) lleve el precio nuevo.
        e.coleccion(PRODUCTOS).actualizar(productoId, "fechaUltimaModificacion" to e.ahora())
        e.registrarPrecio(call, b, pid, "PRECIO_VENTA", actual.precioVenta, nueva.precioVenta)
        e.registrarPrecio(call, b, pid, "PRECIO_DESCUENTO", actual.precioDescuento, nueva.precioDescuento)
        call.responderVacio()
    }
    delete("productos/{id}/presentaciones/{pid}") {
        val e = call.empresa(b)
        val pid = call.idParam("pid")
        if (e.presentacionRequerida(call.idParam(), pid).booleano("esPrincipal") == true) {
            fallar(HttpStatusCode.Conflict, "La presentación principal no se puede desactivar", "PRESENTACION_PRINCIPAL")
        }
        e.coleccion(PRESENTACIONES).actualizar(pid, "activo" to false)
        e.coleccion(PRODUCTOS).actualizar(call.idParam(), "fechaUltimaModificacion" to e.ahora())
        call.responderVacio()
    }
    put("productos/{id}/presentaciones/{pid}/reactivar") {
        val e = call.empresa(b)
        val pid = call.idParam("pid")
        e.presentacionRequerida(call.idParam(), pid)
        e.coleccion(PRESENTACIONES).actualizar(pid, "activo" to true)
        e.coleccion(PRODUCTOS).actualizar(call.idParam(), "fechaUltimaModificacion" to e.ahora())
        call.responderVacio()
    }
    delete("productos/{id}/presentaciones/{pid}/fisico") {
        val e = call.empresa(b)
        val pid = call.idParam("pid")
        if (e.presentacionRequerida(call.idParam(), pid).booleano("esPrincipal") == true) {
            fallar(HttpStatusCode.Conflict, "La presentación principal no se puede eliminar", "PRESENTACION_PRINCIPAL")
        }
        e.coleccion(PRESENTACIONES).eliminar(pid)
        e.anotarEliminado(PRESENTACIONES, pid)
        call.responderVacio()
    }
    get("productos/{id}/presentaciones/{pid}/historial-precios") {
        val e = call.empresa(b)
        val pid = call.idParam("pid")
        e.presentacionRequerida(call.idParam(), pid)
        call.responder(e.coleccion(HISTORIAL_PRECIOS).filtrar { it.long("presentacionId") == pid }
            .sortedByDescending { it.long("id") }.map { it.como<HistorialPrecioPresentacionResponse>() })
    }
    post("productos/{id}/presentaciones/{pid}/codigos-barras") {
        val e = call.empresa(b)
        val pid = call.idParam("pid")
        val actual = e.presentacionRequerida(call.idParam(), pid).presentacion()
        val req = call.recibir<CrearCodigoBarrasRequest>()
        val codigo = req.codigoBarras.trim().ifEmpty { fallar(HttpStatusCode.BadRequest, "El código es obligatorio", "VALIDACION") }
        e.validarCodigo(codigo)
        val lista = actual.listCodigosBarrasecundarios.orEmpty() +
            DetalleCodigoBarraSecundariosResponse(id = b.nuevoId(), codigoBarras = codigo, descripcionVariante = req.descripcionVariante.ifBlank { null }, colorHexadecimal = req.colorHexadecimal)
        e.coleccion(PRESENTACIONES).guardar(pid, aJson(actual.copy(listCodigosBarrasecundarios = lista)))
        e.coleccion(PRODUCTOS).actualizar(call.idParam(), "fechaUltimaModificacion" to e.ahora())
        call.responderVacio(HttpStatusCode.Created)
    }
    delete("productos/{id}/presentaciones/{pid}/codigos-barras/{codigoId}") {
        val e = call.empresa(b)
        val pid = call.idParam("pid")
        val codigoId = call.idParam("codigoId")
        val actual = e.presentacionRequerida(call.idParam(), pid).presentacion()
        val lista = actual.listCodigosBarrasecundarios.orEmpty()
        if (lista.none { it.id == codigoId }) noEncontrado("Código de barras")
        e.coleccion(PRESENTACIONES).guardar(pid, aJson(actual.copy(listCodigosBarrasecundarios = lista.filter { it.id != codigoId })))
        e.coleccion(PRODUCTOS).actualizar(call.idParam(), "fechaUltimaModificacion" to e.ahora())
        call.responderVacio()
    }
    delete("productos/{id}/presentaciones/{pid}/codigos-barras") {
        val e = call.empresa(b)
        val pid = call.idParam("pid")
        val actual = e.presentacionRequerida(call.idParam(), pid).presentacion()
        e.coleccion(PRESENTACIONES).guardar(pid, aJson(actual.copy(listCodigosBarrasecundarios = emptyList())))
        e.coleccion(PRODUCTOS).actualizar(call.idParam(), "fechaUltimaModificacion" to e.ahora())
        call.responderVacio()
    }
    // Exportación del listado (mismos filtros y búsqueda) como PDF o XLSX hecho con los datos guardados.
    get("productos/exportar") {
        val e = call.empresa(b)
        val filas = e.coleccion(PRODUCTOS).todos().buscar(call.request.queryParameters["q"], "nombre", "codigoInterno", "etiquetas", "nombreFacturacion")
            .filtrosListado(call).map {
                listOf(it.texto("codigoInterno").orEmpty(), it.texto("nombre").orEmpty(), it.texto("categoriaNombre").orEmpty(),
                    it.texto("unidadMedidaNombre").orEmpty(), it.decimal("stockActual").stripTrailingZeros().toPlainString(),
                    it.decimal("precioCostoReferencia").plano(), if (it.booleano("estado") != false) "Activo" else "Inactivo")
            }
        val archivo = archivoTabla(call.request.queryParameters["formato"], "Productos",
            listOf("Código", "Nombre", "Categoría", "Unidad", "Existencia", "Costo", "Estado"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "productos.${archivo.extension}")
    }
    // Productos que usan una fila de catálogo (marca, categoría, departamento o unidad de medida).
    get("productos/por-catalogo") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val campo = when (q["catalogo"]) {
            "MARCA" -> "marcaId"; "CATEGORIA" -> "categoriaId"; "DEPARTAMENTO" -> "departamentoId"
            else -> "unidadMedidaId"
        }
        val id = q["catalogoId"]?.toLongOrNull()
        call.responder(call.paginar(e.coleccion(PRODUCTOS).filtrar { it.long(campo) == id }.sortedBy { it.texto("nombre")?.lowercase() }
            .map { ProductoAsociadoResponse(it.long("id")!!, it.texto("codigoInterno"), it.texto("nombre").orEmpty(), it.booleano("estado") != false) }))
    }
}
