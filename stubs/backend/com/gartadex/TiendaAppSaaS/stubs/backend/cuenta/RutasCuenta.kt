// Stand-in for the program's backend (the MiTienda API), which can't be had: the "cuenta" part —
// perfil, notificaciones, avisos (notas), horario de servicio, mi plan / facturas SaaS, resumen de
// alertas de productos para Inicio y el desbloqueo de la terminal con credencial. Las demás partes dejan aquí
// las notificaciones de sus eventos (venta, turno, stock bajo mínimo…) para quien las tiene encendidas, y
// leen el horario de servicio guardado.
package com.gartadex.TiendaAppSaaS.stubs.backend.cuenta

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.ActualizarAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request.CrearAvisoRequest
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.response.AvisoResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.DesbloqueoTerminalRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.DesbloqueoTerminalResponse
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.request.OtorgarExtensionRequest
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioCalculator
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioLocal
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.EstadoHorarioResponse
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.ExtensionOtorgadaResponse
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.SolicitudExtensionResponse
import com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response.AlertasProductoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response.BajoMinimoItemResponse
import com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response.BajoMinimoResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.CobroResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.FacturasPendientesResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.MiFacturaResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.MiPlanResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.ActualizarDatosPersonalesRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.CambiarCodigoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.CambiarContrasenaRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.MiCredencialResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.PerfilResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.administracion.PERMISOS
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.SesionBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.cambio
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.porVencer
import com.gartadex.TiendaAppSaaS.stubs.backend.reportes.costoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.stubs.backend.reportes.preciosSinAjustar
import com.gartadex.TiendaAppSaaS.stubs.backend.reportes.sinRotar
import com.gartadex.TiendaAppSaaS.stubs.backend.reportes.ventasBajoCosto
import com.gartadex.TiendaAppSaaS.stubs.backend.reportes.ventasSinCosto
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
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.LocalDate
import java.time.LocalDateTime
import java.math.BigDecimal
import java.math.RoundingMode

/** Deja una notificación en la bandeja de un usuario (las demás partes y las pruebas la usan). */
fun notificar(b: Backend, empresaId: Long, usuarioEmpresaId: Long, titulo: String, cuerpo: String? = null,
              tipo: String = "INFO", categoria: String = "SISTEMA", referenciaTipo: String? = null,
              referenciaId: Long? = null, metadata: String? = null): JsonObject {
    val e = b.empresa(empresaId)
    return e.coleccion("notificaciones").crear(
        aJson(NotificacionResponse(categoriaCodigo = categoria, titulo = titulo, cuerpo = cuerpo, tipo = tipo,
            referenciaTipo = referenciaTipo, referenciaId = referenciaId, metadata = metadata,
            fechaCreacion = e.ahora())).con("usuarioEmpresaId" to usuarioEmpresaId)
    )
}

/**
 * Un evento de la empresa: deja la notificación a cada usuario cuyo permiso de notificación tiene encendida
 * [categoria] (o solo a [soloUsuario]); con nivel AVISO va solo el título. [referenciaTipo], [referenciaId] y
 * [metadata] son lo que lee DeepLinkResolver para abrir la pantalla del evento.
 */
fun DatosEmpresa.notificarEvento(categoria: String, titulo: String, cuerpo: String, tipo: String, referenciaTipo: String,
                                 referenciaId: Long?, metadata: String? = null, soloUsuario: Long? = null) {
    coleccion(PERMISOS).filtrar {
        it.texto("categoriaCodigo") == categoria && it.booleano("permitido") == true && (soloUsuario == null || it.long("usuarioEmpresaId") == soloUsuario)
    }.forEach { p ->
        notificar(backend, empresaId, p.long("usuarioEmpresaId")!!, titulo, cuerpo.takeIf { p.texto("nivelDetalle") != "AVISO" }, tipo,
            categoria, referenciaTipo, referenciaId, metadata)
    }
}

private fun BigDecimal.quetzales() = "Q" + setScale(2, RoundingMode.HALF_UP).toPlainString()
private fun BigDecimal.cantidad() = stripTrailingZeros().toPlainString()

/** Venta confirmada o anulada (VENTA_COMPLETADA / VENTA_ANULADA): abre la venta. */
fun DatosEmpresa.avisarVenta(tag: String, v: JsonObject) = notificarEvento("VENTA",
    if (tag == "VENTA_ANULADA") "Venta anulada" else "Venta realizada",
    "${v.texto("numeroDocumento") ?: "#" + v.long("numeroInterno")} · ${v.texto("nombreCliente") ?: "Consumidor final"} · ${v.decimal("total").quetzales()}",
    if (tag == "VENTA_ANULADA") "ADVERTENCIA" else "EXITO", "VENTA", v.long("id"))

/** Turno abierto o cerrado: abre el turno en su estación de cobro (la caja va en la metadata). */
fun DatosEmpresa.notificarTurno(t: JsonObject) {
    val cerrado = t.texto("estadoApertura") == "CERRADA"
    notificarEvento("APERTURA_CAJA", if (cerrado) "Caja cerrada" else "Caja abierta",
        "${t.texto("nombreCaja")} · turno ${t.long("numeroTurno")} · ${t.texto("nombreCajero")}" +
            if (cerrado) " · diferencia ${t.decimal("diferenciaCierre").quetzales()}" else "",
        if (cerrado && t.decimal("diferenciaCierre").signum() != 0) "ADVERTENCIA" else "INFO", "APERTURA_CAJA", t.long("id"),
        """{"cajaFisicaId":${t.long("cajaFisicaId")}}""")
}

/** Un movimiento que deja el producto [p] bajo su mínimo (antes no lo estaba); las transferencias no cambian el total. */
fun DatosEmpresa.avisarStockBajo(p: JsonObject, antes: BigDecimal, origen: String?) {
    val minimo = p.decimal("stockMinimo")
    val actual = p.decimal("stockActual")
    if (origen == "TRANSFERENCIA" || minimo.signum() <= 0 || antes < minimo || actual >= minimo) return
    notificarEvento("PRODUCTO", "Stock bajo: ${p.texto("nombre")}", "Quedan ${actual.cantidad()} (mínimo ${minimo.cantidad()})",
        "ALERTA", "PRODUCTO", p.long("id"))
}

/** Transferencia entre bodegas: una notificación de producto que abre la transferencia (transferenciaId). */
fun DatosEmpresa.avisarTransferencia(t: JsonObject) {
    val items = (t["items"] as? JsonArray).orEmpty().map { it.jsonObject }
    notificarEvento("PRODUCTO", "Transferencia ${t.texto("codigo")}",
        "${items.size} producto(s) de ${t.texto("bodegaOrigenNombre")} a ${t.texto("bodegaDestinoNombre")}", "INFO", "PRODUCTO",
        items.firstOrNull()?.long("productoId"), """{"transferenciaId":${t.long("id")}}""")
}

/** Compra aplicada con saldo por pagar: abre la compra. */
fun DatosEmpresa.avisarCompra(c: JsonObject) {
    if (c.decimal("saldoPendiente").signum() <= 0) return
    notificarEvento("COMPRA", "Compra por pagar", "${c.texto("numeroCompra")} · ${c.texto("nombreProveedor")} · " +
        "saldo ${c.decimal("saldoPendiente").quetzales()}" + (c.texto("fechaVencimiento")?.let { " · vence ${it.take(10)}" } ?: ""),
        "ADVERTENCIA", "COMPRA", c.long("id"))
}

/** Gasto registrado: abre el gasto. */
fun DatosEmpresa.avisarGasto(g: JsonObject): JsonObject {
    notificarEvento("GASTO", "Gasto registrado", "${g.texto("codigo")} · ${g.texto("descripcion")} · ${g.decimal("montoTotal").quetzales()}",
        "INFO", "GASTO", g.long("id"))
    return g
}

/** Movimiento manual de una fuente de dinero: abre la fuente. */
fun DatosEmpresa.avisarMovimientoFuente(m: JsonObject) = notificarEvento("FUENTE", "Movimiento de fuente",
    "${m.texto("numeroMovimiento")} · ${m.texto("tipoMovimiento")} · ${m.decimal("monto").quetzales()}", "INFO", "FUENTE", m.long("fuenteDineroId"))

/** Abono de un cliente a su crédito: abre el cliente. */
fun DatosEmpresa.avisarAbono(clienteId: Long, monto: BigDecimal) = notificarEvento("CLIENTE", "Abono recibido",
    "${coleccion("clientes").obtener(clienteId)?.texto("nombreCompleto")} · ${monto.quetzales()}", "EXITO", "CLIENTE", clienteId)

/** El horario guardado (documento "horario-servicio") en el tipo con el que lo evalúa el programa. */
fun DatosEmpresa.horarioGuardado(): HorarioServicioLocal? = documento("horario-servicio")?.let { cfg ->
    HorarioServicioLocal(
        restringido = cfg.booleano("restringido") == true, inicio1 = cfg.texto("horarioInicio1"), fin1 = cfg.texto("horarioFin1"),
        inicio2 = cfg.texto("horarioInicio2"), fin2 = cfg.texto("horarioFin2"),
        dias = (cfg["horarioDias"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.intOrNull }?.toSet(),
        toleranciaMin = cfg.long("toleranciaMin")?.toInt() ?: 0,
    )
}

/** ¿Está la hora de la empresa dentro de su horario? Franjas, días y tolerancia, como lo calcula el programa. */
fun DatosEmpresa.dentroDeHorario(h: HorarioServicioLocal?): Boolean =
    h == null || !h.restringido || HorarioServicioCalculator.dentro(h, kotlinx.datetime.LocalDateTime.parse(ahora()))

private val ROLES_MANDO = setOf("ADMIN", "GERENTE", "SUPERVISOR")

private fun Backend.rolesDe(s: SesionBackend): List<String> =
    usuarios.firstOrNull { it.userId == s.userId }?.membresias?.get(s.empresaId)?.roles.orEmpty()

/** Rango para la visibilidad de las notas: ADMIN 3, GERENTE 2, SUPERVISOR 1, resto 0. */
private fun rango(roles: List<String>): Int = when {
    "ADMIN" in roles -> 3
    "GERENTE" in roles -> 2
    "SUPERVISOR" in roles -> 1
    else -> 0
}
private val RANGO_VISIBILIDAD = mapOf("TODOS" to 0, "SUPERVISOR_ARRIBA" to 1, "GERENTE_ARRIBA" to 2, "SOLO_ADMIN" to 3)

private fun ApplicationCall.usuario(b: Backend) =
    sesion(b).let { s -> b.usuarios.firstOrNull { it.userId == s.userId } ?: noEncontrado("Usuario") }

private fun DatosEmpresa.miNotificacion(id: Long, usuarioEmpresaId: Long): JsonObject =
    coleccion("notificaciones").obtener(id)?.takeIf { it.long("usuarioEmpresaId") == usuarioEmpresaId }
        ?: noEncontrado("Notificación")

private fun DatosEmpresa.resumenNotificaciones(usuarioEmpresaId: Long) = NotificacionResumenResponse(
    coleccion("notificaciones").filtrar { it.long("usuarioEmpresaId") == usuarioEmpresaId && it.booleano("leida") != true }.size.toLong()
)

private fun ApplicationCall.estadoHorario(b: Backend): EstadoHorarioResponse {
    val s = sesion(b)
    val e = b.empresa(s.empresaId)
    val cfg = e.documento("horario-servicio")
    val ahora = LocalDateTime.parse(e.ahora())
    val h = e.horarioGuardado()
    val restringido = h?.restringido == true
    val dentro = e.dentroDeHorario(h)
    val extension = e.coleccion("horario-extensiones").filtrar {
        it.long("usuarioEmpresaId") == s.usuarioEmpresaId && LocalDateTime.parse(it.texto("expira")) > ahora
    }.maxByOrNull { it.texto("expira")!! }
    val solicitudes = e.coleccion("horario-solicitudes").todos()
    val esAdmin = "ADMIN" in b.rolesDe(s)
    return EstadoHorarioResponse(
        restringido = restringido, dentroHorario = dentro, accesoPermitido = dentro || extension != null,
        horaServidor = e.ahora(), horarioInicio1 = cfg?.texto("horarioInicio1"), horarioFin1 = cfg?.texto("horarioFin1"),
        horarioInicio2 = h?.inicio2, horarioFin2 = h?.fin2, horarioDias = h?.dias?.sorted(), toleranciaMin = h?.toleranciaMin,
        graciaCajaMin = cfg?.long("graciaCajaMin")?.toInt(),
        extensionActiva = extension != null, extensionExpira = extension?.texto("expira"),
        solicitudPendiente = solicitudes.any { it.long("usuarioEmpresaId") == s.usuarioEmpresaId },
        motivo = if (dentro || extension != null) null else "FUERA_DE_HORARIO",
        solicitudesPendientes = if (esAdmin) solicitudes.map {
            SolicitudExtensionResponse(it.long("usuarioEmpresaId"), it.texto("nombre"))
        } else null,
    )
}

fun Route.rutasCuenta(b: Backend) {
    // ── Perfil ──────────────────────────────────────────────────────────────
    get("perfil") {
        val s = call.sesion(b)
        val u = call.usuario(b)
        val e = b.empresa(s.empresaId)
        val doc = e.documento("perfil-${u.userId}")
        call.responder(PerfilResponse(
            nombres = doc?.texto("nombres") ?: u.nombre, apellidos = doc?.texto("apellidos") ?: u.apellido,
            email = u.email, telefono = doc?.texto("telefono"), fechaNacimiento = doc?.texto("fechaNacimiento"),
            urlFotoPerfil = doc?.texto("urlFotoPerfil"),
            empresaNombre = b.empresas.firstOrNull { it.id == s.empresaId }?.nombreComercial,
            roles = b.rolesDe(s), estadoEnEmpresa = true,
            sesionesActivas = b.sesiones.values.count { it.userId == u.userId && it.activa }.toLong(),
        ))
    }
    put("perfil/datos-personales") {
        val s = call.sesion(b)
        val req = call.recibir<ActualizarDatosPersonalesRequest>()
        if (req.nombres.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombres" to "Obligatorio"))
        req.fechaNacimiento?.takeIf { it.isNotBlank() }?.let {
            runCatching { LocalDate.parse(it) }.getOrNull() ?: fallar(HttpStatusCode.BadRequest, "Fecha de nacimiento inválida")
        }
        val e = b.empresa(s.empresaId)
        val actual = e.documento("perfil-${s.userId}") ?: JsonObject(emptyMap())
        e.guardarDocumento("perfil-${s.userId}", actual.con("nombres" to req.nombres.trim(), "apellidos" to req.apellidos.trim(),
            "telefono" to req.telefono, "fechaNacimiento" to req.fechaNacimiento))
        call.responderVacio()
    }
    put("perfil/foto") {
        val s = call.sesion(b)
        val archivo = call.recibirMultipart(b).archivos.values.firstOrNull()
            ?: fallar(HttpStatusCode.BadRequest, "Falta la foto")
        val e = b.empresa(s.empresaId)
        val actual = e.documento("perfil-${s.userId}") ?: JsonObject(emptyMap())
        e.guardarDocumento("perfil-${s.userId}", actual.con("urlFotoPerfil" to archivo.url))
        call.responderVacio()
    }
    put("perfil/contrasena") {
        val u = call.usuario(b)
        val req = call.recibir<CambiarContrasenaRequest>()
        if (req.passwordActual != u.password) fallar(HttpStatusCode.BadRequest, "La contraseña actual no es correcta", "PASSWORD_INCORRECTA")
        if (req.passwordNueva.length < 8) fallar(HttpStatusCode.BadRequest, "La contraseña nueva debe tener al menos 8 caracteres")
        u.password = req.passwordNueva
        // Las demás sesiones del usuario se cierran: la contraseña ya no es la de su login.
        val s = call.sesion(b)
        b.sesiones.values.filter { it.userId == u.userId && it.sessionId != s.sessionId && it.activa }.forEach { it.activa = false; it.motivoCierre = "Contraseña cambiada" }
        call.responderVacio()
    }
    get("perfil/credencial") {
        val s = call.sesion(b)
        val c = b.empresa(s.empresaId).coleccion("credenciales-fisicas")
            .filtrar { it.long("usuarioEmpresaId") == s.usuarioEmpresaId && it.texto("estado") == "ACTIVA" }.lastOrNull()
        call.responder(MiCredencialResponse(c != null, c?.texto("codigoCorto"), c?.texto("estado")))
    }
    put("perfil/credencial/codigo") {
        val s = call.sesion(b)
        val req = call.recibir<CambiarCodigoCredencialRequest>()
        val codigo = req.codigoCorto.trim().uppercase()
        if (codigo.length !in 6..15 || !codigo.all { it.isLetterOrDigit() }) fallar(HttpStatusCode.BadRequest, "El código debe tener de 6 a 15 letras o números")
        val col = b.empresa(s.empresaId).coleccion("credenciales-fisicas")
        val mia = col.filtrar { it.long("usuarioEmpresaId") == s.usuarioEmpresaId && it.texto("estado") == "ACTIVA" }.lastOrNull()
            ?: noEncontrado("Credencial")
        if (col.filtrar { it.texto("codigoCorto") == codigo && it.long("id") != mia.long("id") }.isNotEmpty()) {
            fallar(HttpStatusCode.Conflict, "Ese código ya está en uso", "CODIGO_DUPLICADO")
        }
        col.actualizar(mia.long("id")!!, "codigoCorto" to codigo)
        call.responderVacio()
    }
    // ── Notificaciones (bandeja del usuario) ─────────────────────────────────
    get("notificaciones") {
        val s = call.sesion(b)
        val mias = call.empresa(b).coleccion("notificaciones").filtrar { it.long("usuarioEmpresaId") == s.usuarioEmpresaId }
            .sortedByDescending { it.long("id") }.map { it.como<NotificacionResponse>() }
        call.responder(call.paginar(mias))
    }
    get("notificaciones/resumen") { call.responder(call.empresa(b).resumenNotificaciones(call.sesion(b).usuarioEmpresaId)) }
    patch("notificaciones/leer-todas") {
        val s = call.sesion(b)
        val e = call.empresa(b)
        e.coleccion("notificaciones").filtrar { it.long("usuarioEmpresaId") == s.usuarioEmpresaId && it.booleano("leida") != true }
            .forEach { e.coleccion("notificaciones").actualizar(it.long("id")!!, "leida" to true, "fechaLectura" to e.ahora()) }
        call.responder(e.resumenNotificaciones(s.usuarioEmpresaId))
    }
    patch("notificaciones/{id}/leer") {
        val s = call.sesion(b)
        val e = call.empresa(b)
        val n = e.miNotificacion(call.idParam(), s.usuarioEmpresaId)
        if (n.booleano("leida") != true) e.coleccion("notificaciones").actualizar(call.idParam(), "leida" to true, "fechaLectura" to e.ahora())
        call.responder(e.resumenNotificaciones(s.usuarioEmpresaId))
    }
    delete("notificaciones/{id}") {
        val s = call.sesion(b)
        val e = call.empresa(b)
        e.miNotificacion(call.idParam(), s.usuarioEmpresaId)
        e.coleccion("notificaciones").eliminar(call.idParam())
        call.responderVacio()
    }
    delete("notificaciones") {
        val s = call.sesion(b)
        val col = call.empresa(b).coleccion("notificaciones")
        col.filtrar { it.long("usuarioEmpresaId") == s.usuarioEmpresaId }.forEach { col.eliminar(it.long("id")!!) }
        call.responderVacio()
    }

    // ── Avisos (notas y tareas del equipo) ────────────────────────────────────
    fun ApplicationCall.avisoGestionable(id: Long): JsonObject {
        val s = sesion(b)
        val aviso = empresa(b).coleccion("avisos").requerir(id)
        if (aviso.long("autorId") != s.usuarioEmpresaId && b.rolesDe(s).none { it in ROLES_MANDO }) {
            fallar(HttpStatusCode.Forbidden, "Solo quien la escribió o un encargado puede cambiar esta nota")
        }
        return aviso
    }
    get("avisos") {
        val s = call.sesion(b)
        val e = call.empresa(b)
        val miRango = rango(b.rolesDe(s))
        val hoy = e.hoy()
        call.responder(e.coleccion("avisos").filtrar {
            (RANGO_VISIBILIDAD[it.texto("visibilidad")] ?: 0) <= miRango && (it.texto("fechaExpira")?.let { f -> f >= hoy } ?: true)
        }.sortedByDescending { it.long("id") }.map { it.como<AvisoResponse>() })
    }
    post("avisos") {
        val s = call.sesion(b)
        val e = call.empresa(b)
        val req = call.recibir<CrearAvisoRequest>()
        if (req.texto.isBlank()) fallar(HttpStatusCode.BadRequest, "La nota no puede estar vacía", errores = mapOf("texto" to "Obligatorio"))
        if ((RANGO_VISIBILIDAD[req.visibilidad] ?: 0) > rango(b.rolesDe(s))) fallar(HttpStatusCode.Forbidden, "No puedes publicar con esa visibilidad")
        val u = call.usuario(b)
        val fila = e.coleccion("avisos").crear(aJson(AvisoResponse(0, req.texto.trim(), req.color, req.visibilidad, req.esTarea,
            autorId = s.usuarioEmpresaId, autorNombre = "${u.nombre} ${u.apellido}".trim(), fechaExpira = req.fechaExpira,
            fechaCreacion = e.ahora())))
        call.responder(fila.como<AvisoResponse>(), HttpStatusCode.Created)
    }
    put("avisos/{id}") {
        val aviso = call.avisoGestionable(call.idParam())
        val req = call.recibir<ActualizarAvisoRequest>()
        if (req.texto != null && req.texto.isBlank()) fallar(HttpStatusCode.BadRequest, "La nota no puede estar vacía")
        val e = call.empresa(b)
        val fila = e.coleccion("avisos").actualizar(aviso.long("id")!!,
            "texto" to (req.texto?.trim() ?: aviso.texto("texto")), "color" to (req.color ?: aviso.texto("color")),
            "visibilidad" to (req.visibilidad ?: aviso.texto("visibilidad")),
            "esTarea" to (req.esTarea ?: aviso.booleano("esTarea")), "fechaExpira" to req.fechaExpira,
            "fechaActualizacion" to e.ahora())
        call.responder(fila.como<AvisoResponse>())
    }
    patch("avisos/{id}/realizar") {
        val s = call.sesion(b)
        val e = call.empresa(b)
        val aviso = e.coleccion("avisos").requerir(call.idParam())
        if (aviso.booleano("esTarea") != true) fallar(HttpStatusCode.BadRequest, "Solo las tareas se marcan como realizadas")
        if (aviso.booleano("realizado") != true) {
            val u = call.usuario(b)
            e.coleccion("avisos").actualizar(call.idParam(), "realizado" to true, "realizadoPorNombre" to "${u.nombre} ${u.apellido}".trim())
        }
        call.responderVacio()
    }
    delete("avisos/{id}") {
        call.avisoGestionable(call.idParam())
        call.empresa(b).coleccion("avisos").eliminar(call.idParam())
        call.responderVacio()
    }

    // ── Horario de servicio ──────────────────────────────────────────────────
    get("horario-servicio/estado") { call.responder(call.estadoHorario(b)) }
    post("horario-servicio/extension/solicitar") {
        val s = call.sesion(b)
        val col = call.empresa(b).coleccion("horario-solicitudes")
        if (col.filtrar { it.long("usuarioEmpresaId") == s.usuarioEmpresaId }.isEmpty()) {
            val u = call.usuario(b)
            col.crear(JsonObject(emptyMap()).con("usuarioEmpresaId" to s.usuarioEmpresaId, "nombre" to "${u.nombre} ${u.apellido}".trim()))
            b.emitir(s.empresaId, "general", cambio("HORARIO_EXTENSION_SOLICITADA", s.usuarioEmpresaId)
                .con("mensaje" to "${u.nombre} ${u.apellido}".trim() + " pide más tiempo"))
        }
        call.responder(call.estadoHorario(b))
    }
    post("horario-servicio/extension/otorgar") {
        val s = call.sesion(b)
        if ("ADMIN" !in b.rolesDe(s)) fallar(HttpStatusCode.Forbidden, "Solo un administrador puede dar más tiempo")
        val req = call.recibir<OtorgarExtensionRequest>()
        val minutos = req.minutos ?: 30
        if (minutos !in 1..720) fallar(HttpStatusCode.BadRequest, "Minutos fuera de rango")
        val e = call.empresa(b)
        val solicitudes = e.coleccion("horario-solicitudes")
        val destino = solicitudes.filtrar { req.usuarioEmpresaId == null || it.long("usuarioEmpresaId") == req.usuarioEmpresaId }
        val ids = destino.mapNotNull { it.long("usuarioEmpresaId") }.ifEmpty { listOfNotNull(req.usuarioEmpresaId) }
        if (ids.isEmpty()) noEncontrado("Solicitud de extensión")
        val expira = LocalDateTime.parse(e.ahora()).plusMinutes(minutos.toLong()).toString()
        ids.forEach { e.coleccion("horario-extensiones").crear(JsonObject(emptyMap()).con("usuarioEmpresaId" to it, "expira" to expira)) }
        destino.forEach { solicitudes.eliminar(it.long("id")!!) }
        ids.forEach { b.emitir(s.empresaId, "general", cambio("HORARIO_EXTENSION_APROBADA", it)) }
        call.responder(ExtensionOtorgadaResponse(expira, minutos, ids))
    }

    // ── Mi plan y facturas SaaS (sin pagos: prueba gratuita) ───────────────────
    get("empresa/mi-plan") {
        val s = call.sesion(b)
        val e = call.empresa(b)
        val facturas = e.coleccion("facturas-saas").todos().map { it.como<MiFacturaResponse>() }
        val pendientes = facturas.filter { it.estado == "PENDIENTE" || it.estado == "VENCIDA" }
        val inicio = LocalDate.parse(e.hoy())
        call.responder(MiPlanResponse(
            planId = 1, planNombre = "Prueba", planDescripcion = "Prueba gratuita", precioMensual = Decimal.ZERO,
            estadoSuscripcion = "TRIAL", cicloFacturacion = "MENSUAL", montoCiclo = Decimal.ZERO, moneda = "GTQ",
            fechaInicio = inicio.toString(), fechaFinCicloActual = inicio.plusDays(14).toString(), diasTrial = 14,
            renovacionAutomatica = false,
            usuariosUsados = b.usuarios.count { s.empresaId in it.membresias }.toLong(), usuariosLimite = 3,
            cajasUsadas = e.coleccion("cajas-fisicas").todos().size.toLong(), cajasLimite = 1,
            bodegasUsadas = e.coleccion("bodegas").todos().size.toLong(), bodegasLimite = 1,
            almacenamientoUsadoBytes = b.archivos.values.sumOf { it.bytes.size.toLong() }, almacenamientoLimiteBytes = 500L * 1024 * 1024,
            complementos = emptyList(),
            cobro = CobroResponse("MENSUAL", "GTQ", Decimal.ZERO, Decimal.ZERO, Decimal.ZERO, Decimal.ZERO),
            facturasPendientes = FacturasPendientesResponse(
                pendientes.size.toLong(), Decimal(pendientes.sumOf { (it.montoTotal?.toString() ?: "0").toBigDecimal() }.toPlainString()),
                pendientes.mapNotNull { it.fechaVencimiento }.minOrNull(), pendientes.any { it.estado == "VENCIDA" }),
        ))
    }
    get("mi-cuenta/facturas") {
        val estado = call.request.queryParameters["estado"]
        val lista = call.empresa(b).coleccion("facturas-saas").todos().map { it.como<MiFacturaResponse>() }
            .filter { estado == null || it.estado == estado }.sortedByDescending { it.fechaEmision }
        call.responder(call.paginar(lista))
    }
    get("mi-cuenta/facturas/{id}") {
        call.responder(call.empresa(b).coleccion("facturas-saas").requerir(call.idParam()).como<MiFacturaResponse>())
    }

    // ── Inicio: resumen de alertas de productos ────────────────────────────────
    get("reportes/productos/alertas/resumen") {
        val e = call.empresa(b)
        val bajo = e.coleccion("productos").filtrar { it.decimal("stockMinimo").signum() > 0 && it.decimal("stockActual") < it.decimal("stockMinimo") }
            .map {
                BajoMinimoItemResponse(it.long("id")!!, it.texto("nombre").orEmpty(), it.texto("categoriaNombre"),
                    Decimal(it.decimal("stockActual").toPlainString()), Decimal(it.decimal("stockMinimo").toPlainString()),
                    Decimal((it.decimal("stockMinimo") - it.decimal("stockActual")).toPlainString()))
            }
        // Las demás secciones, calculadas como en el reporte de productos y en los vencimientos de inventario.
        val q = call.request.queryParameters
        val r = (q["desde"]?.take(10) ?: "0000")..(q["hasta"]?.take(10) ?: "9999")
        call.responder(aJson(AlertasProductoResumenResponse(bajoMinimo = BajoMinimoResponse(bajo.size.toLong(), bajo), porVencer = e.porVencer())).con(
            "ventasBajoCosto" to e.ventasBajoCosto(r), "ventasSinCosto" to e.ventasSinCosto(r), "costoReferenciaSospechoso" to e.costoReferenciaSospechoso(r),
            "preciosSinAjustar" to e.preciosSinAjustar(), "sinRotar" to e.sinRotar(r)))
    }

    // ── Desbloqueo de la terminal con el código de la credencial ───────────────
    post("credencial/desbloqueo") {
        val s = call.sesion(b)
        val req = call.recibir<DesbloqueoTerminalRequest>()
        val c = call.empresa(b).coleccion("credenciales-fisicas").filtrar { it.texto("codigoCorto") == req.codigoAcceso.trim().uppercase() }.lastOrNull()
        val respuesta = when {
            c == null -> DesbloqueoTerminalResponse(ok = false, razonRechazo = "CREDENCIAL_NO_ENCONTRADA")
            c.texto("estado") != "ACTIVA" -> DesbloqueoTerminalResponse(ok = false, razonRechazo = "CREDENCIAL_BLOQUEADA")
            else -> {
                val ue = c.long("usuarioEmpresaId")
                val u = b.usuarios.firstOrNull { x -> x.membresias.values.any { it.usuarioEmpresaId == ue } }
                DesbloqueoTerminalResponse(true, u?.let { "${it.nombre} ${it.apellido}".trim() }, null, ue == s.usuarioEmpresaId, ue)
            }
        }
        call.responder(respuesta)
    }
}
