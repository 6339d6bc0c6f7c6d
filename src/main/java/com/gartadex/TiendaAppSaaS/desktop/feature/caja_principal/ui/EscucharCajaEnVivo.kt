/*
 * Sends each event of the live register stream to a collector bound to the view model.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo

internal suspend fun escucharCajaEnVivo(stream: CajaEnVivo, viewModel: CajaResumenViewModel) {
    stream.escuchar().collect(CajaResumenSseCollector(viewModel))
}
