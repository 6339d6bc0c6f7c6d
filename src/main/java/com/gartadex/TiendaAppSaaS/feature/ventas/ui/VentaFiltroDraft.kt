package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta

/** Estado en edición del panel (borrador). */
data class VentaFiltroDraft(
    val estado: EstadoVenta? = null,
    val tipo: TipoVenta? = null,
    val modalidad: ModalidadPago? = null,
    val estadoPago: EstadoPagoVenta? = null,
    val pendientesCobro: Boolean = false,
    val conDevolucion: Boolean = false,
    val estadoLogistico: EstadoLogistico? = null,
    val productoId: Long? = null,
    val productoNombre: String? = null,
    val desde: String? = null,
    val hasta: String? = null,
    val orden: VentaOrden? = null,
    val ascendente: Boolean = true,
)
