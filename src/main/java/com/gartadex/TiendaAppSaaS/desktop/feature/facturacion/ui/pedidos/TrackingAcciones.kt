package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import kotlinx.datetime.LocalDate

/** Acciones del bloque de seguimiento. */
class TrackingAcciones(
    val onRefresh: () -> Unit = {},
    val onFecha: (LocalDate) -> Unit = {},
    val onSoloMiUsuario: (Boolean) -> Unit = {},
    val onEstado: (EstadoLogistico?) -> Unit = {},
    val onPagina: (Int) -> Unit = {},
    val onAbrir: (VentaTrackingResponse) -> Unit = {},
    val onAvanzar: (VentaTrackingResponse) -> Unit = {},
)
