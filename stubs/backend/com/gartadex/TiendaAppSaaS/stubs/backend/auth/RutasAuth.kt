// Stand-in for the program's backend (the MiTienda API), which can't be had: sign-in (login, refresh,
// logout, company choice and switch, forgotten password, the session registry) and the seeded
// companies and administrator. Tokens are unsigned JWTs carrying the claims the program reads (JwtClaims).
package com.gartadex.TiendaAppSaaS.stubs.backend.auth

import com.gartadex.TiendaAppSaaS.core.network.dto.RespuestaBackend
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.CerrarSesionRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.RefreshTokenRequest
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.LoginTokenResponse
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.response.MiEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.EmpresaBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.MembresiaBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.SesionBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.UsuarioBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.administracion.fichaUsuario
import com.gartadex.TiendaAppSaaS.stubs.backend.administracion.jsonLista
import com.gartadex.TiendaAppSaaS.stubs.backend.administracion.rolesBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.noEncontrado
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.dentroDeHorario
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.horarioGuardado
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.notificarEvento
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.header
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Base64
import java.util.UUID

/**
 * La empresa sembrada, su administrador y, con segundaEmpresa, otra empresa del mismo administrador.
 * Con usaFel la empresa sembrada usa FEL, con su activación en el ambiente de pruebas.
 */
fun Backend.sembrar() {
    val admin = UsuarioBackend(userId = 1, email = config.adminEmail, password = config.adminPassword, nombre = "Administrador", apellido = "Principal")
    empresas += EmpresaBackend(1, config.empresaNombre, "EMP-0001", config.zonaHoraria, config.nivelInventario, usaFel = config.usaFel)
    if (config.usaFel) empresa(1).guardarDocumento("fel-activacion", JsonObject(emptyMap()).con(
        "activo" to true, "estado" to "ACTIVO", "ambiente" to "PRUEBAS", "nombreComercial" to config.empresaNombre,
        "certificadorNombre" to "Certificador de prueba",
    ))
    admin.membresias[1] = MembresiaBackend(usuarioEmpresaId = 1, empresaId = 1, roles = listOf("ADMIN"))
    if (config.segundaEmpresa) {
        empresas += EmpresaBackend(2, config.segundaEmpresaNombre, "EMP-0002", config.zonaHoraria, config.nivelInventario)
        admin.membresias[2] = MembresiaBackend(usuarioEmpresaId = 2, empresaId = 2, roles = listOf("ADMIN"))
    }
    usuarios += admin
}

/** Permisos de [m] en su empresa: los de sus roles (rolesBackend), más los extra y menos los revocados de su ficha. */
fun Backend.permisosDe(m: MembresiaBackend): List<String> {
    val ficha = empresa(m.empresaId).fichaUsuario(m.usuarioEmpresaId)
    val deRoles = rolesBackend.filter { it.codigo in m.roles }.flatMap { r -> r.permisos.map { it.codigo } }
    val extra = ficha["permisos-extra"]?.let { jsonLista(it) }.orEmpty()
    return (deRoles + extra).distinct() - ficha["permisos-revocados"]?.let { jsonLista(it) }.orEmpty().toSet()
}

/** Un JWT sin firma con las claims que lee el programa. */
fun Backend.emitirToken(sesion: SesionBackend): Pair<String, Long> {
    val empresa = empresaSembrada(sesion.empresaId)
    val usuario = usuarios.first { it.userId == sesion.userId }
    val membresia = usuario.membresias.getValue(sesion.empresaId)
    val roles = membresia.roles
    val iat = Instant.now().epochSecond
    val exp = iat + config.tokenMinutos * 60
    val claims = JwtClaims(
        sub = usuario.email,
        empresaId = empresa.id,
        userName = usuario.nombre,
        userLastName = usuario.apellido,
        userMail = usuario.email,
        empresa_nombre_comercial = empresa.nombreComercial,
        empresa_usa_fel = empresa.usaFel,
        empresaCodigo = empresa.codigoUnico,
        empresa_plan_actual = 1,
        empresa_zona_horaria = empresa.zonaHoraria,
        userId = usuario.userId,
        usuarioEmpresaId = sesion.usuarioEmpresaId,
        sessionId = sesion.sessionId,
        roles = roles,
        permisos = permisosDe(membresia),
        iat = iat,
        exp = exp,
        empresa_nivel_inventario = empresa.nivelInventario,
    )
    val b64 = Base64.getUrlEncoder().withoutPadding()
    val cabecera = b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
    // tokenVersion: una claim propia del backend (el programa ignora las que no conoce).
    val payload = JsonObject(aJson(claims) + ("tokenVersion" to JsonPrimitive(sesion.versionToken)))
    val cuerpo = b64.encodeToString(payload.toString().toByteArray())
    return "$cabecera.$cuerpo.sin-firma" to exp
}

/** La respuesta de login/refresh para [sesion]; la caja asignada al dispositivo (cajas-fisicas FIJO) da el modo POS. */
private fun Backend.respuestaToken(sesion: SesionBackend): LoginTokenResponse {
    val (token, exp) = emitirToken(sesion)
    val usuario = usuarios.first { it.userId == sesion.userId }
    val membresia = usuario.membresias.getValue(sesion.empresaId)
    val caja = sesion.deviceUuid?.let { uuid ->
        empresa(sesion.empresaId).coleccion("cajas-fisicas")
            .filtrar { it.texto("dispositivoUuid") == uuid && it.texto("modoDispositivo") == "FIJO" }.firstOrNull()
    }
    return LoginTokenResponse(
        token = token,
        roles = membresia.roles,
        permisos = permisosDe(membresia),
        refreshToken = sesion.refreshToken,
        expiresAt = LocalDateTime.ofInstant(Instant.ofEpochSecond(exp), ZoneId.of(empresaSembrada(sesion.empresaId).zonaHoraria)).toString(),
        deviceMode = if (caja != null) "POS" else "BACKOFFICE",
        cajaId = caja?.long("id"),
        codigoCaja = caja?.texto("codigo"),
        colorSeed = empresa(sesion.empresaId).documento("empresa-perfil")?.texto("colorSeed"),
        tieneOtrasEmpresas = usuario.membresias.size > 1,
    )
}

private fun Backend.empresasDe(usuario: UsuarioBackend): List<EmpresaSeleccionResponse> =
    usuario.membresias.values.map { m ->
        val e = empresaSembrada(m.empresaId)
        EmpresaSeleccionResponse(e.id, e.nombreComercial, e.codigoUnico, accesoActivo = true, estadoEmpresa = e.estado, roles = m.roles.toSet())
    }

/**
 * Horario de servicio (documento "horario-servicio", como horario-servicio/estado): fuera de él solo entra el ADMIN
 * o quien tenga una extensión vigente. Con solicitarAccesoHorario queda una solicitud para el administrador.
 */
private fun Backend.revisarHorario(m: MembresiaBackend, u: UsuarioBackend, solicitar: Boolean) {
    if ("ADMIN" in m.roles) return
    val e = empresa(m.empresaId)
    if (e.dentroDeHorario(e.horarioGuardado())) return
    val ahora = LocalDateTime.parse(e.ahora())
    val extensiones = e.coleccion("horario-extensiones")
    if (extensiones.filtrar { it.long("usuarioEmpresaId") == m.usuarioEmpresaId && LocalDateTime.parse(it.texto("expira")) > ahora }.isNotEmpty()) return
    val solicitudes = e.coleccion("horario-solicitudes")
    if (solicitar && solicitudes.filtrar { it.long("usuarioEmpresaId") == m.usuarioEmpresaId }.isEmpty()) {
        solicitudes.crear(JsonObject(emptyMap()).con("usuarioEmpresaId" to m.usuarioEmpresaId, "nombre" to "${u.nombre} ${u.apellido}".trim()))
    }
    val mensaje = if (solicitar) "Solicitud enviada. Podrás entrar cuando el administrador te dé más tiempo."
    else "Estás fuera del horario de servicio de la empresa."
    fallar(HttpStatusCode.Forbidden, mensaje, "FUERA_DE_HORARIO")
}

fun Route.rutasAuth(b: Backend) {
    post("auth/login") {
        val req = call.recibir<LoginRequest>()
        val usuario = b.usuarios.firstOrNull { it.email.equals(req.email.trim(), ignoreCase = true) }
        if (usuario == null || usuario.password != req.password) {
            fallar(HttpStatusCode.Unauthorized, "Correo o contraseña incorrectos", "CREDENCIALES_INVALIDAS")
        }
        val membresia = when {
            req.empresaId != null -> usuario.membresias[req.empresaId]
                ?: fallar(HttpStatusCode.Forbidden, "No tienes acceso a esa empresa", "SIN_ACCESO_EMPRESA")
            usuario.membresias.size > 1 -> fallar(
                HttpStatusCode.Conflict, "El usuario pertenece a varias empresas", "MULTIPLES_EMPRESAS",
                empresas = JsonArray(b.empresasDe(usuario).map { aJson(it) }),
            )
            else -> usuario.membresias.values.firstOrNull() ?: fallar(HttpStatusCode.Forbidden, "El usuario no tiene empresa", "SIN_EMPRESA")
        }
        b.revisarHorario(membresia, usuario, req.solicitarAccesoHorario == true)
        val sesion = SesionBackend(
            sessionId = UUID.randomUUID().toString(),
            empresaId = membresia.empresaId,
            usuarioEmpresaId = membresia.usuarioEmpresaId,
            userId = usuario.userId,
            email = usuario.email,
            refreshToken = UUID.randomUUID().toString(),
            deviceUuid = req.device?.uuid,
            creada = b.empresa(membresia.empresaId).ahora(),
            dispositivo = req.device,
        )
        b.sesiones[sesion.sessionId] = sesion
        b.empresa(membresia.empresaId).notificarEvento("SISTEMA", "Inicio de sesión", "${req.device?.deviceName ?: "Dispositivo sin nombre"} · ${sesion.creada.replace('T', ' ')}",
            "INFO", "SESION", null, soloUsuario = membresia.usuarioEmpresaId)
        call.responder(b.respuestaToken(sesion))
    }

    post("auth/refresh") {
        val req = call.recibir<RefreshTokenRequest>()
        val sesion = b.sesiones.values.firstOrNull { it.refreshToken == req.refreshToken && req.refreshToken.isNotBlank() }
        // Un refresh token que el backend ya no tiene es una sesión expirada; una sesión cerrada dice por qué (motivoSesionFinalizada).
        if (sesion == null) fallar(HttpStatusCode.Unauthorized, "La sesión expiró. Inicia sesión de nuevo.", "SESION_EXPIRADA")
        if (!sesion.activa) fallar(HttpStatusCode.Unauthorized, sesion.motivoCierre ?: "Sesión revocada", "SESION_INVALIDA")
        sesion.refreshToken = UUID.randomUUID().toString()
        call.responder(b.respuestaToken(sesion))
    }

    post("auth/logout") {
        val req = call.recibir<CerrarSesionRequest>()
        b.sesiones.values.filter { it.refreshToken == req.refreshToken }.forEach { it.activa = false }
        call.responder(RespuestaBackend(mensaje = "Sesión cerrada"))
    }

    post("auth/logout-dispositivo") {
        val actual = call.sesion(b)
        b.sesiones.values.filter { it.userId == actual.userId && (it === actual || (it.deviceUuid != null && it.deviceUuid == actual.deviceUuid)) }
            .forEach { it.activa = false }
        call.responder(RespuestaBackend(mensaje = "Sesiones del dispositivo cerradas"))
    }

    // No se envía correo: se acepta y basta.
    post("auth/forgot-password") {
        call.recibir<JsonObject>()
        call.responder(RespuestaBackend(mensaje = "Si el correo está registrado, recibirás las instrucciones"))
    }

    get("empresa/lista-empresas") {
        val sesion = call.sesion(b)
        val usuario = b.usuarios.first { it.userId == sesion.userId }
        call.responder(b.empresasDe(usuario).map {
            MiEmpresaResponse(it.id, it.nombreComercial, it.codigoUnico, it.accesoActivo, it.estadoEmpresa, it.roles.toList(), actual = it.id == sesion.empresaId)
        })
    }

    // El registro de sesiones: las del usuario del token (perfil) y las de un miembro de la empresa (usuarios).
    get("perfil/sesiones/activas") { val s = call.sesion(b); call.responder(b.sesionesActivas(s.usuarioEmpresaId, s)) }
    get("perfil/sesiones/historial") { call.responder(b.historial(call.sesion(b).usuarioEmpresaId)) }
    delete("perfil/sesiones/todas") { val s = call.sesion(b); b.cerrarSesiones(s.usuarioEmpresaId, exceptoId = s.sessionId, motivo = DESDE_OTRO_DISPOSITIVO); call.responderVacio() }
    delete("perfil/sesiones/{sessionUuid}") { val s = call.sesion(b); b.cerrarSesiones(s.usuarioEmpresaId, sessionId = call.parameters["sessionUuid"], motivo = DESDE_OTRO_DISPOSITIVO); call.responderVacio() }
    get("usuarios/{id}/sesiones/activas") { val s = call.sesion(b); call.responder(b.sesionesActivas(b.miembro(s, call.idParam()), s)) }
    get("usuarios/{id}/sesiones/historial") { val s = call.sesion(b); call.responder(b.historial(b.miembro(s, call.idParam()))) }
    delete("usuarios/{id}/sesiones/todas") { val s = call.sesion(b); b.cerrarSesiones(b.miembro(s, call.idParam())); call.responderVacio() }
    delete("usuarios/{id}/sesiones/{sessionUuid}") {
        val s = call.sesion(b); b.cerrarSesiones(b.miembro(s, call.idParam()), sessionId = call.parameters["sessionUuid"]); call.responderVacio()
    }
}

/** [usuarioEmpresaId] si es de la empresa de [s] (404 si no). */
private fun Backend.miembro(s: SesionBackend, usuarioEmpresaId: Long): Long =
    usuarioEmpresaId.takeIf { id -> usuarios.any { u -> u.membresias[s.empresaId]?.usuarioEmpresaId == id } } ?: noEncontrado("Usuario")

private fun Backend.sesionesActivas(usuarioEmpresaId: Long, actual: SesionBackend) =
    sesiones.values.filter { it.usuarioEmpresaId == usuarioEmpresaId && it.activa }.map { s ->
        val d = s.dispositivo
        SesionActivaResponse(s.sessionId, d?.deviceName, d?.deviceType, d?.os, d?.browser, "127.0.0.1", lastRequest = s.creada, createdAt = s.creada, esActual = s.sessionId == actual.sessionId)
    }

private fun Backend.historial(usuarioEmpresaId: Long) =
    sesiones.values.filter { it.usuarioEmpresaId == usuarioEmpresaId }.map { s ->
        val d = s.dispositivo
        SesionHistorialResponse(s.sessionId, d?.deviceName, d?.deviceType, d?.os, d?.browser, "127.0.0.1", createdAt = s.creada, revoked = !s.activa, motivoCierre = if (s.activa) null else "CERRADA")
    }

/** Lo que lee el programa (motivoSesionFinalizada) de una sesión que el mismo usuario cerró desde otro equipo. */
const val DESDE_OTRO_DISPOSITIVO = "Sesión cerrada por el propio usuario desde otro dispositivo"

private fun Backend.cerrarSesiones(usuarioEmpresaId: Long, sessionId: String? = null, exceptoId: String? = null,
                                   motivo: String = "Sesión revocada por un administrador") {
    val cerrar = sesiones.values.filter { it.usuarioEmpresaId == usuarioEmpresaId && it.sessionId != exceptoId && (sessionId == null || it.sessionId == sessionId) }
    if (sessionId != null && cerrar.isEmpty()) noEncontrado("Sesión")
    cerrar.forEach { it.activa = false; it.motivoCierre = motivo }
}
