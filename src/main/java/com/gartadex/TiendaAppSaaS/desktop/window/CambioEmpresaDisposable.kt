/*
 * Serves as the result of a Compose DisposableEffect, so disposing the effect closes the held
 * company-change view model.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.runtime.DisposableEffectResult
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel

class CambioEmpresaDisposable(
    private val cambioEmpresa: CambioEmpresaViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        cambioEmpresa.close()
    }
}
