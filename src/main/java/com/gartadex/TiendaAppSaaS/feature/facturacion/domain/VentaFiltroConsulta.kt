package com.gartadex.TiendaAppSaaS.feature.facturacion.domain

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta

/**
 * Parámetros de filtrado para la lista de ventas.
 */
data class VentaFiltroConsulta(
    val q: String? = null,
    val clienteId: Long? = null,
    val tipoVenta: TipoVenta? = null,
    val estadoVenta: EstadoVenta? = null,
    val estadoLogistico: EstadoLogistico? = null,
    val estadoPago: String? = null,
    val pendientesCobro: Boolean = false,
    val conDevolucion: Boolean = false,
    val modalidadPago: ModalidadPago? = null,
    val desde: String? = null,
    val hasta: String? = null,
    val orden: String? = null,
    val direccion: String? = null,
    val productoId: Long? = null,
    val aperturaCajaId: Long? = null,
)
