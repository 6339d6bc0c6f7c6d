package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

// Contenido de cada fila de la lista: un divisor sangrado antes de toda fila salvo la
// primera, y la fila, que al tocarla abre su destino.
@Composable
internal fun LazyItemScope.FilaItemContent(
    i: Int,
    f: FilaSupervision,
    state: SupervisionTurnoUiState,
    viewModel: SupervisionTurnoViewModel,
) {
    // The first row gets no divider, so dividers sit only between rows, never above the list or
    // below its last row.
    if (i > 0) {
        AppDivider(Modifier.padding(start = 64.dp))
    }
    FilaVista(f, state) { viewModel.abrir(f.destino) }
}
