/*
 * Pairs a classification response with an optional account item; a null cuenta means the option
 * carries only the classification.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.CuentaContableGastoItem

internal class OpcionCuenta(
    val clasificacion: ClasificacionCuentasGastoResponse,
    val cuenta: CuentaContableGastoItem?,
)
