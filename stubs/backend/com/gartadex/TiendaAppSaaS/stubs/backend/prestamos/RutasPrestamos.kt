// Stand-in for the backend's loans API (prestamos): loans to collect or to pay with a counterparty, the
// disbursement and each payment as a movement on a money source when they touch cash, balance and
// payment state computed from the payments, void, uncollectible, summary and export, over the in-memory store.
package com.gartadex.TiendaAppSaaS.stubs.backend.prestamos

import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.ActualizarPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoPersonaRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.CrearPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.MarcarIncobrableRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.RegistrarAbonoPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoPersonaComboResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.buscar
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.nombreUsuario
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

const val PRESTAMOS = "prestamos"
private const val PERSONAS = "prestamos-personas"

private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
private fun dec(d: Any?) = BigDecimal(d.toString())
private fun decimalDe(v: BigDecimal) = Decimal(v.q().toPlainString())
private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()

/** Abonos vigentes (no anulados) y lo que queda por pagar. */
private fun JsonObject.pagado(): BigDecimal = lista("abonos").filter { it.booleano("anulado") != true }.fold(BigDecimal.ZERO) { a, x -> a + x.decimal("monto") }
private fun JsonObject.saldo(): BigDecimal = (decimal("monto") - pagado()).max(BigDecimal.ZERO)
private fun JsonObject.estadoPago(): String = when {
    booleano("incobrable") == true -> "INCOBRABLE"
    saldo().signum() == 0 -> "PAGADO"
    pagado().signum() > 0 -> "PARCIAL"
    else -> "PENDIENTE"
}

/** Detalle con los valores calculados de los abonos. */
private fun JsonObject.detalle(): PrestamoDetalleResponse = con(
    "totalPagado" to pagado().q(), "saldoPendiente" to saldo().q(), "estadoPago" to estadoPago(),
    "puedeEditarMonto" to (booleano("estado") != false && booleano("afectaCaja") != true && pagado().signum() == 0),
).como()

private fun JsonObject.resumen(): PrestamoResumenResponse = detalle().let {
    PrestamoResumenResponse(it.id, it.numeroPrestamo, it.tipo, it.contraparteTipo, it.contraparteNombre, it.monto, it.totalPagado,
        it.saldoPendiente, it.estadoPago, it.fechaPrestamo, it.fechaLimite)
}

/** Un movimiento en la fuente (EGRESO o INGRESO) con el saldo antes y después; un egreso pide saldo. */
private fun DatosEmpresa.movimiento(fuenteId: Long, tipo: String, monto: BigDecimal, descripcion: String, aperturaCajaId: Long?): JsonObject {
    val fuente = coleccion("fuentes-dinero").obtener(fuenteId)
        ?: fallar(HttpStatusCode.BadRequest, "Fuente de dinero no encontrada", codigo = "FUENTE_NO_ENCONTRADA")
    if (fuente.booleano("activa") == false) fallar(HttpStatusCode.Conflict, "La fuente ${fuente.texto("nombre")} está inactiva", codigo = "FUENTE_INACTIVA")
    val anterior = saldoFuente(fuenteId)
    val egreso = tipo == "EGRESO" || tipo == "REVERSO_INGRESO"
    if (tipo == "EGRESO" && monto > anterior) fallar(HttpStatusCode.Conflict, "Saldo insuficiente en ${fuente.texto("nombre")}", codigo = "SALDO_INSUFICIENTE")
    val ahora = ahora()
    return coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con(
        "fuenteDineroId" to fuenteId, "numeroMovimiento" to "MF-" + (coleccion("movimientos-fuente").todos().size + 1).toString().padStart(6, '0'),
        "tipoMovimiento" to tipo, "origenTipo" to "PRESTAMO", "monto" to monto.q(), "saldoAnterior" to anterior.q(),
        "saldoResultante" to (if (egreso) anterior - monto else anterior + monto).q(), "descripcion" to descripcion,
        "estado" to "APLICADO", "esReversion" to tipo.startsWith("REVERSO"), "aperturaCajaId" to aperturaCajaId,
        "fechaMovimiento" to ahora, "fechaOperacion" to ahora.take(10), "creadoEn" to ahora,
    ))
}

/** Movimiento de signo contrario a [tipo]: deshace un desembolso o un abono. */
private fun reverso(tipo: String) = if (tipo == "EGRESO") "REVERSO_EGRESO" else "REVERSO_INGRESO"

/** Nombre de la contraparte según su tipo (cliente, empleado, usuario de la empresa o persona), o 400. */
private fun ApplicationCall.contraparte(b: Backend, e: DatosEmpresa, tipo: String, id: Long): String {
    fun falta(): Nothing = fallar(HttpStatusCode.BadRequest, "Contraparte no encontrada", errores = mapOf("contraparteId" to "No existe"))
    return when (tipo) {
        "CLIENTE" -> e.coleccion("clientes").obtener(id)?.let { it.texto("nombreCompleto") ?: it.texto("nombre") }
        "EMPLEADO" -> e.coleccion("empleados").obtener(id)?.let { "${it.texto("nombres").orEmpty()} ${it.texto("apellidos").orEmpty()}".trim() }
        "USUARIO" -> b.usuarios.firstOrNull { u -> u.membresias[sesion(b).empresaId]?.usuarioEmpresaId == id }?.let { "${it.nombre} ${it.apellido}".trim() }
        else -> e.coleccion(PERSONAS).obtener(id)?.texto("nombre")
    } ?: falta()
}

private fun DatosEmpresa.crearPersona(r: CrearPrestamoPersonaRequest): JsonObject {
    val nombre = r.nombre.trim()
    if (nombre.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombre" to "Obligatorio"))
    if (coleccion(PERSONAS).todos().any { it.texto("nombre").equals(nombre, ignoreCase = true) }) {
        fallar(HttpStatusCode.Conflict, "Ya existe una persona con ese nombre", errores = mapOf("nombre" to "Duplicado"))
    }
    return coleccion(PERSONAS).crear(JsonObject(emptyMap()).con("nombre" to nombre, "telefono" to r.telefono?.trim()?.ifBlank { null }, "nota" to r.nota))
}

private fun ApplicationCall.filtrados(e: DatosEmpresa): List<JsonObject> {
    val q = request.queryParameters
    fun p(n: String) = q[n]?.takeIf { it.isNotBlank() }
    return e.coleccion(PRESTAMOS).todos().buscar(p("q"), "numeroPrestamo", "contraparteNombre", "nota").filter { x ->
        val dia = x.texto("fechaPrestamo").orEmpty().take(10)
        (p("tipo") == null || x.texto("tipo") == p("tipo")) &&
            (p("estadoPago") == null || x.estadoPago() == p("estadoPago")) &&
            (p("contraparteTipo") == null || x.texto("contraparteTipo") == p("contraparteTipo")) &&
            (p("contraparteId") == null || x.long("contraparteId") == p("contraparteId")!!.toLong()) &&
            (p("desde") == null || dia >= p("desde")!!) && (p("hasta") == null || dia <= p("hasta")!!) &&
            // soloActivos: vigentes y con saldo por cobrar o pagar.
            (p("soloActivos") != "true" || (x.booleano("estado") != false && x.estadoPago() in setOf("PENDIENTE", "PARCIAL")))
    }.sortedByDescending { it.long("id") }
}

/** El préstamo vigente, o 409 si fue anulado. */
private fun DatosEmpresa.vigente(id: Long): JsonObject = coleccion(PRESTAMOS).requerir(id).also {
    if (it.booleano("estado") == false) fallar(HttpStatusCode.Conflict, "El préstamo está anulado", codigo = "PRESTAMO_ANULADO")
}

fun Route.rutasPrestamos(b: Backend) {
    get("prestamos") { call.responder(call.paginar(call.filtrados(call.empresa(b)).map { it.resumen() })) }

    get("prestamos/resumen") {
        val vigentes = call.empresa(b).coleccion(PRESTAMOS).filtrar { it.booleano("estado") != false && it.estadoPago() in setOf("PENDIENTE", "PARCIAL") }
        val cobrar = vigentes.filter { it.texto("tipo") == "COBRAR" }
        val pagar = vigentes.filter { it.texto("tipo") == "PAGAR" }
        val porCobrar = cobrar.fold(BigDecimal.ZERO) { a, x -> a + x.saldo() }
        val porPagar = pagar.fold(BigDecimal.ZERO) { a, x -> a + x.saldo() }
        call.responder(PrestamoKpisResponse(decimalDe(porCobrar), decimalDe(porPagar), decimalDe(porCobrar - porPagar), cobrar.size.toLong(), pagar.size.toLong()))
    }

    get("prestamos/exportar") {
        val filas = call.filtrados(call.empresa(b)).map { x ->
            val d = x.detalle()
            listOf(d.numeroPrestamo, d.fechaPrestamo, if (d.tipo == "COBRAR") "Me deben" else "Yo debo", d.contraparteNombre,
                dec(d.monto).q().toPlainString(), dec(d.totalPagado).q().toPlainString(), dec(d.saldoPendiente).q().toPlainString(),
                if (!d.estado) "ANULADO" else d.estadoPago)
        }
        val a = archivoTabla(call.parameters["formato"], "Préstamos",
            listOf("Número", "Fecha", "Tipo", "Contraparte", "Monto", "Pagado", "Saldo", "Estado"), filas)
        call.responderBytes(a.bytes, a.tipo, "prestamos.${a.extension}")
    }

    get("prestamos/personas") {
        val q = call.request.queryParameters["q"]
        call.responder(call.empresa(b).coleccion(PERSONAS).todos().buscar(q, "nombre", "telefono")
            .sortedBy { it.texto("nombre")?.lowercase() }.map { it.como<PrestamoPersonaComboResponse>() })
    }
    post("prestamos/personas") {
        val p = call.empresa(b).crearPersona(call.recibir<CrearPrestamoPersonaRequest>())
        call.responder(p.como<PrestamoPersonaComboResponse>(), HttpStatusCode.Created)
    }

    get("prestamos/{id}") { call.responder(call.empresa(b).coleccion(PRESTAMOS).requerir(call.idParam()).detalle()) }

    post("prestamos") {
        val e = call.empresa(b)
        val r = call.recibir<CrearPrestamoRequest>()
        // Mismo uuidSync: el préstamo ya registrado (reintento).
        r.uuidSync?.let { u -> e.coleccion(PRESTAMOS).todos().firstOrNull { it.texto("uuidSync") == u } }?.let {
            return@post call.responder(it.detalle(), HttpStatusCode.Created)
        }
        if (r.tipo !in setOf("COBRAR", "PAGAR")) fallar(HttpStatusCode.BadRequest, "Tipo de préstamo inválido", errores = mapOf("tipo" to "Inválido"))
        val monto = dec(r.monto)
        if (monto.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto debe ser mayor a cero", errores = mapOf("monto" to "Monto inválido"))
        if (r.afectaCaja && r.fuenteDineroId == null) fallar(HttpStatusCode.BadRequest, "Elige la fuente de dinero", errores = mapOf("fuenteDineroId" to "Obligatoria"))
        val (contraparteId, nombre) = when {
            r.personaNueva != null -> e.crearPersona(r.personaNueva!!).let { it.long("id") to it.texto("nombre")!! }
            r.contraparteId != null -> r.contraparteId to call.contraparte(b, e, r.contraparteTipo, r.contraparteId!!)
            else -> fallar(HttpStatusCode.BadRequest, "Elige la contraparte", errores = mapOf("contraparteId" to "Obligatoria"))
        }
        val numero = (e.coleccion(PRESTAMOS).todos().maxOfOrNull { it.long("numeroInterno") ?: 0 } ?: 0) + 1
        // Prestar (COBRAR) saca dinero de la fuente; recibir un préstamo (PAGAR) lo mete.
        val mov = if (r.afectaCaja) e.movimiento(r.fuenteDineroId!!, if (r.tipo == "COBRAR") "EGRESO" else "INGRESO", monto,
            "Préstamo PRE-${numero.toString().padStart(6, '0')}: $nombre", r.aperturaCajaId) else null
        val s = call.sesion(b)
        val p = e.coleccion(PRESTAMOS).crear(JsonObject(emptyMap()).con(
            "numeroInterno" to numero, "numeroPrestamo" to "PRE-" + numero.toString().padStart(6, '0'), "tipo" to r.tipo,
            "contraparteTipo" to (r.contraparteTipo.takeIf { r.personaNueva == null } ?: "PERSONA"), "contraparteId" to contraparteId,
            "contraparteNombre" to nombre, "monto" to monto.q(), "afectaCaja" to r.afectaCaja, "fuenteDineroId" to r.fuenteDineroId,
            "fuenteNombre" to r.fuenteDineroId?.let { e.coleccion("fuentes-dinero").obtener(it)?.texto("nombre") },
            "aperturaCajaId" to r.aperturaCajaId, "movimientoDesembolsoId" to mov?.long("id"), "fechaPrestamo" to r.fechaPrestamo,
            "fechaLimite" to r.fechaLimite, "nota" to r.nota, "estado" to true, "creadoPor" to s.usuarioEmpresaId,
            "creadoPorNombre" to call.nombreUsuario(b), "fechaCreacion" to e.ahora(), "uuidSync" to r.uuidSync, "abonos" to JsonArray(emptyList()),
        ))
        call.responder(p.detalle(), HttpStatusCode.Created)
    }

    patch("prestamos/{id}") {
        val e = call.empresa(b)
        val actual = e.vigente(call.idParam())
        val r = call.recibir<ActualizarPrestamoRequest>()
        val cambios = mutableListOf<Pair<String, Any?>>()
        r.monto?.let { m ->
            val monto = dec(m)
            if (monto.compareTo(actual.decimal("monto")) != 0) {
                if (actual.detalle().puedeEditarMonto.not()) fallar(HttpStatusCode.Conflict, "El monto ya no se puede cambiar", codigo = "MONTO_NO_EDITABLE")
                if (monto.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto debe ser mayor a cero", errores = mapOf("monto" to "Monto inválido"))
                cambios += "monto" to monto.q()
            }
        }
        r.fechaPrestamo?.let { cambios += "fechaPrestamo" to it }
        r.fechaLimite?.let { cambios += "fechaLimite" to it.ifBlank { null } }
        r.nota?.let { cambios += "nota" to it.ifBlank { null } }
        val p = e.coleccion(PRESTAMOS).actualizar(actual.long("id")!!, *cambios.toTypedArray(), "actualizadoPor" to call.sesion(b).usuarioEmpresaId,
            "actualizadoPorNombre" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora())
        call.responder(p.detalle())
    }

    put("prestamos/{id}/incobrable") {
        val e = call.empresa(b)
        val actual = e.vigente(call.idParam())
        val r = call.recibir<MarcarIncobrableRequest>()
        if (r.incobrable) {
            if (actual.texto("tipo") != "COBRAR") fallar(HttpStatusCode.Conflict, "Solo un préstamo por cobrar puede ser incobrable")
            if (actual.saldo().signum() == 0) fallar(HttpStatusCode.Conflict, "El préstamo ya está pagado")
        }
        call.responder(e.coleccion(PRESTAMOS).actualizar(actual.long("id")!!, "incobrable" to r.incobrable, "fechaActualizacion" to e.ahora()).detalle())
    }

    post("prestamos/{id}/anular") {
        val e = call.empresa(b)
        val actual = e.vigente(call.idParam())
        if (actual.pagado().signum() > 0) fallar(HttpStatusCode.Conflict, "Anula primero los abonos del préstamo", codigo = "PRESTAMO_CON_ABONOS")
        actual.long("fuenteDineroId")?.takeIf { actual.booleano("afectaCaja") == true }?.let { f ->
            e.movimiento(f, reverso(if (actual.texto("tipo") == "COBRAR") "EGRESO" else "INGRESO"), actual.decimal("monto"),
                "Anulación de ${actual.texto("numeroPrestamo")}", null)
        }
        e.coleccion(PRESTAMOS).actualizar(actual.long("id")!!, "estado" to false, "anuladoPor" to call.sesion(b).usuarioEmpresaId,
            "anuladoPorNombre" to call.nombreUsuario(b), "fechaAnulacion" to e.ahora())
        call.responderVacio()
    }

    post("prestamos/{id}/abonos") {
        val e = call.empresa(b)
        val actual = e.vigente(call.idParam())
        val r = call.recibir<RegistrarAbonoPrestamoRequest>()
        val monto = dec(r.monto)
        if (actual.booleano("incobrable") == true) fallar(HttpStatusCode.Conflict, "El préstamo está marcado como incobrable")
        if (monto.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto debe ser mayor a cero", errores = mapOf("monto" to "Monto inválido"))
        if (monto > actual.saldo()) fallar(HttpStatusCode.BadRequest, "El abono supera el saldo pendiente (${actual.saldo().q()})", errores = mapOf("monto" to "Supera el saldo"))
        if (r.afectaCaja && r.fuenteDineroId == null) fallar(HttpStatusCode.BadRequest, "Elige la fuente de dinero", errores = mapOf("fuenteDineroId" to "Obligatoria"))
        // Cobrar un abono mete dinero en la fuente; pagar uno lo saca.
        val mov = if (r.afectaCaja) e.movimiento(r.fuenteDineroId!!, if (actual.texto("tipo") == "COBRAR") "INGRESO" else "EGRESO", monto,
            "Abono a ${actual.texto("numeroPrestamo")}", r.aperturaCajaId) else null
        val abono = JsonObject(emptyMap()).con("id" to b.nuevoId(), "monto" to monto.q(), "fechaAbono" to (r.fechaAbono ?: e.hoy()),
            "afectaCaja" to r.afectaCaja, "fuenteDineroId" to r.fuenteDineroId,
            "fuenteNombre" to r.fuenteDineroId?.let { e.coleccion("fuentes-dinero").obtener(it)?.texto("nombre") },
            "aperturaCajaId" to r.aperturaCajaId, "movimientoId" to mov?.long("id"), "nota" to r.nota, "anulado" to false, "fechaCreacion" to e.ahora())
        call.responder(e.coleccion(PRESTAMOS).actualizar(actual.long("id")!!, "abonos" to actual.lista("abonos") + abono).detalle(), HttpStatusCode.Created)
    }

    post("prestamos/{id}/abonos/{abonoId}/anular") {
        val e = call.empresa(b)
        val actual = e.vigente(call.idParam())
        val abonoId = call.idParam("abonoId")
        val abono = actual.lista("abonos").firstOrNull { it.long("id") == abonoId } ?: fallar(HttpStatusCode.NotFound, "Abono no encontrado")
        if (abono.booleano("anulado") == true) fallar(HttpStatusCode.Conflict, "El abono ya está anulado")
        abono.long("fuenteDineroId")?.takeIf { abono.booleano("afectaCaja") == true }?.let { f ->
            e.movimiento(f, reverso(if (actual.texto("tipo") == "COBRAR") "INGRESO" else "EGRESO"), abono.decimal("monto"),
                "Anulación de abono a ${actual.texto("numeroPrestamo")}", null)
        }
        val abonos = actual.lista("abonos").map { if (it.long("id") == abonoId) it.con("anulado" to true) else it }
        call.responder(e.coleccion(PRESTAMOS).actualizar(actual.long("id")!!, "abonos" to abonos).detalle())
    }
}
