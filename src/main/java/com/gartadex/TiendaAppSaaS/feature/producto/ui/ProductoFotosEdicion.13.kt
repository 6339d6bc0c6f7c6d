package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import coil3.PlatformContext
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/* --- Botones de la galería de fotos --- */

@Composable
private fun BotonBuscarFoto(
    buscar: (DestinoFoto) -> Unit,
    foto: ProductoImagenResponse,
    ocupado: Boolean,
    cs: ColorScheme,
) {
    // Disabled while ocupado so no search starts during another photo operation.
    AppIconButton(
        onClick = { buscar(DestinoFoto.ReemplazarGaleria(foto.id)) },
        enabled = !ocupado,
    ) {
        AppIcon(
            AppIcons.imageSearch,
            contentDescription = "Buscar en mis carpetas",
            tint = cs.onSurfaceVariant)
    }
}

@Composable
private fun BotonEliminarFoto(
    onEliminar: () -> Unit,
    ocupado: Boolean,
    cs: ColorScheme,
) {
    AppIconButton(
        onClick = onEliminar,
        enabled = !ocupado,
    ) {
        AppIcon(
            AppIcons.deleteOutline,
            contentDescription = "Eliminar foto",
            tint = cs.error)
    }
}

/** Confirma la previsualización: delega en el callback de subida. */
private fun subirFotoPreview(
    callbacks: FotosCallbacks,
    fondo: Int?,
    giro: Int,
    encuadre: Encuadre,
) {
    // fondo may be null and is forwarded unchanged.
    callbacks.onSubir(fondo, giro, encuadre)
}

/** Botón que descarga un juego de fotos. El icono refleja el estado (en descarga spinner,
 *  guardadas ✓, falló en color de error, si no descargar). Fondo circular translúcido. */
@Composable
private fun BotonDescargarFotos(
    descargando: MutableState<Boolean>,
    guardadas: MutableState<Boolean>,
    scope: CoroutineScope,
    contexto: PlatformContext,
    urls: List<String>,
    fallo: MutableState<Boolean>,
    cs: ColorScheme,
    texto: String,
) {
    AppIconButton(
        onClick = {
            // Ignora toques mientras descarga o si ya se guardaron
            if (!descargando.value && !guardadas.value) {
                // Set before launching so a second tap before the coroutine starts already fails
                // the guard, and the spinner appears at once.
                descargando.value = true
                scope.launch {
                    // This block never clears descargando; the button stays a spinner until the
                    // called function resets it through the state it receives.
                    descargarFotosEnSegundoPlano(contexto, urls,
                        guardadas, fallo, descargando)
                }
            }
        },
        modifier = Modifier.clip(CircleShape).background(
            cs.surface.copy(alpha = 0.92f))) {
        when {
            descargando.value -> AppCircularProgressIndicator(
                modifier = Modifier.size(Dimens.smallIconSize),
                strokeWidth = Dimens.progressStroke)
            else -> {
                val icono = if (guardadas.value) AppIcons.checkCircle
                    else AppIcons.fileDownload
                // Saved takes priority over failure. After a failure the download icon stays, only
                // red, and since the guard checks just descargando and guardadas, tapping again
                // retries.
                val tinte = when {
                    guardadas.value -> cs.successGreen
                    fallo.value -> cs.error
                    else -> cs.onSurface
                }
                AppIcon(icono, contentDescription = texto,
                    modifier = Modifier.size(Dimens.smallIconSize), tint = tinte)
            }
        }
    }
}
