/*
 * Saves a shareable file through `servicio.guardarComo` and reports the outcome to the UI as the
 * `avisoCompartir` pair.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import kotlinx.coroutines.flow.update

internal suspend fun ConfirmarBorradorViewModel.guardarArchivo(
    servicio: CompartirDocumentosVenta,
    archivo: ArchivoCompartible,
) {
    servicio.guardarComo(archivo).fold(
        onSuccess = { guardado ->
            if (guardado) {
                // Only a `true` result sets the notice; a success returning `false` leaves the
                // state unchanged, so nothing is shown.
                _uiState.update {
                    it.copy(
                        avisoCompartir = true to "Archivo guardado",
                    )
                }
            }
        },
        onFailure = { e ->
            _uiState.update {
                // The pair's first value marks success; here it is `false` with the exception
                // message, or the fixed fallback when the message is null.
                it.copy(
                    avisoCompartir = false to (e.message ?: "No se pudo guardar el archivo"),
                )
            }
        },
    )
}
