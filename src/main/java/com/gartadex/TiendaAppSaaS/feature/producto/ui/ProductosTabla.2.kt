package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

// Prefers the full-size image; falls back to the thumbnail when no full URL is present.
private fun ProductoListadoUiResponse.imagenListado(): Pair<String?, VarianteImagen> =
    if (!urlFull.isNullOrBlank()) urlFull to VarianteImagen.FULL
    else urlImagen to VarianteImagen.THUMB

/**
 * Clipped to the small shape at Dimens.productoMiniaturaSize; selected swaps the backdrop from
 * secondaryContainer to primary.
 */
@Composable
fun ProductoMiniatura(
    nombre: String,
    url: String?,
    selected: Boolean = false,
    variante: VarianteImagen? = VarianteImagen.THUMB,
) {
    val cs = AppTheme.colorScheme
    // A FULL request falls back to THUMB if it fails; any other variante, including null, gets no
    // fallback. The placeholder is built from nombre and selected.
    AppImagenRemota(
        url = url,
        contentDescription = null,
        modifier = Modifier
            .size(Dimens.productoMiniaturaSize)
            .clip(AppTheme.shapes.small)
            .background(if (selected) cs.primary else cs.secondaryContainer),
        variante = variante,
        fallbackVariante = if (variante == VarianteImagen.FULL) VarianteImagen.THUMB else null,
        placeholder = { productoMiniaturaInicial(nombre, selected, cs) }
    )
}

@Composable
fun NuevoPill() {
    val cs = AppTheme.colorScheme
    // The fill is primary at 12% alpha, so the full-primary label sits on a faint tint of its own
    // colour.
    SubtleTag("Nuevo", cs.primary.copy(alpha = 0.12f), cs.primary)
}
