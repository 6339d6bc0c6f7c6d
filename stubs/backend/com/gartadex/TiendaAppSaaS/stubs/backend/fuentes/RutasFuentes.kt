// Stand-in for the program's backend (the MiTienda API), which can't be had: money sources
// (fuentes-dinero) and their ledger (movimientos-fuente), with balances computed from what is stored.
package com.gartadex.TiendaAppSaaS.stubs.backend.fuentes

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.ActualizarFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.CrearFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.CierreDiarioRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.MovimientoSimpleRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.RevertirMovimientoRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.TransferenciaFuenteRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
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
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.avisarMovimientoFuente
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

private val TIPOS_FUENTE = setOf("CAJA_OPERATIVA", "CAJA_MAYOR", "BANCO", "BOVEDA", "FONDO", "OTRO")
private val POSITIVOS = setOf("SALDO_INICIAL", "INGRESO", "TRANSFERENCIA_ENTRADA", "AJUSTE_POSITIVO", "REVERSO_EGRESO")

private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
private fun dec(v: BigDecimal) = com.gartadex.TiendaAppSaaS.core.util.Decimal(v.q().toPlainString())
private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()

private fun DatosEmpresa.fuentes() = coleccion("fuentes-dinero")
private fun DatosEmpresa.movimientos() = coleccion("movimientos-fuente")

/** Signo de un movimiento en el saldo de su fuente. */
fun JsonObject.montoFirmado(): BigDecimal =
    decimal("monto").let { if (texto("tipoMovimiento").orEmpty() in POSITIVOS) it else it.negate() }

/** Un pago cobrado con la venta (ni abono posterior en un turno ni a una fuente nombrada): cuenta en el turno de la venta. */
fun JsonObject.esCobroDeLaVenta(): Boolean = long("aperturaCajaId") == null && long("fuenteDineroId") == null

/** Una venta cuyos cobros siguen donde entraron: confirmada o anulada (lo devuelto al anular sale de su fuente como movimiento). */
fun JsonObject.conservaCobros(): Boolean = texto("estadoVenta") == "CONFIRMADA" || texto("estadoVenta") == "ANULADA"

/**
 * Saldo de una fuente calculado de lo guardado: sus movimientos, los cobros de ventas que entraron a
 * ella (el abono nombra la fuente, o es efectivo cobrado con la venta en el turno cuya caja la usa).
 * Lo devuelto desde ella es un movimiento EGRESO de origen DEVOLUCION. Un abono posterior en efectivo en un turno entra como movimiento ABONO_VENTA.
 */
fun DatosEmpresa.saldoFuente(fuenteId: Long): BigDecimal {
    val movs = movimientos().filtrar { it.long("fuenteDineroId") == fuenteId }.fold(BigDecimal.ZERO) { a, m -> a + m.montoFirmado() }
    val turnos = coleccion("aperturas-caja").filtrar { it.long("fuenteDineroId") == fuenteId }.mapNotNull { it.long("id") }.toSet()
    var ventas = BigDecimal.ZERO
    coleccion("ventas").filtrar { it.conservaCobros() }.forEach { v ->
        val pago = v["pago"] as? JsonObject ?: return@forEach
        pago.lista("abonos").filter { it.booleano("eliminado") != true }.forEach { a ->
            val destino = a.long("fuenteDineroId")
            if (destino == fuenteId || (a.esCobroDeLaVenta() && a.texto("tipoPago") == "EFECTIVO" && v.long("aperturaCajaId") in turnos)) {
                ventas += a.decimal("monto")
            }
        }
    }
    return (movs + ventas).q()
}

private fun DatosEmpresa.combo(f: JsonObject): FuenteDineroComboResponse {
    val id = f.long("id")!!
    val caja = coleccion("cajas-fisicas").filtrar { it.long("fuenteEfectivoId") == id }.firstOrNull()
    return f.como<FuenteDineroComboResponse>().copy(
        saldoActual = dec(saldoFuente(id)), tieneCajaFisicaAsociada = caja != null,
        codigoCajaFisica = caja?.texto("codigo"), nombreCajaFisica = caja?.texto("nombre"),
    )
}

private fun DatosEmpresa.detalle(id: Long): FuenteDineroResponse =
    fuentes().requerir(id).como<FuenteDineroResponse>().copy(saldoActual = dec(saldoFuente(id)))

/** Registra un movimiento en la fuente con el saldo antes y después. */
private fun ApplicationCall.registrar(
    e: DatosEmpresa, fuenteId: Long, tipo: String, monto: BigDecimal, descripcion: String?, origen: String,
    aperturaCajaId: Long? = null, extra: List<Pair<String, Any?>> = emptyList(),
): JsonObject {
    val f = e.fuentes().obtener(fuenteId) ?: fallar(HttpStatusCode.BadRequest, "Fuente de dinero no encontrada", codigo = "FUENTE_NO_ENCONTRADA")
    if (f.booleano("activa") == false) fallar(HttpStatusCode.Conflict, "La fuente está inactiva", codigo = "FUENTE_INACTIVA")
    if (monto.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto debe ser mayor a 0", errores = mapOf("monto" to "Monto inválido"))
    val positivo = tipo in POSITIVOS
    if (tipo == "INGRESO" && f.booleano("permiteIngresos") == false) fallar(HttpStatusCode.Conflict, "La fuente no permite ingresos", codigo = "INGRESOS_NO_PERMITIDOS")
    if (tipo == "EGRESO" && f.booleano("permiteEgresos") == false) fallar(HttpStatusCode.Conflict, "La fuente no permite egresos", codigo = "EGRESOS_NO_PERMITIDOS")
    val anterior = e.saldoFuente(fuenteId)
    if (!positivo && monto > anterior) fallar(HttpStatusCode.Conflict, "Saldo insuficiente en la fuente", codigo = "SALDO_INSUFICIENTE")
    val resultante = if (positivo) anterior + monto else anterior - monto
    val ahora = e.ahora()
    val numero = "MF-" + (e.movimientos().todos().size + 1).toString().padStart(6, '0')
    return e.movimientos().crear(JsonObject(emptyMap()).con(
        "fuenteDineroId" to fuenteId, "numeroMovimiento" to numero, "tipoMovimiento" to tipo, "origenTipo" to origen,
        "monto" to monto.q(), "saldoAnterior" to anterior.q(), "saldoResultante" to resultante.q(),
        "descripcion" to descripcion, "estado" to "APLICADO", "esReversion" to false, "aperturaCajaId" to aperturaCajaId,
        "fechaMovimiento" to ahora, "fechaOperacion" to ahora.take(10), "creadoEn" to ahora, *extra.toTypedArray(),
    ))
}

private fun monto(d: com.gartadex.TiendaAppSaaS.core.util.Decimal) = BigDecimal(d.toString())

/** Movimientos de una fuente en un rango de fechas (ambos incluidos) y, si se piden, de ciertos orígenes. */
private fun ApplicationCall.movimientosDe(e: DatosEmpresa, id: Long): List<JsonObject> {
    val q = request.queryParameters
    val desde = q["desde"]?.takeIf { it.isNotBlank() }
    val hasta = q["hasta"]?.takeIf { it.isNotBlank() }
    val origenes = q.getAll("origenTipo").orEmpty().filter { it.isNotBlank() }.toSet()
    return e.movimientos().filtrar {
        val dia = it.texto("fechaMovimiento").orEmpty().take(10)
        it.long("fuenteDineroId") == id && (desde == null || dia >= desde) && (hasta == null || dia <= hasta) &&
            (origenes.isEmpty() || it.texto("origenTipo") in origenes)
    }.sortedByDescending { it.long("id") }
}

fun Route.rutasFuentes(b: Backend) {
    // ----------------------------------------------------------- fuentes de dinero
    get("fuentes-dinero/activas") {
        val e = call.empresa(b)
        call.responder(e.fuentes().filtrar { it.booleano("activa") != false }.sortedBy { it.texto("nombre") }.map { e.combo(it) })
    }
    get("fuentes-dinero/inactivas") {
        val e = call.empresa(b)
        call.responder(e.fuentes().filtrar { it.booleano("activa") == false }.sortedBy { it.texto("nombre") }.map { e.combo(it) })
    }
    get("fuentes-dinero/{id}") { call.responder(call.empresa(b).detalle(call.idParam())) }
    post("fuentes-dinero") {
        val e = call.empresa(b)
        val r = call.recibir<CrearFuenteDineroRequest>()
        val errores = buildMap {
            if (r.codigo.isBlank()) put("codigo", "El código es obligatorio")
            if (r.nombre.isBlank()) put("nombre", "El nombre es obligatorio")
            if (r.tipoFuente !in TIPOS_FUENTE) put("tipoFuente", "Tipo de fuente no válido")
        }
        if (errores.isNotEmpty()) fallar(HttpStatusCode.BadRequest, "Revisa los datos de la fuente", errores = errores)
        if (e.fuentes().filtrar { it.texto("codigo").equals(r.codigo.trim(), ignoreCase = true) }.isNotEmpty()) {
            fallar(HttpStatusCode.Conflict, "Ya existe una fuente con el código ${r.codigo}", codigo = "CODIGO_DUPLICADO", errores = mapOf("codigo" to "Código en uso"))
        }
        val ahora = e.ahora()
        val f = e.fuentes().crearDe(r, "codigo" to r.codigo.trim(), "nombre" to r.nombre.trim(), "activa" to true,
            "esOperativa" to (r.tipoFuente == "CAJA_OPERATIVA"), "requiereConciliacion" to (r.tipoFuente == "BANCO"),
            "fechaCreacion" to ahora, "fechaActualizacion" to ahora)
        call.responder(f.long("id")!!, HttpStatusCode.Created)
    }
    put("fuentes-dinero/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.fuentes().requerir(id)
        val r = call.recibir<ActualizarFuenteDineroRequest>()
        if (r.nombre.isBlank()) fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", errores = mapOf("nombre" to "Obligatorio"))
        e.fuentes().actualizar(id, "nombre" to r.nombre.trim(), "permiteIngresos" to r.permiteIngresos, "permiteEgresos" to r.permiteEgresos,
            "descripcion" to r.descripcion, "porcentajeComision" to r.porcentajeComision?.let { monto(it) }, "fechaActualizacion" to e.ahora())
        call.responderVacio(HttpStatusCode.OK)
    }
    patch("fuentes-dinero/{id}/activar") {
        val e = call.empresa(b)
        e.fuentes().requerir(call.idParam())
        e.fuentes().actualizar(call.idParam(), "activa" to true, "fechaActualizacion" to e.ahora())
        call.responderVacio(HttpStatusCode.OK)
    }
    patch("fuentes-dinero/{id}/desactivar") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.fuentes().requerir(id)
        if (e.coleccion("aperturas-caja").filtrar { it.long("fuenteDineroId") == id && it.texto("estadoApertura") == "ABIERTA" }.isNotEmpty()) {
            fallar(HttpStatusCode.Conflict, "La fuente tiene un turno de caja abierto", codigo = "FUENTE_EN_USO")
        }
        e.fuentes().actualizar(id, "activa" to false, "fechaActualizacion" to e.ahora())
        call.responderVacio(HttpStatusCode.OK)
    }

    // ----------------------------------------------------------- movimientos de fuente
    for ((ruta, tipo) in listOf("saldo-inicial" to "SALDO_INICIAL", "ingreso" to "INGRESO", "egreso" to "EGRESO",
        "ajuste-positivo" to "AJUSTE_POSITIVO", "ajuste-negativo" to "AJUSTE_NEGATIVO")) {
        post("movimientos-fuente/$ruta") {
            val e = call.empresa(b)
            val r = call.recibir<MovimientoSimpleRequest>()
            if (tipo == "SALDO_INICIAL" && e.movimientos().filtrar { it.long("fuenteDineroId") == r.fuenteDineroId }.isNotEmpty()) {
                fallar(HttpStatusCode.Conflict, "La fuente ya tiene movimientos; usa un ajuste", codigo = "SALDO_INICIAL_NO_PERMITIDO")
            }
            val origen = r.origenTipo.ifBlank { "AJUSTE_MANUAL" }
            val m = call.registrar(e, r.fuenteDineroId, tipo, monto(r.monto), r.descripcion, origen, r.aperturaCajaId)
            e.avisarMovimientoFuente(m)
            call.responder(m.como<MovimientoFuenteResponse>(), HttpStatusCode.Created)
        }
    }
    post("movimientos-fuente/transferencia") {
        val e = call.empresa(b)
        val r = call.recibir<TransferenciaFuenteRequest>()
        if (r.fuenteOrigenId == r.fuenteDestinoId) fallar(HttpStatusCode.BadRequest, "La fuente destino debe ser distinta", errores = mapOf("fuenteDestinoId" to "Misma fuente"))
        e.fuentes().obtener(r.fuenteDestinoId) ?: fallar(HttpStatusCode.BadRequest, "Fuente destino no encontrada")
        val salida = call.registrar(e, r.fuenteOrigenId, "TRANSFERENCIA_SALIDA", monto(r.monto), r.descripcion, "TRANSFERENCIA", r.aperturaCajaId)
        val entrada = call.registrar(e, r.fuenteDestinoId, "TRANSFERENCIA_ENTRADA", monto(r.monto), r.descripcion, "TRANSFERENCIA", r.aperturaCajaId,
            listOf("movimientoRelacionadoId" to salida.long("id"), "numeroMovimientoRelacionado" to salida.texto("numeroMovimiento")))
        val s = e.movimientos().actualizar(salida.long("id")!!, "movimientoRelacionadoId" to entrada.long("id"), "numeroMovimientoRelacionado" to entrada.texto("numeroMovimiento"))
        e.avisarMovimientoFuente(s)
        call.responder(listOf(s, entrada).map { it.como<MovimientoFuenteResponse>() }, HttpStatusCode.Created)
    }
    /** Anula un movimiento con el contrario; una transferencia se anula por sus dos lados. */
    suspend fun ApplicationCall.revertir(e: DatosEmpresa, ambos: Boolean): List<JsonObject> {
        val r = recibir<RevertirMovimientoRequest>()
        if (r.descripcion.isBlank()) fallar(HttpStatusCode.BadRequest, "El motivo es obligatorio", errores = mapOf("descripcion" to "Obligatorio"))
        val original = e.movimientos().requerir(r.movimientoOriginalId)
        val lados = listOfNotNull(original, if (ambos) original.long("movimientoRelacionadoId")?.let { e.movimientos().obtener(it) } else null)
        if (lados.any { it.texto("estado") == "ANULADO" || it.booleano("esReversion") == true }) {
            fallar(HttpStatusCode.Conflict, "El movimiento ya fue anulado", codigo = "MOVIMIENTO_ANULADO")
        }
        // Primero el lado que devuelve dinero, para que el saldo alcance al sacar el otro.
        return lados.sortedByDescending { it.montoFirmado().signum() < 0 }.map { m ->
            val contrario = if (m.montoFirmado().signum() > 0) "REVERSO_INGRESO" else "REVERSO_EGRESO"
            val rev = registrar(e, m.long("fuenteDineroId")!!, contrario, m.decimal("monto"), r.descripcion, m.texto("origenTipo") ?: "AJUSTE_MANUAL",
                m.long("aperturaCajaId"), listOf("esReversion" to true, "movimientoRelacionadoId" to m.long("id"),
                    "numeroMovimientoRelacionado" to m.texto("numeroMovimiento"), "observacion" to r.observacion))
            e.movimientos().actualizar(m.long("id")!!, "estado" to "ANULADO")
            rev
        }
    }
    post("movimientos-fuente/revertir") {
        val e = call.empresa(b)
        call.responder(call.revertir(e, ambos = false).first().como<MovimientoFuenteResponse>(), HttpStatusCode.Created)
    }
    post("movimientos-fuente/revertir-transferencia") {
        val e = call.empresa(b)
        call.responder(call.revertir(e, ambos = true).map { it.como<MovimientoFuenteResponse>() }, HttpStatusCode.Created)
    }
    get("movimientos-fuente/apertura/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        call.responder(e.movimientos().filtrar { it.long("aperturaCajaId") == id }.sortedBy { it.long("id") }.map { it.como<MovimientoFuenteResponse>() })
    }
    get("movimientos-fuente/fuente/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.fuentes().requerir(id)
        call.responder(call.paginar(call.movimientosDe(e, id).map { it.como<MovimientoFuenteResponse>() }))
    }
    get("movimientos-fuente/fuente/{id}/exportar") {
        val e = call.empresa(b)
        val id = call.idParam()
        val f = e.fuentes().requerir(id)
        val filas = call.movimientosDe(e, id).reversed().map {
            listOf(it.texto("fechaMovimiento").orEmpty().replace('T', ' '), it.texto("numeroMovimiento").orEmpty(),
                it.texto("tipoMovimiento").orEmpty(), it.texto("origenTipo").orEmpty(), it.texto("descripcion").orEmpty(),
                it.montoFirmado().q().toPlainString(), it.decimal("saldoResultante").q().toPlainString())
        }
        val titulo = "Estado de cuenta ${f.texto("nombre")} (${call.request.queryParameters["desde"].orEmpty()} a " +
            "${call.request.queryParameters["hasta"].orEmpty()}) - saldo actual ${e.saldoFuente(id).toPlainString()}"
        val a = archivoTabla(call.request.queryParameters["formato"], titulo,
            listOf("Fecha", "Número", "Tipo", "Origen", "Descripción", "Monto", "Saldo"), filas)
        call.responderBytes(a.bytes, a.tipo, "estado_cuenta_${f.texto("codigo")}.${a.extension}")
    }
    get("movimientos-fuente/fuente/{id}/ultimo-cierre") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.fuentes().requerir(id)
        val ultimo = e.coleccion("cierres-fuente").filtrar { it.long("fuenteDineroId") == id }.maxByOrNull { it.long("id")!! }
            ?: fallar(HttpStatusCode.NotFound, "La fuente aún no tiene cierres", codigo = "SIN_CIERRES")
        call.responder(ultimo.como<CierreFuenteDiarioResponse>())
    }
    post("movimientos-fuente/cierre-diario") {
        val e = call.empresa(b)
        val r = call.recibir<CierreDiarioRequest>()
        e.fuentes().requerir(r.fuenteDineroId)
        val cierres = e.coleccion("cierres-fuente").filtrar { it.long("fuenteDineroId") == r.fuenteDineroId }
        if (cierres.any { it.texto("fechaCierre") == r.fechaCierre }) {
            fallar(HttpStatusCode.Conflict, "La fuente ya se cerró el ${r.fechaCierre}", codigo = "CIERRE_DUPLICADO")
        }
        val delDia = e.movimientos().filtrar { it.long("fuenteDineroId") == r.fuenteDineroId && it.texto("fechaMovimiento").orEmpty().take(10) == r.fechaCierre }
        val ingresos = delDia.filter { it.montoFirmado().signum() > 0 }.fold(BigDecimal.ZERO) { a, m -> a + m.decimal("monto") }
        val egresos = delDia.filter { it.montoFirmado().signum() < 0 }.fold(BigDecimal.ZERO) { a, m -> a + m.decimal("monto") }
        val saldo = e.saldoFuente(r.fuenteDineroId)
        val c = e.coleccion("cierres-fuente").crear(JsonObject(emptyMap()).con(
            "fuenteDineroId" to r.fuenteDineroId, "fechaCierre" to r.fechaCierre, "saldoApertura" to (saldo - ingresos + egresos).q(),
            "totalIngresos" to ingresos.q(), "totalEgresos" to egresos.q(), "saldoCierre" to saldo,
            "cantidadMovimientos" to delDia.size, "fechaUltimoMovimiento" to delDia.maxOfOrNull { it.texto("fechaMovimiento").orEmpty() },
        ))
        call.responder(c.como<CierreFuenteDiarioResponse>(), HttpStatusCode.Created)
    }
}
