package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// Icon buttons of the detail bar: audit and reload.
@Composable
private fun AuditoriaButton(
    onAuditoria: () -> Unit,
    data:        ProductoDetailCompleteFull?,
    cs:          ColorScheme,
) {
    // Enabled only when detail data is present, so the audit action can't fire while data is null.
    AppIconButton(onClick = onAuditoria, enabled = data != null) {
        AppIcon(AppIcons.history, "Auditoría", tint = cs.onSurfaceVariant)
    }
}

/**
 * Botón de recarga, deshabilitado mientras el detalle está cargando.
 */
@Composable
private fun RecargarButton(
    callbacks: ProductoDetalleCallbacks,
    state:     ProductoUiState,
    cs:        ColorScheme,
) {
    // Only the detail loading flag gates this. Unlike the audit button, reload stays enabled when
    // there is no data.
    AppIconButton(
        onClick = callbacks.onRecargar,
        enabled = !state.isDetalleLoading,
    ) {
        AppIcon(AppIcons.refresh, "Recargar", tint = cs.onSurfaceVariant)
    }
}
