package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Campo contextual de presentación de la línea de compra.
@Composable
private fun CampoPresentacion(
    state: CompraUiState,
    bloqueado: Boolean,
    callbacks: CompraItemsCallbacks,
) {
    val colors = AppTheme.colorScheme
    val form = state.lineaForm

    // Sin producto → campo deshabilitado y vacío
    if (form.productoId == null) {
        // Its click does nothing; the field is disabled until a product is chosen.
        CampoLinea(
            label = "Presentación",
            value = "",
            leadingIcon = AppIcons.straighten,
            error = null,
            enabled = false,
            onClick = {},
            placeholder = "",
        )
        return
    }

    // Cargando presentaciones
    if (state.cargandoPresentaciones) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Presentación", style = AppTheme.typography.labelLarge, color = colors.onSurface)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(colors.surfaceContainer),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.CenterHorizontally),
            ) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    strokeWidth = Dimens.progressStroke,
                )
                AppText(
                    text = "Cargando...",
                    style = AppTheme.typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            }
        }
        return
    }

    // Dropdown con presentaciones disponibles
    val presentaciones = state.presentacionesDisponibles
    // This branch is reached only after the loading check, so a list that is still present while
    // presentations reload stays hidden behind the spinner.
    if (presentaciones.isNotEmpty()) {
        // If ids repeat, the first match supplies the shown label, while every duplicate option is
        // still marked selected.
        val seleccionada = presentaciones.firstOrNull { it.id == form.presentacionId }
        val valorMostrado = seleccionada?.let {
            etiqueta(
                it,
                form.unidadBaseAbrev
            )
        } ?: form.nombrePresentacion  // cae a nombrePresentacion si la seleccionada no está en la lista
        // Options and the shown value share the same etiqueta and base unit, so the selected entry
        // reads the same in both.
        val opciones = presentaciones.map { p ->
            AppMenuOption(
                label = etiqueta(p, form.unidadBaseAbrev),
                onClick = { callbacks.onSeleccionarPresentacion(p) },
                selected = p.id == form.presentacionId,
            )
        }
        // When presentacionId is null, the value falls back to nombrePresentacion and is drawn as
        // a placeholder.
        DesplegableLinea(
            label = "Presentación *",
            value = valorMostrado,
            leadingIcon = AppIcons.straighten,
            error = form.presentacionError,
            enabled = !bloqueado,
            items = opciones,
            placeholder = form.presentacionId == null,
            onClear = if (form.presentacionId != null) callbacks.onQuitarPresentacion else null,
        )
        return
    }

    // Sin presentaciones configuradas para este producto
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Presentación", style = AppTheme.typography.labelLarge, color = colors.onSurface)
        // A minimum height, not a fixed one, lets the two-line message grow the row; the loading
        // row stays at controlHeight.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(colors.errorContainer.copy(alpha = 0.45f))
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            AppIcon(AppIcons.warning, null, Modifier.size(15.dp), colors.onErrorContainer)
            AppText(
                text = "Sin presentaciones de compra.",
                style = AppTheme.typography.labelSmall,
                color = colors.onErrorContainer,
                maxLines = 2,
            )
        }
    }
}
