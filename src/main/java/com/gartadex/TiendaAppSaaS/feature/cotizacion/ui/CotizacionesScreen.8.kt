package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import kotlin.Pair

@Composable private fun headerLiveBadge(colorScheme: ColorScheme) {
    val successContainer = colorScheme.successGreenContainer
    val successColor = colorScheme.successGreen
    Row(
        modifier = Modifier
            .clip(AppTheme.badgeShape)
            .background(successContainer)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot and the label share successColor, drawn on the successContainer badge
        // background.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(AppTheme.badgeShape)
                .background(successColor),
        )
        AppText("En vivo", style = AppTheme.typography.labelMedium, color = successColor, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A null contentDescription leaves this icon out of accessibility services.
 */
@Composable private fun searchIcon(colorScheme: ColorScheme) =
    AppIcon(AppIcons.search, contentDescription = null, tint = colorScheme.onSurfaceVariant)

@Composable private fun clearSearchButton(actions: CotizacionesActions, colorScheme: ColorScheme) {
    AppIconButton(onClick = actions.limpiarBusqueda) {
        AppIcon(AppIcons.close, contentDescription = "Quitar búsqueda", tint = colorScheme.onSurfaceVariant)
    }
}

/**
 * menuPagina must be the same state object on every call, because the remembered handler keeps the
 * instance from the first composition.
 */
@Composable private fun pageSizeButton(state: CotizacionesUiState, menuPagina: MutableState<Boolean>) {
    // Opens the page-size menu; the click handler is remembered across recompositions.
    val openMenu: () -> Unit = remember { { menuPagina.value = true } }
    AppToolbarButton(
        onClick = openMenu,
        text = state.pageSize.toString(),
        contentDescription = "Seleccionar cantidad por página",
        dropdown = true,
    )
}

/**
 * Shows only the second element; the first, possibly null, is the value handed to cambiarEstado.
 */
private fun Pair<String?, String>.pairLabel() = second
/**
 * Passes the pair's first value to cambiarEstado unchanged, so a null first is forwarded as null.
 */
private fun CotizacionesActions.onEstadoSelected(it: Pair<String?, String>) = cambiarEstado(it.first)
