// Stand-in for the program's backend (the MiTienda API), which can't be had: sales (drafts, lines,
// confirm and one-step cobrar, list with filters and export, detail, void, discard, uncollectible,
// customer change, returns, payments, delivery tracking) and the FEL certifier (NIT lookup,
// certification from the stored sale, the sale's document, the company's activation status).
package com.gartadex.TiendaAppSaaS.stubs.backend.ventas

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarDatosAbonoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarEstadoLogisticoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarLineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.AnularVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CertificarFelRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.DescartarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ReasignarClienteRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarDevolucionRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RepartoSurtidoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DevolucionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DevolucionResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DocumentoFelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.archivoTabla
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.flujoSse
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.BODEGAS
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.entradaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.existencia
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.salidaStock
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.noEncontrado
import com.gartadex.TiendaAppSaaS.stubs.backend.paginar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderBytes
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.avisarVenta
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.host
import io.ktor.server.request.port
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID

/** Ventas y FEL. */
fun Route.rutasVentas(b: Backend) {
    // Los cambios de ventas (borrador creado, confirmado, descartado) que emiten estas rutas, para la caja en vivo.
    flujoSse("v1/stream/caja", b) { "caja" }
    rutasVentasConsulta(b)
    rutasVentasBorrador(b)
    rutasVentasCambios(b)
    rutasVentasCobros(b)
    rutasVentasTracking(b)
    rutasFel(b)
}

// ---------------------------------------------------------------- cálculos

private val CIEN = BigDecimal(100)
private val IVA = BigDecimal("0.12")

private fun BigDecimal.q(): BigDecimal = setScale(2, RoundingMode.HALF_UP)

private fun JsonObject.lista(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()

private fun JsonObject.decimalONull(campo: String): BigDecimal? = if (this[campo] == null) null else decimal(campo)

/** Unidades en que va el precio: la presentación si la línea la tiene, si no la unidad base. */
private fun unidadesPrecio(cantidad: BigDecimal, cantidadPresentacion: BigDecimal?, factor: BigDecimal?, presentacionId: Long?): BigDecimal = when {
    cantidadPresentacion != null -> cantidadPresentacion
    presentacionId != null && factor != null && factor.signum() > 0 -> cantidad.divide(factor, 6, RoundingMode.HALF_UP)
    else -> cantidad
}

/** Importe de [unidades] al precio dado con el descuento en porcentaje. */
private fun importe(unidades: BigDecimal, precio: BigDecimal, descuentoPct: BigDecimal?): BigDecimal {
    val factor = BigDecimal.ONE - (descuentoPct ?: BigDecimal.ZERO).divide(CIEN, 10, RoundingMode.HALF_UP)
    return (unidades * precio * factor).q()
}

private fun JsonObject.subtotalLinea(): BigDecimal = importe(
    unidadesPrecio(decimal("cantidad"), decimalONull("cantidadPresentacion"), decimalONull("factorConversion"), long("presentacionId")),
    decimal("precioUnitario"), decimalONull("descuento"),
)

private fun DatosEmpresa.nuevaLinea(l: LineaVentaRequest, orden: Int): JsonObject {
    val producto = coleccion("productos").obtener(l.productoId)
    val fila = aJson(l).con(
        "id" to backend.nuevoId(),
        "codigoInterno" to producto?.texto("codigoInterno"),
        "orden" to (l.orden ?: orden),
        "facturado" to false,
        "cantidadDevuelta" to BigDecimal.ZERO,
    )
    return fila.con("subtotal" to fila.subtotalLinea())
}

/**
 * Las líneas de los surtidos (combos abiertos): cada producto elegido del nivel, su cantidad por
 * la cantidad de combos, y el precio del nivel por la cantidad de combos repartido según lo elegido.
 */
private fun DatosEmpresa.lineasSurtido(surtidos: List<RepartoSurtidoRequest>?, desde: Int): List<JsonObject> {
    var orden = desde
    return surtidos.orEmpty().flatMap { s ->
        val combo = coleccion("combos").obtener(s.comboId) ?: fallar(HttpStatusCode.BadRequest, "El combo ${s.comboId} no existe", "VALIDACION")
        val nivel = combo.lista("niveles").firstOrNull { it.long("id") == s.comboNivelId }
            ?: fallar(HttpStatusCode.BadRequest, "El nivel ${s.comboNivelId} no existe", "VALIDACION")
        val combos = s.comboCantidad.toString().toBigDecimal()
        val elegidos = s.items.filter { it.cantidad.toString().toBigDecimal().signum() > 0 }
        if (elegidos.isEmpty()) fallar(HttpStatusCode.BadRequest, "El surtido no tiene productos", "VALIDACION")
        val suma = elegidos.fold(BigDecimal.ZERO) { acc, i -> acc + i.cantidad.toString().toBigDecimal() }
        val total = (nivel.decimal("precioVenta") * combos).q()
        val uid = UUID.randomUUID().toString()
        var repartido = BigDecimal.ZERO
        elegidos.mapIndexed { i, item ->
            val cantidad = item.cantidad.toString().toBigDecimal() * combos
            val parte = if (i == elegidos.lastIndex) total - repartido
                else (total * item.cantidad.toString().toBigDecimal()).divide(suma, 2, RoundingMode.HALF_UP)
            repartido += parte
            val figura = nivel.lista("figuras").firstOrNull { it.long("productoId") == item.productoId }
            val producto = coleccion("productos").obtener(item.productoId)
            JsonObject(emptyMap()).con(
                "id" to backend.nuevoId(), "productoId" to item.productoId, "nombreProducto" to producto?.texto("nombre"),
                "codigoInterno" to producto?.texto("codigoInterno"), "presentacionId" to figura?.long("presentacionId"),
                "cantidadPresentacion" to cantidad, "factorConversion" to BigDecimal.ONE, "cantidad" to cantidad,
                "precioUnitario" to parte.divide(cantidad, 10, RoundingMode.HALF_UP), "orden" to ++orden,
                "facturado" to false, "cantidadDevuelta" to BigDecimal.ZERO, "comboId" to s.comboId, "comboUid" to uid,
                "comboCantidad" to combos, "comboNombre" to combo.texto("nombre"), "comboTipo" to "ABIERTO",
            )
        }
    }
}

/** Totales de la venta desde sus líneas (IVA incluido en el precio), y el saldo del pago si lo hay. */
private fun recalcular(v: JsonObject): JsonObject {
    val lineas = v.lista("lineas").map { it.con("subtotal" to it.subtotalLinea()) }
    val total = lineas.fold(BigDecimal.ZERO) { acc, l -> acc + l.decimal("subtotal") }
    val bruto = lineas.fold(BigDecimal.ZERO) { acc, l ->
        acc + importe(unidadesPrecio(l.decimal("cantidad"), l.decimalONull("cantidadPresentacion"), l.decimalONull("factorConversion"), l.long("presentacionId")), l.decimal("precioUnitario"), null)
    }
    val impuesto = (total - total.divide(BigDecimal.ONE + IVA, 10, RoundingMode.HALF_UP)).q()
    var r = v.con("lineas" to lineas, "subtotal" to bruto, "totalDescuento" to (bruto - total).max(BigDecimal.ZERO), "totalImpuesto" to impuesto, "total" to total)
    (v["pago"] as? JsonObject)?.let { r = r.con("pago" to conSaldo(it, total)) }
    return r
}

/** El pago con sus totales recalculados desde los abonos activos y lo devuelto. */
private fun conSaldo(pago: JsonObject, total: BigDecimal): JsonObject {
    val pagado = pago.lista("abonos").filter { it.booleano("eliminado") != true }.fold(BigDecimal.ZERO) { acc, a -> acc + a.decimal("monto") }
    val devueltoCredito = pago.decimal("montoDevueltoCredito")
    val saldo = (total - pagado - devueltoCredito).max(BigDecimal.ZERO).q()
    val estado = when {
        pago.texto("estadoPago") == "INCOBRABLE" && saldo.signum() > 0 -> "INCOBRABLE"
        saldo.signum() == 0 -> "PAGADO"
        pagado.signum() > 0 -> "PARCIAL"
        else -> "PENDIENTE"
    }
    return pago.con("totalVenta" to total, "totalPagado" to pagado.q(), "saldoPendiente" to saldo, "estadoPago" to estado)
}

/** La venta con su pago: campos del resumen (estadoPago, saldo) al nivel de la venta. */
private fun conPago(v: JsonObject): JsonObject {
    val pago = v["pago"] as? JsonObject ?: return v
    return v.con("estadoPago" to pago.texto("estadoPago"), "saldoPendiente" to pago.decimal("saldoPendiente"))
}

private fun ApplicationCall.nombreUsuario(b: Backend): String {
    val s = sesion(b)
    return b.usuarios.firstOrNull { it.userId == s.userId }?.let { "${it.nombre} ${it.apellido}".trim() } ?: s.email
}

private fun DatosEmpresa.ventas() = coleccion("ventas")

private fun DatosEmpresa.venta(id: Long): JsonObject = ventas().obtener(id) ?: noEncontrado("Venta")

private fun DatosEmpresa.guardarVenta(v: JsonObject): JsonObject {
    val fila = conPago(recalcular(v))
    ventas().guardar(fila.long("id")!!, fila)
    backend.emitir(empresaId, "caja", JsonObject(emptyMap()).con("tag" to "VENTA_CAMBIOS", "referenciaId" to fila.long("id")))
    return fila
}

private fun datosCliente(e: DatosEmpresa, clienteId: Long?): Array<Pair<String, Any?>> {
    val c = clienteId?.let { e.coleccion("clientes").obtener(it) }
    return arrayOf(
        "clienteId" to clienteId,
        "nombreCliente" to (c?.texto("nombreCompleto") ?: if (clienteId == null) "Consumidor Final" else null),
        "clienteNombreNegocio" to c?.texto("nombreNegocio"), "nombreNegocio" to c?.texto("nombreNegocio"),
        "clienteNit" to c?.texto("nit"), "clienteCui" to c?.texto("cui"), "clienteTelefono" to c?.texto("telefono"),
        "clienteDireccion" to c?.texto("direccion"), "clienteCorreo" to c?.texto("correo"),
        "clienteTipoCliente" to c?.texto("tipoCliente"),
    )
}

private fun estadoLogisticoInicial(tipoVenta: String): String = if (tipoVenta == "DIRECTA") "NO_APLICA" else "PENDIENTE"

/** Un borrador nuevo desde [req], numerado en la empresa. */
private fun ApplicationCall.crearBorrador(b: Backend, e: DatosEmpresa, req: CrearVentaRequest): JsonObject {
    if (req.lineas.isEmpty() && req.surtidos.isNullOrEmpty()) fallar(HttpStatusCode.BadRequest, "La venta no tiene productos", errores = mapOf("lineas" to "Agrega al menos un producto"))
    req.uuidSync?.let { uuid -> e.ventas().todos().firstOrNull { it.texto("uuidSync") == uuid }?.let { return it } }
    val s = sesion(b)
    val ahora = e.ahora()
    val numero = (e.ventas().todos().maxOfOrNull { it.long("numeroInterno") ?: 0 } ?: 0) + 1
    val delDia = e.ventas().filtrar { it.texto("fechaCreacion")?.take(10) == ahora.take(10) }.size + 1
    val tipo = req.tipoVenta.name
    val id = b.nuevoId()
    val v = JsonObject(emptyMap()).con(
        "id" to id, "uuidSync" to req.uuidSync, "numeroInterno" to numero, "numeroDia" to delDia,
        "numeroDocumento" to "V-" + numero.toString().padStart(6, '0'),
        "cotizacionId" to req.cotizacionId, "tipoVenta" to tipo, "estadoVenta" to "BORRADOR",
        "estadoLogistico" to estadoLogisticoInicial(tipo), "requiereEntrega" to (tipo == "CON_PREP_Y_ENTREGA"),
        "modalidadPago" to req.modalidadPago, "fechaVencimiento" to req.fechaVencimiento,
        "estadoCertificacion" to "SIN_CERTIFICAR",
        "bodegaId" to req.bodegaId, "cajaId" to req.cajaId, "direccionEntrega" to req.direccionEntrega,
        "nombreReferencia" to req.nombreReferencia, "formaPagoSugerida" to req.formaPagoSugerida,
        "pagosSugeridos" to req.pagosSugeridos?.let { p -> p.map { aJson(it) } },
        "observacion" to req.observacion, "comentario" to req.comentario,
        "creadoPorId" to s.usuarioEmpresaId, "creadoPorNombre" to nombreUsuario(b), "fechaCreacion" to ahora,
        "lineas" to req.lineas.mapIndexed { i, l -> e.nuevaLinea(l, i + 1) } + e.lineasSurtido(req.surtidos, req.lineas.size),
        "seguimiento" to emptyList<JsonObject>(),
    ).con(*datosCliente(e, req.clienteId))
    return e.guardarVenta(v)
}

private fun ApplicationCall.nuevoAbono(b: Backend, e: DatosEmpresa, p: PagoVentaItemRequest): JsonObject {
    if (p.monto.toString().toBigDecimal().signum() <= 0) fallar(HttpStatusCode.BadRequest, "El monto debe ser mayor a cero", errores = mapOf("monto" to "Monto inválido"))
    val monto = p.monto.toString().toBigDecimal()
    val recibido = p.montoRecibido?.toString()?.toBigDecimal()
    return aJson(p).con(
        "id" to b.nuevoId(),
        "cambio" to recibido?.let { (it - monto).max(BigDecimal.ZERO).q() },
        "fechaPago" to e.ahora(), "registradoPorNombre" to nombreUsuario(b), "eliminado" to false,
    )
}

/** Confirma un borrador: pagos, estado de pago y, para contado, el cobro completo. */
private fun ApplicationCall.confirmar(b: Backend, e: DatosEmpresa, venta: JsonObject, req: ConfirmarVentaRequest): JsonObject {
    if (venta.texto("estadoVenta") != "BORRADOR") fallar(HttpStatusCode.Conflict, "La venta ya fue procesada", codigo = "VENTA_PROCESADA")
    val total = venta.decimal("total")
    val abonos = req.pagos.orEmpty().map { nuevoAbono(b, e, it) }
    val pagado = abonos.fold(BigDecimal.ZERO) { acc, a -> acc + a.decimal("monto") }
    val modalidad = venta.texto("modalidadPago") ?: "CONTADO"
    if (pagado > total) fallar(HttpStatusCode.BadRequest, "Los pagos superan el total de la venta", codigo = "PAGO_EXCEDE_TOTAL")
    if (modalidad == "CONTADO" && pagado.compareTo(total) != 0) {
        fallar(HttpStatusCode.BadRequest, "Una venta de contado debe pagarse completa", codigo = "PAGO_INCOMPLETO")
    }
    if (modalidad != "CONTADO" && venta.long("clienteId") == null) {
        fallar(HttpStatusCode.BadRequest, "Una venta a crédito necesita un cliente", codigo = "CLIENTE_REQUERIDO")
    }
    val ahora = e.ahora()
    val salidas = e.salidaVenta(venta, nombreUsuario(b))
    val pago = JsonObject(emptyMap()).con(
        "id" to b.nuevoId(), "abonos" to abonos, "creadoPorNombre" to nombreUsuario(b), "fechaCreacion" to ahora,
        "montoDevueltoCredito" to BigDecimal.ZERO, "montoDevueltoEfectivo" to BigDecimal.ZERO,
    )
    e.ingresoCobros(venta, abonos, req.aperturaCajaId, "VENTA")
    val confirmada = e.guardarVenta(venta.con(
        "estadoVenta" to "CONFIRMADA", "fechaVenta" to ahora, "aperturaCajaId" to req.aperturaCajaId,
        "confirmadoPorNombre" to nombreUsuario(b), "pago" to pago, "salidasStock" to salidas,
        "observacion" to (req.observacion ?: venta.texto("observacion")),
        "comentario" to (req.comentario ?: venta.texto("comentario")),
        "nombreReferencia" to (req.nombreReferencia ?: venta.texto("nombreReferencia")),
    ))
    // Con emitirFel (cobro como FEL SAT) la venta completa se certifica como en fel/certificar, al cliente de la venta o a CF.
    if (req.emitirFel) e.certificar(confirmada, CertificarFelRequest(confirmada.long("id")!!, receptorNit = confirmada.texto("clienteNit") ?: "CF",
        receptorNombre = confirmada.texto("nombreCliente"), receptorCorreo = req.felReceptorEmail))
    return e.avisarCaja("VENTA_COMPLETADA", e.venta(confirmada.long("id")!!))
}

/** Aviso en el stream de caja con el id de la venta y la caja de su turno, para quien la tenga abierta. */
private fun DatosEmpresa.avisarCaja(tag: String, venta: JsonObject): JsonObject {
    val cajaId = venta.long("aperturaCajaId")?.let { coleccion("aperturas-caja").obtener(it)?.long("cajaFisicaId") }
    backend.emitir(empresaId, "caja", JsonObject(emptyMap()).con("tag" to tag, "referenciaId" to venta.long("id"), "cajaId" to cajaId))
    avisarVenta(tag, venta)
    return venta
}

private fun JsonObject.detalle(): VentaDetalleResponse = como()

// ---------------------------------------------------------------- consulta

private fun ApplicationCall.ventasFiltradas(e: DatosEmpresa): List<JsonObject> {
    val q = request.queryParameters
    fun igual(campo: String) = q[campo]?.takeIf { it.isNotBlank() }
    val texto = q["q"]?.trim()?.takeIf { it.isNotBlank() }
    val lista = e.ventas().todos().filter { v ->
        (texto == null || listOf("numeroDocumento", "nombreCliente", "nombreReferencia", "clienteNit").any { v.texto(it)?.contains(texto, true) == true } ||
            v.long("numeroInterno")?.toString() == texto.trimStart('#')) &&
            (igual("clienteId") == null || v.long("clienteId")?.toString() == igual("clienteId")) &&
            (igual("tipoVenta") == null || v.texto("tipoVenta") == igual("tipoVenta")) &&
            (igual("estadoVenta") == null || v.texto("estadoVenta") == igual("estadoVenta")) &&
            (igual("estadoLogistico") == null || v.texto("estadoLogistico") == igual("estadoLogistico")) &&
            (igual("estadoPago") == null || v.texto("estadoPago") == igual("estadoPago")) &&
            (igual("modalidadPago") == null || v.texto("modalidadPago") == igual("modalidadPago")) &&
            (q["pendientesCobro"] != "true" || (v.texto("estadoVenta") == "CONFIRMADA" && v.decimal("saldoPendiente").signum() > 0)) &&
            (q["conDevolucion"] != "true" || v.lista("lineas").any { it.decimal("cantidadDevuelta").signum() > 0 }) &&
            (igual("desde") == null || (v.texto("fechaCreacion")?.take(10) ?: "") >= igual("desde")!!.take(10)) &&
            (igual("hasta") == null || (v.texto("fechaCreacion")?.take(10) ?: "") <= igual("hasta")!!.take(10)) &&
            (igual("productoId") == null || v.lista("lineas").any { it.long("productoId")?.toString() == igual("productoId") }) &&
            (igual("aperturaCajaId") == null || v.long("aperturaCajaId")?.toString() == igual("aperturaCajaId"))
    }
    val clave: (JsonObject) -> Comparable<*>? = when (q["orden"]) {
        "fecha" -> { v -> v.texto("fechaVenta") ?: v.texto("fechaCreacion") }
        "numero" -> { v -> v.long("numeroInterno") }
        "total" -> { v -> v.decimal("total") }
        "estado" -> { v -> v.texto("estadoVenta") }
        "estadopago" -> { v -> v.texto("estadoPago") }
        else -> { v -> v.long("id") }
    }
    @Suppress("UNCHECKED_CAST")
    val comparador = Comparator<JsonObject> { x, y ->
        val a = clave(x) as Comparable<Any>?
        val c = clave(y)
        when { a == null && c == null -> 0; a == null -> -1; c == null -> 1; else -> a.compareTo(c) }
    }
    // Sin orden elegido, la más reciente primero.
    val asc = q["orden"] != null && !q["direccion"].equals("desc", true)
    return if (asc) lista.sortedWith(comparador) else lista.sortedWith(comparador.reversed())
}

private fun JsonObject.resumen(): VentaResumenResponse =
    con("facturadoFel" to (long("documentoFelId") != null), "nombreNegocio" to texto("clienteNombreNegocio")).como()

private fun Route.rutasVentasConsulta(b: Backend) {
    get("ventas") {
        val e = call.empresa(b)
        call.responder(call.paginar(call.ventasFiltradas(e).map { it.resumen() }))
    }
    get("ventas/exportar") {
        val e = call.empresa(b)
        val filas = call.ventasFiltradas(e).map { v ->
            listOf(v.texto("numeroDocumento").orEmpty(), (v.texto("fechaVenta") ?: v.texto("fechaCreacion")).orEmpty().replace('T', ' '),
                v.texto("nombreCliente").orEmpty(), v.texto("tipoVenta").orEmpty(), v.texto("estadoVenta").orEmpty(),
                v.texto("estadoPago").orEmpty(), v.decimal("total").q().toPlainString(), v.decimal("saldoPendiente").q().toPlainString())
        }
        val archivo = archivoTabla(call.request.queryParameters["formato"], "Ventas",
            listOf("Documento", "Fecha", "Cliente", "Tipo", "Estado", "Pago", "Total", "Saldo"), filas)
        call.responderBytes(archivo.bytes, archivo.tipo, "ventas.${archivo.extension}")
    }
    get("ventas/fuentes-cobro") {
        val e = call.empresa(b)
        val cajas = e.coleccion("aperturas-caja").filtrar { it.texto("estado") in setOf(null, "ABIERTA", "ACTIVA") && it.texto("fechaCierre") == null }
            .map { a ->
                FuenteCobroItemResponse(
                    fuenteDineroId = a.long("fuenteDineroId"), aperturaCajaId = a.long("id"), tipoFuente = "CAJA_OPERATIVA",
                    nombre = a.texto("nombreCaja") ?: a.texto("cajaNombre") ?: "Caja", cajeroNombre = a.texto("cajeroNombre") ?: a.texto("nombreCajero"),
                    sesionActiva = true, tiposPago = listOf("EFECTIVO", "TARJETA", "TRANSFERENCIA"),
                )
            }
        val fuentes = e.coleccion("fuentes-dinero").filtrar { it.booleano("activa") != false && it.booleano("permiteIngresos") != false && it.texto("tipoFuente") != "CAJA_OPERATIVA" }
            .map { f ->
                FuenteCobroItemResponse(
                    fuenteDineroId = f.long("id"), tipoFuente = f.texto("tipoFuente") ?: "OTRO", nombre = f.texto("nombre").orEmpty(),
                    tiposPago = if (f.texto("tipoFuente") == "BANCO") listOf("TARJETA", "TRANSFERENCIA") else listOf("EFECTIVO", "TARJETA", "TRANSFERENCIA"),
                )
            }
        call.responder(cajas + fuentes)
    }
    get("ventas/{id}") {
        call.responder(call.empresa(b).venta(call.idParam()).detalle())
    }
    get("ventas/{id}/devoluciones") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.venta(id)
        call.responder(e.coleccion("ventas-devoluciones").filtrar { it.long("ventaId") == id }.map { it.como<DevolucionResumenResponse>() })
    }
}

// ---------------------------------------------------------------- borrador y confirmación

private fun DatosEmpresa.borrador(id: Long): JsonObject {
    val v = venta(id)
    if (v.texto("estadoVenta") != "BORRADOR") fallar(HttpStatusCode.NotFound, "La venta ya fue procesada", codigo = "VENTA_PROCESADA")
    return v
}

private fun Route.rutasVentasBorrador(b: Backend) {
    post("ventas") {
        val e = call.empresa(b)
        val v = call.crearBorrador(b, e, call.recibir<CrearVentaRequest>())
        call.responder(v.como<VentaLigeroResponse>(), HttpStatusCode.Created)
    }
    post("ventas/cobrar") {
        val e = call.empresa(b)
        val req = call.recibir<CobrarVentaRequest>()
        val v = call.crearBorrador(b, e, req.venta)
        // Un reenvío de la misma venta (uuidSync) devuelve la ya cobrada.
        val r = if (v.texto("estadoVenta") == "BORRADOR") call.confirmar(b, e, v, req.confirmacionPago) else v
        call.responder(r.detalle())
    }
    post("ventas/{id}/confirmar") {
        val e = call.empresa(b)
        val v = e.borrador(call.idParam())
        call.responder(call.confirmar(b, e, v, call.recibir<ConfirmarVentaRequest>()).detalle())
    }
    put("ventas/{id}") {
        val e = call.empresa(b)
        val v = e.borrador(call.idParam())
        val r = call.recibir<ActualizarVentaRequest>()
        val tipo = r.tipoVenta?.name ?: v.texto("tipoVenta")!!
        e.guardarVenta(v.con(
            "tipoVenta" to tipo, "estadoLogistico" to estadoLogisticoInicial(tipo), "requiereEntrega" to (tipo == "CON_PREP_Y_ENTREGA"),
            "modalidadPago" to (r.modalidadPago ?: v.texto("modalidadPago")),
            "pagosSugeridos" to r.pagosSugeridos?.map { aJson(it) }, "nombreReferencia" to r.nombreReferencia,
            "direccionEntrega" to r.direccionEntrega, "observacion" to r.observacion, "comentario" to r.comentario,
            "fechaVencimiento" to r.fechaVencimiento, "actualizadoPorNombre" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora(),
        ).con(*datosCliente(e, r.clienteId ?: v.long("clienteId"))))
        call.responderVacio()
    }
    post("ventas/{id}/lineas") {
        val e = call.empresa(b)
        val v = e.borrador(call.idParam())
        val lineas = v.lista("lineas")
        e.guardarVenta(v.con("lineas" to lineas + e.nuevaLinea(call.recibir<LineaVentaRequest>(), lineas.size + 1)))
        call.responderVacio()
    }
    put("ventas/{id}/lineas/{lineaId}") {
        val e = call.empresa(b)
        val v = e.borrador(call.idParam())
        val lineaId = call.idParam("lineaId")
        val r = call.recibir<ActualizarLineaVentaRequest>()
        val lineas = v.lista("lineas")
        if (lineas.none { it.long("id") == lineaId }) noEncontrado("Línea")
        e.guardarVenta(v.con("lineas" to lineas.map { l ->
            if (l.long("id") != lineaId) l else {
                val factor = l.decimalONull("factorConversion")
                val cantPres = r.cantidadPresentacion?.toString()?.toBigDecimal()
                l.con(
                    "cantidadPresentacion" to (cantPres ?: l.decimalONull("cantidadPresentacion")),
                    "cantidad" to (if (cantPres != null) (if (factor != null && factor.signum() > 0) cantPres * factor else cantPres) else l.decimal("cantidad")),
                    "precioUnitario" to (r.precioUnitario?.toString()?.toBigDecimal() ?: l.decimal("precioUnitario")),
                    "descuento" to (r.descuento?.toString()?.toBigDecimal() ?: l.decimalONull("descuento")),
                    "nombreProducto" to (r.nombreProducto ?: l.texto("nombreProducto")), "nombreTicket" to (r.nombreTicket ?: l.texto("nombreTicket")),
                    "comentario" to (r.comentario ?: l.texto("comentario")), "orden" to (r.orden ?: l.long("orden")),
                )
            }
        }))
        call.responderVacio()
    }
    delete("ventas/{id}/lineas/{lineaId}") {
        val e = call.empresa(b)
        val v = e.borrador(call.idParam())
        val lineaId = call.idParam("lineaId")
        e.guardarVenta(v.con("lineas" to v.lista("lineas").filter { it.long("id") != lineaId }))
        call.responderVacio()
    }
    post("ventas/{id}/descartar") {
        val e = call.empresa(b)
        val id = call.idParam()
        e.borrador(id)
        call.recibir<DescartarVentaRequest>()
        e.ventas().eliminar(id)
        b.emitir(e.empresaId, "caja", JsonObject(emptyMap()).con("tag" to "VENTA_CAMBIOS", "referenciaId" to id))
        call.responderVacio()
    }
}

// ---------------------------------------------------------------- cambios de estado

private fun DatosEmpresa.confirmada(id: Long): JsonObject {
    val v = venta(id)
    when (v.texto("estadoVenta")) {
        "ANULADA" -> fallar(HttpStatusCode.Conflict, "La venta está anulada", codigo = "VENTA_ANULADA")
        "BORRADOR" -> fallar(HttpStatusCode.Conflict, "La venta aún es un borrador", codigo = "VENTA_BORRADOR")
    }
    return v
}

/**
 * El efectivo devuelto sale de la fuente elegida como un EGRESO de origen DEVOLUCION, ligado al turno
 * abierto que usa esa fuente (así baja su saldo y el efectivo esperado al cierre).
 */
private fun DatosEmpresa.egresoDevolucion(fuenteId: Long, monto: BigDecimal, descripcion: String) {
    val fuente = coleccion("fuentes-dinero").obtener(fuenteId)
        ?: fallar(HttpStatusCode.BadRequest, "Fuente de dinero no encontrada", codigo = "FUENTE_NO_ENCONTRADA")
    if (fuente.booleano("activa") == false) fallar(HttpStatusCode.Conflict, "La fuente ${fuente.texto("nombre")} está inactiva", codigo = "FUENTE_INACTIVA")
    if (fuente.booleano("permiteEgresos") == false) fallar(HttpStatusCode.Conflict, "La fuente no permite egresos", codigo = "EGRESOS_NO_PERMITIDOS")
    val anterior = saldoFuente(fuenteId)
    if (monto > anterior) fallar(HttpStatusCode.Conflict, "Saldo insuficiente en ${fuente.texto("nombre")}", codigo = "SALDO_INSUFICIENTE")
    val turno = coleccion("aperturas-caja").filtrar { it.long("fuenteDineroId") == fuenteId && it.texto("estadoApertura") in setOf("ABIERTA", "PAUSADA") }.lastOrNull()
    val ahora = ahora()
    coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con(
        "fuenteDineroId" to fuenteId, "numeroMovimiento" to "MF-" + (coleccion("movimientos-fuente").todos().size + 1).toString().padStart(6, '0'),
        "tipoMovimiento" to "EGRESO", "origenTipo" to "DEVOLUCION", "monto" to monto.q(), "saldoAnterior" to anterior.q(),
        "saldoResultante" to (anterior - monto).q(), "descripcion" to descripcion, "estado" to "APLICADO", "esReversion" to false,
        "aperturaCajaId" to turno?.long("id"), "fechaMovimiento" to ahora, "fechaOperacion" to ahora.take(10), "creadoEn" to ahora,
    ))
}

/**
 * Un cobro con tarjeta o transferencia en un turno entra a la fuente que la caja del turno tiene para ese medio
 * (fuenteTarjetaId / fuenteTransferenciaId) como un INGRESO de origen [origen] con el id de la venta. Un abono
 * posterior en efectivo entra a la fuente del turno, ligado al turno (cuenta en su efectivo esperado). El efectivo
 * cobrado con la venta ya cuenta en la fuente de su turno y un abono que nombra su fuente, en esa (saldoFuente).
 */
fun DatosEmpresa.ingresoCobros(venta: JsonObject, abonos: List<JsonObject>, turnoId: Long?, origen: String) {
    val turno = turnoId?.let { coleccion("aperturas-caja").obtener(it) } ?: return
    val caja = turno.long("cajaFisicaId")?.let { coleccion("cajas-fisicas").obtener(it) } ?: return
    abonos.filter { it.long("fuenteDineroId") == null }.forEach { a ->
        val (fuenteId, medio) = when (a.texto("tipoPago")) {
            "TARJETA" -> caja.long("fuenteTarjetaId") to "tarjeta"
            "TRANSFERENCIA" -> caja.long("fuenteTransferenciaId") to "transferencia"
            "EFECTIVO" -> (if (origen == "ABONO_VENTA") turno.long("fuenteDineroId") else null) to "efectivo"
            else -> return@forEach
        }
        val ref = a.texto("referencia")?.let { " · ref. $it" }.orEmpty()
        movimientoVenta(fuenteId ?: return@forEach, "INGRESO", a.decimal("monto"), origen, venta, "Cobro con $medio de la venta ${venta.texto("numeroDocumento").orEmpty()}$ref",
            "aperturaCajaId" to turnoId.takeIf { medio == "efectivo" })
    }
}

private fun DatosEmpresa.movimientoVenta(fuenteId: Long, tipo: String, monto: BigDecimal, origen: String, venta: JsonObject, descripcion: String, vararg extra: Pair<String, Any?>) {
    val anterior = saldoFuente(fuenteId)
    val ahora = ahora()
    coleccion("movimientos-fuente").crear(JsonObject(emptyMap()).con(
        "fuenteDineroId" to fuenteId, "numeroMovimiento" to "MF-" + (coleccion("movimientos-fuente").todos().size + 1).toString().padStart(6, '0'),
        "tipoMovimiento" to tipo, "origenTipo" to origen, "origenId" to venta.long("id"), "monto" to monto.q(), "saldoAnterior" to anterior.q(),
        "saldoResultante" to (if (tipo == "INGRESO") anterior + monto else anterior - monto).q(), "descripcion" to descripcion, "estado" to "APLICADO",
        "esReversion" to false, "fechaMovimiento" to ahora, "fechaOperacion" to ahora.take(10), "creadoEn" to ahora, *extra,
    ))
}

private fun Route.rutasVentasCambios(b: Backend) {
    post("ventas/{id}/anular") {
        val e = call.empresa(b)
        val v = e.confirmada(call.idParam())
        val r = call.recibir<AnularVentaRequest>()
        if (r.motivo.isBlank()) fallar(HttpStatusCode.BadRequest, "El motivo es obligatorio", errores = mapOf("motivo" to "Obligatorio"))
        val pago = v["pago"] as? JsonObject
        // Lo cobrado queda donde entró (conservaCobros); con fuente, lo pagado y aún no devuelto sale de ella como una devolución.
        val pagado = if (r.fuenteDevolucionId == null) BigDecimal.ZERO else pago?.let { it.decimal("totalPagado") - it.decimal("montoDevueltoEfectivo") } ?: BigDecimal.ZERO
        if (pagado.signum() > 0) e.egresoDevolucion(r.fuenteDevolucionId!!, pagado, "Anulación de la venta ${v.texto("numeroDocumento").orEmpty()}: ${r.motivo}")
        e.reingresoAnulacion(v, call.nombreUsuario(b))
        e.avisarCaja("VENTA_ANULADA", e.guardarVenta(v.con(
            "estadoVenta" to "ANULADA", "motivoActualizacion" to r.motivo,
            "estadoLogistico" to if (v.texto("estadoLogistico") == "NO_APLICA") "NO_APLICA" else "NO_ENTREGADO",
            "pago" to pago?.con("montoDevueltoEfectivo" to pago.decimal("montoDevueltoEfectivo") + pagado, "fuenteDevolucionId" to r.fuenteDevolucionId),
            "actualizadoPorNombre" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora(),
        )))
        call.responderVacio()
    }
    post("ventas/{id}/incobrable") {
        val e = call.empresa(b)
        val v = e.confirmada(call.idParam())
        val pago = v["pago"] as? JsonObject
        if (pago == null || pago.decimal("saldoPendiente").signum() <= 0) fallar(HttpStatusCode.Conflict, "La venta no tiene saldo pendiente", codigo = "SIN_SALDO")
        e.guardarVenta(v.con("pago" to pago.con("estadoPago" to "INCOBRABLE")))
        call.responderVacio()
    }
    put("ventas/{id}/cliente") {
        val e = call.empresa(b)
        val v = e.venta(call.idParam())
        val r = call.recibir<ReasignarClienteRequest>()
        e.coleccion("clientes").obtener(r.clienteId) ?: noEncontrado("Cliente")
        e.guardarVenta(v.con("motivoActualizacion" to r.motivo, "actualizadoPorNombre" to call.nombreUsuario(b), "fechaActualizacion" to e.ahora())
            .con(*datosCliente(e, r.clienteId)))
        call.responderVacio()
    }
    post("ventas/{id}/devoluciones") {
        val e = call.empresa(b)
        val v = e.confirmada(call.idParam())
        val r = call.recibir<RegistrarDevolucionRequest>()
        if (r.lineas.isEmpty()) fallar(HttpStatusCode.BadRequest, "Indica al menos una línea a devolver")
        val porId = v.lista("lineas").associateBy { it.long("id") }
        var total = BigDecimal.ZERO
        val devueltas = mutableMapOf<Long, BigDecimal>()
        val reingresan = mutableListOf<Pair<JsonObject, BigDecimal>>()
        for (l in r.lineas) {
            val linea = porId[l.ventaDetalleId] ?: noEncontrado("Línea de venta")
            val cantidad = l.cantidad.toString().toBigDecimal()
            val restante = linea.decimal("cantidad") - linea.decimal("cantidadDevuelta")
            if (cantidad.signum() <= 0 || cantidad > restante) {
                fallar(HttpStatusCode.BadRequest, "La cantidad a devolver de ${linea.texto("nombreProducto")} excede lo vendido", codigo = "CANTIDAD_EXCEDE")
            }
            val unidades = l.cantidadPresentacion?.toString()?.toBigDecimal()
                ?: unidadesPrecio(cantidad, null, linea.decimalONull("factorConversion"), linea.long("presentacionId"))
            total += importe(unidades, linea.decimal("precioUnitario"), linea.decimalONull("descuento"))
            devueltas[l.ventaDetalleId] = cantidad
            if (l.reingresaStock) reingresan += linea to cantidad
        }
        val pago = v["pago"] as? JsonObject
        val saldo = pago?.decimal("saldoPendiente") ?: BigDecimal.ZERO
        val credito = total.min(saldo).max(BigDecimal.ZERO)
        val efectivo = total - credito
        if (efectivo.signum() > 0 && r.fuenteDevolucionId == null) {
            fallar(HttpStatusCode.BadRequest, "Elige la fuente de donde sale el efectivo", codigo = "FUENTE_REQUERIDA")
        }
        if (efectivo.signum() > 0) e.egresoDevolucion(r.fuenteDevolucionId!!, efectivo, "Devolución de la venta ${v.texto("numeroDocumento").orEmpty()}")
        val nuevoPago = pago?.con(
            "montoDevueltoCredito" to pago.decimal("montoDevueltoCredito") + credito,
            "montoDevueltoEfectivo" to pago.decimal("montoDevueltoEfectivo") + efectivo,
        )
        e.guardarVenta(v.con("pago" to nuevoPago, "salidasStock" to e.reingresoDevolucion(v, reingresan, call.nombreUsuario(b)), "lineas" to v.lista("lineas").map { l ->
            val d = devueltas[l.long("id")] ?: return@map l
            l.con("cantidadDevuelta" to l.decimal("cantidadDevuelta") + d)
        }))
        val n = e.coleccion("ventas-devoluciones").todos().size + 1
        val dev = e.coleccion("ventas-devoluciones").crear(JsonObject(emptyMap()).con(
            "referencia" to "DEV-" + n.toString().padStart(5, '0'), "ventaId" to v.long("id"), "numeroVenta" to v.texto("numeroDocumento"),
            "motivo" to r.motivo.name, "nota" to r.nota, "montoTotal" to total.q(), "montoEfectivo" to efectivo.q(), "montoCredito" to credito.q(),
            "fuenteDevolucionId" to r.fuenteDevolucionId,
            "fuenteNombre" to r.fuenteDevolucionId?.let { e.coleccion("fuentes-dinero").obtener(it)?.texto("nombre") },
            "lineas" to r.lineas.map { aJson(it) }, "fechaCreacion" to e.ahora(), "creadoPorNombre" to call.nombreUsuario(b),
        ))
        call.responder(dev.como<DevolucionResponse>(), HttpStatusCode.Created)
    }
}

// ---------------------------------------------------------------- stock

/**
 * Al confirmar, las cantidades base de las líneas (de productos que controlan stock) salen de la bodega que nombra
 * la venta o, si no nombra ninguna, de las de venta directa que cuenta la validación de stock (la principal
 * primero; lo que no alcance, de la primera). Devuelve lo que salió de cada bodega, para la anulación.
 */
private fun DatosEmpresa.salidaVenta(v: JsonObject, usuario: String): List<JsonObject> {
    val bodegas = v.long("bodegaId")?.let { listOf(it) } ?: coleccion(BODEGAS)
        .filtrar { it.booleano("activo") == true && it.booleano("permiteVentaDirecta") == true }
        .sortedByDescending { it.booleano("esPrincipal") == true }.mapNotNull { it.long("id") }
    // SIMPLE y AVANZADO mueven stock (SIMPLE sin bodega, el del producto); NINGUNO no.
    val nivel = backend.empresas.firstOrNull { it.id == empresaId }?.nivelInventario ?: backend.config.nivelInventario
    if (nivel == "NINGUNO" || (bodegas.isEmpty() && nivel != "SIMPLE")) return emptyList()
    val pedidas = v.lista("lineas").filter { l -> l.long("productoId")?.let { coleccion("productos").obtener(it) }?.booleano("controlaStock") == true }
        .groupBy { it.long("productoId")!! }.mapValues { (_, ls) -> ls.fold(BigDecimal.ZERO) { a, l -> a + l.decimal("cantidad") } }
    if (bodegas.isEmpty()) return pedidas.map { (productoId, cantidad) -> stockSinBodega(productoId, cantidad.negate()); JsonObject(emptyMap()).con("productoId" to productoId, "cantidad" to cantidad) }
    val plan = pedidas.flatMap { (productoId, pedida) ->
        var falta = pedida
        val partes = bodegas.associateWith { bo -> existencia(productoId, bo).max(BigDecimal.ZERO).min(falta).also { falta -= it } }.toMutableMap()
        partes[bodegas.first()] = partes.getValue(bodegas.first()) + falta
        partes.filterValues { it.signum() > 0 }.map { (bo, cantidad) -> Triple(productoId, bo, cantidad) }
    }
    // Las que no alcanzan van primero: sin stock negativo permitido, la venta falla antes de mover nada.
    return plan.sortedByDescending { (productoId, bo, cantidad) -> existencia(productoId, bo) < cantidad }.map { (productoId, bo, cantidad) ->
        val consumos = salidaStock(productoId, bo, cantidad, "VENTA", v.long("id"), usuario,
            observacion = "Venta ${v.texto("numeroDocumento").orEmpty()}", tipoMovimiento = "VENTA")
        val costo = consumos.fold(BigDecimal.ZERO) { a, k -> a + k.cantidad * k.costoUnitario }.divide(cantidad, 4, RoundingMode.HALF_UP)
        JsonObject(emptyMap()).con("productoId" to productoId, "bodegaId" to bo, "cantidad" to cantidad, "costoUnitario" to costo)
    }
}

/** Al anular, vuelve a cada bodega lo que salió con la venta y no volvió ya con una devolución. */
private fun DatosEmpresa.reingresoAnulacion(v: JsonObject, usuario: String) {
    v.lista("salidasStock").groupBy { it.long("productoId")!! to it.long("bodegaId") }.forEach { (clave, salidas) ->
        val cantidad = salidas.fold(BigDecimal.ZERO) { a, m -> a + m.decimal("cantidad") }
        if (cantidad.signum() > 0 && clave.second == null) stockSinBodega(clave.first, cantidad)
        else if (cantidad.signum() > 0) entradaStock(clave.first, clave.second!!, cantidad, salidas.first().decimal("costoUnitario"), "ANULACION_VENTA",
            v.long("id"), usuario, observacion = "Anulación de la venta ${v.texto("numeroDocumento").orEmpty()}", tipoMovimiento = "ANULACION_VENTA")
    }
}

/** Lo devuelto que reingresa vuelve a la bodega de donde salió; queda restado de lo que devolvería la anulación. */
private fun DatosEmpresa.reingresoDevolucion(v: JsonObject, reingresan: List<Pair<JsonObject, BigDecimal>>, usuario: String): List<JsonObject> =
    v.lista("salidasStock") + reingresan.mapNotNull { (linea, cantidad) ->
        val salida = v.lista("salidasStock").firstOrNull { it.long("productoId") == linea.long("productoId") } ?: return@mapNotNull null
        if (salida.long("bodegaId") == null) stockSinBodega(salida.long("productoId")!!, cantidad)
        else entradaStock(salida.long("productoId")!!, salida.long("bodegaId")!!, cantidad, salida.decimal("costoUnitario"), "DEVOLUCION_CLIENTE",
            v.long("id"), usuario, observacion = "Devolución de la venta ${v.texto("numeroDocumento").orEmpty()}", tipoMovimiento = "DEVOLUCION_VENTA")
        salida.con("cantidad" to cantidad.negate())
    }

/** Sin bodega (nivel SIMPLE), la venta y lo que vuelve mueven la existencia del propio producto. */
private fun DatosEmpresa.stockSinBodega(productoId: Long, cambio: BigDecimal) {
    val p = coleccion("productos").obtener(productoId) ?: return
    coleccion("productos").actualizar(productoId, "stockActual" to (p.decimal("stockActual") + cambio).q(), "fechaUltimaModificacion" to ahora())
}

// ---------------------------------------------------------------- cobros

private fun Route.rutasVentasCobros(b: Backend) {
    post("ventas/{id}/abonos") {
        val e = call.empresa(b)
        val v = e.confirmada(call.idParam())
        val r = call.recibir<RegistrarAbonoRequest>()
        val pago = v["pago"] as? JsonObject ?: fallar(HttpStatusCode.Conflict, "La venta no tiene cuenta por cobrar")
        if (r.pagos.isEmpty()) fallar(HttpStatusCode.BadRequest, "Indica el monto del abono")
        val nuevos = r.pagos.map { call.nuevoAbono(b, e, it).con("aperturaCajaId" to r.aperturaCajaId) }
        val monto = nuevos.fold(BigDecimal.ZERO) { acc, a -> acc + a.decimal("monto") }
        if (monto > pago.decimal("saldoPendiente")) {
            fallar(HttpStatusCode.BadRequest, "El monto excede el saldo pendiente", codigo = "ABONO_EXCEDE_SALDO", errores = mapOf("monto" to "Excede el saldo"))
        }
        e.ingresoCobros(v, nuevos, r.aperturaCajaId, "ABONO_VENTA")
        val guardada = e.guardarVenta(v.con("pago" to pago.con("abonos" to pago.lista("abonos") + nuevos, "fechaActualizacion" to e.ahora())))
        call.responder((guardada["pago"] as JsonObject).lista("abonos").map { it.como<VentaPagoDetalleItemResponse>() }, HttpStatusCode.Created)
    }
    patch("ventas/{id}/abonos/{abonoId}") {
        val e = call.empresa(b)
        val v = e.venta(call.idParam())
        val abonoId = call.idParam("abonoId")
        val r = call.recibir<ActualizarDatosAbonoRequest>()
        val pago = v["pago"] as? JsonObject ?: noEncontrado("Abono")
        if (pago.lista("abonos").none { it.long("id") == abonoId }) noEncontrado("Abono")
        e.guardarVenta(v.con("pago" to pago.con("abonos" to pago.lista("abonos").map {
            if (it.long("id") != abonoId) it else it.con("terminacionTarjeta" to r.metodoPagoTerminacion, "referencia" to r.referenciaPago)
        })))
        call.responderVacio()
    }
}

// ---------------------------------------------------------------- seguimiento

private val SECUENCIA_LOGISTICA = listOf("PENDIENTE", "EN_PREPARACION", "LISTO", "EN_ENTREGA", "ENTREGADO")

private fun Route.rutasVentasTracking(b: Backend) {
    patch("ventas/{id}/estado-logistico") {
        val e = call.empresa(b)
        val v = e.confirmada(call.idParam())
        val nuevo = call.recibir<ActualizarEstadoLogisticoRequest>().estadoLogistico.name
        val actual = v.texto("estadoLogistico") ?: "NO_APLICA"
        if (actual == "NO_APLICA") fallar(HttpStatusCode.Conflict, "Esta venta no lleva seguimiento", codigo = "SIN_LOGISTICA")
        if (actual in setOf("ENTREGADO", "NO_ENTREGADO")) fallar(HttpStatusCode.Conflict, "El pedido ya fue cerrado", codigo = "LOGISTICA_CERRADA")
        if (nuevo == "EN_ENTREGA" && v.booleano("requiereEntrega") != true) fallar(HttpStatusCode.BadRequest, "Este pedido no lleva entrega")
        if (nuevo != "NO_ENTREGADO" && SECUENCIA_LOGISTICA.indexOf(nuevo) <= SECUENCIA_LOGISTICA.indexOf(actual)) {
            fallar(HttpStatusCode.Conflict, "El pedido no puede volver a $nuevo", codigo = "TRANSICION_INVALIDA")
        }
        val paso = JsonObject(emptyMap()).con("id" to b.nuevoId(), "estadoAnterior" to actual, "estadoNuevo" to nuevo, "fecha" to e.ahora(), "registradoPorNombre" to call.nombreUsuario(b))
        e.guardarVenta(v.con("estadoLogistico" to nuevo, "seguimiento" to v.lista("seguimiento") + paso,
            "fechaEntrega" to if (nuevo == "ENTREGADO") e.ahora() else v.texto("fechaEntrega")))
        call.responderVacio()
    }
    get("ventas/{id}/tracking-link") {
        val e = call.empresa(b)
        val v = e.venta(call.idParam())
        val token = v.texto("trackingToken") ?: UUID.randomUUID().toString().replace("-", "").take(16).also {
            e.ventas().actualizar(v.long("id")!!, "trackingToken" to it)
        }
        call.responder(JsonObject(emptyMap()).con("token" to token, "url" to "http://${call.request.host()}:${call.request.port()}/seguimiento/$token"))
    }
    get("ventas/tracking") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val lista = e.ventas().filtrar { v ->
            // Las ventas del día: borradores pendientes, directas, anuladas y las que siguen su entrega.
            (q["estadoLogistico"].isNullOrBlank() || v.texto("estadoLogistico") == q["estadoLogistico"]) &&
                (q["creadoPor"].isNullOrBlank() || v.long("creadoPorId")?.toString() == q["creadoPor"]) &&
                (q["desde"].isNullOrBlank() || (v.texto("fechaCreacion")?.take(10) ?: "") >= q["desde"]!!.take(10)) &&
                (q["hasta"].isNullOrBlank() || (v.texto("fechaCreacion")?.take(10) ?: "") <= q["hasta"]!!.take(10))
        }.sortedByDescending { it.long("id") }.map { v ->
            v.con("facturadoPor" to v.texto("creadoPorNombre"), "confirmadoPor" to v.texto("confirmadoPorNombre"),
                "puedeAvanzarLogistica" to (v.texto("estadoLogistico") !in setOf("ENTREGADO", "NO_ENTREGADO"))).como<VentaTrackingResponse>()
        }
        call.responder(call.paginar(lista))
    }
}

// ---------------------------------------------------------------- FEL

private fun Route.rutasFel(b: Backend) {
    get("fel/mi-activacion") {
        val e = call.empresa(b)
        call.responder(e.documento("fel-activacion") ?: fallar(HttpStatusCode.NotFound, "La facturación electrónica no está activada", codigo = "FEL_NO_ACTIVADO"))
    }
    get("fel/nit/{nit}") {
        val e = call.empresa(b)
        val nit = call.parameters["nit"].orEmpty().trim().uppercase().replace("-", "")
        if (nit == "CF") {
            call.responder(JsonObject(emptyMap()).con("nit" to "CF", "encontrado" to true, "nombre" to "Consumidor Final")); return@get
        }
        if (nit.isEmpty() || !nit.dropLast(1).all { it.isDigit() }) fallar(HttpStatusCode.BadRequest, "El NIT no es válido", codigo = "NIT_INVALIDO")
        // The NIT is looked up only among this company's own clients, so a valid NIT that no
        // client has gives encontrado false. A certifier's NIT lookup asks the SAT taxpayer
        // registry instead.
        val cliente = e.coleccion("clientes").todos().firstOrNull { it.texto("nit")?.uppercase()?.replace("-", "") == nit }
        call.responder(JsonObject(emptyMap()).con(
            "nit" to nit, "encontrado" to (cliente != null), "nombre" to cliente?.texto("nombreCompleto"),
            "mensaje" to if (cliente == null) "NIT no encontrado en el registro" else null,
        ))
    }
    post("fel/certificar") {
        val e = call.empresa(b)
        val r = call.recibir<CertificarFelRequest>()
        call.responder(e.certificar(e.confirmada(r.ventaId), r).como<DocumentoFelResponse>())
    }
    get("fel/documentos/venta/{ventaId}") {
        val e = call.empresa(b)
        val ventaId = call.idParam("ventaId")
        val doc = e.coleccion("fel-documentos").filtrar { it.long("ventaId") == ventaId }.lastOrNull() ?: noEncontrado("Documento FEL")
        call.responder(doc.como<DocumentoFelResponse>())
    }
}

/** Certifica las líneas pendientes de [v] (todas, o las que nombra [r]) como un DTE; la venta queda con su documento y su bloque fel. */
private fun DatosEmpresa.certificar(v: JsonObject, r: CertificarFelRequest): JsonObject {
    val pendientes = v.lista("lineas").filter { it.booleano("facturado") != true }
    val elegidas = if (r.ventaDetalleIds == null) pendientes else pendientes.filter { it.long("id") in r.ventaDetalleIds!! }
    if (elegidas.isEmpty()) fallar(HttpStatusCode.Conflict, "No hay líneas por certificar", codigo = "SIN_LINEAS")
    val total = elegidas.fold(BigDecimal.ZERO) { acc, l -> acc + l.decimal("subtotal") }
    val impuesto = (total - total.divide(BigDecimal.ONE + IVA, 10, RoundingMode.HALF_UP)).q()
    val numero = coleccion("fel-documentos").todos().size + 1
    val ahora = ahora()
    // Nothing goes to a certifier or to SAT here. The serie and the authorization UUID are random,
    // the número is the count of stored documents plus one, the certifier name and the PRUEBAS
    // environment are fixed, and every document is stored as CERTIFICADO. A real FEL certification
    // gets these values back from the certifier and can be rejected.
    val serie = UUID.randomUUID().toString().take(8).uppercase()
    val doc = coleccion("fel-documentos").crear(JsonObject(emptyMap()).con(
        "ventaId" to r.ventaId, "estado" to "CERTIFICADO", "tipoDte" to "FACT", "serie" to serie, "numero" to numero.toString(),
        "montoTotal" to total.q(), "montoImpuesto" to impuesto,
        "items" to elegidas.mapIndexed { i, l ->
            JsonObject(emptyMap()).con("id" to l.long("id"), "numeroLinea" to i + 1, "productoId" to l.long("productoId"), "ventaDetalleId" to l.long("id"),
                "descripcion" to (l.texto("nombreTicket") ?: l.texto("nombreProducto")), "cantidad" to l.decimal("cantidad"),
                "unidadMedida" to l.texto("unidadMedidaAbreviatura"), "precioUnitario" to l.decimal("precioUnitario"),
                "descuento" to l.decimalONull("descuento"), "totalLinea" to l.decimal("subtotal"))
        },
    ))
    val elegidasIds = elegidas.map { it.long("id") }.toSet()
    val lineas = v.lista("lineas").map { if (it.long("id") in elegidasIds) it.con("facturado" to true) else it }
    val completa = lineas.all { it.booleano("facturado") == true }
    val empresa = backend.empresas.firstOrNull { it.id == empresaId }
    guardarVenta(v.con(
        "lineas" to lineas, "documentoFelId" to doc.long("id"), "estadoCertificacion" to if (completa) "DTE_COMPLETA" else "DTE_PARCIAL",
        "receptorNit" to r.receptorNit, "receptorNombre" to (r.receptorNombre ?: if (r.receptorNit == "CF") "Consumidor Final" else null),
        "fel" to JsonObject(emptyMap()).con(
            "estado" to "CERTIFICADO", "tipoDte" to "FACT", "serie" to serie, "numero" to numero.toString(),
            "uuidAutorizacion" to UUID.randomUUID().toString().uppercase(), "fechaEmision" to if (r.usarFechaActual) ahora else (v.texto("fechaVenta") ?: ahora),
            "fechaCertificacion" to ahora, "certificadorNombre" to "Certificador de prueba", "nombreComercial" to empresa?.nombreComercial,
            "receptorNombre" to (r.receptorNombre ?: "Consumidor Final"), "ambiente" to "PRUEBAS",
        ),
    ))
    return doc
}
