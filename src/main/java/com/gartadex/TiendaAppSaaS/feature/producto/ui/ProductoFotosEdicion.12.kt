package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.origenImagenDisponible
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun GuardarTooltip(guardar: () -> Unit, ocupado: Boolean, cs: ColorScheme) {
    AppTooltip(tooltip = "Guardar descripción (Enter)") { guardarTooltipContent(guardar, ocupado, cs) }
}

/** Recorta la descripción a 60 caracteres antes de guardarla en el estado. */
private fun onDescripcionChange(descripcion: MutableState<String>, valor: String) {
    // take(60) keeps the first 60 characters, so a pasted 75-character text keeps only its first
    // 60. Shorter input passes unchanged.
    setDescripcion(descripcion, valor.take(60))
}

// --- Grilla -------------------------------------------

@Composable
private fun IzquierdaIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.chevronLeft, contentDescription = "Mover a la izquierda",
        tint = cs.onSurfaceVariant)
}

/**
 * Moves the photo one slot left by sending orden - 1, so orden 2 becomes 1. It is enabled only
 * when izquierdaLibre is true and ocupado is false, so the edge check comes from the caller's
 * izquierdaLibre.
 */
@Composable
private fun BotonIzquierda(callbacks: FotosCallbacks, foto: ProductoImagenResponse, orden: Int, izquierdaLibre: Boolean, ocupado: Boolean, cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onMover(foto.id, orden - 1) },
        enabled = izquierdaLibre && !ocupado) { IzquierdaIcono(cs) }
}

@Composable
private fun DerechaIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.chevronRight, contentDescription = "Mover a la derecha",
        tint = cs.onSurfaceVariant)
}

/**
 * Mirrors BotonIzquierda: it sends orden + 1 and is enabled only when derechaLibre is true and
 * ocupado is false.
 */
@Composable
private fun BotonDerecha(callbacks: FotosCallbacks, foto: ProductoImagenResponse, orden: Int, derechaLibre: Boolean, ocupado: Boolean, cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onMover(foto.id, orden + 1) },
        enabled = derechaLibre && !ocupado) { DerechaIcono(cs) }
}

@Composable
private fun ReemplazarIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.image, contentDescription = "Reemplazar foto",
        tint = cs.onSurfaceVariant)
}

@Composable
private fun BotonReemplazar(elegir: (DestinoFoto) -> Unit, foto: ProductoImagenResponse, ocupado: Boolean, cs: ColorScheme) {
    // Elige una imagen nueva que reemplaza a esta foto de la galería.
    AppIconButton(
        onClick = { elegir(DestinoFoto.ReemplazarGaleria(foto.id)) },
        // Deshabilitado mientras no haya origen de imágenes disponible.
        enabled = !ocupado && origenImagenDisponible) { ReemplazarIcono(cs) }
}

@Composable
private fun PegarIcono(cs: ColorScheme) {
    AppIcon(icon = AppIcons.contentPaste, contentDescription = "Pegar",
        tint = cs.onSurfaceVariant)
}

/**
 * It targets ReemplazarGaleria with this foto.id, so the pasted image replaces this photo instead
 * of being added. It has the same enabled rule as BotonReemplazar.
 */
@Composable
private fun BotonPegar(pegar: (DestinoFoto) -> Unit, foto: ProductoImagenResponse, ocupado: Boolean, cs: ColorScheme) {
    // Pega la imagen sobre ESTA foto, reemplazándola.
    AppIconButton(
        onClick = { pegar(DestinoFoto.ReemplazarGaleria(foto.id)) },
        enabled = !ocupado && origenImagenDisponible) { PegarIcono(cs) }
}
