package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Una clasificación de gasto con sus cuentas contables.
 */
@Serializable
data class ClasificacionCuentasGastoResponse(
    val clasificacionId: Short,
    val clasificacionCodigo: String = "",
    val clasificacionNombre: String = "",
    val cuentas: List<CuentaContableGastoItem> = emptyList(),
)
