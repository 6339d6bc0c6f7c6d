// Stand-in for the backend's physical-credential API (credenciales-fisicas: issue, card data, code, suspend or
// revoke, delete, lists) over the same "credenciales-fisicas" collection that perfil/credencial and the terminal
// unlock read; and the credential card templates (plantillas-credencial), stored per company by the client's UUID. Also the supervisor authorisation (autorizar) checked against those credentials.
package com.gartadex.TiendaAppSaaS.stubs.backend.administracion

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote.GuardarPlantillaCredencialRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote.PlantillaCredencialResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.ActualizarCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.AutorizacionRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.AutorizacionResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.EmitirCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialTarjetaResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.permisosDe
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.noEncontrado
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.util.UUID
import kotlinx.serialization.json.JsonObject

private const val CREDENCIALES = "credenciales-fisicas"
private const val PLANTILLAS = "plantillas-credencial"
private val ESTADOS = setOf("ACTIVA", "SUSPENDIDA", "REVOCADA")

/** El usuario de la empresa dueño de [usuarioEmpresaId], o 404. */
private fun Backend.usuarioDe(e: DatosEmpresa, usuarioEmpresaId: Long) =
    usuarios.firstOrNull { it.membresias[e.empresaId]?.usuarioEmpresaId == usuarioEmpresaId } ?: noEncontrado("Usuario")

private fun Backend.fila(e: DatosEmpresa, c: JsonObject): CredencialFisicaListResponse =
    c.con("nombreEmpleado" to runCatching { usuarioDe(e, c.long("usuarioEmpresaId")!!).let { "${it.nombre} ${it.apellido}".trim() } }.getOrNull())
        .como()

/** Código corto: de 6 a 15 letras o números, único en la empresa. */
private fun DatosEmpresa.validarCodigo(codigo: String, excepto: Long?): String {
    val c = codigo.trim().uppercase()
    if (c.length !in 6..15 || !c.all { it.isLetterOrDigit() }) {
        fallar(HttpStatusCode.BadRequest, "El código debe tener de 6 a 15 letras o números", errores = mapOf("codigoCorto" to "Inválido"))
    }
    if (coleccion(CREDENCIALES).filtrar { it.texto("codigoCorto") == c && it.long("id") != excepto && it.texto("estado") != "REVOCADA" }.isNotEmpty()) {
        fallar(HttpStatusCode.Conflict, "Ese código ya está en uso", "CODIGO_DUPLICADO")
    }
    return c
}

fun Route.rutasCredenciales(b: Backend) {
    get("credenciales-fisicas") {
        val e = call.empresa(b)
        call.responder(e.coleccion(CREDENCIALES).filtrar { it.texto("estado") == "ACTIVA" }.map { b.fila(e, it) })
    }
    get("credenciales-fisicas/empleado/{id}") {
        val e = call.empresa(b)
        val ue = call.idParam()
        call.responder(e.coleccion(CREDENCIALES).filtrar { it.long("usuarioEmpresaId") == ue }.sortedByDescending { it.long("id") }.map { b.fila(e, it) })
    }
    post("credenciales-fisicas") {
        val e = call.empresa(b)
        val r = call.recibir<EmitirCredencialRequest>()
        b.usuarioDe(e, r.usuarioEmpresaId)
        // Una sola credencial vigente por usuario: la anterior se revoca (o suspende) antes de emitir otra.
        if (e.coleccion(CREDENCIALES).filtrar { it.long("usuarioEmpresaId") == r.usuarioEmpresaId && it.texto("estado") == "ACTIVA" }.isNotEmpty()) {
            fallar(HttpStatusCode.Conflict, "El usuario ya tiene una credencial activa", "CREDENCIAL_ACTIVA")
        }
        val codigo = r.codigoCorto?.takeIf { it.isNotBlank() }?.let { e.validarCodigo(it, null) }
            ?: generateSequence { UUID.randomUUID().toString().replace("-", "").take(8).uppercase() }
                .first { c -> e.coleccion(CREDENCIALES).filtrar { it.texto("codigoCorto") == c }.isEmpty() }
        val c = e.coleccion(CREDENCIALES).crear(JsonObject(emptyMap()).con(
            "uuid" to UUID.randomUUID().toString(), "usuarioEmpresaId" to r.usuarioEmpresaId, "tipoCredencial" to r.tipoCredencial,
            "codigoCorto" to codigo, "estado" to "ACTIVA", "fechaEmision" to e.ahora(),
        ))
        call.responder(tarjeta(b, e, c), HttpStatusCode.Created)
    }
    get("credenciales-fisicas/tarjeta/{id}") {
        val e = call.empresa(b)
        val ue = call.idParam()
        val c = e.coleccion(CREDENCIALES).filtrar { it.long("usuarioEmpresaId") == ue && it.texto("estado") == "ACTIVA" }.lastOrNull()
            ?: noEncontrado("Credencial")
        call.responder(tarjeta(b, e, c))
    }
    put("credenciales-fisicas/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.coleccion(CREDENCIALES).requerir(id)
        val r = call.recibir<ActualizarCredencialRequest>()
        r.codigoTrackId?.let { e.coleccion(CREDENCIALES).actualizar(id, "codigoCorto" to e.validarCodigo(it, id)) }
        call.responderVacio()
    }
    put("credenciales-fisicas/{id}/estado") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = e.coleccion(CREDENCIALES).requerir(id)
        val r = call.recibir<CambiarEstadoCredencialRequest>()
        if (r.estado !in ESTADOS) fallar(HttpStatusCode.BadRequest, "Estado inválido", errores = mapOf("estado" to "Inválido"))
        if (actual.texto("estado") == "REVOCADA") fallar(HttpStatusCode.Conflict, "La credencial está revocada")
        if (r.estado == "ACTIVA" && e.coleccion(CREDENCIALES).filtrar {
                it.long("usuarioEmpresaId") == actual.long("usuarioEmpresaId") && it.texto("estado") == "ACTIVA" && it.long("id") != id
            }.isNotEmpty()) fallar(HttpStatusCode.Conflict, "El usuario ya tiene otra credencial activa", "CREDENCIAL_ACTIVA")
        e.coleccion(CREDENCIALES).actualizar(id, "estado" to r.estado, "motivoEstado" to r.motivo)
        call.responderVacio()
    }
    delete("credenciales-fisicas/{id}") {
        val e = call.empresa(b)
        e.coleccion(CREDENCIALES).eliminar(call.idParam()) ?: noEncontrado("Credencial")
        call.responderVacio()
    }

    // Autorización con la credencial de un supervisor (uuid leído de la tarjeta + código corto).
    post("autorizar") {
        val e = call.empresa(b)
        val r = call.recibir<AutorizacionRequest>()
        val c = e.coleccion(CREDENCIALES).filtrar { it.texto("uuid") == r.uuid }.firstOrNull()
        val titular = c?.long("usuarioEmpresaId")?.let { ue -> runCatching { b.usuarioDe(e, ue) }.getOrNull()?.let { ue to it } }
        val rechazo = when {
            c == null || titular == null -> "Credencial no encontrada"
            c.texto("estado") != "ACTIVA" -> "La credencial no está activa"
            !c.texto("codigoCorto").equals(r.codigoCorto?.trim(), ignoreCase = true) -> "Código incorrecto"
            AppPermission.VENTAS_DESCUENTO_MANUAL.key !in b.permisosDe(titular.second.membresias[e.empresaId]!!) -> "Sin permiso para autorizar descuentos"
            else -> null
        }
        call.responder(
            if (rechazo != null) AutorizacionResponse(autorizado = false, accion = r.accion, razonRechazo = rechazo, mensaje = rechazo)
            else AutorizacionResponse(
                autorizado = true, usuarioEmpresaId = titular!!.first, accion = r.accion, timestamp = e.ahora(),
                nombreAutorizador = "${titular.second.nombre} ${titular.second.apellido}".trim(),
            )
        )
    }

    // Plantillas del diseñador de credenciales.
    get("plantillas-credencial") {
        call.responder(call.empresa(b).coleccion(PLANTILLAS).todos().map { it.como<PlantillaCredencialResponse>() })
    }
    put("plantillas-credencial/{uuid}") {
        val e = call.empresa(b)
        val uuid = call.parameters["uuid"]!!
        val r = call.recibir<GuardarPlantillaCredencialRequest>()
        if (r.nombre.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombre" to "Obligatorio"))
        val existente = e.coleccion(PLANTILLAS).filtrar { it.texto("uuid") == uuid }.firstOrNull()
        val fila = aJson(PlantillaCredencialResponse(uuid, r.nombre.trim(), r.anchoMm, r.altoMm, r.diseno))
        if (existente != null) e.coleccion(PLANTILLAS).guardar(existente.long("id")!!, fila) else e.coleccion(PLANTILLAS).crear(fila)
        call.responderVacio()
    }
    delete("plantillas-credencial/{uuid}") {
        val e = call.empresa(b)
        val p = e.coleccion(PLANTILLAS).filtrar { it.texto("uuid") == call.parameters["uuid"] }.firstOrNull() ?: noEncontrado("Plantilla")
        e.coleccion(PLANTILLAS).eliminar(p.long("id")!!)
        call.responderVacio()
    }
}

private fun tarjeta(b: Backend, e: DatosEmpresa, c: JsonObject): CredencialTarjetaResponse {
    val ue = c.long("usuarioEmpresaId")!!
    val u = b.usuarioDe(e, ue)
    val empleado = e.coleccion("empleados").filtrar { it.long("usuarioEmpresaId") == ue }.firstOrNull()
    return CredencialTarjetaResponse(
        uuid = c.texto("uuid").orEmpty(), username = empleado?.texto("username") ?: u.email, nombreCompleto = "${u.nombre} ${u.apellido}".trim(),
        cargo = empleado?.texto("cargo"), departamento = empleado?.texto("departamento"),
        empresaNombre = b.empresas.firstOrNull { it.id == e.empresaId }?.nombreComercial,
    )
}
