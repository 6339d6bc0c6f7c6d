/*
 * Each emission of the summary's saldoCambiado flow refreshes the register's closing summary; this
 * suspends until the flow ends or collection is cancelled.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel

internal suspend fun colectarSaldoCambiado(
    resumen: CajaResumenViewModel,
    caja: AperturaCajaViewModel,
) {
    resumen.saldoCambiado.collect { caja.refrescarResumenCierre() }
}
