package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

import kotlinx.datetime.LocalDate

// Main content of the consolidated-day screen: it sets up focus, handles the F5 reload key,
// and shows a date picker dialog when the calendar is open.
@Composable
fun ConsolidadoDiaContent(state: ConsolidadoDiaUiState, actions: ConsolidadoDiaActions) {
    val focus = remember { FocusRequester() }
    // Focus is requested once, on first composition, so the preview key handler receives F5
    // without the user clicking the screen first.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // Dialog visibility lives only in this composable; the UI state carries just the chosen date.
    var verCalendario by remember { mutableStateOf(false) }
    val data = state.data

    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.key == Key.F5) {
                    // Both the down and up events of F5 are consumed so it never reaches children,
                    // but only KeyDown reloads, so one press triggers one reload.
                    if (event.type == KeyEventType.KeyDown) actions.recargar()
                    true
                } else {
                    false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            ConsolidadoTopAppBar(
                fecha = state.fecha,
                hoy = state.hoy,
                onAbrirCalendario = { verCalendario = true },
                onCambiarDia = actions.cambiarDia,
                onRecargar = actions.recargar,
            )

            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = AppTheme.colorScheme.background,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(4.dp),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    ConsolidadoTabRow(activeTab = state.activeTab, onChangeTab = actions.changeTab)
                }
            }

            // Fixed gap between the tab row and the content of every screen state.
            Spacer(modifier = Modifier.height(12.dp))

            when (state.screenState) {
                ConsolidadoScreenState.Loading -> ConsolidadoLoading()
                ConsolidadoScreenState.Empty -> ConsolidadoEmpty()
                is ConsolidadoScreenState.Error -> ConsolidadoError(title = state.screenState.title, message = state.screenState.message)
                ConsolidadoScreenState.Success -> {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        when (state.activeTab) {
                            ConsolidadoTab.CAJA -> ConsolidadoGlobalCards(data = data!!)
                            ConsolidadoTab.VENDEDORES -> ConsolidadoVendedoresList(data = data!!)
                            ConsolidadoTab.COBRADORES -> ConsolidadoCobradoresList(data = data!!)
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the surface so it opens over the whole screen.
    if (verCalendario) {
        AppDatePickerDialog(
            selected = state.fecha,
            today = state.hoy,
            onDismiss = { verCalendario = false },
            onSelect = { nueva: LocalDate -> verCalendario = false; actions.seleccionarFecha(nueva) },
        )
    }
}
