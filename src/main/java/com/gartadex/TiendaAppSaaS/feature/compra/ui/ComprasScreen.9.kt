package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Chips for the applied filters; tapping one removes that filter.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(
    state: CompraUiState,
    actions: ComprasActions,
) {
    // porCampo holds one (campo, label) pair per applied filter; its size also decides whether the
    // clear-all button is shown.
    val porCampo = state.filtros.chips(state.estados)
    val cs = MaterialTheme.colorScheme
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The click lambda is remembered per chip, keyed on actions and campo, so each chip keeps
        // the same lambda across recompositions and removes only its own field.
        porCampo.forEach { (campo, label) ->
            val onClick = remember(actions, campo) { { actions.quitarFiltro(campo) } }
            Row(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.secondaryContainer)
                    .desktopPointer(true)
                    .clickable(onClick = onClick)
                    .padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A single line keeps every chip the same height in the flow layout.
                AppText(
                    label,
                    style = AppTheme.typography.labelMedium,
                    color = cs.onSecondaryContainer,
                    maxLines = 1,
                )
                // The label goes into the description so screen readers can tell apart the close
                // icons of different chips.
                AppIcon(
                    AppIcons.close,
                    contentDescription = "Quitar $label",
                    modifier = Modifier.size(14.dp),
                    tint = cs.onSecondaryContainer,
                )
            }
        }
        // "Clear all" only makes sense when more than one filter is applied.
        if (porCampo.size > 1) {
            AppTextButton(onClick = actions.limpiarFiltros) {
                AppText("Limpiar filtros")
            }
        }
    }
}

// ── Listado ──────────────────────────────────────────────────────────────────────────

@Composable
private fun ColumnScope.Listado(
    state: CompraUiState,
    actions: ComprasActions,
    puedeRegistrar: Boolean,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tabs appear in the declaration order of CompraFiltroTab.
        AppTabs(
            tabs = CompraFiltroTab.entries,
            selected = state.filtroTab,
            label = { it.label },
            onSelect = actions.cambiarTab,
        )
    }
    // weight(1f) gives the list all the column height left after the tabs row.
    RecargaListaBox(
        recargando = state.isLoading,
        modifier = Modifier.weight(1f).fillMaxWidth(),
    ) {
        // The row-click lambda is remembered on actions so the table gets the same callback on
        // each recomposition; only the row's id reaches abrirCompra. The panel counts as open for
        // any panelMode other than NONE.
        ComprasTabla(
            compras = state.page.content,
            selectedId = state.selectedId,
            isPanelOpen = state.panelMode != CompraPanelMode.NONE,
            onRowClick = remember(actions) { { c: CompraResumenResponse -> actions.abrirCompra(c.id) } },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
