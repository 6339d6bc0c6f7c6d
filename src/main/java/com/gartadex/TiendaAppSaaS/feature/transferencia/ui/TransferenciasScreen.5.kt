package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

@Composable
private fun TransferenciasContentBody(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean,
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    // Permission denial is checked first, so it hides the form even while enFormulario is set; the
    // form then replaces the header and list entirely.
    when {
        state.permisoDenegado -> {
            StateViewContent(
                icon = AppIcons.lock,
                iconTint = AppTheme.colorScheme.error,
                title = "Acceso restringido",
                message = "No tienes el permiso necesario para ver las transferencias.",
                modifier = Modifier.fillMaxSize()
            )
        }
        state.enFormulario -> {
            panel(Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge))
        }
        else -> {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Header(state, actions, puedeCrear)
                // weight(1f) gives this box only the height left below Header, and
                // BoxWithConstraints exposes that size to the content through the scope passed as
                // this.
                BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    TransferenciasContentBox(abierto, panel, state, actions, puedeCrear, this)
                }
            }
        }
    }
}

@Composable
private fun HeaderSearchIcon(
    cs: ColorScheme,
) {
    AppIcon(
        icon = AppIcons.search,
        contentDescription = null,
        tint = cs.onSurfaceVariant
    )
}

@Composable
private fun HeaderPageSizeButton(
    state: TransferenciasUiState,
    menuPagina: MutableState<Boolean>,
) {
    AppToolbarButton(
        onClick = remember { { HeaderSetMenuOpen(menuPagina, true) } },
        contentDescription = "Seleccionar cantidad por página",
        label = state.pageSize.toString(),
        trailingDropdown = true
    )
}

private val ListadoTabLabel: (TransferenciaFiltroTab) -> String = { it.label }

private fun ListadoOpenItem(actions: TransferenciasActions, resumen: TransferenciaResumenResponse) {
    actions.abrirTransferencia(resumen.id)
}

@Composable
private fun ListadoBoxContent(
    visibles: List<TransferenciaResumenResponse>,
    state: TransferenciasUiState,
    compacta: Boolean,
    actions: TransferenciasActions,
    recargaListaBox: BoxScope,
) {
    TransferenciasTabla(
        rows = visibles,
        selectedId = state.selectedId,
        compacta = compacta,
        onOpenItem = remember(actions) { { r: TransferenciaResumenResponse -> ListadoOpenItem(actions, r) } },
        modifier = Modifier.fillMaxSize()
    )
}
