package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Sales header: search field with clear/close button and the page-size button.
@Composable
private fun Header(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String,
) {
    val cs = AppTheme.colorScheme
    // Read once per composition so the trailing button and the keyboard search action agree on the
    // scanning mode.
    val escaneo = state.modoEscaneo
    // remember keeps this flag across recompositions. It is set to true when the page-size button
    // is clicked.
    var menuPagina by remember { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // weight(1f) gives the field all the width left after the page-size button and the
        // spacing.
        OutlinedTextField(
            value = state.query,
            onValueChange = { actions.setQueryTexto(it) },
            modifier = Modifier.weight(1f),
            placeholder = { AppText("Buscar por ticket, cliente o tipo...") },
            leadingIcon = {
                AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant)
            },
            trailingIcon = {
                // While scanning, the button closes the scanner instead of clearing the search
                AppIconButton(onClick = if (escaneo) actions.cerrarEscaneo else actions.limpiarBusqueda) {
                    AppIcon(AppIcons.close, "Quitar búsqueda", tint = cs.onSurfaceVariant)
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                // The search action is ignored while scanning
                if (!escaneo) actions.buscar()
            }),
            singleLine = true,
        )
        Box {
            // Shows the current page size as its text, so it changes whenever state.pageSize
            // changes.
            AppToolbarButton(
                { menuPagina = true },
                "Seleccionar cantidad por página",
                text = state.pageSize.toString(),
                trailingChevron = true,
            )
        }
    }
}

// Row of the active filter chips; each chip removes its filter when clicked.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(
    state: VentasUiState,
    actions: VentasActions,
) {
    val cs = AppTheme.colorScheme
    val chips = state.filtrosActivos
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // Each entry is destructured into the field key, passed to quitarFiltro, and the visible
        // label. The whole chip is clickable, not just the close icon.
        chips.forEach { (campo, label) ->
            Row(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.secondaryContainer)
                    .desktopPointer(true)
                    .clickable { actions.quitarFiltro(campo) }
                    .padding(start = 10.dp, top = 4.dp, end = 6.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    label,
                    color = cs.onSecondaryContainer,
                    maxLines = 1,
                    style = AppTheme.typography.labelMedium,
                )
                // The content description includes the label so screen readers can tell the close
                // icons of different chips apart.
                AppIcon(
                    AppIcons.close,
                    "Quitar $label",
                    Modifier.size(14.dp),
                    cs.onSecondaryContainer,
                )
            }
        }
        // The clear-all button appears only with two or more chips. A single filter is removed by
        // its own chip, and with no filters the row stays empty.
        if (chips.size > 1) {
            AppTextButton(onClick = actions.limpiarFiltros) {
                AppText("Limpiar filtros")
            }
        }
    }
}
