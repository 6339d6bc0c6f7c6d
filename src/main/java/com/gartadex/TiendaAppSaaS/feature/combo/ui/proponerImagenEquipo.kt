package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.imagen.elegirImagenDelEquipo

/** Elige una imagen del equipo → [CombosViewModel.proponerImagen]. Cancelar no cambia nada. */
suspend fun proponerImagenEquipo(viewModel: CombosViewModel) {
    // The early return keeps a null result away from proponerImagen.
    val bytes = elegirImagenDelEquipo() ?: return
    viewModel.proponerImagen(bytes)
}
