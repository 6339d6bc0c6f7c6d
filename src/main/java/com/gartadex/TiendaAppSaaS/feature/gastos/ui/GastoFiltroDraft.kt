/*
 * Filter selections still being edited; a null field leaves that criterion unset.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto

/**
 * desde and hasta keep dates as unparsed strings.
 */
data class GastoFiltroDraft(
    val estado: EstadoGasto? = null,
    val clasificacionId: Short? = null,
    val cuentaId: Int? = null,
    val desde: String? = null,
    val hasta: String? = null,
)
