// Stand-in for the program's backend (the MiTienda API), which can't be had: transfers between warehouses.
// A transfer takes its quantities out of the origin's lots and puts them into new lots at the destination
// (same unit cost); voiding it moves them back.
package com.gartadex.TiendaAppSaaS.stubs.backend.transferencia

import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.CrearTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.EditarMetadatosTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.CrearTransferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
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
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.producto.PRESENTACIONES
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.avisarTransferencia
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode

internal const val TRANSFERENCIAS = "transferencias"

private fun BigDecimal.q(): BigDecimal = setScale(4, RoundingMode.HALF_UP).stripTrailingZeros()

private fun DatosEmpresa.bodegaActiva(id: Long): JsonObject {
    val bodega = coleccion(BODEGAS).obtener(id) ?: fallar(HttpStatusCode.NotFound, "Bodega no encontrada")
    if (bodega.booleano("activo") != true) fallar(HttpStatusCode.Conflict, "La bodega «${bodega.texto("nombre")}» está inactiva", "BODEGA_INACTIVA")
    return bodega
}

private fun JsonObject.items(): List<JsonObject> = (this["items"] as? JsonArray).orEmpty().map { it.jsonObject }

fun Route.rutasTransferencias(b: Backend) {
    post("inventario/transferencias") {
        val e = call.empresa(b)
        val s = call.sesion(b)
        val req = call.recibir<CrearTransferenciaRequest>()
        if (req.bodegaOrigenId == req.bodegaDestinoId) fallar(HttpStatusCode.BadRequest, "La bodega destino debe ser distinta a la origen", "VALIDACION")
        if (req.items.isEmpty()) fallar(HttpStatusCode.BadRequest, "Agrega al menos un producto", "VALIDACION")
        val origen = e.bodegaActiva(req.bodegaOrigenId)
        val destino = e.bodegaActiva(req.bodegaDestinoId)
        val lineas = req.items.map { item ->
            val pres = e.coleccion(PRESENTACIONES).obtener(item.presentacionId)
            val factor = pres?.decimal("factorConversion")?.takeIf { it.signum() > 0 } ?: BigDecimal.ONE
            val cantidad = item.cantidadPresentacion.toString().toBigDecimal()
            if (cantidad.signum() <= 0) fallar(HttpStatusCode.BadRequest, "La cantidad debe ser mayor que cero", "VALIDACION")
            Triple(item, pres, cantidad * factor)
        }
        // Todo o nada: se valida el disponible de cada producto antes de mover nada.
        lineas.groupBy { it.first.productoId }.forEach { (productoId, ls) ->
            val pide = ls.fold(BigDecimal.ZERO) { acc, l -> acc + l.third }
            val hay = e.existencia(productoId, req.bodegaOrigenId)
            if (hay < pide) fallar(HttpStatusCode.Conflict,
                "Stock insuficiente del producto $productoId en ${origen.texto("nombre")}: hay ${hay.q().toPlainString()}, se piden ${pide.q().toPlainString()}",
                "STOCK_INSUFICIENTE")
        }
        val id = b.nuevoId()
        val usuario = call.nombreUsuario(b)
        var valorTotal = BigDecimal.ZERO
        var unidades = BigDecimal.ZERO
        val items = lineas.map { (item, pres, base) ->
            val consumos = e.salidaStock(item.productoId, req.bodegaOrigenId, base, "TRANSFERENCIA", id, usuario,
                observacion = req.motivoTraslado, tipoMovimiento = "TRANSFERENCIA_SALIDA")
            val costoLinea = consumos.fold(BigDecimal.ZERO) { acc, k -> acc + k.cantidad * k.costoUnitario }
            val costo = if (base.signum() > 0) costoLinea.divide(base, 4, RoundingMode.HALF_UP) else BigDecimal.ZERO
            // Cada lote consumido pasa al destino con su número, vencimiento y costo.
            for (k in consumos) {
                e.entradaStock(item.productoId, req.bodegaDestinoId, k.cantidad, k.costoUnitario, "TRANSFERENCIA", id, usuario,
                    k.lote.texto("numeroLote"), k.lote.texto("fechaVencimiento"), req.motivoTraslado, tipoMovimiento = "TRANSFERENCIA_ENTRADA")
            }
            valorTotal += costoLinea
            unidades += base
            JsonObject(emptyMap()).con(
                "id" to b.nuevoId(), "productoId" to item.productoId,
                "productoNombre" to (e.coleccion("productos").obtener(item.productoId)?.texto("nombre") ?: "Producto #${item.productoId}"),
                "productoCodigo" to e.coleccion("productos").obtener(item.productoId)?.texto("codigoInterno"),
                "presentacionId" to item.presentacionId, "presentacionNombre" to pres?.texto("nombrePresentacion"),
                "factorConversion" to (pres?.decimal("factorConversion") ?: BigDecimal.ONE).q(), "unidadMedida" to pres?.texto("unidadNombre"),
                "cantidadPresentacion" to item.cantidadPresentacion.toString().toBigDecimal().q(), "cantidadBase" to base.q(),
                "costoUnitario" to costo.q(), "valorLinea" to costoLinea.q(), "observacion" to item.observacion,
            )
        }
        val u = b.usuarios.firstOrNull { it.userId == s.userId }
        e.coleccion(TRANSFERENCIAS).guardar(id, JsonObject(emptyMap()).con(
            "codigo" to "TRF-%06d".format(e.coleccion(TRANSFERENCIAS).todos().size + 1), "fechaCreacion" to e.ahora(),
            "creadoPor" to s.usuarioEmpresaId, "responsableNombres" to u?.nombre, "responsableApellidos" to u?.apellido,
            "bodegaOrigenId" to req.bodegaOrigenId, "bodegaOrigenNombre" to origen.texto("nombre"),
            "bodegaDestinoId" to req.bodegaDestinoId, "bodegaDestinoNombre" to destino.texto("nombre"),
            "motivoTraslado" to req.motivoTraslado, "referenciaExterna" to req.referenciaExterna, "observacion" to req.observacion,
            "dispositivo" to s.dispositivo?.deviceName, "estado" to "ACTIVA", "valorTotal" to valorTotal.q(),
            "totalItems" to items.size, "totalUnidades" to unidades.q(), "items" to JsonArray(items),
        ))
        e.avisarTransferencia(e.coleccion(TRANSFERENCIAS).requerir(id))
        call.responder(CrearTransferenciaResponse(id), HttpStatusCode.Created)
    }
    get("inventario/transferencias") {
        val estado = call.request.queryParameters["estado"]
        val lista = call.empresa(b).coleccion(TRANSFERENCIAS).todos()
            .filter { estado == null || it.texto("estado") == estado }
            .sortedByDescending { it.long("id") }
            .map { it.como<TransferenciaResumenResponse>() }
        call.responder(call.paginar(lista))
    }
    get("inventario/transferencias/{id}") {
        call.responder(call.empresa(b).coleccion(TRANSFERENCIAS).requerir(call.idParam()).como<TransferenciaDetalleResponse>())
    }
    post("inventario/transferencias/{id}/anular") {
        val e = call.empresa(b)
        val id = call.idParam()
        val t = e.coleccion(TRANSFERENCIAS).requerir(id)
        if (t.texto("estado") != "ACTIVA") fallar(HttpStatusCode.Conflict, "La transferencia ya está anulada", "TRANSFERENCIA_ANULADA")
        val origen = t.long("bodegaOrigenId")!!
        val destino = t.long("bodegaDestinoId")!!
        // Se devuelve lo que llegó al destino; si ya se consumió, no se puede anular.
        t.items().groupBy { it.long("productoId")!! }.forEach { (productoId, ls) ->
            val pide = ls.fold(BigDecimal.ZERO) { acc, l -> acc + l.decimal("cantidadBase") }
            if (e.existencia(productoId, destino) < pide) fallar(HttpStatusCode.Conflict,
                "El destino ya no tiene el stock transferido del producto $productoId", "STOCK_INSUFICIENTE")
        }
        val usuario = call.nombreUsuario(b)
        val motivo = call.request.queryParameters["motivo"]
        for (l in t.items()) {
            val productoId = l.long("productoId")!!
            val base = l.decimal("cantidadBase")
            val consumos = e.salidaStock(productoId, destino, base, "ANULACION_TRANSFERENCIA", id, usuario, observacion = motivo)
            for (k in consumos) {
                e.entradaStock(productoId, origen, k.cantidad, k.costoUnitario, "ANULACION_TRANSFERENCIA", id, usuario,
                    k.lote.texto("numeroLote"), k.lote.texto("fechaVencimiento"), motivo)
            }
        }
        e.coleccion(TRANSFERENCIAS).actualizar(id, "estado" to "ANULADA", "anuladoPor" to call.sesion(b).usuarioEmpresaId,
            "fechaAnulacion" to e.ahora(), "motivoAnulacion" to motivo)
        call.responderVacio()
    }
    patch("inventario/transferencias/{id}/metadatos") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion(TRANSFERENCIAS).requerir(id)
        val req = call.recibir<EditarMetadatosTransferenciaRequest>()
        e.coleccion(TRANSFERENCIAS).actualizar(id, "observacion" to req.observacion?.trim()?.ifBlank { null },
            "referenciaExterna" to req.referenciaExterna?.trim()?.ifBlank { null },
            "motivoTraslado" to req.motivoTraslado?.trim()?.ifBlank { null })
        call.responderVacio()
    }
}
