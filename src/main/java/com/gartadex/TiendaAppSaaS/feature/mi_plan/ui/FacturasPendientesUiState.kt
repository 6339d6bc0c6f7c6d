package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.FacturasPendientes

/**
 * Estado de UI para el aviso de facturas pendientes.
 *
 * @param aviso       Datos del aviso, si lo hay.
 * @param hayPendientes Indica si hay facturas pendientes.
 */
data class FacturasPendientesUiState(
    val aviso          : FacturasPendientes? = null,
    val hayPendientes  : Boolean             = false
)
