// Stand-in for the program's backend (the MiTienda API), which can't be had: staff and access
// (employees, users, roles and permissions). Users are the backend's own accounts (b.usuarios, as
// auth/RutasAuth.kt seeds and reads them); a role change raises versionToken so their tokens refresh.
package com.gartadex.TiendaAppSaaS.stubs.backend.administracion

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.ActualizarPermisosEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarEstadoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CambiarRolEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.CrearEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request.DarAccesoEmpleadoRequest
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.DarAccesoEmpleadoResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisoResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.request.InvitarUsuarioRequest
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.InvitarUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.PermisosUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.MembresiaBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.UsuarioBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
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
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonObject
import java.util.UUID

// ---------------------------------------------------------------- roles y permisos

/** Módulo de un permiso: la primera palabra de su clave (VENTAS_CREAR → VENTAS). */
private fun moduloDe(clave: String) = clave.substringBefore('_')

private val permisos: List<PermisoResponse> =
    AppPermission.entries.mapIndexed { i, p -> PermisoResponse(i + 1L, p.key, p.key.replace('_', ' ').lowercase(), moduloDe(p.key)) }

/** Permisos que concede cada rol: ADMIN todos; los demás, los de sus módulos y las claves que nombran (la pantalla de Facturación). */
private val modulosPorRol = mapOf(
    "GERENTE" to null,
    "SUPERVISOR" to setOf("VENTAS", "CAJA", "INVENTARIO", "EMPLEADOS", "USUARIOS", "PRESTAMOS", "PANTALLA_FACTURACION"),
    "VENDEDOR" to setOf("VENTAS", "CLIENTES", "COTIZACIONES", "PANTALLA_FACTURACION"),
    "CAJERO" to setOf("VENTAS", "CAJA", "PANTALLA_FACTURACION"),
    "ALMACENISTA" to setOf("INVENTARIO", "PRODUCTOS", "COMPRAS"),
    "FACTURADOR" to setOf("VENTAS", "FEL", "PANTALLA_FACTURACION"),
    "REPARTIDOR" to setOf("VENTAS"),
)

val rolesBackend: List<RolResponse> = AppRole.entries.mapIndexed { i, r ->
    val modulos = modulosPorRol[r.key]
    RolResponse(
        id = i + 1L,
        codigo = r.key,
        descripcion = r.etiqueta,
        permisos = if (r == AppRole.ADMIN || modulos == null) permisos else permisos.filter { moduloDe(it.codigo) in modulos || it.codigo in modulos },
    )
}

private fun codigosDeRoles(rolIds: List<Long>): List<String> {
    val roles = rolIds.map { id -> rolesBackend.firstOrNull { it.id == id } ?: fallar(HttpStatusCode.BadRequest, "Rol $id no existe") }
    if (roles.isEmpty()) fallar(HttpStatusCode.BadRequest, "Selecciona al menos un rol", errores = mapOf("rolIds" to "Selecciona al menos un rol"))
    return roles.map { it.codigo }.distinct()
}

// ---------------------------------------------------------------- usuarios

private fun Backend.miembros(empresaId: Long): List<Pair<UsuarioBackend, MembresiaBackend>> =
    usuarios.mapNotNull { u -> u.membresias[empresaId]?.let { u to it } }

private fun Backend.miembro(empresaId: Long, usuarioEmpresaId: Long): Pair<UsuarioBackend, MembresiaBackend> =
    miembros(empresaId).firstOrNull { it.second.usuarioEmpresaId == usuarioEmpresaId } ?: noEncontrado("Usuario")

/** Datos de la membresía que no están en UsuarioBackend (tipo de registro, fechas, permisos propios). */
internal fun DatosEmpresa.fichaUsuario(usuarioEmpresaId: Long): JsonObject =
    coleccion("usuarios-empresa").obtener(usuarioEmpresaId) ?: JsonObject(emptyMap())

private fun Backend.resumenUsuario(e: DatosEmpresa, u: UsuarioBackend, m: MembresiaBackend): UsuarioResumenResponse {
    val ficha = e.fichaUsuario(m.usuarioEmpresaId)
    return UsuarioResumenResponse(
        usuarioEmpresaId = m.usuarioEmpresaId,
        usuarioId = u.userId,
        nombres = u.nombre,
        apellidos = u.apellido,
        email = u.email,
        username = ficha.texto("username") ?: u.email,
        tipoRegistro = ficha.texto("tipoRegistro") ?: "PROPIO",
        activo = ficha.texto("activo")?.toBooleanStrictOrNull() ?: true,
        verificado = true,
        requiereCambioPassword = ficha.texto("requiereCambioPassword")?.toBooleanStrictOrNull() ?: false,
        estadoVinculo = true,
        roles = m.roles,
        fechaUltimoLogin = sesiones.values.filter { it.usuarioEmpresaId == m.usuarioEmpresaId }.maxOfOrNull { it.creada },
        fechaAsignacion = ficha.texto("fechaAsignacion") ?: "",
    )
}

/** Crea la cuenta (o la vincula si el correo ya existe) con una membresía en la empresa. */
private fun Backend.vincularUsuario(
    e: DatosEmpresa, email: String, nombres: String, apellidos: String, roles: List<String>, tipoRegistro: String, username: String? = null,
): Triple<UsuarioBackend, MembresiaBackend, String?> {
    val existente = usuarios.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    if (existente?.membresias?.containsKey(e.empresaId) == true) {
        fallar(HttpStatusCode.Conflict, "El usuario ya pertenece a la empresa", "USUARIO_DUPLICADO", mapOf("email" to "Ya pertenece a la empresa"))
    }
    val password = if (existente == null) "Tmp-" + UUID.randomUUID().toString().take(8) else null
    val usuario = existente ?: UsuarioBackend(nuevoId(), email.trim(), password!!, nombres.trim(), apellidos.trim()).also { usuarios += it }
    val membresia = MembresiaBackend(nuevoId(), e.empresaId, roles)
    usuario.membresias[e.empresaId] = membresia
    e.coleccion("usuarios-empresa").guardar(
        membresia.usuarioEmpresaId,
        JsonObject(emptyMap()).con(
            "tipoRegistro" to tipoRegistro, "username" to (username ?: usuario.email), "fechaAsignacion" to e.ahora(),
            "requiereCambioPassword" to (password != null).toString(),
        ),
    )
    return Triple(usuario, membresia, password)
}

/** Los tokens del usuario dejan de valer: el programa refresca y lee roles y permisos nuevos. */
private fun Backend.invalidarTokens(usuarioEmpresaId: Long) =
    sesiones.values.filter { it.usuarioEmpresaId == usuarioEmpresaId }.forEach { it.versionToken++ }

private fun Backend.resetearPassword(e: DatosEmpresa, usuarioEmpresaId: Long): DarAccesoEmpleadoResponse {
    val (u, m) = miembro(e.empresaId, usuarioEmpresaId)
    if (m.roles.contains("ADMIN") && u.userId == 1L) fallar(HttpStatusCode.BadRequest, "No se puede resetear la contraseña del administrador")
    u.password = "Tmp-" + UUID.randomUUID().toString().take(8)
    sesiones.values.filter { it.userId == u.userId && it.activa }.forEach { it.activa = false; it.motivoCierre = "Contraseña restablecida por un administrador" }
    e.coleccion("usuarios-empresa").guardar(usuarioEmpresaId, e.fichaUsuario(usuarioEmpresaId).con("requiereCambioPassword" to "true"))
    return DarAccesoEmpleadoResponse(usuarioEmpresaId, e.fichaUsuario(usuarioEmpresaId).texto("username") ?: u.email, u.password)
}

// ---------------------------------------------------------------- empleados

private fun EmpleadoDetalleResponse.resumen() = EmpleadoResumenResponse(
    id = id, codigoEmpleado = codigoEmpleado, nombres = nombres, apellidos = apellidos, cargo = cargo,
    departamento = departamento, tipoEmpleado = tipoEmpleado, tipoContrato = tipoContrato, estado = estado,
    fechaIngreso = fechaIngreso, fechaBaja = fechaBaja, tieneAccesoSistema = tieneAccesoSistema,
    tieneCredencialActiva = tieneCredencialActiva, fechaCreacion = fechaCreacion,
)

private fun validarEmpleado(nombres: String, apellidos: String, fechaIngreso: String) {
    val errores = buildMap {
        if (nombres.isBlank()) put("nombres", "Los nombres son obligatorios")
        if (apellidos.isBlank()) put("apellidos", "Los apellidos son obligatorios")
        if (fechaIngreso.isBlank()) put("fechaIngreso", "La fecha de ingreso es obligatoria")
    }
    if (errores.isNotEmpty()) fallar(HttpStatusCode.BadRequest, errores.values.first(), "VALIDACION", errores)
}

fun Route.rutasAdministracion(b: Backend) {
    get("roles") { call.empresa(b); call.responder(rolesBackend) }
    get("permisos") {
        call.empresa(b)
        call.responder(permisos.groupBy { it.modulo }.map { (modulo, lista) -> PermisosPorModuloResponse(modulo, lista) })
    }

    get("usuarios") {
        val e = call.empresa(b)
        call.responder(b.miembros(e.empresaId).map { (u, m) -> b.resumenUsuario(e, u, m) })
    }
    post("usuarios/invitar") {
        val e = call.empresa(b)
        val req = call.recibir<InvitarUsuarioRequest>()
        if ('@' !in req.email) fallar(HttpStatusCode.BadRequest, "Ingresa un correo válido", errores = mapOf("email" to "Ingresa un correo válido"))
        val roles = codigosDeRoles(req.rolIds)
        if ("ADMIN" in roles) fallar(HttpStatusCode.BadRequest, "El rol ADMIN no se puede asignar a un invitado")
        val (u, m, password) = b.vincularUsuario(e, req.email, req.nombres, req.apellidos, roles, "INVITADO")
        call.responder(
            InvitarUsuarioResponse(
                usuarioEmpresaId = m.usuarioEmpresaId, email = u.email, usuarioNuevo = password != null,
                usuarioId = u.userId.toString(), tenantId = e.empresaId.toString(), rolesAsignados = roles, passwordTemporal = password,
            ),
            HttpStatusCode.Created,
        )
    }
    post("usuarios/{id}/reset-password") {
        val e = call.empresa(b)
        call.responder(b.resetearPassword(e, call.idParam()))
    }
    put("usuarios/{id}/rol") {
        val e = call.empresa(b)
        val id = call.idParam()
        val (u, m) = b.miembro(e.empresaId, id)
        if ("ADMIN" in m.roles) fallar(HttpStatusCode.BadRequest, "Los roles del administrador no se cambian")
        val roles = codigosDeRoles(call.recibir<CambiarRolEmpleadoRequest>().rolIds)
        u.membresias[e.empresaId] = m.copy(roles = roles)
        b.invalidarTokens(id)
        call.responderVacio()
    }
    for (tipo in listOf("permisos-extra", "permisos-revocados")) {
        put("usuarios/{id}/$tipo") {
            val e = call.empresa(b)
            val id = call.idParam()
            b.miembro(e.empresaId, id)
            val lista = call.recibir<ActualizarPermisosEmpleadoRequest>().permisos.distinct()
            val desconocidos = lista.filter { p -> permisos.none { it.codigo == p } }
            if (desconocidos.isNotEmpty()) fallar(HttpStatusCode.BadRequest, "Permiso desconocido: ${desconocidos.first()}")
            e.coleccion("usuarios-empresa").guardar(id, e.fichaUsuario(id).con(tipo to lista))
            b.invalidarTokens(id)
            call.responderVacio()
        }
    }
    get("usuarios/{id}/permisos") {
        val e = call.empresa(b)
        val id = call.idParam()
        b.miembro(e.empresaId, id)
        val ficha = e.fichaUsuario(id)
        call.responder(
            PermisosUsuarioResponse(
                permisosExtra = ficha["permisos-extra"]?.let { jsonLista(it) }.orEmpty(),
                permisosRevocados = ficha["permisos-revocados"]?.let { jsonLista(it) }.orEmpty(),
            ),
        )
    }

    val empleados = { e: DatosEmpresa -> e.coleccion("empleados") }
    get("empleados") {
        val e = call.empresa(b)
        val estado = call.request.queryParameters["estado"]
        val lista = empleados(e).lista<EmpleadoDetalleResponse>()
            .filter { estado == null || it.estado == estado }
            .map { it.resumen() }
        call.responder(lista)
    }
    post("empleados") {
        val e = call.empresa(b)
        val req = call.recibir<CrearEmpleadoRequest>()
        validarEmpleado(req.nombres, req.apellidos, req.fechaIngreso)
        if (req.dpi != null && empleados(e).todos().any { it.texto("dpi") == req.dpi }) {
            fallar(HttpStatusCode.Conflict, "Ya existe un empleado con ese DPI", errores = mapOf("dpi" to "DPI duplicado"))
        }
        val id = b.nuevoId()
        val detalle = EmpleadoDetalleResponse(
            id = id, codigoEmpleado = "EMP-%04d".format(empleados(e).todos().size + 1), nombres = req.nombres,
            apellidos = req.apellidos, dpi = req.dpi, fechaNacimiento = req.fechaNacimiento, telefono = req.telefono,
            email = req.email, direccion = req.direccion, cargo = req.cargo, departamento = req.departamento,
            tipoEmpleado = req.tipoEmpleado, tipoContrato = req.tipoContrato, fechaIngreso = req.fechaIngreso,
            estado = "ACTIVO", fechaCreacion = e.ahora(),
        )
        empleados(e).guardar(id, aJson(detalle))
        call.responder(detalle, HttpStatusCode.Created)
    }
    get("empleados/{id}") {
        val e = call.empresa(b)
        call.responder(empleados(e).requerirComo<EmpleadoDetalleResponse>(call.idParam()))
    }
    put("empleados/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = empleados(e).requerirComo<EmpleadoDetalleResponse>(id)
        val req = call.recibir<ActualizarEmpleadoRequest>()
        validarEmpleado(req.nombres, req.apellidos, req.fechaIngreso)
        val nuevo = actual.copy(
            nombres = req.nombres, apellidos = req.apellidos, dpi = req.dpi, fechaNacimiento = req.fechaNacimiento,
            telefono = req.telefono, email = req.email, direccion = req.direccion, cargo = req.cargo,
            departamento = req.departamento, tipoEmpleado = req.tipoEmpleado, tipoContrato = req.tipoContrato,
            fechaIngreso = req.fechaIngreso, fechaActualizacion = e.ahora(),
        )
        empleados(e).guardar(id, aJson(nuevo))
        call.responderVacio()
    }
    put("empleados/{id}/estado") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = empleados(e).requerirComo<EmpleadoDetalleResponse>(id)
        val req = call.recibir<CambiarEstadoEmpleadoRequest>()
        if (req.estado == actual.estado) fallar(HttpStatusCode.Conflict, "El empleado ya está en ese estado")
        if (req.estado == "DADO_DE_BAJA" && req.motivo.isNullOrBlank()) {
            fallar(HttpStatusCode.BadRequest, "El motivo es obligatorio", errores = mapOf("motivo" to "El motivo es obligatorio"))
        }
        val baja = req.estado == "DADO_DE_BAJA"
        empleados(e).guardar(id, aJson(actual.copy(estado = req.estado, fechaBaja = if (baja) e.hoy() else null, fechaActualizacion = e.ahora())))
        // Dar de baja cierra sus sesiones.
        if (baja) actual.usuarioEmpresaId?.let { ue -> b.sesiones.values.filter { it.usuarioEmpresaId == ue }.forEach { it.activa = false; it.motivoCierre = "Usuario desactivado" } }
        call.responderVacio()
    }
    post("empleados/{id}/acceso") {
        val e = call.empresa(b)
        val id = call.idParam()
        val actual = empleados(e).requerirComo<EmpleadoDetalleResponse>(id)
        if (actual.tieneAccesoSistema) fallar(HttpStatusCode.Conflict, "El empleado ya tiene acceso al sistema")
        if (actual.estado != "ACTIVO") fallar(HttpStatusCode.BadRequest, "Solo un empleado activo puede tener acceso")
        val req = call.recibir<DarAccesoEmpleadoRequest>()
        if (req.username.isBlank()) fallar(HttpStatusCode.BadRequest, "El usuario es obligatorio", errores = mapOf("username" to "Obligatorio"))
        val roles = codigosDeRoles(req.rolIds)
        val email = actual.email?.takeIf { it.isNotBlank() } ?: "${req.username.trim()}@${e.empresaId}.local"
        val (_, m, password) = b.vincularUsuario(e, email, actual.nombres, actual.apellidos, roles, "EMPLEADO", req.username.trim())
        empleados(e).guardar(id, aJson(actual.copy(tieneAccesoSistema = true, usuarioEmpresaId = m.usuarioEmpresaId, username = req.username.trim())))
        call.responder(DarAccesoEmpleadoResponse(m.usuarioEmpresaId, req.username.trim(), password), HttpStatusCode.Created)
    }
}

internal fun jsonLista(e: kotlinx.serialization.json.JsonElement): List<String> =
    (e as? kotlinx.serialization.json.JsonArray)?.map { (it as kotlinx.serialization.json.JsonPrimitive).content }.orEmpty()
