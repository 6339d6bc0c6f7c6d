/*
 * Saves a shareable file through CompartirDocumentosVenta and records the outcome in _uiState as
 * avisoCompartir, a pair of a success flag and a message.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import kotlinx.coroutines.flow.update

private suspend fun VentaDetalleViewModel.guardarArchivoCompartir(
    servicio: CompartirDocumentosVenta,
    archivo: ArchivoCompartible
) {
    // A success that holds false leaves _uiState unchanged, and only true posts the saved notice.
    servicio.guardarComo(archivo).fold(
        onSuccess = { guardado ->
            if (guardado) _uiState.update { it.copy(avisoCompartir = true to "Archivo guardado") }
        },
        onFailure = { error ->
            _uiState.update {
                it.copy(avisoCompartir = false to (error.message ?: "No se pudo guardar el archivo"))
            }
        }
    )
}
