package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.origenImagenDisponible
import com.gartadex.TiendaAppSaaS.ui.common.components.imagen.AppEncuadreImagenDialog

@Composable
@Suppress("LongParameterList")
fun FotoVistaPreviaDialog(
    pendiente: FotoPendiente,
    state: ProductoUiState,
    callbacks: FotosCallbacks,
) {
    // Only the first component of rememberOrigenFoto is used, called with the pending photo's
    // destino.
    val (alElegirFoto) = rememberOrigenFoto(callbacks)
    val subiendo = state.subiendoFoto

    // Título según el destino, para que el usuario sepa qué está poniendo.
    val titulo = when (val destino = pendiente.destino) {
        DestinoFoto.Principal -> "Foto principal"
        is DestinoFoto.NuevaGaleria -> "Nueva foto de galería"
        is DestinoFoto.ReemplazarGaleria -> "Reemplazar foto de galería"
    }
    // Lambdas are remembered per callbacks, and per pendiente for picking another, so
    // recompositions reuse them; onElegirOtra is null when origenImagenDisponible is false.
    AppEncuadreImagenDialog(
        bytes = pendiente.bytes,
        titulo = titulo,
        subtitulo = "Sale cuadrada (1:1), de hasta 1440 px, en WebP",
        subiendo = subiendo,
        error = state.fotoError,
        textoAccion = "Subir",
        textoSubiendo = "Subiendo...",
        onAceptar = remember(callbacks) { { fondo: Int?, giro: Int, encuadre: Encuadre -> callbacks.onSubirConEncuadre(encuadre) } },
        onDismissRequest = remember(callbacks) { { callbacks.onCancelar() } },
        onElegirOtra = remember(alElegirFoto, pendiente) { { alElegirFoto(pendiente.destino) } }.takeIf { origenImagenDisponible },
    )
}
