/*
 * Draws the purchases list as a ColumnScope extension: a full-width row of filter tabs sits above
 * a reload box that holds the purchases table. Data flows one way, down from CompraUiState:
 * filtroTab selects the tab, isLoading drives the reload box, page.content supplies the table
 * rows, and selectedId and panelMode mark the selection and whether the panel is open. User input
 * flows back only through the ComprasActions callbacks: cambiarTab when a tab is picked and
 * abrirCompra with the clicked row's id. The function holds no state of its own apart from the
 * remembered click lambda, so the caller owns every value shown here and sees every change. It
 * must be called from inside a Column, because the list's weight modifier only exists in
 * ColumnScope, and the tabs and list are laid out in the order they are emitted.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorSelectorDialog
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import kotlin.ranges.coerceIn

// Versión de ComprasScreen.9.kt del listado, que ComprasScreen.kt tiene dos veces (se construye la de
// ComprasScreen.5.kt, con paginación y estados vacío y de error). Este archivo queda fuera del build (README).

// ── Listado ──────────────────────────────────────────────────────────────────────────

@Composable
private fun ColumnScope.Listado(
    state: CompraUiState,
    actions: ComprasActions,
    puedeRegistrar: Boolean,
) {
    // The tabs row is measured first at its natural height, and the weighted list below then takes
    // whatever height remains. Emitting the list before this row would place the tabs underneath
    // it, because a Column stacks children in emission order. The row fills the width so the tabs
    // line up with the full-width table below, and vertical centering keeps them aligned if any
    // tab is taller than the others. Since the selected tab comes straight from state.filtroTab
    // and a pick only calls cambiarTab, the highlighted tab changes only when the caller's state
    // changes, so an action that ignores the pick leaves the old tab shown.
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
