package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

// Clears the surtido being built, hands the intent on and closes the dialog.
private fun confirmarSurtido(
    intent: RepartoSurtidoIntent,
    surtidoArmando: MutableState<ComboUiModel?>,
    onAgregarSurtido: (RepartoSurtidoIntent) -> Unit,
    onDismiss: () -> Unit,
) {
    // Cleared before the intent is handed on, so anything onAgregarSurtido triggers no longer sees
    // a surtido in progress; the dialog closes last.
    surtidoArmando.value = null
    onAgregarSurtido(intent)
    onDismiss()
}

// ======================== HELPERS ========================

// Thumbnail of a result row, with a faded icon as fallback.
@Composable
private fun filaResultadoImagen(imagen: String?, nombre: String, cs: ColorScheme) {
    // Fit scales the whole image into the caller's box without cropping.
    AppImagenRemota(
        rutaRemota = imagen,
        descripcion = nombre,
        modifier = Modifier.fillMaxSize(),
        variante = VarianteImagen.THUMB,
        contentScale = ContentScale.Fit,
    ) {
        // No description, since nombre already labels the image.
        AppIcon(
            AppIcons.inventory2,
            null,
            tint = cs.onSurfaceVariant.copy(alpha = 0.4f),
            modifier = Modifier.size(18.dp),
        )
    }
}

// Centered, faded icon for the detail view.
@Composable
private fun detalleFijoIcono(imagenIcono: ImageVector, cs: ColorScheme) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Decorative, so no description; alpha 0.25 keeps it fainter than the 0.4 row fallback.
        AppIcon(
            imagenIcono,
            null,
            tint = cs.onSurfaceVariant.copy(alpha = 0.25f),
            modifier = Modifier.size(48.dp),
        )
    }
}
