package com.gartadex.TiendaAppSaaS.feature.cliente.ui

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/** Pares (campo del filtro activo, etiqueta del chip) en el orden en que se muestran. */
private fun buildFiltersChips(state: ClienteUiState): List<Pair<ClienteFiltroCampo, String>> =
    buildList {
        // A search made only of whitespace counts as no filter and gets no chip.
        if (state.search.isNotBlank()) add(ClienteFiltroCampo.SEARCH to "Buscar: ${state.search}")
        if (!state.tipoCliente.isNullOrBlank()) {
            add(ClienteFiltroCampo.TIPO to "Tipo: ${ClientesTipoLabels.label(state.tipoCliente)}")
        }
        // A null value means no filter, while true and false each get their own chip.
        state.activo?.let {
            if (it) add(ClienteFiltroCampo.ACTIVO to "Estado: activos")
            else add(ClienteFiltroCampo.ACTIVO to "Estado: inactivos")
        }
        // Only null skips this chip, so a minimum of zero still shows one.
        state.limiteCreditoMin?.let { add(ClienteFiltroCampo.LIMITE_CREDITO_MIN to "Crédito ≥ $it") }
        if (!state.conductorVip.isNullOrBlank()) {
            add(ClienteFiltroCampo.CONDUCTOR_VIP to "Conductor VIP: ${state.conductorVip}")
        }
        // Same three states as activo: null adds nothing, and false shows "única".
        state.tarjetaRecurrente?.let {
            if (it) add(ClienteFiltroCampo.TARJETA_RECURRENTE to "Tarjeta: recurrente")
            else add(ClienteFiltroCampo.TARJETA_RECURRENTE to "Tarjeta: única")
        }
        if (!state.departamento.isNullOrBlank()) {
            add(ClienteFiltroCampo.DEPARTAMENTO to "Dept.: ${state.departamento}")
        }
        state.creadoEnDesde?.let { add(ClienteFiltroCampo.CREADO_EN_DESDE to "Desde: $it") }
    }

// Chips de los filtros activos; al pulsar uno se quita ese filtro.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(
    state: ClienteUiState,
    actions: ClientesActions,
) {
    val colors = MaterialTheme.colorScheme
    // The same list drives the chips and the count that decides whether "Limpiar" appears, so both
    // always agree.
    val chips = buildFiltersChips(state)

    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        // Each chip removes only its own field, so two chips must never share a campo.
        chips.forEach { (campo, label) ->
            Row(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(colors.secondaryContainer)
                    .desktopPointer(true)
                    .clickable { actions.quitarFiltro(campo) }
                    .padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = label,
                    color = colors.onSecondaryContainer,
                    maxLines = 1,
                    style = AppTheme.typography.labelMedium,
                )
                // The label goes into the description so a screen reader can tell one close icon
                // from another.
                AppIcon(
                    imageVector = AppIcons.Close,
                    contentDescription = "Quitar $label",
                    modifier = Modifier.size(14.dp),
                    tint = colors.onSecondaryContainer,
                )
            }
        }
        // El botón para limpiar todo solo aparece con más de un filtro activo.
        if (chips.size > 1) {
            AppTextButton(onClick = actions.limpiarFiltros) {
                AppText(text = "Limpiar")
            }
        }
    }
}

@Composable
private fun ColumnScope.Listado(
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes,
) {
    // weight(1f) needs the ColumnScope receiver and makes the list take the column's leftover
    // height.
    RecargaListaBox(
        cargando = state.isLoading,
        modifier = Modifier.weight(1f).fillMaxWidth(),
    ) {
        // The panel counts as open in any mode other than NONE.
        ClientesTabla(
            content = state.page.content,
            selectedId = state.selectedId,
            panelAbierto = state.panelMode != ClientePanelMode.NONE,
            editar = permisos.editar,
            verCredito = permisos.verCredito,
            onAbrirCliente = { cliente -> actions.abrirCliente(cliente.id) },
            onEditarCliente = { cliente -> actions.editarCliente(cliente.id) },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
