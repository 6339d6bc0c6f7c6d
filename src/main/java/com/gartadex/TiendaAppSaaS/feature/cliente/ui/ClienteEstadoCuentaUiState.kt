package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.AbonoMasivoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.EstadoCuentaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo

/**
 * Every field has a default, so the no-argument constructor gives the initial screen: no client,
 * nothing loaded, page 0 with 20 rows per page, and cobro null while no payment flow is open.
 */
data class ClienteEstadoCuentaUiState(
    // Cliente actual
    val clienteId: Long? = null,

    // Datos del estado de cuenta
    val estadoCuenta: EstadoCuentaResponse? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val sinPermisoVer: Boolean = false,

    // Paginación
    val pageSize: Int = 20,
    val page: Int = 0,

    // Venta abierta en detalle
    val ventaId: Long? = null,

    // Flujo de cobro
    val cobro: CobroCuentaForm? = null,
    // Fuentes de cobro disponibles
    val fuentesCobro: List<FuenteCobroItemResponse> = emptyList(),
    val cargandoContextoCobro: Boolean = false,
    // Resultado del último cobro aplicado
    val resultado: AbonoMasivoResponse? = null,

    // Exportar
    val isExportando: Boolean = false,
    val aviso: AvisoArchivo? = null
)
