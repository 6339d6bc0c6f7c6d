package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Una cuenta contable dentro de una clasificación de gasto.
 */
@Serializable
data class CuentaContableGastoItem(
    val id: Int,
    val codigo: String = "",
    val nombre: String = "",
)
