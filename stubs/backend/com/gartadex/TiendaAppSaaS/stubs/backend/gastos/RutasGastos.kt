// Stand-in for the backend's expenses API (gastos): the accounting catalogue, expenses paid from money
// sources (each payment an EGRESO on its source), drawer expenses, internal consumption of products
// (stock out), edit, void (payments reversed, stock back) and export, over the in-memory store.
package com.gartadex.TiendaAppSaaS.stubs.backend.gastos

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.AnularGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.EditarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarConsumoInternoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoCajaRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request.RegistrarGastoRequest
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.CuentaContableGastoItem
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.BODEGAS
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.entradaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.nombreUsuario
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.salidaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.avisarGasto
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

const val GASTOS = "gastos"

/** Catálogo contable sembrado (igual para toda empresa): clasificaciones con sus cuentas. */
val CUENTAS_GASTO = listOf(
    ClasificacionCuentasGastoResponse(1, "6100", "Gastos de operación", listOf(
        CuentaContableGastoItem(101, "6101", "Servicios básicos"), CuentaContableGastoItem(102, "6102", "Alquiler"),
        CuentaContableGastoItem(103, "6103", "Papelería y útiles"), CuentaContableGastoItem(104, "6104", "Mantenimiento"))),
    ClasificacionCuentasGastoResponse(2, "6200", "Gastos de personal", listOf(
        CuentaContableGastoItem(201, "6201", "Sueldos"), CuentaContableGastoItem(202, "6202", "Viáticos"))),
    ClasificacionCuentasGastoResponse(3, "6300", "Consumo interno", listOf(
        CuentaContableGastoItem(301, "6301", "Consumo interno de productos"))),
)
private const val CUENTA_CONSUMO = 301

private val MOTIVOS_CONSUMO = listOf(
    MotivoConsumoInternoResponse("USO_TIENDA", "Uso en la tienda"), MotivoConsumoInternoResponse("MERMA", "Merma"),
    MotivoConsumoInternoResponse("DEGUSTACION", "Degustación"), MotivoConsumoInternoResponse("CONSUMO_PERSONAL", "Consumo del personal"),
)

private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
private fun dec(d: Any?) = BigDecimal(d.toString())

/** La cuenta y su clasificación, o 400 si no está en el catálogo. */
private fun cuenta(id: Int): Pair<ClasificacionCuentasGastoResponse, CuentaContableGastoItem> =
    CUENTAS_GASTO.firstNotNullOfOrNull { c -> c.cuentas.firstOrNull { it.id == id }?.let { c to it } }
        ?: fallar(HttpStatusCode.BadRequest, "Cuenta contable no encontrada", errores = mapOf("cuentaContableId" to "Cuenta inválida"))

private fun camposCuenta(id: Int): Array<Pair<String, Any?>> {
    val (c, cu) = cuenta(id)
    return arrayOf("cuentaContableId" to cu.id, "cuentaContableNombre" to cu.nombre, "clasificacionContableId" to c.clasificacionId.toInt(),
        "categoriaNombre" to c.clasificacionNombre)
}

/** Un EGRESO en la fuente (o su reverso), con el saldo antes y después. */
private fun DatosEmpresa.movimiento(fuenteId: Long, tipo: String, monto: BigDecimal, descripcion: String, aperturaCajaId: Long?): JsonObject {
    val fuente = coleccion("fuentes-dinero").obtener(fuenteId)
        ?: fallar(HttpStatusCode.BadRequest, "Fuente de dinero no encontrada", codigo = "FUENTE_NO_ENCONTRADA")
    val anterior = saldoFuente(fuenteId)
    if (tipo == "EGRESO") {
        if (fuente.booleano("activa") == false) fallar(HttpStatusCode.Conflict, "La fuente ${fuente.texto("nombre")} está inactiva", codigo = "FUENTE_INACTIVA")
        if (fuente.booleano("permiteEgresos") == false) fallar(HttpStatusCode.Conflict, "La fuente no permite egresos", codigo = "EGRESOS_NO_PERMITIDOS")
        if (monto > anterior) fallar(HttpStatusCode.Conflict, "Saldo insuficiente en ${fuente.texto("nombre")}", codigo = "SALDO_INSUFICIENTE")
    }
    val ahora = ahora()
    return coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con(
        "fuenteDineroId" to fuenteId, "numeroMovimiento" to "MF-" + (coleccion("movimientos-fuente").todos().size + 1).toString().padStart(6, '0'),
        "tipoMovimiento" to tipo, "origenTipo" to "GASTO", "monto" to monto.q(), "saldoAnterior" to anterior.q(),
        "saldoResultante" to (if (tipo == "EGRESO") anterior - monto else anterior + monto).q(), "descripcion" to descripcion,
        "estado" to "APLICADO", "esReversion" to (tipo != "EGRESO"), "aperturaCajaId" to aperturaCajaId,
        "fechaMovimiento" to ahora, "fechaOperacion" to ahora.take(10), "creadoEn" to ahora,
    ))
}

/** Guarda el gasto con código correlativo; las líneas de pago ya llevan su movimiento. */
private fun ApplicationCall.guardarGasto(b: Backend, e: DatosEmpresa, vararg campos: Pair<String, Any?>): JsonObject {
    val numero = (e.coleccion(GASTOS).todos().maxOfOrNull { it.long("numeroInterno") ?: 0 } ?: 0) + 1
    return e.coleccion(GASTOS).crear(JsonObject(emptyMap()).con(
        "numeroInterno" to numero, "codigo" to "GAS-" + numero.toString().padStart(6, '0'), "estado" to "REGISTRADO",
        "fechaRegistro" to e.ahora(), "nombreRegistradoPor" to nombreUsuario(b), *campos,
    )).let { e.avisarGasto(it) }
}

private fun ApplicationCall.filtrados(e: DatosEmpresa): List<JsonObject> {
    val q = request.queryParameters
    fun p(n: String) = q[n]?.takeIf { it.isNotBlank() }
    return e.coleccion(GASTOS).filtrar { g ->
        val dia = g.texto("fechaGasto").orEmpty().take(10)
        (p("estado") == null || g.texto("estado") == p("estado")) &&
            (p("clasificacionContableId") == null || g.long("clasificacionContableId") == p("clasificacionContableId")!!.toLong()) &&
            (p("cuentaContableId") == null || g.long("cuentaContableId") == p("cuentaContableId")!!.toLong()) &&
            (p("tipoGasto") == null || g.texto("tipoGasto") == p("tipoGasto")) &&
            (p("aperturaCajaId") == null || g.long("aperturaCajaId") == p("aperturaCajaId")!!.toLong()) &&
            (p("desde") == null || dia >= p("desde")!!) && (p("hasta") == null || dia <= p("hasta")!!)
    }.sortedByDescending { it.long("id") }
}

fun Route.rutasGastos(b: Backend) {
    get("gastos/cuentas-contables") { call.responder(CUENTAS_GASTO) }
    get("gastos/consumo-interno/motivos") { call.responder(MOTIVOS_CONSUMO) }

    get("gastos") {
        call.responder(call.paginar(call.filtrados(call.empresa(b)).map { it.como<GastoResumenResponse>() }))
    }

    get("gastos/exportar") {
        val filas = call.filtrados(call.empresa(b)).map { g ->
            listOf(g.texto("codigo").orEmpty(), g.texto("fechaGasto").orEmpty(), g.texto("cuentaContableNombre").orEmpty(),
                g.texto("descripcion").orEmpty(), g.texto("proveedorDescripcion").orEmpty(), g.decimal("montoTotal").q().toPlainString(),
                g.texto("tipoGasto").orEmpty(), g.texto("estado").orEmpty())
        }
        val a = archivoTabla(call.parameters["formato"], "Gastos",
            listOf("Código", "Fecha", "Cuenta", "Descripción", "Proveedor", "Monto", "Tipo", "Estado"), filas)
        call.responderBytes(a.bytes, a.tipo, "gastos.${a.extension}")
    }

    get("gastos/{id}") { call.responder(call.empresa(b).coleccion(GASTOS).requerir(call.idParam()).como<GastoDetalleResponse>()) }

    post("gastos") {
        val e = call.empresa(b)
        val r = call.recibir<RegistrarGastoRequest>()
        if (r.descripcion.isBlank()) fallar(HttpStatusCode.BadRequest, "La descripción es obligatoria", errores = mapOf("descripcion" to "Obligatoria"))
        if (r.pagos.isEmpty()) fallar(HttpStatusCode.BadRequest, "Agrega al menos un pago")
        if (r.pagos.map { it.fuenteDineroId }.toSet().size != r.pagos.size) fallar(HttpStatusCode.BadRequest, "Cada pago debe usar una fuente de dinero diferente")
        val cuentaCampos = camposCuenta(r.cuentaContableId)
        r.pagos.forEach { p ->
            if (dec(p.monto).signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto debe ser mayor a cero")
            val fuente = e.coleccion("fuentes-dinero").obtener(p.fuenteDineroId)
                ?: fallar(HttpStatusCode.BadRequest, "Fuente de dinero no encontrada", codigo = "FUENTE_NO_ENCONTRADA")
            if (dec(p.monto) > e.saldoFuente(p.fuenteDineroId)) fallar(HttpStatusCode.Conflict, "Saldo insuficiente en ${fuente.texto("nombre")}", codigo = "SALDO_INSUFICIENTE")
        }
        val usuario = call.nombreUsuario(b)
        val pagos = r.pagos.map { p ->
            val m = e.movimiento(p.fuenteDineroId, "EGRESO", dec(p.monto), "Gasto: ${r.descripcion.trim()}", null)
            JsonObject(emptyMap()).con("id" to b.nuevoId(), "fuenteDineroId" to p.fuenteDineroId,
                "nombreFuenteDinero" to e.coleccion("fuentes-dinero").obtener(p.fuenteDineroId)?.texto("nombre"),
                "movimientoFuenteId" to m.long("id"), "metodoPago" to p.metodoPago, "monto" to dec(p.monto).q(),
                "referenciaPago" to p.referenciaPago, "observacion" to p.observacion, "fechaPago" to e.ahora(), "nombreRegistradoPor" to usuario)
        }
        val g = call.guardarGasto(b, e, *cuentaCampos, "sucursalId" to r.sucursalId, "proveedorDescripcion" to r.proveedorDescripcion,
            "descripcion" to r.descripcion.trim(), "observacion" to r.observacion, "referenciaExterna" to r.referenciaExterna,
            "fechaGasto" to r.fechaGasto, "tipoGasto" to "DINERO", "pagos" to pagos,
            "montoTotal" to pagos.fold(BigDecimal.ZERO) { a, p -> a + p.decimal("monto") }.q())
        call.responder(g.como<GastoDetalleResponse>(), HttpStatusCode.Created)
    }

    // Gasto pagado desde el efectivo del turno abierto de la caja física.
    post("gastos/caja") {
        val e = call.empresa(b)
        val r = call.recibir<RegistrarGastoCajaRequest>()
        val caja = e.coleccion("cajas-fisicas").requerir(r.cajaId)
        val turno = e.coleccion("aperturas-caja").filtrar { it.long("cajaFisicaId") == r.cajaId && it.texto("estadoApertura") in setOf("ABIERTA", "PAUSADA") }.lastOrNull()
            ?: fallar(HttpStatusCode.Conflict, "La caja no tiene un turno abierto", codigo = "CAJA_SIN_TURNO")
        val fuenteId = turno.long("fuenteDineroId") ?: caja.long("fuenteEfectivoId")
            ?: fallar(HttpStatusCode.Conflict, "La caja no tiene fuente de efectivo", codigo = "CAJA_SIN_FUENTE")
        val monto = dec(r.monto)
        if (monto.signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto debe ser mayor a cero", errores = mapOf("monto" to "Monto inválido"))
        val cuentaCampos = camposCuenta(r.cuentaContableId)
        val m = e.movimiento(fuenteId, "EGRESO", monto, "Gasto de caja: ${r.descripcion.trim()}", turno.long("id"))
        val pago = JsonObject(emptyMap()).con("id" to b.nuevoId(), "fuenteDineroId" to fuenteId,
            "nombreFuenteDinero" to e.coleccion("fuentes-dinero").obtener(fuenteId)?.texto("nombre"), "aperturaCajaId" to turno.long("id"),
            "movimientoFuenteId" to m.long("id"), "metodoPago" to "EFECTIVO", "monto" to monto.q(), "fechaPago" to e.ahora(),
            "nombreRegistradoPor" to call.nombreUsuario(b))
        val g = call.guardarGasto(b, e, *cuentaCampos, "proveedorDescripcion" to r.proveedorDescripcion, "descripcion" to r.descripcion.trim(),
            "observacion" to r.observacion, "referenciaExterna" to r.referenciaExterna, "fechaGasto" to r.fechaGasto, "tipoGasto" to "DINERO",
            "aperturaCajaId" to turno.long("id"), "pagos" to listOf(pago), "montoTotal" to monto.q())
        call.responder(g.como<GastoDetalleResponse>(), HttpStatusCode.Created)
    }

    // Consumo interno: sale del stock de la bodega principal al costo de sus lotes; es un gasto en especie.
    post("gastos/consumo-interno") {
        val e = call.empresa(b)
        val r = call.recibir<RegistrarConsumoInternoRequest>()
        val motivo = MOTIVOS_CONSUMO.firstOrNull { it.codigo == r.motivo }
            ?: fallar(HttpStatusCode.BadRequest, "Motivo de consumo inválido", errores = mapOf("motivo" to "Inválido"))
        if (r.items.isEmpty()) fallar(HttpStatusCode.BadRequest, "Agrega al menos un producto")
        val bodega = e.coleccion(BODEGAS).todos().let { t -> t.firstOrNull { it.booleano("esPrincipal") == true } ?: t.firstOrNull() }?.long("id")
            ?: fallar(HttpStatusCode.Conflict, "No hay bodega para dar salida al stock", codigo = "SIN_BODEGA")
        val id = b.nuevoId()
        val usuario = call.nombreUsuario(b)
        val productos = r.items.map { i ->
            val cantidad = dec(i.cantidad)
            if (cantidad.signum() <= 0) fallar(HttpStatusCode.BadRequest, "La cantidad debe ser mayor a cero")
            val consumos = e.salidaStock(i.productoId, bodega, cantidad, "CONSUMO_INTERNO", id, usuario, motivo.codigo, r.observacion)
            val costo = consumos.fold(BigDecimal.ZERO) { a, c -> a + c.cantidad * c.costoUnitario }
            JsonObject(emptyMap()).con("productoId" to i.productoId, "nombreProducto" to i.nombreProducto, "presentacionNombre" to i.presentacionNombre,
                "cantidadPresentacion" to i.cantidadPresentacion?.let { dec(it) }, "unidadMedidaAbreviatura" to i.unidadMedidaAbreviatura,
                "cantidad" to cantidad, "costoUnitario" to (if (cantidad.signum() == 0) BigDecimal.ZERO else costo.divide(cantidad, 4, RoundingMode.HALF_UP)),
                "costoTotal" to costo.q(), "bodegaId" to bodega)
        }
        val g = call.guardarGasto(b, e, "id" to id, *camposCuenta(CUENTA_CONSUMO),
            "descripcion" to (r.descripcion ?: "Consumo interno: ${motivo.nombre}"), "observacion" to r.observacion,
            "fechaGasto" to e.hoy(), "tipoGasto" to "ESPECIE", "aperturaCajaId" to r.aperturaCajaId, "motivoConsumo" to motivo.codigo,
            "productos" to productos, "montoTotal" to productos.fold(BigDecimal.ZERO) { a, p -> a + p.decimal("costoTotal") }.q())
        call.responder(g.como<GastoDetalleResponse>(), HttpStatusCode.Created)
    }

    put("gastos/{id}") {
        val e = call.empresa(b)
        val g = e.coleccion(GASTOS).requerir(call.idParam())
        val r = call.recibir<EditarGastoRequest>()
        if (g.texto("estado") == "ANULADO") fallar(HttpStatusCode.Conflict, "El gasto está anulado", codigo = "GASTO_ANULADO")
        if (r.descripcion.isBlank()) fallar(HttpStatusCode.BadRequest, "La descripción es obligatoria", errores = mapOf("descripcion" to "Obligatoria"))
        var nuevo = g.con("descripcion" to r.descripcion.trim(), "observacion" to r.observacion, "proveedorDescripcion" to r.proveedorDescripcion,
            "referenciaExterna" to r.referenciaExterna)
        val cuentaNueva = r.cuentaContableId
        if (cuentaNueva != null && cuentaNueva.toLong() != g.long("cuentaContableId")) {
            if (g.texto("tipoGasto") == "ESPECIE") fallar(HttpStatusCode.Conflict, "La cuenta de un consumo interno no se cambia")
            val (_, antes) = cuenta(g.long("cuentaContableId")!!.toInt())
            val (_, despues) = cuenta(cuentaNueva)
            nuevo = nuevo.con(*camposCuenta(cuentaNueva), "cambiosCuenta" to g.lista("cambiosCuenta") + JsonObject(emptyMap()).con(
                "fecha" to e.ahora(), "usuarioNombre" to call.nombreUsuario(b), "cuentaAnteriorCodigo" to antes.codigo,
                "cuentaAnteriorNombre" to antes.nombre, "cuentaNuevaCodigo" to despues.codigo, "cuentaNuevaNombre" to despues.nombre))
        }
        call.responder(e.coleccion(GASTOS).guardar(g.long("id")!!, nuevo).como<GastoDetalleResponse>())
    }

    // Anular: los pagos vuelven a su fuente y lo consumido vuelve al stock.
    post("gastos/{id}/anular") {
        val e = call.empresa(b)
        val g = e.coleccion(GASTOS).requerir(call.idParam())
        val r = call.recibir<AnularGastoRequest>()
        if (r.motivoAnulacion.isBlank()) fallar(HttpStatusCode.BadRequest, "El motivo es obligatorio", errores = mapOf("motivoAnulacion" to "Obligatorio"))
        if (g.texto("estado") == "ANULADO") fallar(HttpStatusCode.Conflict, "El gasto ya está anulado", codigo = "GASTO_ANULADO")
        g.lista("pagos").forEach { p ->
            e.movimiento(p.long("fuenteDineroId")!!, "REVERSO_EGRESO", p.decimal("monto"), "Anulación de ${g.texto("codigo")}", p.long("aperturaCajaId"))
        }
        g.lista("productos").forEach { p ->
            e.entradaStock(p.long("productoId")!!, p.long("bodegaId")!!, p.decimal("cantidad"), p.decimal("costoUnitario"), "ANULACION_CONSUMO",
                g.long("id"), call.nombreUsuario(b), tipoMovimiento = "REVERSA_CONSUMO_INTERNO")
        }
        e.coleccion(GASTOS).actualizar(g.long("id")!!, "estado" to "ANULADO", "motivoAnulacion" to r.motivoAnulacion.trim(),
            "fechaAnulacion" to e.ahora(), "nombreAnuladoPor" to call.nombreUsuario(b))
        call.responderVacio()
    }
}
