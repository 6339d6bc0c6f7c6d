package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Decorative placeholder with a null description, so screen readers skip it; it fills 55% of its
 * container at 30% alpha.
 */
@Composable
private fun lineaArticuloInventoryIcon(cs: ColorScheme) {
    val inventoryIconAlpha = 0.3f
    AppIcon(
        icon = AppIcons.inventory2,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(0.55f),
        tint = cs.onSurfaceVariant.copy(alpha = inventoryIconAlpha)
    )
}

@Composable
private fun lineaArticuloEditButton(
    acciones: VentaBorradorAcciones,
    linea: LineaBorradorUiModel,
    cs: ColorScheme
) {
    // Keyed on both acciones and linea so the lambda keeps one identity across recompositions, yet
    // is rebuilt when the line changes and never edits an outdated line.
    val onEdit = remember(acciones, linea) { { acciones.onEditarLinea(linea) } }
    AppIconButton(
        onClick = onEdit
    ) {
        AppIcon(
            icon        = AppIcons.edit,
            contentDescription = "Editar línea",
            modifier    = Modifier.size(18.dp),
            tint        = cs.onSurfaceVariant
        )
    }
}

@Composable
private fun lineaArticuloDeleteButton(
    acciones: VentaBorradorAcciones,
    linea: LineaBorradorUiModel,
    puedeEliminar: Boolean,
    cs: ColorScheme
) {
    // Same keying as the edit callback, so a delete always targets the line currently shown.
    val onDelete = remember(acciones, linea) { { acciones.onEliminarLinea(linea) } }
    AppIconButton(
        onClick = onDelete,
        enabled = puedeEliminar
    ) {
        AppIcon(
            icon        = AppIcons.deleteOutline,
            contentDescription = "Eliminar línea",
            modifier    = Modifier.size(18.dp),
            // Alpha reducido al 25% cuando no se puede eliminar
            tint        = if (puedeEliminar) cs.error else cs.onSurface.copy(alpha = 0.25f)
        )
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.barraInferiorSubmitLabel(
    st: VentaBorradorUiState,
    cs: ColorScheme
) {
    // While the header is submitting, a spinner plus "Guardando…" replaces the label; the spinner
    // uses onPrimary to contrast with a primary-coloured button.
    if (st.isSubmittingEncabezado) {
        AppCircularProgressIndicator(
            modifier    = Modifier.size(16.dp),
            color       = cs.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
        Spacer(modifier = Modifier.width(Dimens.spaceMedium))
        AppText(
            text  = "Guardando…"
        )
    } else {
        AppText(
            text  = "Guardar cambios"
        )
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.barraInferiorConfirmLabel(
    st: VentaBorradorUiState
) {
    // The cart icon has no description because the text beside it already names the action.
    AppIcon(
        icon               = AppIcons.shoppingCart,
        contentDescription = null,
        modifier           = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(Dimens.spaceMedium))
    AppText(
        text       = "Confirmar venta   ${st.total.enQ()}",
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.descartarPedidoProgress(
    isDescartando: Boolean
) {
    // The spinner and its 6dp gap appear only while discarding, so the idle label keeps its width.
    if (isDescartando) {
        AppCircularProgressIndicator(
            modifier    = Modifier.size(14.dp),
            color       = AppTheme.colorScheme.onError,
            strokeWidth = Dimens.progressStroke
        )
        Spacer(modifier = Modifier.width(6.dp))
    }
    AppText("Descartar")
}
