/*
 * Composable pieces for a batch-certification screen: one empty-state item shown in a lazy list
 * when no pending sales remain, and text-only labels written as RowScope extensions. These labels
 * fit the RowScope content lambda that Material buttons take. Each label renders only AppText, so
 * any click handling comes from the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.SinVentasPendientes() {
    // Full width with a fixed 260.dp height reserves a fixed slot in the list, and the message
    // sits at the top-start corner rather than centred.
    Box(
        modifier = Modifier.fillMaxWidth().height(260.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        StateViewContent(
            icon = AppIcons.taskAlt,
            iconTint = AppTheme.colorScheme.onSurfaceVariant,
            title = "Nada para agrupar",
            message = "No quedan ventas pendientes que puedan ir en un lote.",
        )
    }
}

@Composable
internal fun RowScope.ReintentarBoton() {
    AppText(
        text = "Reintentar",
    )
}

@Composable
internal fun RowScope.ReorganizarBoton() {
    AppText(
        text = "Reorganizar",
    )
}

/**
 * Shows the same text as ReintentarBoton; the two differ here only by name, so any tonal look
 * comes from the caller.
 */
@Composable
internal fun RowScope.ReintentarBotonTonal() {
    AppText(
        text = "Reintentar",
    )
}

@Composable
internal fun RowScope.CancelarBoton() {
    AppText(
        text = "Cancelar",
    )
}

@Composable
internal fun RowScope.CertificarBoton() {
    AppText(
        text = "Certificar",
    )
}
