/*
 * Adapts a backend failure into the view model's save-error handler, attaching a fixed
 * combo-creation failure message.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

internal class CombosViewModelGuardarError(private val viewModel: CombosViewModel) {
    operator fun invoke(e: BackendException) {
        viewModel.errorAlGuardar(e, "No se pudo crear el combo")
    }
}
