// Stand-in for the program's backend (the MiTienda API), which can't be had: cash stations
// (cajas-fisicas) and cash shifts (aperturas-caja): open, pause, close with the expected cash computed
// from the shift's sales and money movements, history, difference review, exports and the turnos stream.
package com.gartadex.TiendaAppSaaS.stubs.backend.caja

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.AbrirCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaAdminRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.CerrarCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.ResolverDiferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.TrasladoCierreRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CierreTicketResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.PreparacionAperturaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.ActualizarCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.CrearCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.tablaPdf
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.flujoSse
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.conservaCobros
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.esCobroDeLaVenta
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.guardarArchivo
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.responderTexto
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.notificarTurno
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Duration
import java.time.LocalDateTime

/** Las rutas de cajas físicas y turnos; el SSE `v1/stream/turnos` avisa cada cambio de turno. */
fun Route.rutasCaja(b: Backend) {
    rutasCajasFisicas(b)
    rutasAperturas(b)
    rutasCajaPantallas(b)
    flujoSse("v1/stream/turnos", b) { "turnos" }
}

private fun DatosEmpresa.cajas() = coleccion("cajas-fisicas")
private fun DatosEmpresa.aperturas() = coleccion("aperturas-caja")
private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
private val ABIERTOS = setOf("ABIERTA", "PAUSADA")

private fun ApplicationCall.nombreUsuario(b: Backend): String =
    b.usuarios.firstOrNull { it.userId == sesion(b).userId }?.let { "${it.nombre} ${it.apellido}".trim() }.orEmpty()

private fun DatosEmpresa.turnoAbierto(cajaId: Long): JsonObject? =
    aperturas().filtrar { it.long("cajaFisicaId") == cajaId && it.texto("estadoApertura") in ABIERTOS }.lastOrNull()

private fun DatosEmpresa.fuenteNombre(id: Long?): String? = id?.let { coleccion("fuentes-dinero").obtener(it)?.texto("nombre") }

/** Aviso en el stream de turnos (TURNO_CAMBIOS / TURNO_CERRADO) con el id del turno. */
private fun DatosEmpresa.avisarTurno(tag: String, turno: JsonObject) = backend.emitir(empresaId, "turnos", buildJsonObject {
    put("tag", JsonPrimitive(tag)); put("referenciaId", JsonPrimitive(turno.long("id"))); put("cajaId", JsonPrimitive(turno.long("cajaFisicaId")))
})

// ---------------------------------------------------------------- cajas físicas

private fun DatosEmpresa.listItem(c: JsonObject): CajaFisicaListResponse {
    val t = turnoAbierto(c.long("id")!!)
    return c.con(
        "estadoOperativo" to estadoOperativo(t), "aperturaActivaId" to t?.long("id"), "nombreCajero" to t?.texto("nombreCajero"),
    ).como()
}

private fun estadoOperativo(t: JsonObject?) = when (t?.texto("estadoApertura")) {
    "ABIERTA" -> "EN_OPERACION"; "PAUSADA" -> "PAUSADA"; else -> "SIN_TURNO"
}

private fun DatosEmpresa.detalleCaja(c: JsonObject): CajaFisicaResponse = c.con(
    "estadoOperativo" to estadoOperativo(turnoAbierto(c.long("id")!!)),
    "fuenteEfectivoNombre" to fuenteNombre(c.long("fuenteEfectivoId")),
    "fuenteTarjetaNombre" to fuenteNombre(c.long("fuenteTarjetaId")),
    "fuenteTransferenciaNombre" to fuenteNombre(c.long("fuenteTransferenciaId")),
).como()

/** Reglas comunes de alta y edición; un equipo FIJO queda en una sola caja (se suelta de la anterior). */
private fun DatosEmpresa.validarCaja(id: Long?, nombre: String, modo: String, uuid: String?, efectivo: Boolean, fuenteEfectivoId: Long?) {
    val errores = mutableMapOf<String, String>()
    if (nombre.isBlank()) errores["nombre"] = "El nombre es obligatorio"
    if (modo !in setOf("FIJO", "FLEXIBLE")) errores["modoDispositivo"] = "Modo de dispositivo inválido"
    if (modo == "FIJO" && uuid.isNullOrBlank()) errores["dispositivoUuid"] = "Una caja fija necesita su equipo"
    val hayFuentesEfectivo = coleccion("fuentes-dinero").filtrar { it.texto("tipoFuente") == "CAJA_OPERATIVA" }.isNotEmpty()
    if (efectivo && hayFuentesEfectivo && fuenteEfectivoId == null) errores["fuenteEfectivoId"] = "Elige la fuente del efectivo"
    if (errores.isNotEmpty()) fallar(HttpStatusCode.BadRequest, errores.values.first(), errores = errores)
    if (cajas().filtrar { it.long("id") != id && it.texto("nombre").equals(nombre.trim(), true) }.isNotEmpty()) {
        fallar(HttpStatusCode.Conflict, "Ya existe una caja con ese nombre", codigo = "CAJA_DUPLICADA")
    }
    if (modo == "FIJO") cajas().filtrar { it.long("id") != id && it.texto("dispositivoUuid") == uuid }.forEach {
        cajas().actualizar(it.long("id")!!, "dispositivoUuid" to null, "dispositivoNombre" to null, "modoDispositivo" to "FLEXIBLE")
    }
}

private fun Route.rutasCajasFisicas(b: Backend) {
    get("cajas-fisicas/activas") {
        val e = call.empresa(b)
        call.responder(e.cajas().filtrar { it.texto("estado") == "ACTIVA" }.map { e.listItem(it) })
    }
    get("cajas-fisicas/{id}") {
        val e = call.empresa(b)
        call.responder(e.detalleCaja(e.cajas().requerir(call.idParam())))
    }
    get("cajas-fisicas/{id}/fuentes") {
        val e = call.empresa(b)
        val c = e.cajas().requerir(call.idParam())
        val fuentes = listOf("Efectivo" to "fuenteEfectivoId", "Tarjeta" to "fuenteTarjetaId", "Transferencia" to "fuenteTransferenciaId")
            .mapNotNull { (tipo, campo) -> c.long(campo)?.let { tipo to it } }
        call.responder(fuentes.mapIndexed { i, (tipo, fid) ->
            val f = e.coleccion("fuentes-dinero").obtener(fid)
            CajaFuenteResponse(
                id = fid, cajaFisicaId = c.long("id")!!, fuenteDineroId = fid, nombreFuente = f?.texto("nombre") ?: tipo,
                tipoFuente = f?.texto("tipoFuente"), saldoActual = f?.let { dec(e.saldoFuente(fid)) },
                esPrincipal = i == 0, esTipoOperativa = f?.texto("tipoFuente") == "CAJA_OPERATIVA", activa = f?.booleano("activa") != false,
            )
        })
    }
    post("cajas-fisicas") {
        val e = call.empresa(b)
        val r = call.recibir<CrearCajaFisicaRequest>()
        if (r.codigo.isNotBlank() && e.cajas().filtrar { it.texto("codigo").equals(r.codigo.trim(), true) }.isNotEmpty()) {
            fallar(HttpStatusCode.Conflict, "Ya existe una caja con ese código", codigo = "CAJA_DUPLICADA", errores = mapOf("codigo" to "Código en uso"))
        }
        e.validarCaja(null, r.nombre, r.modoDispositivo, r.dispositivoUuid, r.permiteEfectivo, r.fuenteEfectivoId)
        val codigo = r.codigo.trim().ifBlank { "CAJA-%02d".format(e.cajas().todos().size + 1) }
        val c = e.cajas().crear(aJson(r).con(
            "codigo" to codigo, "nombre" to r.nombre.trim(), "dispositivoNombre" to r.nombreDispositivo, "estado" to "ACTIVA",
            "bloqueadaPorAdmin" to false, "esDefault" to e.cajas().todos().isEmpty(), "eliminado" to false,
            "fechaCreacion" to e.ahora(), "fechaActualizacion" to e.ahora(),
        ))
        call.responder(e.detalleCaja(c), HttpStatusCode.Created)
    }
    put("cajas-fisicas/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.cajas().requerir(id)
        val r = call.recibir<ActualizarCajaFisicaRequest>()
        e.validarCaja(id, r.nombre, r.modoDispositivo, r.dispositivoUuid, r.permiteEfectivo, r.fuenteEfectivoId)
        val c = e.cajas().actualizar(id, aJson(r).con(
            "nombre" to r.nombre.trim(), "dispositivoNombre" to r.nombreDispositivo, "fechaActualizacion" to e.ahora(),
            "dispositivoUuid" to r.dispositivoUuid?.takeIf { r.modoDispositivo == "FIJO" },
        ))
        call.responder(e.detalleCaja(c))
    }
}

// ---------------------------------------------------------------- turnos

/** Lo que el turno movió: ventas cobradas por tipo de pago y movimientos de fuente ligados al turno. */
private class CuentasTurno(val ventas: List<JsonObject>, val porTipo: Map<String, BigDecimal>, val movimientos: List<JsonObject>) {
    val efectivo get() = porTipo["EFECTIVO"] ?: BigDecimal.ZERO
    val otrosIngresos get() = movimientos.filter { it.esIngreso() }.fold(BigDecimal.ZERO) { a, m -> a + m.decimal("monto") }
    val egresos get() = movimientos.filter { !it.esIngreso() }.fold(BigDecimal.ZERO) { a, m -> a + m.decimal("monto") }
    /** Abonos posteriores en efectivo recibidos en el turno (ya dentro de [otrosIngresos]). */
    val abonos get() = movimientos.filter { it.esIngreso() && it.texto("origenTipo") == "ABONO_VENTA" }
    val totalAbonos get() = abonos.fold(BigDecimal.ZERO) { a, m -> a + m.decimal("monto") }
}

private fun JsonObject.esIngreso() = texto("tipoMovimiento").orEmpty().uppercase() in setOf("INGRESO", "TRANSFERENCIA_ENTRADA", "AJUSTE_POSITIVO", "REVERSO_EGRESO")

private fun DatosEmpresa.cuentas(turno: JsonObject): CuentasTurno {
    val id = turno.long("id")
    val ventas = coleccion("ventas").filtrar { it.long("aperturaCajaId") == id && it.texto("estadoVenta") == "CONFIRMADA" }
    // Lo cobrado con las ventas del turno sigue en él aunque se anulen (lo devuelto sale de la fuente elegida).
    val porTipo = coleccion("ventas").filtrar { it.long("aperturaCajaId") == id && it.conservaCobros() }
        .flatMap { (it["pago"] as? JsonObject)?.lista("abonos").orEmpty() }.filter { it.esCobroDeLaVenta() }
        .groupBy { it.texto("tipoPago").orEmpty() }.mapValues { (_, l) -> l.fold(BigDecimal.ZERO) { a, p -> a + p.decimal("monto") } }
    val fuente = turno.long("fuenteDineroId")
    val movimientos = coleccion("movimientos-fuente").filtrar {
        it.long("aperturaCajaId") == id && (fuente == null || it.long("fuenteDineroId") == fuente) && it.texto("origenTipo") != "CIERRE_TURNO"
    }
    return CuentasTurno(ventas, porTipo, movimientos)
}

/** Efectivo que debería haber en la gaveta: lo declarado al abrir + ventas en efectivo + ingresos − egresos. */
private fun DatosEmpresa.esperado(turno: JsonObject): BigDecimal =
    cuentas(turno).let { turno.decimal("montoInicialDeclarado") + it.efectivo + it.otrosIngresos - it.egresos }.q()

private fun dec(v: BigDecimal) = com.gartadex.TiendaAppSaaS.core.util.Decimal(v.q().toPlainString())

private fun List<DetalleEfectivoItem>?.suma(): BigDecimal =
    orEmpty().fold(BigDecimal.ZERO) { a, d -> a + BigDecimal(d.denominacion.toString()) * BigDecimal(d.cantidad) }

private fun validarDetalle(detalle: List<DetalleEfectivoItem>?, monto: BigDecimal, campo: String) {
    if (detalle.isNullOrEmpty()) return
    if (detalle.any { it.cantidad < 0 }) fallar(HttpStatusCode.BadRequest, "Cantidades inválidas en el conteo", errores = mapOf(campo to "Cantidad negativa"))
    if (detalle.suma().compareTo(monto) != 0) {
        fallar(HttpStatusCode.BadRequest, "El conteo por denominación no suma el monto declarado", codigo = "CONTEO_NO_CUADRA", errores = mapOf(campo to "No cuadra"))
    }
}

private fun Route.rutasAperturas(b: Backend) {
    get("aperturas-caja/cajas") {
        val e = call.empresa(b)
        val s = call.sesion(b)
        val uuid = call.request.header("X-Device-UUID")
        call.responder(e.cajas().filtrar { it.texto("estado") == "ACTIVA" }.map { c ->
            val t = e.turnoAbierto(c.long("id")!!)
            CajaAperturaItemResponse(
                id = c.long("id")!!, codigo = c.texto("codigo").orEmpty(), nombre = c.texto("nombre").orEmpty(), estado = c.texto("estado").orEmpty(),
                modoDispositivo = c.texto("modoDispositivo"), bloqueadaPorAdmin = c.booleano("bloqueadaPorAdmin") == true,
                dispositivoNombre = c.texto("dispositivoNombre"), esDefault = c.booleano("esDefault"), estadoOperativo = estadoOperativo(t),
                aperturaActivaId = t?.long("id"), nombreCajero = t?.texto("nombreCajero"), fechaAperturaDesde = t?.texto("fechaHoraApertura"),
                esDispositivoAsignado = uuid != null && c.texto("dispositivoUuid") == uuid,
                esAperturaPropia = t?.long("usuarioCajeroId") == s.usuarioEmpresaId,
            )
        })
    }
    get("aperturas-caja/preparacion/{cajaId}") {
        val e = call.empresa(b)
        val c = e.cajas().requerir(call.idParam("cajaId"))
        val ultimo = e.aperturas().filtrar { it.long("cajaFisicaId") == c.long("id") && it.texto("estadoApertura") == "CERRADA" }.lastOrNull()
        val dejado = ultimo?.decimal("montoDejadoSiguienteTurno") ?: BigDecimal.ZERO
        call.responder(PreparacionAperturaResponse(
            cajaFisicaId = c.long("id")!!, nombreCaja = c.texto("nombre"), codigoCaja = c.texto("codigo"),
            estadoOperativo = estadoOperativo(e.turnoAbierto(c.long("id")!!)), tieneTurnoAbierto = e.turnoAbierto(c.long("id")!!) != null,
            fuenteEfectivoId = c.long("fuenteEfectivoId"), saldoEsperado = dec(dejado),
            detalleEfectivoDejado = ultimo?.let { it.como<AperturaCajaResponse>().detalleEfectivoDejado },
            montoDejadoSiguienteTurno = ultimo?.let { dec(dejado) }, numeroUltimoTurno = ultimo?.long("numeroTurno"),
            fechaUltimoCierre = ultimo?.texto("fechaHoraCierre"),
        ))
    }
    post("aperturas-caja") {
        val e = call.empresa(b)
        val s = call.sesion(b)
        val r = call.recibir<AbrirCajaRequest>()
        val c = e.cajas().requerir(r.cajaFisicaId)
        val monto = BigDecimal(r.montoInicialDeclarado.toString())
        if (monto.signum() < 0) fallar(HttpStatusCode.BadRequest, "El monto inicial no puede ser negativo", errores = mapOf("montoInicialDeclarado" to "Monto inválido"))
        if (c.texto("estado") != "ACTIVA" || c.booleano("bloqueadaPorAdmin") == true) fallar(HttpStatusCode.Conflict, "La caja no está disponible", codigo = "CAJA_NO_DISPONIBLE")
        if (e.turnoAbierto(r.cajaFisicaId) != null) fallar(HttpStatusCode.Conflict, "La caja ya tiene un turno abierto", codigo = "TURNO_YA_ABIERTO")
        if (e.aperturas().filtrar { it.long("usuarioCajeroId") == s.usuarioEmpresaId && it.texto("estadoApertura") in ABIERTOS }.isNotEmpty()) {
            fallar(HttpStatusCode.Conflict, "Ya tienes un turno abierto en otra caja", codigo = "CAJERO_CON_TURNO")
        }
        validarDetalle(r.detalleEfectivoApertura, monto, "detalleEfectivoApertura")
        val previos = e.aperturas().filtrar { it.long("cajaFisicaId") == c.long("id") }
        val esperado = previos.lastOrNull { it.texto("estadoApertura") == "CERRADA" }?.decimal("montoDejadoSiguienteTurno") ?: BigDecimal.ZERO
        val ahora = e.ahora()
        val t = e.aperturas().crear(aJson(AperturaCajaResponse(
            id = 0, numeroTurno = previos.size + 1L, cajaFisicaId = c.long("id")!!, codigoCaja = c.texto("codigo"), nombreCaja = c.texto("nombre"),
            usuarioCajeroId = s.usuarioEmpresaId, nombreCajero = call.nombreUsuario(b), dispositivoUuid = r.dispositivoUuid,
            fechaHoraApertura = ahora, estadoApertura = "ABIERTA", montoInicialDeclarado = dec(monto), montoInicialEsperado = dec(esperado),
            diferenciaInicial = dec(monto - esperado), detalleEfectivoApertura = r.detalleEfectivoApertura,
            observacionesApertura = r.observacionesApertura, fechaOperativa = e.hoy(), fechaCreacion = ahora, fechaActualizacion = ahora,
        )).con("id" to null, "estado" to "ABIERTA", "fuenteDineroId" to c.long("fuenteEfectivoId"), "cajeroNombre" to call.nombreUsuario(b)))
        e.avisarTurno("TURNO_CAMBIOS", t)
        e.notificarTurno(t)
        call.responder(t.como<AperturaCajaResponse>(), HttpStatusCode.Created)
    }
    get("aperturas-caja/activa/{cajaId}") {
        val e = call.empresa(b)
        val t = e.turnoAbierto(call.idParam("cajaId"))
        if (t == null) call.responderVacio() else call.responder(t.como<AperturaCajaResponse>())
    }
    get("aperturas-caja/historial/caja/{cajaId}") {
        val e = call.empresa(b)
        val cajaId = call.idParam("cajaId")
        call.responder(e.aperturas().filtrar { it.long("cajaFisicaId") == cajaId }.reversed().map { it.como<AperturaCajaResponse>() })
    }
    get("aperturas-caja/exportar") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val filas = e.aperturas().filtrar { t ->
            (q["cajaId"] == null || t.long("cajaFisicaId")?.toString() == q["cajaId"]) &&
                (q["desde"] == null || t.texto("fechaOperativa").orEmpty() >= q["desde"]!!.take(10)) &&
                (q["hasta"] == null || t.texto("fechaOperativa").orEmpty() <= q["hasta"]!!.take(10))
        }.map { t ->
            listOf(t.long("numeroTurno")?.toString().orEmpty(), t.texto("nombreCaja").orEmpty(), t.texto("nombreCajero").orEmpty(),
                t.texto("fechaHoraApertura").orEmpty().replace('T', ' '), t.texto("fechaHoraCierre").orEmpty().replace('T', ' '),
                t.texto("estadoApertura").orEmpty(), t.decimal("montoInicialDeclarado").q().toPlainString(),
                t.texto("montoCierreDeclarado")?.let { t.decimal("montoCierreDeclarado").q().toPlainString() }.orEmpty(),
                t.texto("diferenciaCierre")?.let { t.decimal("diferenciaCierre").q().toPlainString() }.orEmpty())
        }
        val archivo = archivoTabla("PDF", "Turnos de caja",
            listOf("Turno", "Caja", "Cajero", "Apertura", "Cierre", "Estado", "Inicial", "Cierre decl.", "Diferencia"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "aperturas.pdf")
    }
    get("aperturas-caja/{id}") {
        val e = call.empresa(b)
        call.responder(e.aperturas().requerir(call.idParam()).como<AperturaCajaResponse>())
    }
    patch("aperturas-caja/{id}/pausar") { call.cambiarEstado(b, "ABIERTA", "PAUSADA") }
    patch("aperturas-caja/{id}/reanudar") { call.cambiarEstado(b, "PAUSADA", "ABIERTA") }
    get("aperturas-caja/{id}/resumen-cierre") {
        val e = call.empresa(b)
        val t = e.aperturas().requerir(call.idParam())
        val cu = e.cuentas(t)
        val desglose = buildList {
            if (cu.efectivo.signum() != 0) add(buildJsonObject {
                put("tipoMovimiento", JsonPrimitive("INGRESO")); put("origenTipo", JsonPrimitive("VENTA"))
                put("totalMonto", JsonPrimitive(cu.efectivo.q())); put("cantidadMovimientos", JsonPrimitive(cu.ventas.size))
            })
            cu.movimientos.groupBy { it.texto("tipoMovimiento").orEmpty() to it.texto("origenTipo").orEmpty() }.forEach { (k, l) ->
                add(buildJsonObject {
                    put("tipoMovimiento", JsonPrimitive(k.first)); put("origenTipo", JsonPrimitive(k.second))
                    put("totalMonto", JsonPrimitive(l.fold(BigDecimal.ZERO) { a, m -> a + m.decimal("monto") }.q()))
                    put("cantidadMovimientos", JsonPrimitive(l.size))
                })
            }
        }
        val saldo = t.long("fuenteDineroId")?.takeIf { e.coleccion("fuentes-dinero").obtener(it) != null }?.let { e.saldoFuente(it) }
        call.responder(JsonObject(mapOf(
            "aperturaCajaId" to JsonPrimitive(t.long("id")), "numeroTurno" to JsonPrimitive(t.long("numeroTurno")),
            "estadoApertura" to JsonPrimitive(t.texto("estadoApertura")), "montoInicialDeclarado" to JsonPrimitive(t.decimal("montoInicialDeclarado").q()),
            "montoCierreCalculado" to JsonPrimitive(e.esperado(t)), "saldoActualFuente" to (saldo?.let { JsonPrimitive(it.q()) } ?: JsonPrimitive(null as String?)),
            "desglose" to JsonArray(desglose), "totalIngresos" to JsonPrimitive((cu.efectivo + cu.otrosIngresos).q()),
            "totalEgresos" to JsonPrimitive(cu.egresos.q()), "cantidadMovimientosTotal" to JsonPrimitive(cu.ventas.size + cu.movimientos.size),
        )).como<ResumenCierreTurnoResponse>())
    }
    patch("aperturas-caja/{id}/cerrar") {
        val r = call.recibir<CerrarCajaRequest>()
        call.cerrar(b, r.montoCierreDeclarado.toString(), r.detalleEfectivoCierre, r.observacionesCierre, null, r.detalleEfectivoDejado,
            r.montoDejadoSiguienteTurno?.toString(), r.traslados.orEmpty())
    }
    patch("aperturas-caja/{id}/cerrar-admin") {
        val r = call.recibir<CerrarCajaAdminRequest>()
        if (r.motivoAdmin.isNullOrBlank()) fallar(HttpStatusCode.BadRequest, "Indica el motivo del cierre administrativo", errores = mapOf("motivoAdmin" to "Obligatorio"))
        call.cerrar(b, r.montoCierreDeclarado.toString(), r.detalleEfectivoCierre, r.observacionesCierre, r.motivoAdmin, r.detalleEfectivoDejado,
            r.montoDejadoSiguienteTurno?.toString(), r.traslados.orEmpty())
    }
    get("aperturas-caja/{id}/reporte-cierre") {
        val e = call.empresa(b)
        val t = e.aperturas().requerir(call.idParam())
        if (t.texto("estadoApertura") != "CERRADA") { call.responderVacio(); return@get }
        val filas = listOf("Caja" to t.texto("nombreCaja"), "Turno" to t.long("numeroTurno")?.toString(), "Cajero" to t.texto("nombreCajero"),
            "Apertura" to t.texto("fechaHoraApertura"), "Cierre" to t.texto("fechaHoraCierre"),
            "Inicial" to t.decimal("montoInicialDeclarado").q().toPlainString(), "Esperado" to t.decimal("montoCierreCalculado").q().toPlainString(),
            "Declarado" to t.decimal("montoCierreDeclarado").q().toPlainString(), "Diferencia" to t.decimal("diferenciaCierre").q().toPlainString(),
            "Estado diferencia" to t.texto("diferenciaEstado")).map { listOf(it.first, it.second.orEmpty()) }
        val archivo = call.guardarArchivo(b, tablaPdf("Cierre de turno", listOf("Concepto", "Valor"), filas), ContentType.Application.Pdf)
        call.responderTexto(archivo.url)
    }
    patch("aperturas-caja/{id}/resolver-diferencia") {
        val e = call.empresa(b)
        val t = e.aperturas().requerir(call.idParam())
        val r = call.recibir<ResolverDiferenciaRequest>()
        if (r.justificacion.isBlank()) fallar(HttpStatusCode.BadRequest, "La justificación es obligatoria", errores = mapOf("justificacion" to "Obligatoria"))
        if (t.texto("diferenciaEstado") != "PENDIENTE_REVISION") fallar(HttpStatusCode.Conflict, "El turno no tiene una diferencia pendiente", codigo = "SIN_DIFERENCIA_PENDIENTE")
        val n = e.aperturas().actualizar(t.long("id")!!, "diferenciaEstado" to r.nuevoEstado, "diferenciaJustificacion" to r.justificacion.trim(),
            "diferenciaRevisadaPor" to call.sesion(b).usuarioEmpresaId, "nombreRevisadoPor" to call.nombreUsuario(b),
            "diferenciaFechaRevision" to e.ahora(), "fechaActualizacion" to e.ahora())
        e.avisarTurno("TURNO_CAMBIOS", n)
        call.responder(n.como<AperturaCajaResponse>())
    }
}

private suspend fun ApplicationCall.cambiarEstado(b: Backend, desde: String, hacia: String) {
    val e = empresa(b)
    val t = e.aperturas().requerir(idParam())
    if (t.texto("estadoApertura") != desde) fallar(HttpStatusCode.Conflict, "El turno no está ${desde.lowercase()}", codigo = "ESTADO_TURNO_INVALIDO")
    e.avisarTurno("TURNO_CAMBIOS", e.aperturas().actualizar(t.long("id")!!, "estadoApertura" to hacia, "estado" to hacia, "fechaActualizacion" to e.ahora()))
    responderVacio(HttpStatusCode.OK)
}

/** Cierra el turno: esperado, diferencia, lo dejado y los traslados (movimientos de fuente), y el ticket. */
private suspend fun ApplicationCall.cerrar(
    b: Backend, declaradoTxt: String, detalle: List<DetalleEfectivoItem>?, observaciones: String?, motivoAdmin: String?,
    dejadoDetalle: List<DetalleEfectivoItem>?, dejadoTxt: String?, traslados: List<TrasladoCierreRequest>,
) {
    val e = empresa(b)
    val s = sesion(b)
    val t = e.aperturas().requerir(idParam())
    if (t.texto("estadoApertura") !in ABIERTOS) fallar(HttpStatusCode.Conflict, "El turno ya está cerrado", codigo = "TURNO_CERRADO")
    if (motivoAdmin == null && t.long("usuarioCajeroId") != s.usuarioEmpresaId) {
        fallar(HttpStatusCode.Forbidden, "Solo el cajero del turno puede cerrarlo", codigo = "TURNO_AJENO")
    }
    val declarado = BigDecimal(declaradoTxt)
    val dejado = dejadoTxt?.let { BigDecimal(it) } ?: BigDecimal.ZERO
    if (declarado.signum() < 0 || dejado.signum() < 0) fallar(HttpStatusCode.BadRequest, "Montos inválidos", errores = mapOf("montoCierreDeclarado" to "Monto inválido"))
    validarDetalle(detalle, declarado, "detalleEfectivoCierre")
    validarDetalle(dejadoDetalle, dejado, "detalleEfectivoDejado")
    val trasladado = traslados.fold(BigDecimal.ZERO) { a, tr -> a + BigDecimal(tr.monto.toString()) }
    if (traslados.any { BigDecimal(it.monto.toString()).signum() <= 0 }) fallar(HttpStatusCode.BadRequest, "Cada traslado necesita un monto mayor a cero")
    if (dejado + trasladado > declarado) {
        fallar(HttpStatusCode.BadRequest, "Lo dejado y lo trasladado superan el efectivo contado", codigo = "TRASLADO_EXCEDE")
    }
    traslados.forEach { tr -> e.coleccion("fuentes-dinero").obtener(tr.fuenteDestinoId) ?: fallar(HttpStatusCode.BadRequest, "Fuente destino no encontrada") }
    val cu = e.cuentas(t)
    val esperado = e.esperado(t)
    val diferencia = (declarado - esperado).q()
    val ahora = e.ahora()
    // Los traslados salen de la fuente de la caja y entran a la fuente destino como movimientos (el saldo sale de ellos).
    traslados.forEach { tr ->
        val monto = BigDecimal(tr.monto.toString()).q()
        listOfNotNull(t.long("fuenteDineroId")?.let { it to "TRANSFERENCIA_SALIDA" }, tr.fuenteDestinoId to "TRANSFERENCIA_ENTRADA").forEach { (fid, tipo) ->
            val anterior = e.saldoFuente(fid)
            val resultante = if (tipo == "TRANSFERENCIA_ENTRADA") anterior + monto else anterior - monto
            e.coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con(
                "fuenteDineroId" to fid, "tipoMovimiento" to tipo, "origenTipo" to "CIERRE_TURNO", "origenId" to t.long("id"),
                "numeroMovimiento" to "MF-" + (e.coleccion("movimientos-fuente").todos().size + 1).toString().padStart(6, '0'),
                "monto" to monto, "saldoAnterior" to anterior.q(), "saldoResultante" to resultante.q(), "descripcion" to tr.descripcion,
                "estado" to "APLICADO", "aperturaCajaId" to t.long("id"), "fechaMovimiento" to ahora, "creadoEn" to ahora,
            ))
        }
    }
    // Lo que queda en la gaveta (contado − trasladado) pasa al siguiente turno y es el saldo de la fuente: la diferencia entra como ajuste.
    val queda = (declarado - trasladado).q()
    t.long("fuenteDineroId")?.takeIf { e.coleccion("fuentes-dinero").obtener(it) != null }?.let { fid -> (queda - e.saldoFuente(fid)).takeIf { it.signum() != 0 }?.let { d ->
        e.coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con("fuenteDineroId" to fid, "tipoMovimiento" to if (d.signum() > 0) "AJUSTE_POSITIVO" else "AJUSTE_NEGATIVO",
            "origenTipo" to "CIERRE_TURNO", "origenId" to t.long("id"), "numeroMovimiento" to "MF-" + (e.coleccion("movimientos-fuente").todos().size + 1).toString().padStart(6, '0'),
            "monto" to d.abs().q(), "saldoAnterior" to (queda - d), "saldoResultante" to queda, "descripcion" to "Cuadre del cierre de turno",
            "estado" to "APLICADO", "aperturaCajaId" to t.long("id"), "fechaMovimiento" to ahora, "creadoEn" to ahora))
    } }
    val n = e.aperturas().actualizar(t.long("id")!!,
        "estadoApertura" to "CERRADA", "estado" to "CERRADA", "fechaHoraCierre" to ahora, "fechaCierre" to ahora,
        "montoCierreDeclarado" to declarado.q(), "montoCierreCalculado" to esperado, "diferenciaCierre" to diferencia,
        "diferenciaEstado" to if (diferencia.signum() == 0) "SIN_DIFERENCIA" else "PENDIENTE_REVISION",
        "detalleEfectivoCierre" to detalle?.let { aJson(AperturaCajaResponse(0, detalleEfectivoCierre = it))["detalleEfectivoCierre"] },
        "detalleEfectivoDejado" to dejadoDetalle?.let { aJson(AperturaCajaResponse(0, detalleEfectivoDejado = it))["detalleEfectivoDejado"] },
        "montoDejadoSiguienteTurno" to queda, "observacionesCierre" to (listOfNotNull(observaciones, motivoAdmin?.let { "Cierre administrativo: $it" }).joinToString("\n").ifBlank { null }),
        "cerradoPor" to s.usuarioEmpresaId, "nombreCerradoPor" to nombreUsuario(b), "fechaActualizacion" to ahora,
    )
    e.avisarTurno("TURNO_CERRADO", n)
    e.notificarTurno(n)
    val minutos = runCatching { Duration.between(LocalDateTime.parse(t.texto("fechaHoraApertura")), LocalDateTime.parse(ahora)).toMinutes() }.getOrNull()
    fun m(v: BigDecimal?) = v?.let { dec(it) }
    responder(CierreTicketResponse(
        aperturaId = n.long("id")!!, numeroTurno = n.long("numeroTurno"), cajeroNombre = n.texto("nombreCajero"), cajaNombre = n.texto("nombreCaja"),
        fechaHoraApertura = n.texto("fechaHoraApertura"), fechaHoraCierre = ahora, duracionMinutos = minutos,
        montoInicialDeclarado = m(n.decimal("montoInicialDeclarado")), montoCierreDeclarado = m(declarado), montoCierreCalculado = m(esperado),
        diferenciaCierre = m(diferencia), diferenciaEstado = n.texto("diferenciaEstado"),
        cierreVentasEfectivo = m(cu.efectivo), cierreVentasTarjeta = m(cu.porTipo["TARJETA"] ?: BigDecimal.ZERO),
        cierreVentasTransferencia = m(cu.porTipo["TRANSFERENCIA"] ?: BigDecimal.ZERO),
        cierreVentasCredito = m(cu.ventas.fold(BigDecimal.ZERO) { a, v -> a + v.decimal("saldoPendiente") }),
        cierreVentasTotal = m(cu.ventas.fold(BigDecimal.ZERO) { a, v -> a + v.decimal("total") }), cierreCantidadVentas = cu.ventas.size,
        cierreAbonosTotal = m(cu.totalAbonos), cierreCantidadAbonos = cu.abonos.size,
        cierreOtrosIngresos = m(cu.otrosIngresos - cu.totalAbonos), cierreOtrosEgresos = m(cu.egresos),
        cierreFlujoCajaTurno = m(cu.efectivo + cu.otrosIngresos - cu.egresos),
    ))
}
