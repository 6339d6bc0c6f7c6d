package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.SegmentoUbicacion

/** Top location segments plus the aggregated totals of the remaining zones. */
data class VistaUbicaciones(
    val top: List<SegmentoUbicacion>,
    val otrasZonas: Int,
    val otrasClientes: Long,
    val otrasRegistrados: Long?,
    val otrasVentas: Decimal,
)
