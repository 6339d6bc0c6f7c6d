package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.PagoLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository

// Formas de llamada del cobro sobre [VentaLocalRepository].

/** Confirma localmente la venta ya cobrada en línea, con los datos del cliente del cobro. */
internal suspend fun VentaLocalRepository.confirmarVentaLocal(
    ventaUuid: String,
    idCliente: Long?,
    clienteEfectivoNombre: String,
    clienteAlias: String?,
    clienteNit: String?,
    clienteNombre: String?,
    clienteSegmento: String?,
    pagos: List<PagoLocal>,
    aperturaId: Long?,
) = confirmarVentaLocal(
    uuidSync = ventaUuid, clienteId = idCliente, clienteNombre = clienteEfectivoNombre,
    nombreReferencia = clienteAlias, receptorNit = clienteNit, receptorNombre = clienteNombre,
    receptorDireccion = null, pagos = pagos, aperturaCajaId = aperturaId,
)

/** Guarda la identidad y numeración que el backend dio a la venta cobrada. */
internal suspend fun VentaLocalRepository.guardarDatosServidor(
    ventaUuid: String,
    ventaVentaId: Long,
    numeroInterno: Long?,
    numeroDocumento: String?,
    estadoVenta: String?,
) = guardarDatosServidor(
    uuidSync = ventaUuid, remoteId = ventaVentaId, numeroInterno = numeroInterno,
    numeroDocumento = numeroDocumento, estadoNegocio = estadoVenta,
)

/** Confirma la cotización en curso con su vencimiento (epoch ms) y su referencia. */
internal suspend fun VentaLocalRepository.confirmarCotizacionLocal(
    uuidSync: String,
    clienteId: Long?,
    clienteNombre: String,
    cotizacionVencimiento: Long?,
    observacion: String?,
    referencia: String?,
) = confirmarCotizacionLocal(
    uuidSync = uuidSync, clienteId = clienteId, clienteNombre = clienteNombre,
    fechaVencimiento = cotizacionVencimiento, observacion = observacion, nombreReferencia = referencia,
)
