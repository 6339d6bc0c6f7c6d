// Stand-in for the program's backend (the MiTienda API), which can't be had: customers (list, filters,
// export, create/edit, deactivate, delete, credit, account statement and bulk payment), customer
// location segments and suppliers (list, export, create/edit, image, contacts, deactivate, delete).
package com.gartadex.TiendaAppSaaS.stubs.backend.clientes

import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AbonoMasivoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AjustarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AsignarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.BloquearCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.CrearClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.ReactivarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.request.CrearSegmentoUbicacionRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearContactoProveedorRequest
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.buscar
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
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.responderTexto
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.avisarAbono
import com.gartadex.TiendaAppSaaS.stubs.backend.ventas.ingresoCobros
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Clientes, segmentos de ubicación y proveedores. */
fun Route.rutasClientes(b: Backend) {
    rutasClientesCrud(b)
    rutasCreditoCliente(b)
    rutasSegmentosUbicacion(b)
    rutasProveedores(b)
}

// ---------------------------------------------------------------- comunes

private val ESTADOS_SIN_SALDO = setOf("ANULADA", "BORRADOR", "DESCARTADA", "COTIZACION")

/** Nombre del usuario de la sesión, para los campos de auditoría. */
internal fun ApplicationCall.nombreUsuario(b: Backend): String {
    val s = sesion(b)
    return b.usuarios.firstOrNull { it.userId == s.userId }?.let { "${it.nombre} ${it.apellido}".trim() } ?: s.email
}

internal fun BigDecimal.plano(): String = setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()

/** Saldo pendiente de una venta guardada por la parte de ventas (en su pago o en la venta). */
internal fun saldoVenta(v: JsonObject): BigDecimal {
    if (v.texto("estadoVenta")?.uppercase() in ESTADOS_SIN_SALDO) return BigDecimal.ZERO
    val pago = v["pago"] as? JsonObject
    return when {
        pago?.get("saldoPendiente") != null -> pago.decimal("saldoPendiente")
        v["saldoPendiente"] != null -> v.decimal("saldoPendiente")
        else -> BigDecimal.ZERO
    }.max(BigDecimal.ZERO)
}

internal fun DatosEmpresa.ventasDe(clienteId: Long): List<JsonObject> =
    coleccion("ventas").filtrar { it.long("clienteId") == clienteId }

internal fun DatosEmpresa.saldoCliente(clienteId: Long): BigDecimal =
    ventasDe(clienteId).fold(BigDecimal.ZERO) { acc, v -> acc + saldoVenta(v) }

/** Ordena con [claves] (valor de `orden` → clave de la fila) y `direccion`. */
private fun List<JsonObject>.ordenarPor(call: ApplicationCall, claves: Map<String, (JsonObject) -> Comparable<*>?>, porDefecto: String): List<JsonObject> {
    val q = call.request.queryParameters
    val clave = claves[q["orden"] ?: porDefecto] ?: claves.getValue(porDefecto)
    val comparador = compareBy<JsonObject, Comparable<*>?>(comparadorValores()) { clave(it) }.thenBy { it.long("id") }
    return if (q["direccion"].equals("desc", ignoreCase = true)) sortedWith(comparador.reversed()) else sortedWith(comparador)
}

private fun comparadorValores(): Comparator<Comparable<*>?> = Comparator { a, c ->
    @Suppress("UNCHECKED_CAST")
    when {
        a == null && c == null -> 0
        a == null -> -1
        c == null -> 1
        else -> (a as Comparable<Any>).compareTo(c)
    }
}

private fun ApplicationCall.booleanoParam(nombre: String): Boolean? = request.queryParameters[nombre]?.toBooleanStrictOrNull()

private fun marcaTiempo(e: DatosEmpresa): String = e.ahora().replace("-", "").replace(":", "").replace("T", "_")

// ---------------------------------------------------------------- clientes

/** La fila guardada con sus campos calculados: saldo y segmento. */
private fun DatosEmpresa.clienteCompleto(c: JsonObject): JsonObject {
    val id = c.long("id") ?: 0
    val saldo = saldoCliente(id)
    val limite = c.decimal("limiteCredito")
    val segmento = c.long("segmentoUbicacionId")?.let { coleccion("segmentos-ubicacion").obtener(it) }
    val permite = c.booleano("permiteCredito") == true
    return c.con(
        "saldoPendiente" to saldo,
        "saldoDisponible" to if (permite) (limite - saldo).max(BigDecimal.ZERO) else BigDecimal.ZERO,
        "nombreSegmentoUbicacion" to segmento?.texto("nombre"),
        "colorHexSegmentoUbicacion" to segmento?.texto("colorHex"),
    )
}

private fun nombreCompleto(nombres: String?, apellidos: String?): String =
    listOfNotNull(nombres?.trim(), apellidos?.trim()).filter { it.isNotEmpty() }.joinToString(" ")

/** Los clientes con el filtro de la petición (q, soloActivos, permiteCredito, conDeuda, segmento, orden). */
private fun ApplicationCall.clientesFiltrados(e: DatosEmpresa): List<JsonObject> {
    val q = request.queryParameters
    val soloActivos = booleanoParam("soloActivos")
    val permiteCredito = booleanoParam("permiteCredito")
    val conDeuda = booleanoParam("conDeuda")
    val segmento = q["segmentoUbicacionId"]?.toLongOrNull()
    return e.coleccion("clientes").todos().map { e.clienteCompleto(it) }
        .buscar(q["q"], "nombreCompleto", "nombreNegocio", "nit", "telefono", "cui", "correo")
        .filter { soloActivos == null || (it.booleano("estado") != false) == soloActivos }
        .filter { permiteCredito == null || (it.booleano("permiteCredito") == true) == permiteCredito }
        .filter { conDeuda == null || (it.decimal("saldoPendiente").signum() > 0) == conDeuda }
        .filter { segmento == null || it.long("segmentoUbicacionId") == segmento }
        .ordenarPor(this, mapOf(
            "nombre" to { it.texto("nombreCompleto")?.lowercase() },
            "nit" to { it.texto("nit")?.lowercase() },
            "telefono" to { it.texto("telefono") },
            "tipo" to { it.texto("tipoCliente") },
            "saldo" to { it.decimal("saldoPendiente") },
            "estado" to { it.booleano("estado") },
        ), "nombre")
}

private fun resumenCliente(c: JsonObject): JsonObject = JsonObject(c.filterKeys {
    it in setOf("id", "nombreCompleto", "nombreNegocio", "nit", "telefono", "tipoCliente", "saldoPendiente", "estado", "urlImagen")
})

private fun DatosEmpresa.validarNitUnico(nit: String?, propioId: Long?) {
    val n = nit?.trim()?.uppercase()
    if (n.isNullOrEmpty() || n == "CF" || n == "C/F") return
    val otro = coleccion("clientes").todos().firstOrNull { it.texto("nit")?.trim()?.uppercase() == n && it.long("id") != propioId }
    if (otro != null) fallar(HttpStatusCode.Conflict, "Ya existe un cliente con el NIT $nit", codigo = "NIT_DUPLICADO", errores = mapOf("nit" to "NIT ya registrado"))
}

private fun Route.rutasClientesCrud(b: Backend) {
    get("clientes") {
        val e = call.empresa(b)
        call.responder(call.paginar(call.clientesFiltrados(e).map { resumenCliente(it) }))
    }
    get("clientes/exportar") {
        val e = call.empresa(b)
        val filas = call.clientesFiltrados(e).map {
            listOf(it.texto("nombreCompleto").orEmpty(), it.texto("nombreNegocio").orEmpty(), it.texto("nit").orEmpty(),
                it.texto("telefono").orEmpty(), it.texto("tipoCliente").orEmpty(), it.decimal("saldoPendiente").plano(),
                if (it.booleano("estado") != false) "Activo" else "Inactivo")
        }
        val archivo = archivoTabla(call.request.queryParameters["formato"], "Clientes",
            listOf("Nombre", "Negocio", "NIT", "Teléfono", "Tipo", "Saldo", "Estado"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "clientes_${marcaTiempo(e)}.${archivo.extension}")
    }
    get("clientes/pos-lista") {
        val e = call.empresa(b)
        call.responder(e.coleccion("clientes").filtrar { it.booleano("estado") != false }.map { c ->
            JsonObject(e.clienteCompleto(c).filterKeys {
                it in setOf("id", "nombreCompleto", "nombreNegocio", "nit", "telefono", "correo", "tipoCliente", "nombreSegmentoUbicacion")
            })
        })
    }
    get("clientes/por-nit") {
        val e = call.empresa(b)
        val nit = call.request.queryParameters["nit"]?.trim()?.uppercase() ?: fallar(HttpStatusCode.BadRequest, "Falta el NIT")
        val c = e.coleccion("clientes").todos().firstOrNull { it.texto("nit")?.trim()?.uppercase() == nit } ?: noEncontrado("Cliente")
        call.responder(resumenCliente(e.clienteCompleto(c)))
    }
    get("clientes/{id}") {
        val e = call.empresa(b)
        call.responder(e.clienteCompleto(e.coleccion("clientes").requerir(call.idParam())))
    }
    get("clientes/{id}/pago-selector") {
        val e = call.empresa(b)
        call.responder(e.clienteCompleto(e.coleccion("clientes").requerir(call.idParam())))
    }
    post("clientes") {
        val e = call.empresa(b)
        val req = call.recibir<CrearClienteRequest>()
        if (req.nombres.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombres" to "Obligatorio"))
        e.validarNitUnico(req.nit, null)
        req.segmentoUbicacionId?.let { e.coleccion("segmentos-ubicacion").requerir(it) }
        val c = e.coleccion("clientes").crearDe(req,
            "nombreCompleto" to nombreCompleto(req.nombres, req.apellidos),
            "tipoCliente" to "REGULAR", "estado" to true, "permiteCredito" to false, "limiteCredito" to 0,
            "tipoAjusteCredito" to "SIN_AJUSTE", "nombreCreadoPor" to call.nombreUsuario(b), "fechaCreacion" to e.ahora())
        call.responder(resumenCliente(e.clienteCompleto(c)), HttpStatusCode.Created)
    }
    put("clientes/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = e.coleccion("clientes").requerir(id)
        val cambios = call.recibir<JsonObject>().filterValues { it !is JsonNull }
        val nombres = (cambios["nombres"] as? JsonPrimitive)?.content ?: actual.texto("nombres")
        if (nombres.isNullOrBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombres" to "Obligatorio"))
        if (cambios.containsKey("nit")) e.validarNitUnico((cambios["nit"] as? JsonPrimitive)?.content, id)
        (cambios["segmentoUbicacionId"] as? JsonPrimitive)?.content?.toLongOrNull()?.let { e.coleccion("segmentos-ubicacion").requerir(it) }
        val apellidos = (cambios["apellidos"] as? JsonPrimitive)?.content ?: actual.texto("apellidos")
        e.coleccion("clientes").actualizar(id, JsonObject(cambios).con(
            "nombreCompleto" to nombreCompleto(nombres, apellidos),
            "nombreActualizadoPor" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora()))
        call.responderVacio()
    }
    put("clientes/{id}/desactivar") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion("clientes").requerir(id)
        val razon = call.request.queryParameters["razon"]?.trim()
        if (razon.isNullOrEmpty()) fallar(HttpStatusCode.BadRequest, "Indica la razón", errores = mapOf("razon" to "Obligatoria"))
        e.coleccion("clientes").actualizar(id, "estado" to false, "razonDesactivacion" to razon,
            "nombreEliminadoPor" to call.nombreUsuario(b), "fechaEliminacion" to e.ahora())
        call.responderVacio()
    }
    put("clientes/{id}/reactivar") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion("clientes").requerir(id)
        e.coleccion("clientes").actualizar(id, "estado" to true, "razonDesactivacion" to JsonNull,
            "nombreEliminadoPor" to JsonNull, "fechaEliminacion" to JsonNull,
            "nombreActualizadoPor" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora())
        call.responderVacio()
    }
    delete("clientes/{id}/permanente") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion("clientes").requerir(id)
        if (e.ventasDe(id).isNotEmpty()) {
            fallar(HttpStatusCode.Conflict, "El cliente tiene ventas registradas; solo puede desactivarse", codigo = "CLIENTE_CON_VENTAS")
        }
        e.coleccion("clientes").eliminar(id)
        call.responderVacio()
    }
}

// ---------------------------------------------------------------- crédito, estado de cuenta y abonos

private fun Route.rutasCreditoCliente(b: Backend) {
    fun motivoValido(motivo: String): String =
        motivo.trim().ifEmpty { fallar(HttpStatusCode.BadRequest, "Indica el motivo", errores = mapOf("motivo" to "Obligatorio")) }

    get("clientes/{id}/credito") {
        val e = call.empresa(b)
        val c = e.clienteCompleto(e.coleccion("clientes").requerir(call.idParam()))
        call.responder(c.con("nombreAutorizador" to c.texto("nombreCreditoAutorizadoPor"), "nombreAjustador" to c.texto("nombreCreditoAjustadoPor")))
    }
    post("clientes/{id}/credito/asignar") {
        val e = call.empresa(b)
        val id = call.idParam()
        val c = e.coleccion("clientes").requerir(id)
        val req = call.recibir<AsignarCreditoRequest>()
        val motivo = motivoValido(req.motivo)
        val limite = BigDecimal(req.limiteCredito.toString())
        if (c.booleano("permiteCredito") == true) fallar(HttpStatusCode.Conflict, "El cliente ya tiene crédito asignado", codigo = "CREDITO_YA_ASIGNADO")
        if (limite.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El límite debe ser mayor a cero", errores = mapOf("limiteCredito" to "Mayor a cero"))
        e.coleccion("clientes").actualizar(id, "permiteCredito" to true, "limiteCreditoAnterior" to c.decimal("limiteCredito"),
            "limiteCredito" to limite, "tipoAjusteCredito" to "ASIGNACION_INICIAL", "motivoAjusteCredito" to motivo,
            "nombreCreditoAutorizadoPor" to call.nombreUsuario(b), "nombreCreditoAjustadoPor" to call.nombreUsuario(b),
            "fechaCreditoAjustado" to e.ahora())
        call.responderVacio()
    }
    put("clientes/{id}/credito/ajustar") {
        val e = call.empresa(b)
        val id = call.idParam()
        val c = e.clienteCompleto(e.coleccion("clientes").requerir(id))
        val req = call.recibir<AjustarCreditoRequest>()
        val motivo = motivoValido(req.motivo)
        val nuevo = BigDecimal(req.nuevoLimite.toString())
        val actual = c.decimal("limiteCredito")
        if (c.booleano("permiteCredito") != true || c.texto("tipoAjusteCredito") == "BLOQUEO") {
            fallar(HttpStatusCode.Conflict, "El cliente no tiene crédito activo", codigo = "CREDITO_NO_ACTIVO")
        }
        when (req.tipoAjuste) {
            "AUMENTO" -> if (nuevo <= actual) fallar(HttpStatusCode.BadRequest, "El nuevo límite debe ser mayor al actual (${actual.plano()})", errores = mapOf("nuevoLimite" to "Mayor al actual"))
            "REDUCCION" -> {
                if (nuevo >= actual) fallar(HttpStatusCode.BadRequest, "El nuevo límite debe ser menor al actual (${actual.plano()})", errores = mapOf("nuevoLimite" to "Menor al actual"))
                if (nuevo < c.decimal("saldoPendiente")) fallar(HttpStatusCode.BadRequest, "El nuevo límite no puede ser menor al saldo pendiente (${c.decimal("saldoPendiente").plano()})", errores = mapOf("nuevoLimite" to "Menor al saldo"))
            }
            else -> fallar(HttpStatusCode.BadRequest, "Tipo de ajuste inválido")
        }
        e.coleccion("clientes").actualizar(id, "limiteCreditoAnterior" to actual, "limiteCredito" to nuevo,
            "tipoAjusteCredito" to req.tipoAjuste, "motivoAjusteCredito" to motivo,
            "nombreCreditoAjustadoPor" to call.nombreUsuario(b), "fechaCreditoAjustado" to e.ahora())
        call.responderVacio()
    }
    put("clientes/{id}/credito/bloquear") {
        val e = call.empresa(b)
        val id = call.idParam()
        val c = e.coleccion("clientes").requerir(id)
        val motivo = motivoValido(call.recibir<BloquearCreditoRequest>().motivo)
        if (c.booleano("permiteCredito") != true || c.texto("tipoAjusteCredito") == "BLOQUEO") {
            fallar(HttpStatusCode.Conflict, "El cliente no tiene crédito activo", codigo = "CREDITO_NO_ACTIVO")
        }
        e.coleccion("clientes").actualizar(id, "tipoAjusteCredito" to "BLOQUEO", "motivoAjusteCredito" to motivo,
            "nombreCreditoAjustadoPor" to call.nombreUsuario(b), "fechaCreditoAjustado" to e.ahora())
        call.responderVacio()
    }
    put("clientes/{id}/credito/reactivar") {
        val e = call.empresa(b)
        val id = call.idParam()
        val c = e.coleccion("clientes").requerir(id)
        val req = call.recibir<ReactivarCreditoRequest>()
        val motivo = motivoValido(req.motivo)
        if (c.texto("tipoAjusteCredito") != "BLOQUEO") fallar(HttpStatusCode.Conflict, "El crédito no está bloqueado", codigo = "CREDITO_NO_BLOQUEADO")
        val nuevo = req.nuevoLimite?.let { BigDecimal(it.toString()) }
        e.coleccion("clientes").actualizar(id, "tipoAjusteCredito" to "REACTIVACION", "motivoAjusteCredito" to motivo,
            "limiteCreditoAnterior" to c.decimal("limiteCredito"), "limiteCredito" to (nuevo ?: c.decimal("limiteCredito")),
            "nombreCreditoAjustadoPor" to call.nombreUsuario(b), "fechaCreditoAjustado" to e.ahora())
        call.responderVacio()
    }
    get("clientes/{id}/estado-cuenta") {
        val e = call.empresa(b)
        call.responder(e.estadoCuenta(call.idParam()))
    }
    get("clientes/{id}/estado-cuenta/exportar") {
        val e = call.empresa(b)
        val ec = e.estadoCuenta(call.idParam())
        val ventas = (ec["ventas"] as JsonArray).map { it.jsonObject }
        val filas = ventas.map {
            listOf(it.long("numeroInterno")?.toString().orEmpty(), it.texto("fechaVenta").orEmpty().take(10),
                it.texto("fechaVencimiento").orEmpty().take(10), it.decimal("total").plano(), it.decimal("totalPagado").plano(),
                it.decimal("saldoPendiente").plano(), it.texto("estadoPago").orEmpty())
        } + listOf(listOf("", "", "Total por cobrar", "", "", ec.decimal("totalPorCobrar").plano(), ""))
        val archivo = archivoTabla(call.request.queryParameters["formato"], "Estado de cuenta - ${ec.texto("nombreCliente")}",
            listOf("Venta", "Fecha", "Vence", "Total", "Pagado", "Saldo", "Estado"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "estado_cuenta_${marcaTiempo(e)}.${archivo.extension}")
    }
    post("clientes/{id}/abono-masivo") {
        val e = call.empresa(b)
        val id = call.idParam()
        val req = call.recibir<AbonoMasivoRequest>()
        call.responder(e.abonoMasivo(id, req, call.nombreUsuario(b)))
        e.avisarAbono(id, BigDecimal(req.monto.toString()))
    }
}

/** Las ventas del cliente con saldo, de la más antigua a la más reciente. */
private fun DatosEmpresa.ventasConSaldo(clienteId: Long): List<JsonObject> =
    ventasDe(clienteId).filter { saldoVenta(it).signum() > 0 }
        .sortedWith(compareBy<JsonObject>({ it.texto("fechaVenta") ?: it.texto("fechaCreacion") ?: "" }, { it.long("id") }))

private fun DatosEmpresa.estadoCuenta(clienteId: Long): JsonObject {
    val c = clienteCompleto(coleccion("clientes").requerir(clienteId))
    val hoy = LocalDate.parse(hoy())
    val ventas = ventasConSaldo(clienteId).map { v ->
        val pago = v["pago"] as? JsonObject
        val total = v.decimal("total")
        val saldo = saldoVenta(v)
        val vence = v.texto("fechaVencimiento")
        val diasVencido = vence?.take(10)?.let { runCatching { ChronoUnit.DAYS.between(LocalDate.parse(it), hoy).toInt() }.getOrNull() }?.takeIf { it > 0 }
        JsonObject(emptyMap()).con(
            "ventaId" to v.long("id"), "numeroInterno" to v.long("numeroInterno"), "numeroDia" to v.long("numeroDia"),
            "numeroDocumento" to v.texto("numeroDocumento"), "fechaVenta" to (v.texto("fechaVenta") ?: v.texto("fechaCreacion")),
            "fechaVencimiento" to vence, "diasVencido" to diasVencido,
            "estadoPago" to (pago?.texto("estadoPago") ?: v.texto("estadoPago") ?: "PENDIENTE"),
            "modalidadPago" to v.texto("modalidadPago"), "total" to total, "totalPagado" to (total - saldo).max(BigDecimal.ZERO),
            "saldoPendiente" to saldo, "abonos" to ((pago?.get("abonos") as? JsonArray) ?: JsonArray(emptyList())).map {
                it.jsonObject.filterKeys { k -> k in setOf("id", "tipoPago", "monto", "referencia", "fechaPago", "registradoPorNombre", "eliminado") }
            },
        )
    }
    val total = ventas.fold(BigDecimal.ZERO) { acc, v -> acc + v.decimal("saldoPendiente") }
    return JsonObject(emptyMap()).con(
        "clienteId" to clienteId, "nombreCliente" to c.texto("nombreCompleto"), "nit" to c.texto("nit"),
        "permiteCredito" to (c.booleano("permiteCredito") == true), "limiteCredito" to c.decimal("limiteCredito"),
        "saldoPendienteTotal" to c.decimal("saldoPendiente"), "saldoDisponible" to c.decimal("saldoDisponible"),
        "cantidadVentasConSaldo" to ventas.size, "totalPorCobrar" to total,
        "proximoVencimiento" to ventas.mapNotNull { it.texto("fechaVencimiento") }.minOrNull(),
        "ventas" to ventas,
    )
}

/** Reparte [req] entre las ventas con saldo, de la más antigua a la más reciente, y lo asienta en cada venta. */
private fun DatosEmpresa.abonoMasivo(clienteId: Long, req: AbonoMasivoRequest, usuario: String): JsonObject {
    val c = clienteCompleto(coleccion("clientes").requerir(clienteId))
    val monto = BigDecimal(req.monto.toString())
    if (monto.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto debe ser mayor a cero", errores = mapOf("monto" to "Mayor a cero"))
    if (req.aperturaCajaId == null && req.fuenteDineroId == null) {
        fallar(HttpStatusCode.BadRequest, "Selecciona una fuente de dinero", errores = mapOf("fuenteDineroId" to "Obligatoria"))
    }
    val ventas = ventasConSaldo(clienteId)
    val saldoAntes = ventas.fold(BigDecimal.ZERO) { acc, v -> acc + saldoVenta(v) }
    if (monto > saldoAntes) fallar(HttpStatusCode.BadRequest, "El monto supera el total por cobrar (${saldoAntes.plano()})", codigo = "MONTO_EXCEDE_SALDO")
    val recibido = req.montoRecibido?.let { BigDecimal(it.toString()) }
    if (req.tipoPago.name == "EFECTIVO" && recibido != null && recibido < monto) {
        fallar(HttpStatusCode.BadRequest, "El monto recibido es menor al monto a cobrar", errores = mapOf("montoRecibido" to "Insuficiente"))
    }
    var restante = monto
    var saldadas = 0
    val ahora = ahora()
    val detalle = mutableListOf<JsonObject>()
    for (v in ventas) {
        if (restante.signum() <= 0) break
        val saldo = saldoVenta(v)
        val aplicado = restante.min(saldo)
        restante -= aplicado
        val nuevo = saldo - aplicado
        if (nuevo.signum() == 0) saldadas++
        val estadoPago = if (nuevo.signum() == 0) "PAGADO" else "PARCIAL"
        val abonoId = backend.nuevoId()
        val abono = JsonObject(emptyMap()).con("id" to abonoId, "tipoPago" to req.tipoPago.name, "monto" to aplicado,
            "referencia" to req.referencia, "fuenteDineroId" to req.fuenteDineroId, "aperturaCajaId" to req.aperturaCajaId,
            "fechaPago" to ahora, "registradoPorNombre" to usuario, "eliminado" to false)
        val pago = (v["pago"] as? JsonObject) ?: JsonObject(emptyMap()).con("id" to backend.nuevoId(), "totalVenta" to v.decimal("total"), "fechaCreacion" to ahora)
        val nuevoPago = pago.con(
            "totalPagado" to (pago.decimal("totalPagado") + aplicado), "saldoPendiente" to nuevo, "estadoPago" to estadoPago,
            "fechaActualizacion" to ahora, "abonos" to (((pago["abonos"] as? JsonArray)?.toList() ?: emptyList()) + abono))
        val id = v.long("id") ?: continue
        ingresoCobros(v, listOf(abono), req.aperturaCajaId, "ABONO_VENTA")
        coleccion("ventas").actualizar(id, "pago" to nuevoPago, "saldoPendiente" to nuevo, "estadoPago" to estadoPago)
        detalle += JsonObject(emptyMap()).con("ventaId" to id, "numeroInterno" to v.long("numeroInterno"), "fechaVenta" to v.texto("fechaVenta"),
            "saldoAnterior" to saldo, "montoAplicado" to aplicado, "saldoNuevo" to nuevo, "estadoPago" to estadoPago, "abonoId" to abonoId)
    }
    val cobro = JsonObject(emptyMap()).con("clienteId" to clienteId, "tipoPago" to req.tipoPago.name, "monto" to monto,
        "fuenteDineroId" to req.fuenteDineroId, "aperturaCajaId" to req.aperturaCajaId, "fecha" to ahora, "registradoPorNombre" to usuario)
    coleccion("abonos-clientes").crear(cobro)
    return JsonObject(emptyMap()).con(
        "clienteId" to clienteId, "nombreCliente" to c.texto("nombreCompleto"), "tipoPago" to req.tipoPago.name,
        "montoRecibido" to (recibido ?: monto), "montoAplicado" to monto,
        "cambio" to ((recibido ?: monto) - monto).max(BigDecimal.ZERO),
        "saldoClienteAntes" to saldoAntes, "saldoClienteDespues" to (saldoAntes - monto),
        "cantidadVentasAfectadas" to detalle.size, "ventasSaldadas" to saldadas, "fechaCobro" to ahora,
        "resumen" to "Se aplicaron Q${monto.plano()} a ${detalle.size} venta(s); $saldadas saldada(s)",
        "detalle" to detalle,
    )
}

// ---------------------------------------------------------------- segmentos de ubicación

private fun Route.rutasSegmentosUbicacion(b: Backend) {
    fun DatosEmpresa.validarNombre(nombre: String?, propioId: Long?) {
        val n = nombre?.trim()
        if (n.isNullOrEmpty()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombre" to "Obligatorio"))
        val repetido = coleccion("segmentos-ubicacion").todos().any {
            it.texto("nombre").equals(n, ignoreCase = true) && it.long("id") != propioId && it.booleano("estado") != false
        }
        if (repetido) fallar(HttpStatusCode.Conflict, "Ya existe un segmento con el nombre $n", errores = mapOf("nombre" to "Repetido"))
    }
    get("segmentos-ubicacion/combo") {
        val e = call.empresa(b)
        call.responder(e.coleccion("segmentos-ubicacion").filtrar { it.booleano("estado") != false }
            .sortedWith(compareBy<JsonObject>({ it.long("orden") ?: Long.MAX_VALUE }, { it.texto("nombre")?.lowercase() }))
            .map { s -> JsonObject(s.filterKeys { it in setOf("id", "nombre", "colorHex") }) })
    }
    get("segmentos-ubicacion/{id}") {
        val e = call.empresa(b)
        call.responder(e.coleccion("segmentos-ubicacion").requerir(call.idParam()))
    }
    post("segmentos-ubicacion") {
        val e = call.empresa(b)
        val req = call.recibir<CrearSegmentoUbicacionRequest>()
        e.validarNombre(req.nombre, null)
        val s = e.coleccion("segmentos-ubicacion").crearDe(req.copy(nombre = req.nombre.trim()), "estado" to true,
            "nombreCreadoPor" to call.nombreUsuario(b), "fechaCreacion" to e.ahora())
        call.responder(s, HttpStatusCode.Created)
    }
    put("segmentos-ubicacion/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion("segmentos-ubicacion").requerir(id)
        val cambios = call.recibir<JsonObject>().filterValues { it !is JsonNull }
            .mapValues { (_, v) -> if (v is JsonPrimitive && v.isString && v.content.isEmpty()) JsonNull else v }
        if (cambios.containsKey("nombre")) e.validarNombre((cambios["nombre"] as? JsonPrimitive)?.content, id)
        e.coleccion("segmentos-ubicacion").actualizar(id, JsonObject(cambios).con(
            "nombreActualizadoPor" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora()))
        call.responderVacio()
    }
    patch("segmentos-ubicacion/{id}/desactivar") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion("segmentos-ubicacion").requerir(id)
        e.coleccion("segmentos-ubicacion").actualizar(id, "estado" to false,
            "nombreEliminadoPor" to call.nombreUsuario(b), "fechaEliminacion" to e.ahora())
        call.responderVacio()
    }
}

// ---------------------------------------------------------------- proveedores

/** Saldo con el proveedor: lo pendiente de sus compras (guardadas por la parte de compras). */
private fun DatosEmpresa.saldoProveedor(proveedorId: Long): BigDecimal =
    coleccion("compras").filtrar { it.long("proveedorId") == proveedorId && it.texto("estadoCompra")?.uppercase() !in setOf("ANULADA", "BORRADOR", "DESCARTADA") }
        .fold(BigDecimal.ZERO) { acc, c -> acc + c.decimal("saldoPendiente").max(BigDecimal.ZERO) }

private fun DatosEmpresa.proveedorCompleto(p: JsonObject): JsonObject =
    p.con("saldoPendiente" to saldoProveedor(p.long("id") ?: 0),
        "contactos" to ((p["contactos"] as? JsonArray)?.filter { it.jsonObject.booleano("estado") != false } ?: emptyList()))

private fun ApplicationCall.proveedoresFiltrados(e: DatosEmpresa): List<JsonObject> {
    val q = request.queryParameters
    val estado = booleanoParam("estado")
    val permiteCredito = booleanoParam("permiteCredito")
    val conDeuda = booleanoParam("conDeuda")
    return e.coleccion("proveedores").todos().map { e.proveedorCompleto(it) }
        .buscar(q["q"], "nombre", "razonSocial", "nombreComercial", "nit", "telefono", "tagsBusqueda")
        .filter { estado == null || (it.booleano("estado") != false) == estado }
        .filter { permiteCredito == null || (it.booleano("permiteCredito") == true) == permiteCredito }
        .filter { conDeuda == null || (it.decimal("saldoPendiente").signum() > 0) == conDeuda }
        .ordenarPor(this, mapOf(
            "nombre" to { it.texto("nombre")?.lowercase() },
            "nit" to { it.texto("nit")?.lowercase() },
            "telefono" to { it.texto("telefono") },
            "saldo" to { it.decimal("saldoPendiente") },
            "credito" to { it.booleano("permiteCredito") },
            "estado" to { it.booleano("estado") },
        ), "nombre")
}

private val CAMPOS_RESUMEN_PROVEEDOR = setOf("id", "nombre", "razonSocial", "nit", "telefono", "permiteCredito", "saldoPendiente",
    "estado", "urlImagen", "direccion", "visitaFrecuencia", "diasVisita")

private fun Route.rutasProveedores(b: Backend) {
    fun DatosEmpresa.validar(datos: JsonObject, propioId: Long?) {
        val nombre = datos.texto("nombre")?.trim()
        if (nombre.isNullOrEmpty()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombre" to "Obligatorio"))
        val nit = datos.texto("nit")?.trim()?.uppercase()
        if (!nit.isNullOrEmpty() && nit != "CF" && coleccion("proveedores").todos().any { it.texto("nit")?.trim()?.uppercase() == nit && it.long("id") != propioId }) {
            fallar(HttpStatusCode.Conflict, "Ya existe un proveedor con el NIT ${datos.texto("nit")}", codigo = "NIT_DUPLICADO", errores = mapOf("nit" to "NIT ya registrado"))
        }
    }
    get("proveedores") {
        val e = call.empresa(b)
        call.responder(call.paginar(call.proveedoresFiltrados(e).map { p -> JsonObject(p.filterKeys { it in CAMPOS_RESUMEN_PROVEEDOR }) }))
    }
    get("proveedores/exportar") {
        val e = call.empresa(b)
        val filas = call.proveedoresFiltrados(e).map {
            listOf(it.texto("nombre").orEmpty(), it.texto("razonSocial").orEmpty(), it.texto("nit").orEmpty(), it.texto("telefono").orEmpty(),
                if (it.booleano("permiteCredito") == true) "Sí" else "No", it.decimal("saldoPendiente").plano(),
                if (it.booleano("estado") != false) "Activo" else "Inactivo")
        }
        val archivo = archivoTabla(call.request.queryParameters["formato"], "Proveedores",
            listOf("Nombre", "Razón social", "NIT", "Teléfono", "Crédito", "Saldo", "Estado"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "proveedores_${marcaTiempo(e)}.${archivo.extension}")
    }
    get("proveedores/selector") {
        val e = call.empresa(b)
        call.responder(e.coleccion("proveedores").filtrar { it.booleano("estado") != false }
            .sortedBy { it.texto("nombre")?.lowercase() }
            .map { p -> JsonObject(p.filterKeys { it in setOf("id", "nombre", "nombreComercial", "razonSocial", "nit", "tagsBusqueda", "emiteFactura", "permiteCredito", "urlImagen") }) })
    }
    get("proveedores/{id}") {
        val e = call.empresa(b)
        call.responder(e.proveedorCompleto(e.coleccion("proveedores").requerir(call.idParam())))
    }
    post("proveedores") {
        val e = call.empresa(b)
        val datos = call.recibir<JsonObject>()
        e.validar(datos, null)
        val p = e.coleccion("proveedores").crear(datos.con(
            "nombre" to datos.texto("nombre")?.trim(),
            "permiteCredito" to (datos.booleano("permiteCredito") == true), "limiteCredito" to datos.decimal("limiteCredito"),
            "emiteFactura" to (datos.booleano("emiteFactura") == true), "regimenFiscal" to (datos.texto("regimenFiscal") ?: "SIN_DEFINIR"),
            "esAgenteRetencionIva" to (datos.booleano("esAgenteRetencionIva") == true),
            "estado" to true, "contactos" to emptyList<JsonObject>(),
            "nombreCreadoPor" to call.nombreUsuario(b), "fechaCreacion" to e.ahora()))
        call.responder(JsonObject(e.proveedorCompleto(p).filterKeys { it in CAMPOS_RESUMEN_PROVEEDOR }), HttpStatusCode.Created)
    }
    put("proveedores/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = e.coleccion("proveedores").requerir(id)
        val cambios = JsonObject(call.recibir<JsonObject>().filterValues { it !is JsonNull })
        e.validar(JsonObject(actual + cambios), id)
        e.coleccion("proveedores").actualizar(id, cambios.con(
            "nombreActualizadoPor" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora()))
        call.responderVacio()
    }
    delete("proveedores/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion("proveedores").requerir(id)
        val razon = call.request.queryParameters["razon"]?.trim()
        if (razon.isNullOrEmpty()) fallar(HttpStatusCode.BadRequest, "Indica la razón", errores = mapOf("razon" to "Obligatoria"))
        e.coleccion("proveedores").actualizar(id, "estado" to false, "razonEliminacion" to razon,
            "nombreEliminadoPor" to call.nombreUsuario(b), "fechaEliminacion" to e.ahora())
        call.responderVacio()
    }
    delete("proveedores/eliminar-fisico/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion("proveedores").requerir(id)
        if (e.coleccion("compras").filtrar { it.long("proveedorId") == id }.isNotEmpty()) {
            fallar(HttpStatusCode.Conflict, "El proveedor tiene compras registradas; solo puede desactivarse", codigo = "PROVEEDOR_CON_COMPRAS")
        }
        e.coleccion("proveedores").eliminar(id)
        call.responderVacio()
    }
    post("proveedores/{id}/imagen") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion("proveedores").requerir(id)
        val archivo = call.recibirMultipart(b).archivos["imagen"] ?: fallar(HttpStatusCode.BadRequest, "Falta la imagen")
        e.coleccion("proveedores").actualizar(id, "urlImagen" to archivo.url,
            "nombreActualizadoPor" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora())
        call.responderTexto(archivo.url)
    }
    post("proveedores/{id}/contactos") {
        val e = call.empresa(b)
        val id = call.idParam()
        val p = e.coleccion("proveedores").requerir(id)
        val req = call.recibir<CrearContactoProveedorRequest>()
        if (req.nombreCompleto.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombreCompleto" to "Obligatorio"))
        val contacto = aJson(req).con("id" to b.nuevoId(), "nombreCompleto" to req.nombreCompleto.trim(), "estado" to true)
        e.coleccion("proveedores").actualizar(id, "contactos" to (((p["contactos"] as? JsonArray)?.toList() ?: emptyList()) + contacto))
        call.responder(contacto, HttpStatusCode.Created)
    }
    put("proveedores/{id}/contactos/{contactoId}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val contactoId = call.idParam("contactoId")
        val p = e.coleccion("proveedores").requerir(id)
        val cambios = call.recibir<JsonObject>()
        if (cambios.texto("nombreCompleto").isNullOrBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombreCompleto" to "Obligatorio"))
        val contactos = (p["contactos"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
        if (contactos.none { it.long("id") == contactoId && it.booleano("estado") != false }) noEncontrado("Contacto")
        e.coleccion("proveedores").actualizar(id, "contactos" to contactos.map {
            if (it.long("id") == contactoId) JsonObject(it + cambios).con("id" to contactoId) else it
        })
        call.responderVacio()
    }
    delete("proveedores/{id}/contactos/{contactoId}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val contactoId = call.idParam("contactoId")
        val p = e.coleccion("proveedores").requerir(id)
        val contactos = (p["contactos"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
        if (contactos.none { it.long("id") == contactoId }) noEncontrado("Contacto")
        e.coleccion("proveedores").actualizar(id, "contactos" to contactos.filter { it.long("id") != contactoId })
        call.responderVacio()
    }
}
