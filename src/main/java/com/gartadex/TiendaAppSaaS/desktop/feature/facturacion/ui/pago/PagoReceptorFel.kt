package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.core.network.NetworkResult
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.ActualizarClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.CrearClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RepartoSurtidoRequest
import java.util.UUID
import java.util.concurrent.CancellationException

/** Resultado del alta del receptor FEL como cliente: el NIT con el que se emite, o el error. */
class ReceptorFelCreado(val consumerId: String?, val exceptionMessage: String?)

/** Da de alta como cliente al receptor FEL elegido en el cobro (nombre, NIT y contacto del estado). */
suspend fun ClienteRepository.createReceptor(st: PagoUiState): ReceptorFelCreado = try {
    val creado = crearCliente(
        UUID.randomUUID().toString(),
        CrearClienteRequest(
            nombres = st.clienteNombre.ifBlank { st.clienteNuevoNombre },
            nit = st.clienteNit,
            telefono = st.clienteTelefono.ifBlank { null },
            correo = st.clienteCorreo.ifBlank { null },
        ),
    )
    ReceptorFelCreado(creado.nit ?: st.clienteNit, null)
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    ReceptorFelCreado(null, e.message)
}

/** Guarda el NIT fiscal del cliente recién creado. */
suspend fun ClienteRepository.updateIdentificadoresFiscales(clienteId: Long, nit: String?, alias: String?, fallbackTimestamp: Long?) {
    actualizarCliente(clienteId, ActualizarClienteRequest(nit = nit))
}

/** El backend no guarda credenciales FEL de clientes: se informa como error para seguir sin guardarlas. */
fun ClienteRepository.createOrUpdateCredencialesFEL(clienteId: Long, nit: String?, passwordPlain: String?): NetworkResult<Unit> =
    NetworkResult.Error("El servidor no guarda credenciales FEL de clientes")

/** Pago sugerido con la forma del POS (`metodo`, `recibido`). */
fun PagoVentaItemRequest(metodo: TipoPagoVenta, monto: Decimal, recibido: Decimal? = null, referencia: String? = null) =
    PagoVentaItemRequest(tipoPago = metodo, monto = monto, montoRecibido = recibido, referencia = referencia)

/** Borrador de venta con la forma del registro de pedidos. */
fun CrearVentaRequest(
    uuid: String,
    tipoVenta: TipoVenta,
    modalidadPago: String,
    vendedorId: Long?,
    clienteId: Long?,
    cajaId: Long?,
    clienteAliasCF: String?,
    nombreReceptor: String?,
    pagos: List<PagoVentaItemRequest>?,
    observacion: String?,
    comentario: String?,
    fechaVencimiento: String?,
    lineas: List<LineaVentaRequest>,
    surtidosSucursal: List<RepartoSurtidoRequest>?,
) = CrearVentaRequest(
    uuidSync = uuid, tipoVenta = tipoVenta, modalidadPago = modalidadPago, clienteId = clienteId, cajaId = cajaId,
    nombreReferencia = clienteAliasCF, direccionEntrega = nombreReceptor, pagosSugeridos = pagos,
    observacion = observacion, comentario = comentario, fechaVencimiento = fechaVencimiento,
    lineas = lineas, surtidos = surtidosSucursal,
)

/** Venta con la forma del cobro en caja. */
fun CrearVentaRequest(
    uuid: String,
    tipoVenta: TipoVenta,
    modalidadPago: String,
    vendedorId: Long?,
    clienteId: Long? = null,
    caja: Long? = null,
    clienteAliasCf: String? = null,
    direccionEntrega: String? = null,
    notas: String? = null,
    comentario: String? = null,
    fechaVencimiento: String? = null,
    items: List<LineaVentaRequest>,
    surtidos: List<RepartoSurtidoRequest>? = null,
) = CrearVentaRequest(
    uuidSync = uuid, tipoVenta = tipoVenta, modalidadPago = modalidadPago, clienteId = clienteId, cajaId = caja,
    nombreReferencia = clienteAliasCf, direccionEntrega = direccionEntrega, observacion = notas,
    comentario = comentario, fechaVencimiento = fechaVencimiento, lineas = items, surtidos = surtidos,
)
