/*
 * Renders a small thumbnail for a combo component by passing its thumbnail URL and name to
 * AppImagenRemota. The image uses the THUMB variant with Fit scaling and fills the size the caller
 * gives it. The trailing lambda supplies a dimmed inventory icon as the content shown when there
 * is no image.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

/** Miniatura pequeña de un componente. Fallback neutro. */
@Composable
private fun ComboComponenteImagenThumb(comp: ComboComponenteUiModel, cs: ColorScheme) {
    // Si el componente no tiene imagen, sólo un ícono tenue.
    AppImagenRemota(
        url = comp.urlImagenThumb,
        contentDescription = comp.nombre,
        modifier = Modifier.fillMaxSize(),
        variante = VarianteImagen.THUMB,
        contentScale = ContentScale.Fit,
    ) {
        // The icon is fixed at 18 dp whatever the thumbnail size, and is tinted with
        // onSurfaceVariant at 40 percent alpha.
        AppIcon(AppIcons.inventory2, null, modifier = Modifier.size(18.dp), tint = cs.onSurfaceVariant.copy(alpha = 0.40f))
    }
}
