package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.imagen.imagenDelPortapapeles

/** Lee la imagen del portapapeles y la propone. Si no hay imagen copiada, avisa sin
 *  cambiar nada. */
suspend fun pegarImagenPortapapeles(viewModel: CombosViewModel) {
    val bytes = imagenDelPortapapeles()
    // Exactly one view-model call runs per paste: the proposal, or the notice.
    if (bytes != null) viewModel.proponerImagen(bytes) else viewModel.avisarSinImagenCopiada()
}
