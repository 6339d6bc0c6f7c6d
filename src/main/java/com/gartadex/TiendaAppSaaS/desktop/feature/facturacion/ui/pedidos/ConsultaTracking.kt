/*
 * Bundles the filters for one tracking query: a date, an optional logistic state and a flag for
 * the user's own orders.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import kotlinx.datetime.LocalDate

data class ConsultaTracking(
    val fecha: LocalDate,
    val estado: EstadoLogistico?,
    val soloMiUsuario: Boolean,
)
