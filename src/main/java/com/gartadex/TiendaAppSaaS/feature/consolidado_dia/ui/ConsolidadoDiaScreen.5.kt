package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.CajaFiltro
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Body of the daily consolidated screen: the permission block, or the header
// above the content that fills the remaining width and height.
@Composable
private fun ConsolidadoDiaBody(
    state: ConsolidadoDiaUiState,
    actions: ConsolidadoDiaActions,
    verCalendario: MutableState<Boolean>,
    data: ConsolidadoDia,
) {
    // Early return skips both the header and the content, so a denied permission shows only the
    // block.
    if (state.permisoDenegado) { BloqueoPermiso(); return }

    Column(modifier = Modifier.fillMaxSize()) {
        // Remembered without keys, so Header gets the same lambda instance on every recomposition.
        Header(state, actions, onAbrirCalendario = remember { { verCalendario.value = true } })

        // weight(1f) gives this box the height left below Header; its maxWidth is passed down so
        // the content can lay out by width.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            val ancho = maxWidth
            Column(modifier = Modifier.fillMaxWidth()) {
                ConsolidadoDiaBoxContent(state, data, actions, ancho)
            }
        }
    }
}

// ─── Diálogo de selección de fecha ──────────────────────────────────────────

private fun onFechaSeleccionada(
    actions: ConsolidadoDiaActions,
    verCalendario: MutableState<Boolean>,
    it: LocalDate,

    ) {
    // Hides the dialog before handing the chosen date to the actions.
    verCalendario.value = false
    actions.cambiarFecha(it)
}

@Composable
private fun CajaNombreLabel(caja: CajaFiltro) {
    AppText(caja.nombre)
}

private fun estadoReporteTurnoLabel(it: ConsolidadoTurno): CharSequence =
    "${it.cajaNombre} — ${it.cajeroNombre}"

private fun consolidadoEjemploCajaNombre(it: ConsolidadoTurno): CharSequence = it.cajaNombre
