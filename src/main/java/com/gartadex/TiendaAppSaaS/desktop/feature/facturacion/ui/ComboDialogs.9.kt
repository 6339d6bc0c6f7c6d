package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

/**
 * Miniatura del combo en el encabezado del surtido. Usa [VarianteImagen.THUMB] y, mientras
 * no hay imagen, muestra el ícono de widgets atenuado.
 */
@Composable
private fun EncabezadoSurtidoImagen(combo: ComboUiModel, cs: ColorScheme) {
    // Fit shows the whole image without cropping, so it may leave bands. fillMaxSize means the
    // caller's container sets the thumbnail size.
    AppImagenRemota(
        url = combo.urlImagenThumb,
        contentDescription = combo.nombre,
        modifier = Modifier.fillMaxSize(),
        variante = VarianteImagen.THUMB,
        contentScale = ContentScale.Fit,
        placeholder = { EncabezadoSurtidoIcono(cs) },
    )
}

/** Icono de reparto (caja): glyph chico en onSurfaceVariant al 40%. */
@Composable
private fun FiguraRepartoIcono(cs: ColorScheme) {
    // A null contentDescription makes screen readers skip this icon as decoration.
    AppIcon(icon = AppIcons.inventory2, contentDescription = null, modifier = Modifier.size(28.dp),
        tint = cs.onSurfaceVariant.copy(alpha = 0.4f))
}

/** Botón "quitar uno" de una figura en el reparto: cuadro de 26 dp con borde y hover. */
@Composable
private fun FiguraRepartoQuitar(cs: ColorScheme, onMenos: () -> Unit) {
    // Clip comes before background and clickable so the fill and the press feedback stay inside
    // the shape; the border takes the same shape so its outline matches.
    Box(
        modifier = Modifier
            .size(26.dp)
            .clip(AppTheme.sidebarToggleShape)
            .background(cs.surface)
            .border(1.dp, cs.outlineVariant, AppTheme.sidebarToggleShape)
            .appHover()
            .clickable(onClick = onMenos),
        contentAlignment = Alignment.Center,
    ) { AppIcon(icon = AppIcons.remove, contentDescription = "Quitar uno", modifier = Modifier.size(14.dp)) }
}

/** Botón de cerrar del encabezado del surtido. */
@Composable
private fun EncabezadoSurtidoCerrar(onCerrar: () -> Unit) =
    AppIconButton(onClick = onCerrar) { Icon(imageVector = AppIcons.close, contentDescription = null) }

/** Icono de reemplazo del encabezado (widgets): glyph chico en onSurfaceVariant al 40%. */
@Composable
private fun EncabezadoSurtidoIcono(cs: ColorScheme) {
    // This is the placeholder for the header image. It matches the reparto icon's 28 dp size and
    // 40% alpha, so change both together.
    AppIcon(icon = AppIcons.widgets, contentDescription = null, modifier = Modifier.size(28.dp),
        tint = cs.onSurfaceVariant.copy(alpha = 0.4f))
}
