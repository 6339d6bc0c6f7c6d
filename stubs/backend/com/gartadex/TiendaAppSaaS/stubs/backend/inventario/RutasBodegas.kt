// Stand-in for the program's backend (the MiTienda API), which can't be had: warehouses (bodegas) and the
// company's inventory settings (configuracion/inventario).
package com.gartadex.TiendaAppSaaS.stubs.backend.inventario

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.ActualizarBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.request.ActualizarConfiguracionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.response.ConfiguracionInventarioResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonObject

internal const val BODEGAS = "bodegas"
private const val CONFIG = "configuracion-inventario"

/** Principal primero, luego por nombre. */
private fun List<JsonObject>.ordenBodegas() =
    sortedWith(compareByDescending<JsonObject> { it.booleano("esPrincipal") == true }.thenBy { it.texto("nombre").orEmpty().lowercase() })

fun Route.rutasBodegas(b: Backend) {
    get("bodegas") {
        val soloActivas = call.request.queryParameters["soloActivas"]?.toBooleanStrictOrNull() == true
        val filas = call.empresa(b).coleccion(BODEGAS).filtrar { !soloActivas || it.booleano("activo") == true }
        call.responder(filas.ordenBodegas().map { it.como<BodegaResumenResponse>() })
    }
    get("bodegas/{id}") {
        call.responder(call.empresa(b).coleccion(BODEGAS).requerirComo<BodegaDetalleResponse>(call.idParam()))
    }
    post("bodegas") {
        val e = call.empresa(b)
        val c = e.coleccion(BODEGAS)
        val req = call.recibir<CrearBodegaRequest>()
        val codigo = req.codigo.trim().uppercase()
        val nombre = req.nombre.trim()
        if (codigo.isEmpty()) fallar(HttpStatusCode.BadRequest, "El código es requerido", errores = mapOf("codigo" to "Requerido"))
        if (nombre.isEmpty()) fallar(HttpStatusCode.BadRequest, "El nombre es requerido", errores = mapOf("nombre" to "Requerido"))
        if (c.todos().any { it.texto("codigo").equals(codigo, ignoreCase = true) }) {
            fallar(HttpStatusCode.Conflict, "Ya existe una bodega con el código $codigo", "CODIGO_DUPLICADO")
        }
        val tipo = req.tipoBodega.ifBlank { "SALA_VENTAS" }.uppercase()
        // La primera bodega de sala de ventas queda como principal aunque no se pida.
        val principal = tipo == "SALA_VENTAS" && (req.esPrincipal == true || c.todos().none { it.booleano("esPrincipal") == true })
        if (req.esPrincipal == true && tipo != "SALA_VENTAS") {
            fallar(HttpStatusCode.BadRequest, "Solo una bodega de sala de ventas puede ser la principal", "TIPO_NO_PRINCIPAL")
        }
        if (principal) c.todos().forEach { c.actualizar(it.long("id")!!, "esPrincipal" to false) }
        val fila = c.crear(aJson(BodegaDetalleResponse(
            id = 0, codigo = codigo, nombre = nombre, tipoBodega = tipo, esPrincipal = principal, activo = true,
            permiteVentaDirecta = req.permiteVentaDirecta ?: (tipo == "SALA_VENTAS"),
            ubicacion = req.ubicacion?.trim()?.ifBlank { null }, descripcion = req.descripcion?.trim()?.ifBlank { null },
            fechaCreacion = e.ahora(),
        )))
        call.responder(fila.como<BodegaResumenResponse>(), HttpStatusCode.Created)
    }
    put("bodegas/{id}") {
        val e = call.empresa(b)
        val c = e.coleccion(BODEGAS)
        val id = call.idParam()
        val actual = c.requerir(id)
        val req = call.recibir<ActualizarBodegaRequest>()
        if (req.nombre != null && req.nombre.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es requerido", errores = mapOf("nombre" to "Requerido"))
        val tipo = req.tipoBodega?.uppercase() ?: actual.texto("tipoBodega")
        if (actual.booleano("esPrincipal") == true && tipo != "SALA_VENTAS") {
            fallar(HttpStatusCode.Conflict, "La bodega principal debe ser de sala de ventas", "BODEGA_PRINCIPAL")
        }
        c.actualizar(id,
            "nombre" to (req.nombre?.trim() ?: actual.texto("nombre")),
            "tipoBodega" to tipo,
            "ubicacion" to (req.ubicacion?.trim()?.ifBlank { null } ?: actual.texto("ubicacion").takeIf { req.ubicacion == null }),
            "descripcion" to (req.descripcion?.trim()?.ifBlank { null } ?: actual.texto("descripcion").takeIf { req.descripcion == null }),
            "permiteVentaDirecta" to (req.permiteVentaDirecta ?: actual.booleano("permiteVentaDirecta")),
            "fechaActualizacion" to e.ahora(),
        )
        call.responderVacio()
    }
    patch("bodegas/{id}/principal") {
        val e = call.empresa(b)
        val c = e.coleccion(BODEGAS)
        val id = call.idParam()
        val fila = c.requerir(id)
        if (fila.booleano("activo") != true) fallar(HttpStatusCode.Conflict, "Una bodega inactiva no puede ser la principal", "BODEGA_INACTIVA")
        if (fila.texto("tipoBodega") != "SALA_VENTAS") fallar(HttpStatusCode.Conflict, "Solo una bodega de sala de ventas puede ser la principal", "TIPO_NO_PRINCIPAL")
        c.todos().forEach { otra -> c.actualizar(otra.long("id")!!, "esPrincipal" to (otra.long("id") == id)) }
        call.responderVacio()
    }
    patch("bodegas/{id}/estado") {
        val e = call.empresa(b)
        val c = e.coleccion(BODEGAS)
        val id = call.idParam()
        val fila = c.requerir(id)
        val activo = call.request.queryParameters["activo"]?.toBooleanStrictOrNull()
            ?: fallar(HttpStatusCode.BadRequest, "Falta el parámetro activo")
        if (!activo && fila.booleano("esPrincipal") == true) {
            fallar(HttpStatusCode.Conflict, "No se puede desactivar la bodega principal", "BODEGA_PRINCIPAL")
        }
        // Como avisa el diálogo del programa: con existencias, primero se trasladan a otra bodega.
        if (!activo && e.coleccion(LOTES).todos().any { it.long("bodegaId") == id && it.decimal("cantidadDisponible").signum() > 0 }) {
            fallar(HttpStatusCode.Conflict, "La bodega «${fila.texto("nombre")}» tiene existencias; trasládalas a otra bodega antes de desactivarla", "BODEGA_CON_EXISTENCIAS")
        }
        c.actualizar(id, "activo" to activo, "fechaActualizacion" to e.ahora())
        call.responderVacio()
    }
    delete("bodegas/{id}") {
        val e = call.empresa(b)
        val c = e.coleccion(BODEGAS)
        val id = call.idParam()
        val fila = c.requerir(id)
        if (fila.booleano("esPrincipal") == true) fallar(HttpStatusCode.Conflict, "No se puede eliminar la bodega principal", "BODEGA_PRINCIPAL")
        if (e.coleccion(KARDEX).todos().any { it.long("bodegaId") == id }) {
            fallar(HttpStatusCode.Conflict, "La bodega «${fila.texto("nombre")}» tiene movimientos de inventario; desactívala en su lugar", "EN_USO")
        }
        c.eliminar(id)
        call.responderVacio()
    }
}

/** La configuración guardada, o la de partida (el modo sigue al nivel de inventario de la empresa). */
fun DatosEmpresa.configuracionInventario(): ConfiguracionInventarioResponse =
    documento(CONFIG)?.como<ConfiguracionInventarioResponse>() ?: run {
        val modo = backend.empresas.firstOrNull { it.id == empresaId }?.nivelInventario ?: backend.config.nivelInventario
        ConfiguracionInventarioResponse(
            id = empresaId, modoInventario = modo, generarStockEnCompra = modo == "AVANZADO",
            metodoCosteo = "PROMEDIO_PONDERADO", permitirStockNegativo = modo != "AVANZADO", alertarStockMinimo = true,
            controlaLotes = false, diasAlertaVencimiento = 30, permiteRecepcionParcial = true,
            bloquearVentaSinStock = modo == "AVANZADO", kardexRegistraDevoluciones = true,
        )
    }

fun Route.rutasConfiguracionInventario(b: Backend) {
    get("configuracion/inventario") {
        call.responder(call.empresa(b).configuracionInventario())
    }
    put("configuracion/inventario") {
        val e = call.empresa(b)
        val req = call.recibir<ActualizarConfiguracionInventarioRequest>()
        if (req.metodoCosteo !in setOf("FIFO", "PROMEDIO_PONDERADO")) {
            fallar(HttpStatusCode.BadRequest, "Método de costeo no válido", errores = mapOf("metodoCosteo" to "FIFO o PROMEDIO_PONDERADO"))
        }
        if (req.diasAlertaVencimiento !in 0..365) {
            fallar(HttpStatusCode.BadRequest, "Los días de alerta deben estar entre 0 y 365", errores = mapOf("diasAlertaVencimiento" to "0 a 365"))
        }
        val nueva = e.configuracionInventario().copy(
            metodoCosteo = req.metodoCosteo, alertarStockMinimo = req.alertarStockMinimo, controlaLotes = req.controlaLotes,
            diasAlertaVencimiento = req.diasAlertaVencimiento, permiteRecepcionParcial = req.permiteRecepcionParcial,
            kardexRegistraDevoluciones = req.kardexRegistraDevoluciones,
        )
        e.guardarDocumento(CONFIG, aJson(nueva))
        call.responder(nueva)
    }
}
