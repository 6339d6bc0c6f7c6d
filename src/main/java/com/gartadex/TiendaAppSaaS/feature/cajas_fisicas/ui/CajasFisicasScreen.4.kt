package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppSpacing
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSearchInput
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun CajasFisicasContent(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
    panel: @Composable (modifier: Modifier) -> Unit = {},
) {
    // The screen root takes focus once on first composition so F5 and Escape work before anything
    // is clicked.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }
    val abierto = state.panelMode != CajaFisicaPanelMode.NONE
    // F5 refreshes; Escape closes the side panel only while it is open.
    val onKey = remember(actions, abierto) {
        { event: KeyEvent ->
            when {
                // Both key-down and key-up are consumed so no half of the press reaches focused
                // children, but the action runs only on key-down, so one press fires once.
                event.key == Key.F5 -> {
                    if (event.type == KeyEventType.KeyDown) actions.refresh()
                    true
                }
                // While the panel is closed this branch is skipped and Escape falls through
                // unconsumed to whatever handles it.
                event.key == Key.Escape && abierto -> {
                    if (event.type == KeyEventType.KeyDown) actions.escapePanel()
                    true
                }
                else -> false
            }
        }
    }
    // onPreviewKeyEvent sees keys before focused descendants such as the search field, so the
    // shortcuts still fire while typing. focusRequester sits before focusable so the request
    // targets this node.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onKey)
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Header(
                sesionActual = state.sesionActual,
                onNavHome = actions.navHome,
            )

            AppSearchInput(
                query = state.query,
                onQueryChange = actions.setQuery,
                onSearch = actions.reload,
                onClear = actions.clearFilters,
                placeholder = "Buscar por referencia",
                modifier = Modifier.fillMaxWidth().padding(AppSpacing.lg),
                searchContentDescription = "Buscar por referencia",
                clearContentDescription = "Limpiar buscador",
            )

            // weight(1f) gives the row all the height left under the header and search bar.
            Row(modifier = Modifier.weight(1f)) {
                AppSurface(
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                    color = AppTheme.colorScheme.background,
                ) {
                    CajasFisicasMainContent(
                        state = state,
                        actions = actions,
                        permisos = permisos,
                        baseInputModifier = Modifier.fillMaxWidth(),
                    )
                }
                // The main list keeps the remaining width and the panel takes a fixed 320dp,
                // scrolling when its content is taller.
                if (abierto) {
                    AppSurface(
                        modifier = Modifier.fillMaxHeight().width(320.dp),
                        color = AppTheme.colorScheme.background,
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .padding(AppSpacing.lg)
                        ) {
                            panel(Modifier.fillMaxWidth())
                        }
                    }
                }
            }
        }
    }
}
