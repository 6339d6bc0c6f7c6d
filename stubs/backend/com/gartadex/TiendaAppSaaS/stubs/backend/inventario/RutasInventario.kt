// Stand-in for the program's backend (the MiTienda API), which can't be had: stock per warehouse, lots,
// kardex, expiries, manual adjustments and quick transfers. Stock lives in lots; every entry creates a lot
// and every exit consumes lots (first to expire, then oldest). Other parts move stock through
// [entradaStock] and [salidaStock].
package com.gartadex.TiendaAppSaaS.stubs.backend.inventario

import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto.ValidarStockRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.ActualizarVencimientoLoteRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.TransferenciaInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.ConsumoLoteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteInventarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteReferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteActualizadoResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteResponse
import com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response.PorVencerResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto.ItemSinStockResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto.ValidarStockResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.avisarStockBajo
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.temporal.ChronoUnit

internal const val LOTES = "inventario-lotes"
internal const val KARDEX = "inventario-kardex"
internal const val CONSUMOS = "inventario-consumos"

/** Lo que salió de un lote en una salida. */
data class ConsumoLote(val loteId: Long, val cantidad: BigDecimal, val costoUnitario: BigDecimal, val lote: JsonObject)

private fun BigDecimal.q(): BigDecimal = setScale(4, RoundingMode.HALF_UP).stripTrailingZeros()

private fun DatosEmpresa.producto(id: Long): JsonObject? = coleccion("productos").obtener(id)
private fun DatosEmpresa.nombreProducto(id: Long) = producto(id)?.texto("nombre") ?: "Producto #$id"
private fun DatosEmpresa.nombreBodega(id: Long) = coleccion(BODEGAS).obtener(id)?.texto("nombre") ?: "Bodega #$id"

/** El nombre de quien hace la llamada, para los campos nombreCreadoPor. */
fun ApplicationCall.nombreUsuario(b: Backend): String {
    val s = sesion(b)
    val u = b.usuarios.firstOrNull { it.userId == s.userId }
    return u?.let { "${it.nombre} ${it.apellido}".trim() } ?: s.email
}

private fun DatosEmpresa.requerirBodegaActiva(id: Long): JsonObject {
    val bodega = coleccion(BODEGAS).obtener(id) ?: fallar(HttpStatusCode.NotFound, "Bodega no encontrada")
    if (bodega.booleano("activo") != true) fallar(HttpStatusCode.Conflict, "La bodega «${bodega.texto("nombre")}» está inactiva", "BODEGA_INACTIVA")
    return bodega
}

private fun DatosEmpresa.lotesDe(productoId: Long, bodegaId: Long?): List<JsonObject> =
    coleccion(LOTES).filtrar { it.long("productoId") == productoId && (bodegaId == null || it.long("bodegaId") == bodegaId) }

/** Existencia de un producto en una bodega (o en todas si [bodegaId] es null). */
fun DatosEmpresa.existencia(productoId: Long, bodegaId: Long?): BigDecimal =
    lotesDe(productoId, bodegaId).fold(BigDecimal.ZERO) { acc, l -> acc + l.decimal("cantidadDisponible") }

private fun DatosEmpresa.kardex(
    productoId: Long, bodegaId: Long, tipo: String, cantidad: BigDecimal, costo: BigDecimal, anterior: BigDecimal,
    referenciaTipo: String?, referenciaId: Long?, observacion: String?, usuario: String,
) {
    coleccion(KARDEX).crear(JsonObject(emptyMap()).con(
        "productoId" to productoId, "bodegaId" to bodegaId, "nombreProducto" to nombreProducto(productoId),
        "nombreBodega" to nombreBodega(bodegaId), "tipoMovimiento" to tipo, "referenciaTipo" to referenciaTipo,
        "referenciaId" to referenciaId, "cantidad" to cantidad.q(), "costoUnitario" to costo.q(),
        "costoTotal" to (cantidad * costo).q(), "stockAnterior" to anterior.q(), "stockPosterior" to existencia(productoId, bodegaId).q(),
        "observacion" to observacion, "nombreCreadoPor" to usuario, "fechaMovimiento" to ahora(),
    ))
    // La existencia del producto sigue al movimiento, y el producto cuenta como modificado para la sincronización del catálogo.
    producto(productoId)?.let { p -> coleccion("productos").actualizar(productoId, "stockActual" to (p.decimal("stockActual") + existencia(productoId, bodegaId) - anterior).q(), "fechaUltimaModificacion" to ahora()) }
    producto(productoId)?.let { p -> avisarStockBajo(p, p.decimal("stockActual") - existencia(productoId, bodegaId) + anterior, referenciaTipo) }
}

/** Entrada de stock: un lote nuevo y su movimiento de kardex. Devuelve el lote. */
fun DatosEmpresa.entradaStock(
    productoId: Long, bodegaId: Long, cantidad: BigDecimal, costoUnitario: BigDecimal?, tipoOrigen: String,
    referenciaId: Long?, usuario: String, numeroLote: String? = null, fechaVencimiento: String? = null,
    observacion: String? = null, tipoMovimiento: String = tipoOrigen,
): JsonObject {
    val anterior = existencia(productoId, bodegaId)
    val costo = costoUnitario ?: producto(productoId)?.decimal("costoReferencia") ?: BigDecimal.ZERO
    val lote = coleccion(LOTES).crear(JsonObject(emptyMap()).con(
        "productoId" to productoId, "bodegaId" to bodegaId, "nombreProducto" to nombreProducto(productoId),
        "nombreBodega" to nombreBodega(bodegaId), "tipoOrigen" to tipoOrigen, "referenciaId" to referenciaId,
        "numeroLote" to numeroLote?.trim()?.ifBlank { null }, "fechaVencimiento" to fechaVencimiento?.take(10),
        "cantidadInicial" to cantidad.q(), "cantidadDisponible" to cantidad.q(), "costoUnitario" to costo.q(),
        "costoTotalInicial" to (cantidad * costo).q(), "nombreCreadoPor" to usuario, "fechaIngreso" to ahora(),
        "observacion" to observacion,
    ))
    val id = lote.long("id")!!
    val conInterno = coleccion(LOTES).actualizar(id, "loteInterno" to "L-$id")
    kardex(productoId, bodegaId, tipoMovimiento, cantidad, costo, anterior, tipoOrigen, referenciaId, observacion, usuario)
    return conInterno
}

/**
 * Salida de stock: consume lotes (primero el que vence antes, luego el más antiguo) y registra cada consumo
 * y el movimiento de kardex. Sin existencia suficiente da 409 STOCK_INSUFICIENTE salvo que la configuración
 * permita stock negativo (lo que falta queda en negativo en el lote más reciente).
 */
fun DatosEmpresa.salidaStock(
    productoId: Long, bodegaId: Long, cantidad: BigDecimal, tipoConsumo: String, referenciaId: Long?, usuario: String,
    motivoConsumo: String? = null, observacion: String? = null, tipoMovimiento: String = tipoConsumo,
): List<ConsumoLote> {
    val anterior = existencia(productoId, bodegaId)
    if (anterior < cantidad && !configuracionInventario().permitirStockNegativo) {
        fallar(HttpStatusCode.Conflict,
            "Stock insuficiente de ${nombreProducto(productoId)} en ${nombreBodega(bodegaId)}: hay ${anterior.q().toPlainString()}, se piden ${cantidad.q().toPlainString()}",
            "STOCK_INSUFICIENTE")
    }
    val lotes = lotesDe(productoId, bodegaId).filter { it.decimal("cantidadDisponible").signum() > 0 }
        .sortedWith(compareBy<JsonObject>({ it.texto("fechaVencimiento") ?: "9999" }, { it.texto("fechaIngreso") }, { it.long("id") }))
    var falta = cantidad
    val consumos = mutableListOf<ConsumoLote>()
    for (l in lotes) {
        if (falta.signum() <= 0) break
        val toma = l.decimal("cantidadDisponible").min(falta)
        consumos += ConsumoLote(l.long("id")!!, toma, l.decimal("costoUnitario"), l)
        falta -= toma
    }
    if (falta.signum() > 0) {
        val ultimo = lotesDe(productoId, bodegaId).maxByOrNull { it.long("id")!! }
            ?: entradaStock(productoId, bodegaId, BigDecimal.ZERO, null, "SALDO_NEGATIVO", null, usuario)
        consumos += ConsumoLote(ultimo.long("id")!!, falta, ultimo.decimal("costoUnitario"), ultimo)
    }
    val c = coleccion(LOTES)
    for (k in consumos) {
        val disponible = c.requerir(k.loteId).decimal("cantidadDisponible") - k.cantidad
        c.actualizar(k.loteId, "cantidadDisponible" to disponible.q())
        coleccion(CONSUMOS).crear(JsonObject(emptyMap()).con(
            "loteInventarioId" to k.loteId, "tipoConsumo" to tipoConsumo, "motivoConsumo" to motivoConsumo,
            "referenciaId" to referenciaId, "cantidadConsumida" to k.cantidad.q(), "costoUnitario" to k.costoUnitario.q(),
            "costoTotal" to (k.cantidad * k.costoUnitario).q(), "nombreCreadoPor" to usuario, "fechaConsumo" to ahora(),
        ))
    }
    val costoTotal = consumos.fold(BigDecimal.ZERO) { acc, k -> acc + k.cantidad * k.costoUnitario }
    val costoMedio = if (cantidad.signum() > 0) costoTotal.divide(cantidad, 4, RoundingMode.HALF_UP) else BigDecimal.ZERO
    kardex(productoId, bodegaId, tipoMovimiento, cantidad, costoMedio, anterior, tipoConsumo, referenciaId, observacion, usuario)
    return consumos
}

/** VENCIDO, POR_VENCER (dentro de los días de alerta), VIGENTE o SIN_FECHA. */
private fun DatosEmpresa.estadoVencimiento(fecha: String?): Pair<String, Long?> {
    val f = fecha?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return "SIN_FECHA" to null
    val dias = ChronoUnit.DAYS.between(LocalDate.parse(hoy()), f)
    val estado = when {
        dias < 0 -> "VENCIDO"
        dias <= configuracionInventario().diasAlertaVencimiento -> "POR_VENCER"
        else -> "VIGENTE"
    }
    return estado to dias
}

/** Lotes con existencia vencidos o por vencer (dentro de los días de alerta), para las alertas del Inicio. */
internal fun DatosEmpresa.porVencer(): PorVencerResponse {
    val items = coleccion(LOTES).filtrar { it.decimal("cantidadDisponible").signum() > 0 }.mapNotNull { l ->
        val (est, dias) = estadoVencimiento(l.texto("fechaVencimiento"))
        if (est != "VENCIDO" && est != "POR_VENCER") return@mapNotNull null
        VencimientoLoteResponse(
            loteId = l.long("id")!!, productoId = l.long("productoId")!!, productoNombre = nombreProducto(l.long("productoId")!!),
            productoCodigo = producto(l.long("productoId")!!)?.texto("codigoInterno"), bodegaId = l.long("bodegaId")!!,
            bodegaNombre = nombreBodega(l.long("bodegaId")!!), loteInterno = l.texto("loteInterno"), numeroLote = l.texto("numeroLote"),
            fechaVencimiento = l.texto("fechaVencimiento"),
            cantidadDisponible = com.gartadex.TiendaAppSaaS.core.util.Decimal(l.decimal("cantidadDisponible").toPlainString()),
            fechaIngreso = l.texto("fechaIngreso"), estadoVencimiento = est, diasParaVencer = dias,
        )
    }.sortedWith(compareBy({ it.fechaVencimiento }, { it.loteId }))
    return PorVencerResponse(items.size.toLong(), configuracionInventario().diasAlertaVencimiento, items)
}

private fun DatosEmpresa.loteResumen(l: JsonObject): LoteInventarioResumenResponse {
    val (estado, dias) = estadoVencimiento(l.texto("fechaVencimiento"))
    return l.con(
        "agotado" to (l.decimal("cantidadDisponible").signum() <= 0),
        "requiereVencimiento" to (producto(l.long("productoId")!!)?.booleano("requiereVencimiento") ?: (l.texto("fechaVencimiento") != null)),
        "estadoVencimiento" to estado, "diasParaVencer" to dias,
    ).como()
}

private fun DatosEmpresa.filaStock(productoId: Long, bodegaId: Long): StockBodegaResumenResponse {
    val lotes = lotesDe(productoId, bodegaId)
    val conStock = lotes.filter { it.decimal("cantidadDisponible").signum() > 0 }
    val proximo = conStock.mapNotNull { it.texto("fechaVencimiento") }.minOrNull()
    val alerta = estadoVencimiento(proximo).first.takeIf { proximo != null && it != "VIGENTE" }
    return StockBodegaResumenResponse(
        id = productoId * 100_000 + bodegaId, productoId = productoId, nombreProducto = nombreProducto(productoId),
        codigoProducto = producto(productoId)?.texto("codigoInterno"), bodegaId = bodegaId, nombreBodega = nombreBodega(bodegaId),
        cantidadDisponible = com.gartadex.TiendaAppSaaS.core.util.Decimal(existencia(productoId, bodegaId).q().toPlainString()),
        fechaActualizacion = coleccion(KARDEX).filtrar { it.long("productoId") == productoId && it.long("bodegaId") == bodegaId }
            .mapNotNull { it.texto("fechaMovimiento") }.maxOrNull(),
        requiereVencimiento = producto(productoId)?.booleano("requiereVencimiento") ?: lotes.any { it.texto("fechaVencimiento") != null },
        proximoVencimiento = proximo, lotesSinFecha = conStock.count { it.texto("fechaVencimiento") == null }.toLong(),
        alertaVencimiento = alerta,
    )
}

/** Filas de stock: una por producto y bodega que hayan tenido movimiento. */
private fun DatosEmpresa.filasStock(productoId: Long?, bodegaId: Long?): List<StockBodegaResumenResponse> =
    coleccion(LOTES).todos()
        .filter { (productoId == null || it.long("productoId") == productoId) && (bodegaId == null || it.long("bodegaId") == bodegaId) }
        .map { it.long("productoId")!! to it.long("bodegaId")!! }.distinct()
        .map { (p, bo) -> filaStock(p, bo) }
        .sortedWith(compareBy({ it.nombreProducto.orEmpty().lowercase() }, { it.nombreBodega.orEmpty().lowercase() }))

private fun ApplicationCall.decimalParam(texto: String?): BigDecimal? = texto?.toBigDecimalOrNull()

fun Route.rutasInventario(b: Backend) {
    post("inventario/stock/validar") {
        val e = call.empresa(b)
        val req = call.recibir<ValidarStockRequest>()
        val faltantes = req.items.groupBy { it.productoId }.mapNotNull { (productoId, items) ->
            val pedida = items.fold(BigDecimal.ZERO) { acc, i -> acc + BigDecimal(i.cantidad.toString()) }
            val ventas = e.coleccion(BODEGAS).filtrar { it.booleano("activo") == true && it.booleano("permiteVentaDirecta") == true }
            val hay = ventas.fold(BigDecimal.ZERO) { acc, bo -> acc + e.existencia(productoId, bo.long("id")) }
            if (hay >= pedida) null else ItemSinStockResponse(productoId,
                com.gartadex.TiendaAppSaaS.core.util.Decimal(pedida.q().toPlainString()),
                com.gartadex.TiendaAppSaaS.core.util.Decimal(hay.q().toPlainString()))
        }
        call.responder(ValidarStockResponse(todoSuficiente = faltantes.isEmpty(), faltantes = faltantes))
    }
    get("inventario/stock/bodega/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion(BODEGAS).requerir(id)
        call.responder(call.paginar(e.filasStock(null, id)))
    }
    get("inventario/stock/producto/{id}") {
        call.responder(call.paginar(call.empresa(b).filasStock(call.idParam(), null)))
    }
    get("inventario/stock/bodega/{id}/exportar") {
        val e = call.empresa(b)
        val bodega = e.coleccion(BODEGAS).requerir(call.idParam())
        val filas = e.filasStock(null, bodega.long("id")).map {
            listOf(it.codigoProducto.orEmpty(), it.nombreProducto.orEmpty(), it.cantidadDisponible.toString(),
                it.proximoVencimiento.orEmpty(), it.alertaVencimiento.orEmpty())
        }
        val archivo = archivoTabla(call.request.queryParameters["formato"], "Existencias - ${bodega.texto("nombre")}",
            listOf("Código", "Producto", "Disponible", "Próximo vencimiento", "Alerta"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "stock_${bodega.texto("codigo")}.${archivo.extension}")
    }
    get("inventario/kardex") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val productoId = q["productoId"]?.toLongOrNull()
        val bodegaId = q["bodegaId"]?.toLongOrNull()
        val filas = e.coleccion(KARDEX).filtrar {
            (productoId == null || it.long("productoId") == productoId) && (bodegaId == null || it.long("bodegaId") == bodegaId)
        }.sortedByDescending { it.long("id") }.map { it.como<KardexResumenResponse>() }
        call.responder(call.paginar(filas))
    }
    get("inventario/lotes") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val productoId = q["productoId"]?.toLongOrNull()
        val bodegaId = q["bodegaId"]?.toLongOrNull()
        val soloDisponibles = q["soloDisponibles"]?.toBooleanStrictOrNull() == true
        val filas = e.coleccion(LOTES).filtrar {
            (productoId == null || it.long("productoId") == productoId) && (bodegaId == null || it.long("bodegaId") == bodegaId) &&
                (!soloDisponibles || it.decimal("cantidadDisponible").signum() > 0) && it.texto("tipoOrigen") != "SALDO_NEGATIVO"
        }.sortedByDescending { it.long("id") }.map { e.loteResumen(it) }
        call.responder(call.paginar(filas))
    }
    get("inventario/lotes/{id}/consumos") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion(LOTES).requerir(id)
        call.responder(e.coleccion(CONSUMOS).filtrar { it.long("loteInventarioId") == id }
            .sortedByDescending { it.long("id") }.map { it.como<ConsumoLoteResumenResponse>() })
    }
    get("inventario/lotes/{id}/referencia") {
        val e = call.empresa(b)
        val lote = e.coleccion(LOTES).requerir(call.idParam())
        val tipo = lote.texto("tipoOrigen")
        val ref = lote.long("referenciaId")
        val respuesta = when (tipo) {
            "COMPRA" -> {
                val compra = ref?.let { e.coleccion("compras").obtener(it) }
                LoteReferenciaResponse(tipoOrigen = tipo, descripcion = "Ingreso por compra",
                    numeroCompra = compra?.texto("numeroCompra") ?: compra?.texto("numero"),
                    nombreProveedor = compra?.texto("nombreProveedor"), fechaDocumento = compra?.texto("fechaDocumento"),
                    estadoCompra = compra?.texto("estadoCompra"))
            }
            "TRANSFERENCIA" -> {
                val origen = ref?.let { e.coleccion(LOTES).obtener(it) }
                LoteReferenciaResponse(tipoOrigen = tipo,
                    descripcion = "Transferencia desde ${origen?.texto("nombreBodega") ?: "otra bodega"}" +
                        (origen?.texto("loteInterno")?.let { " (lote $it)" } ?: ""),
                    fechaDocumento = lote.texto("fechaIngreso"))
            }
            else -> LoteReferenciaResponse(tipoOrigen = tipo,
                descripcion = listOfNotNull(if (tipo == "AJUSTE") "Ajuste positivo de inventario" else "Ingreso de inventario",
                    lote.texto("observacion")).joinToString(": "),
                fechaDocumento = lote.texto("fechaIngreso"))
        }
        call.responder(respuesta)
    }
    get("inventario/vencimientos") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val bodegaId = q["bodegaId"]?.toLongOrNull()
        val estado = q["estado"]?.uppercase()
        val filas = e.coleccion(LOTES).filtrar {
            it.decimal("cantidadDisponible").signum() > 0 && (bodegaId == null || it.long("bodegaId") == bodegaId)
        }.map { l ->
            val (est, dias) = e.estadoVencimiento(l.texto("fechaVencimiento"))
            VencimientoLoteResponse(
                loteId = l.long("id")!!, productoId = l.long("productoId")!!, productoNombre = e.nombreProducto(l.long("productoId")!!),
                productoCodigo = e.producto(l.long("productoId")!!)?.texto("codigoInterno"), bodegaId = l.long("bodegaId")!!,
                bodegaNombre = e.nombreBodega(l.long("bodegaId")!!), loteInterno = l.texto("loteInterno"), numeroLote = l.texto("numeroLote"),
                fechaVencimiento = l.texto("fechaVencimiento"),
                cantidadDisponible = com.gartadex.TiendaAppSaaS.core.util.Decimal(l.decimal("cantidadDisponible").toPlainString()),
                fechaIngreso = l.texto("fechaIngreso"), estadoVencimiento = est, diasParaVencer = dias,
            )
        }.filter { estado == null || it.estadoVencimiento == estado }
            .sortedWith(compareBy({ it.fechaVencimiento ?: "9999" }, { it.loteId }))
        call.responder(call.paginar(filas))
    }
    patch("inventario/lotes/{id}/vencimiento") {
        val e = call.empresa(b)
        val id = call.idParam()
        val lote = e.coleccion(LOTES).requerir(id)
        val req = call.recibir<ActualizarVencimientoLoteRequest>()
        val fecha = when {
            req.quitarFecha == true -> null
            req.fechaVencimiento != null -> req.fechaVencimiento!!.take(10).also {
                if (runCatching { LocalDate.parse(it) }.isFailure) fallar(HttpStatusCode.BadRequest, "Fecha de vencimiento no válida")
            }
            else -> lote.texto("fechaVencimiento")
        }
        val numero = if (req.numeroLote != null) req.numeroLote!!.trim().ifBlank { null } else lote.texto("numeroLote")
        e.coleccion(LOTES).guardar(id, lote.con("fechaVencimiento" to fecha, "numeroLote" to numero))
        call.responder(VencimientoLoteActualizadoResponse(loteId = id, numeroLote = numero, fechaVencimiento = fecha))
    }
    post("inventario/ajuste-positivo") {
        val e = call.empresa(b)
        val req = call.recibir<AjusteInventarioRequest>()
        val cantidad = BigDecimal(req.cantidad.toString())
        if (cantidad.signum() <= 0) fallar(HttpStatusCode.BadRequest, "La cantidad debe ser mayor que cero", errores = mapOf("cantidad" to "Mayor que cero"))
        e.requerirBodegaActiva(req.bodegaId)
        val costo = req.costoUnitario?.let { BigDecimal(it.toString()) }
        if (costo != null && costo.signum() < 0) fallar(HttpStatusCode.BadRequest, "El costo no puede ser negativo")
        e.entradaStock(req.productoId, req.bodegaId, cantidad, costo, "AJUSTE", null, call.nombreUsuario(b),
            req.numeroLote, req.fechaVencimiento, req.observacion, tipoMovimiento = "AJUSTE_POSITIVO")
        call.responderVacio(HttpStatusCode.OK)
    }
    post("inventario/ajuste-negativo") {
        val e = call.empresa(b)
        val req = call.recibir<AjusteInventarioRequest>()
        val cantidad = BigDecimal(req.cantidad.toString())
        if (cantidad.signum() <= 0) fallar(HttpStatusCode.BadRequest, "La cantidad debe ser mayor que cero", errores = mapOf("cantidad" to "Mayor que cero"))
        e.requerirBodegaActiva(req.bodegaId)
        e.salidaStock(req.productoId, req.bodegaId, cantidad, "AJUSTE_NEGATIVO", null, call.nombreUsuario(b),
            motivoConsumo = req.motivoConsumo ?: "OTRO", observacion = req.observacion, tipoMovimiento = "AJUSTE_NEGATIVO")
        call.responderVacio(HttpStatusCode.OK)
    }
    post("inventario/transferencia") {
        val e = call.empresa(b)
        val req = call.recibir<TransferenciaInventarioRequest>()
        val cantidad = BigDecimal(req.cantidad.toString())
        if (cantidad.signum() <= 0) fallar(HttpStatusCode.BadRequest, "La cantidad debe ser mayor que cero")
        if (req.bodegaOrigenId == req.bodegaDestinoId) fallar(HttpStatusCode.BadRequest, "La bodega destino debe ser distinta a la origen")
        e.requerirBodegaActiva(req.bodegaOrigenId)
        e.requerirBodegaActiva(req.bodegaDestinoId)
        if (e.existencia(req.productoId, req.bodegaOrigenId) < cantidad) {
            fallar(HttpStatusCode.Conflict, "Stock insuficiente en la bodega origen", "STOCK_INSUFICIENTE")
        }
        val usuario = call.nombreUsuario(b)
        val consumos = e.salidaStock(req.productoId, req.bodegaOrigenId, cantidad, "TRANSFERENCIA", null, usuario,
            observacion = req.observacion, tipoMovimiento = "TRANSFERENCIA_SALIDA")
        // Cada lote consumido pasa al destino con su número, vencimiento y costo.
        for (k in consumos) {
            e.entradaStock(req.productoId, req.bodegaDestinoId, k.cantidad, k.costoUnitario, "TRANSFERENCIA", k.loteId, usuario,
                k.lote.texto("numeroLote"), k.lote.texto("fechaVencimiento"), req.observacion, tipoMovimiento = "TRANSFERENCIA_ENTRADA")
        }
        call.responderVacio(HttpStatusCode.OK)
    }
}
