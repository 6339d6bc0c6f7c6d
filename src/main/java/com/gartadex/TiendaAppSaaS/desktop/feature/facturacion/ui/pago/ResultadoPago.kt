package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FelResponse

/** Resultado de un cobro. */
@Immutable
data class ResultadoPago(
    val metodoPago: MetodoPago,
    val cliente: ClientePago,
    val total: Long,
    val uuidSync: String,
    val numeroVenta: String? = null,
    val tipoDocumento: TipoDocumento = TipoDocumento.VENTA,
    val montoRecibido: Long = 0L,
    val extraLabel: String? = null,
    val extraValor: String? = null,
    val fel: FelResponse? = null,
    val timestamp: Long = System.currentTimeMillis(),
)
