/*
 * Editing tools for a brand's image, plus two helpers that capitalize brand text.
 * MarcaImagenSeccion collects raw image bytes in three ways: a device picker, a clipboard paste,
 * or a drop onto a 96 dp circular preview. Each way hands the bytes to onElegida.
 * MarcaEncuadreDialog combines those bytes with the background, rotation and crop chosen in the
 * shared crop dialog into an ImagenMarcaPendiente. rememberVistaImagenMarca turns a pending image
 * into an ImageBitmap off the main thread, and ImagenBitmapCirculo can draw that bitmap inside the
 * section's circular preview.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.core.imagen.origenImagenDisponible
import com.gartadex.TiendaAppSaaS.core.imagen.soltarImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.imagen.AppEncuadreImagenDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Selector de imagen de una marca: botón para elegir, botón para pegar y zona para soltar.
 * `vista` es el recuadro que se muestra; si `onQuitar` no es null, se pinta la X de quitar.
 */
@Composable
fun MarcaImagenSeccion(
    texto: String,
    textoBoton: String,
    vista: @Composable (Modifier) -> Unit,
    enabled: Boolean,
    onElegida: (ByteArray) -> Unit,
    onAviso: (String) -> Unit,
    onQuitar: (() -> Unit)? = null
) {
    val cs = AppTheme.colorScheme
    val scope = rememberCoroutineScope()
    // Set through the drop zone's enSobre callback while an image is dragged over the box; it only
    // changes the preview border.
    var arrastrando by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), modifier = Modifier.weight(1f)) {
            AppText(
                texto,
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant
            )
            // When no image source is available, both buttons are hidden, but the drop zone below
            // still accepts images whenever enabled is true.
            if (origenImagenDisponible) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                ) {
                    // The click lambda is remembered against scope and onElegida, so it is rebuilt
                    // only when they change. The picker runs in the composition's coroutine scope,
                    // so it is cancelled if this section leaves the composition.
                    AppTextButton(
                        onClick = remember(scope, onElegida) {
                            { scope.launch { elegirImagenEquipo(onElegida) } }
                        },
                        enabled = enabled
                    ) {
                        AppIcon(AppIcons.image, null, Modifier.size(Dimens.smallIconSize))
                        Spacer(Modifier.width(Dimens.spaceSmall))
                        AppText(textoBoton)
                    }
                    // Pasting gets onAviso as well as onElegida, so it has a channel for a message
                    // besides the bytes; the picker is given no such channel.
                    AppTooltip(text = "Pegar imagen") {
                        AppIconButton(
                            onClick = remember(scope, onElegida, onAviso) {
                                { scope.launch { pegarImagenPortapapeles(onElegida, onAviso) } }
                            },
                            enabled = enabled
                        ) {
                            AppIcon(
                                AppIcons.contentPaste,
                                contentDescription = "Pegar imagen",
                                tint = cs.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
        // No keys are needed because the lambda writes to the remembered arrastrando state, which
        // stays the same object across recompositions.
        val onArr: (Boolean) -> Unit = remember { { arrastrando = it } }
        Box(
            modifier = Modifier
                .size(96.dp)
                .soltarImagen(
                    habilitado = enabled,
                    enSobre = onArr,
                    onImagen = onElegida
                ),
            contentAlignment = Alignment.Center
        ) {
            // The caller's view gets a modifier that fills the 96 dp box and is clipped to a
            // circle. Its border is 2 dp in the primary color while an image hovers and 1 dp in
            // the divider color otherwise.
            vista(
                Modifier
                    .matchParentSize()
                    .clip(CircleShape)
                    .then(
                        if (arrastrando) Modifier.border(2.dp, cs.primary, CircleShape)
                        else Modifier.border(1.dp, appDividerColor, CircleShape)
                    )
            )
            // The remove button is drawn only when the caller passes onQuitar, overlaid on the
            // top-end corner of the preview.
            if (onQuitar != null) {
                Box(Modifier.align(Alignment.TopEnd), contentAlignment = Alignment.TopStart) {
                    AppTooltip(text = "Quitar imagen") {
                        AppIconButton(
                            onClick = onQuitar,
                            // Fondo circular del color de la superficie detrás de la X.
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(cs.surface),
                            enabled = enabled
                        ) {
                            AppIcon(
                                AppIcons.close,
                                contentDescription = "Quitar imagen",
                                modifier = Modifier.size(16.dp),
                                tint = cs.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Diálogo de encuadre 1:1 de la imagen de una marca. */
@Composable
fun MarcaEncuadreDialog(
    bytes: ByteArray,
    textoAceptar: String,
    subiendo: Boolean,
    onAceptar: (ImagenMarcaPendiente) -> Unit,
    onCancelar: () -> Unit
) {
    // The crop dialog reports background, rotation and crop, and these are joined with the
    // original bytes. The callback is keyed on bytes, so a new image never pairs with stale bytes.
    AppEncuadreImagenDialog(
        bytes,
        "Imagen de la marca",
        "Sale cuadrada (1:1), de 300 px, en WebP",
        subiendo,
        null,
        textoAceptar,
        "Subiendo...",
        remember(onAceptar, bytes) {
            { fondo, giro, encuadre -> onAceptar(ImagenMarcaPendiente(bytes, fondo, giro, encuadre)) }
        },
        onCancelar
    )
}

/** Vista previa de una imagen pendiente, decodificada en segundo plano. */
@Composable
fun rememberVistaImagenMarca(imagen: ImagenMarcaPendiente?): ImageBitmap? {
    // Keyed on imagen, so a new image starts at null instead of briefly showing the previous
    // preview while it decodes.
    val vista = remember(imagen) { mutableStateOf<ImageBitmap?>(null) }
    // A change of imagen cancels the running decode and starts a new one. A null imagen sets the
    // preview to null without decoding.
    LaunchedEffect(imagen) {
        vista.value = imagen?.let {
            // Processing and decoding run on the Default dispatcher so composition is not blocked.
            // A failure yields null, because decodificarImagen wraps the work in runCatching.
            withContext(Dispatchers.Default) { decodificarImagen(it) }
        }
    }
    return vista.value
}

/**
 * Crop scales the bitmap to cover the whole modifier area, cutting off the overflow. The
 * secondaryContainer background shows through any transparent pixels.
 */
@Composable
fun ImagenBitmapCirculo(bitmap: ImageBitmap, modifier: Modifier) {
    Image(
        bitmap = bitmap,
        contentDescription = null,
        modifier = modifier.background(AppTheme.colorScheme.secondaryContainer),
        contentScale = ContentScale.Crop
    )
}

/** Pasa a mayúscula la primera letra de una cadena ("nike" → "Nike"). */
fun mayusculaInicialMarca(v: String): String =
    if (v.isNotEmpty()) v[0].uppercaseChar() + v.substring(1) else v

/** Mayúscula solo al comienzo de cada oración; el resto queda como lo escribió el usuario. */
fun mayusculaPorOracionMarca(v: String): String {
    // Works on a char array so letters can be replaced in place. For example, "hola. que tal?
    // bien" becomes "Hola. Que tal? Bien".
    val c = v.toCharArray()
    // Starts true so the first letter of the text is capitalized, even after leading spaces or
    // digits. For example, "3 pares" becomes "3 Pares".
    var siguiente = true
    for (i in c.indices) {
        // Only a letter uses up the pending capital; spaces, digits and symbols leave it waiting
        // for the next letter.
        if (siguiente && c[i].isLetter()) {
            // titlecaseChar rather than uppercaseChar, so letters that have a distinct title case
            // take that form.
            c[i] = c[i].titlecaseChar()
            siguiente = false
        }
        // This check runs after the capitalization step, so '.', '!' or '?' marks only the next
        // letter. Letters already typed in upper case are never lowered.
        if (c[i] == '.' || c[i] == '!' || c[i] == '?') siguiente = true
    }
    return c.concatToString()
}

// Vista previa de la imagen ya encuadrada tal como se subirá; null si no se puede leer.
private fun decodificarImagen(imagen: ImagenMarcaPendiente): ImageBitmap? =
    runCatching { ProcesadorImagen.leer(procesarImagen(imagen))?.toComposeImageBitmap() }.getOrNull()
