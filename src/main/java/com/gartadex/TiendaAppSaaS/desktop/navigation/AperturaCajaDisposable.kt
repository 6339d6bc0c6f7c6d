package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.DisposableEffectResult
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.PasoCierre

// Al salir de la caja con un cierre embebido a medias se cancela el cierre.
// Si terminó en éxito, no hay nada que cancelar.
internal class AperturaCajaDisposable(private val caja: AperturaCajaViewModel) : DisposableEffectResult {
    override fun dispose() {
        val st = caja.uiState.value
        // A non-embedded close, or one already at EXITO, is left untouched; leaving at any other
        // step cancels it.
        if (st.cierreEmbebido && st.pasoCierre != PasoCierre.EXITO) caja.cancelarCierre()
    }
}
