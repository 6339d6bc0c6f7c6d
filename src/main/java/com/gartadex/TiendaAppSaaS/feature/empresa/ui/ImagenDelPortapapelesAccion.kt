package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import com.gartadex.TiendaAppSaaS.core.imagen.imagenDelPortapapeles

/**
 * Lee una imagen del portapapeles y, si se obtuvo, la entrega al VM.
 */
private class ImagenDelPortapapelesAccion(private val viewModel: EmpresaViewModel) {
    suspend operator fun invoke() {
        val bytes = imagenDelPortapapeles()
        // No image on the clipboard gives null, so the view model stays untouched.
        if (bytes != null) viewModel.proponerImagen(bytes)
    }
}
