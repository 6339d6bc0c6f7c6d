package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// ── HERO ─────────────────────────────────────────────────────────────────────

// Placeholder icon shown by EmpresaLogoAdaptativo when there is no logo to display.
@Composable
private fun EmpresaLogoAdaptativoIcono(cs: ColorScheme) = AppIcon(
    AppIcons.storefront, null, Modifier.size(40.dp), cs.onSurfaceVariant
)

// Round camera badge used by InsigniaEditar to start editing an image.
@Composable
private fun InsigniaEditarContenido(
    modifier: Modifier,
    cs: ColorScheme,
    onClick: () -> Unit,
    descripcion: String,
) = Box(
    modifier         = modifier
        .size(32.dp)
        .clip(CircleShape)
        .background(cs.primary)
        .border(2.dp, cs.surface, CircleShape)
        .desktopPointer()
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center,
) {
    // The 16dp camera glyph sits centred in the 32dp badge and uses onPrimary so it contrasts with
    // the badge's primary fill; unlike the placeholder, it carries the caller's descripcion
    // instead of null.
    AppIcon(
        AppIcons.photoCamera, descripcion, Modifier.size(16.dp), cs.onPrimary
    )
}

// ── DETALLE — ENCABEZADO ──────────────────────────────────────────────────────

// Back button shown in EncabezadoDetalle.
@Composable
private fun EncabezadoDetalleVolver(
    onVolver: () -> Unit,
    cs:       ColorScheme
) = AppIconButton(onVolver) {
    // The click is handled by AppIconButton through onVolver; the icon only draws the arrow.
    EncabezadoDetalleIcono(cs)
}

/**
 * Back arrow labelled "Volver", tinted onSurfaceVariant.
 */
@Composable
private fun EncabezadoDetalleIcono(cs: ColorScheme) = AppIcon(
    AppIcons.arrowBack, "Volver", tint = cs.onSurfaceVariant
)
