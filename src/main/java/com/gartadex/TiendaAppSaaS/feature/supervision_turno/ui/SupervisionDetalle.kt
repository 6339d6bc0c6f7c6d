/*
 * Compose pieces for the shift supervision screen: a section title, the card that holds the
 * activity view, and the activity view itself. DetalleActividad keeps no state of its own. It
 * reads the tab, search text, filter, visible rows and page data from SupervisionTurnoUiState, and
 * sends each user action back to the matching SupervisionTurnoViewModel method.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FiltroSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.detalleLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Piezas que SupervisionTurnoScreen llama y que no existen con otro nombre.

@Composable
internal fun SectionHeader(title: String, modifier: Modifier = Modifier) {
    // The title uses titleMedium in semi-bold with the onSurface color, and the caller's modifier
    // is passed straight through, so the caller decides where the title goes.
    AppText(title, modifier = modifier, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onSurface)
}

/** Tarjeta izquierda: la actividad del turno. */
@Composable
internal fun DatosCardContent(
    datos: SupervisionTurnoResponse,
    viewModel: SupervisionTurnoViewModel,
    uiState: SupervisionTurnoUiState,
    scope: ColumnScope,
) {
    Column(Modifier.fillMaxSize().padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The card only adds the fill, the large padding and the spacing, and hands the state,
        // response and view model unchanged to Actividad.
        Actividad(state = uiState, s = datos, viewModel = viewModel)
    }
}

/** Pestañas, búsqueda, filtro, filas de la pestaña activa y paginación. */
@Composable
internal fun DetalleActividad(state: SupervisionTurnoUiState, s: SupervisionTurnoResponse, viewModel: SupervisionTurnoViewModel) {
    // The color scheme and typography are read once here and passed down to the search icon and
    // the list builder.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The tabs are every TabSupervision entry in declaration order, and etiquetaTab builds
        // each label from the state and the tab.
        AppTabRow(
            opciones = TabSupervision.entries,
            seleccionada = state.tab,
            label = { etiquetaTab(state, it) },
            onSelect = viewModel::seleccionarTab,
        )
        // The placeholder follows the active tab: a tab titled "Ventas" shows "Buscar en ventas".
        AppTextField(
            value = state.consulta.busqueda,
            onValueChange = viewModel::buscar,
            placeholder = "Buscar en ${state.tab.titulo.lowercase()}",
            leadingIcon = { IconoBuscar(cs) },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
            // One chip is shown per FiltroSupervision entry, and only the chip equal to
            // state.consulta.filtro is selected.
            FiltroSupervision.entries.forEach { f ->
                AppFilterChip(selected = state.consulta.filtro == f, onClick = { viewModel.filtrar(f) }, label = { TextoFiltro(f) })
            }
        }
        // weight(1f) gives the list the height left over by the other rows, which keeps the
        // pagination at the bottom of the full-size Column.
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // The rows come from state.filasVisibles, not from s.
            actividadLista(state, state.filasVisibles, s, viewModel, cs, ty)
        }
        // With totalPaginas at 0 or 1 nothing is drawn, while with 3 the control shows
        // state.pagina.
        if (state.totalPaginas > 1) {
            AppPagination(page = state.pagina, totalPages = state.totalPaginas, onPage = viewModel::pagina)
        }
    }
}
