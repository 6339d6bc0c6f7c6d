package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import com.gartadex.TiendaAppSaaS.core.imagen.elegirImagenDelEquipo

/**
 * Elige una imagen del equipo y, si se obtuvo, la entrega al VM.
 */
private class ElegirImagenEquipoAccion(private val viewModel: EmpresaViewModel) {
    suspend operator fun invoke() {
        val bytes = elegirImagenDelEquipo()
        // Null means no image was obtained; the view model is left untouched.
        if (bytes != null) viewModel.proponerImagen(bytes)
    }
}
