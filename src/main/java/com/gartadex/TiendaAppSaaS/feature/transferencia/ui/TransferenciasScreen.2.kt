package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun TransferenciasContent(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean,
    /** Panel central (normalmente [TransferenciasCenterPanel]); inyectable para previsualizar un panel
     * ya poblado sin depender de los singletons del ViewModel. */
    panel: @Composable (Modifier) -> Unit = { modifier -> TransferenciasCenterPanel(modifier) },
) {
    val focus = remember { FocusRequester() }
    // Focus is requested once on first composition so this surface, made focusable below, receives
    // the preview key events.
    LaunchedEffect(Unit) { focus.requestFocus() }

    val abierto = state.panelMode != TransferenciaPanelMode.NONE
    val hayDialogo = state.anular != null || state.editar != null

    AppSurface(
        Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                val tecla = e.key
                when {
                    // F5 is always consumed, on key up too, so children never see it; refresh
                    // fires once, on key down, and is skipped while a form is being edited.
                    tecla == Key.F5 -> {
                        if (e.type == KeyEventType.KeyDown && !state.enFormulario) actions.refresh()
                        true
                    }
                    // Escape is handled here only while a panel is open and no anular/editar
                    // dialog is shown; otherwise it returns false so the dialog or the child
                    // receives it and closes itself first.
                    tecla == Key.Escape && abierto && !hayDialogo -> {
                        if (e.type == KeyEventType.KeyDown) actions.atras()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = AppTheme.spacing.xl, vertical = AppTheme.spacing.lg),
                horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.md),
            ) {
                TransferenciasSidePanel(
                    state = state,
                    actions = actions,
                    modifier = Modifier.width(340.dp).fillMaxHeight(),
                )
                // The panel takes all width left after the fixed 340 dp side panel.
                panel(Modifier.weight(1f).fillMaxHeight())
            }
        }
    }
}
