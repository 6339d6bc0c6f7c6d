/*
 * Compose UI for the loans screen: it picks which side panel to show from the panel mode, places
 * the loan list and that panel side by side, draws the active filter chips and shows the loan
 * table. PrestamosScreenContent turns ViewModel methods into the callback holders each panel
 * needs. PrestamosBoxContent puts the list card and an optional panel in one row, and the panel
 * gets its width from the space available. Filter chips and table rows send user actions back
 * through PrestamosActions, using lambdas kept with remember.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Panel según el modo actual: crear, editar, registrar abono o detalle
@Composable
internal fun PrestamosScreenContent(
    vm: PrestamosViewModel,
    state: PrestamosUiState,
    modifier: Modifier
) {
    // Only CREAR, EDITAR and REGISTRAR_ABONO get their own panels; every other mode falls to the
    // detail view. The callback holders take their arguments by position, so the order of the
    // method references must match their constructor parameters.
    when (state.panelMode) {
        // The disbursement source selector is opened through a lambda fixed to
        // SelectorFuenteTarget.DESEMBOLSO, so the shared selector knows which form field to fill.
        PrestamoPanelMode.CREAR -> PrestamoFormPanel(
            state,
            PrestamoFormCallbacks(
                vm::updateForm,
                vm::setTipoPrestamo,
                vm::abrirDialogContraparte,
                { vm.abrirSelectorFuente(SelectorFuenteTarget.DESEMBOLSO) },
                vm::intentarGuardar,
                vm::cancelarFormulario
            ),
            modifier
        )
        // Cancelling an edit uses the same vm::cancelarFormulario as the create and payment
        // panels.
        PrestamoPanelMode.EDITAR -> PrestamoEditFormPanel(
            state,
            PrestamoEditFormCallbacks(
                vm::updateEditForm,
                vm::guardarEdicion,
                vm::cancelarFormulario,
                vm::reintentarEdicion
            ),
            modifier
        )
        // This is the same selector used for creation, but with SelectorFuenteTarget.ABONO, so the
        // chosen source goes to the payment form.
        PrestamoPanelMode.REGISTRAR_ABONO -> RegistrarAbonoPanel(
            state,
            RegistrarAbonoCallbacks(
                vm::updateAbonoForm,
                { vm.abrirSelectorFuente(SelectorFuenteTarget.ABONO) },
                vm::registrarAbono,
                vm::saldarTotal,
                vm::cancelarFormulario,
                vm::confirmarAbono,
                vm::cerrarDialogAbono
            ),
            modifier
        )
        else -> PrestamoDetalleContent(
            state,
            PrestamoDetalleCallbacks(
                vm::cerrarPanel,
                vm::refreshDetalle,
                vm::abrirEditar,
                vm::abrirDialogIncobrable,
                vm::abrirDialogAnular,
                vm::abrirRegistrarAbono,
                vm::abrirDialogAnularAbono,
                vm::confirmarIncobrable,
                vm::cerrarDialogIncobrable,
                vm::confirmarAnular,
                vm::cerrarDialogAnular,
                vm::confirmarAnularAbono,
                vm::cerrarDialogAnularAbono
            ),
            PermisosDetallePrestamo(
                editar = vm.puedeEditar,
                abonar = vm.puedeAbonar,
                anular = vm.puedeAnular
            ),
            modifier
        )
    }
}

// --- Panel lateral ---

@Composable
internal fun BoxWithConstraintsScope.PrestamosBoxContent(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeCrear: Boolean,
) {
    // Ancho del panel según el ancho disponible, acotado entre el mínimo y el máximo.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    // The panel width is 45% of the available width, limited by the Dimens bounds. For example, a
    // maxWidth of 1000.dp gives 450.dp, which is used if it lies inside the bounds; otherwise the
    // nearer bound is used.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the list card whatever width is left after the spacing and the
        // fixed-width panel.
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // puedeCrear is passed on so the list can decide whether to offer creating a loan.
                Listado(state, actions, puedeCrear)
            }
        }
        // When the panel is closed it is not composed at all, and the list card fills the whole
        // row.
        if (abierto) {
            // The caller's panel has to apply this modifier, or it will ignore the computed width
            // and full height.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

/**
 * Chips de los filtros activos: cada chip quita su filtro al pulsarlo y, con más de un
 * filtro, se ofrece limpiarlos todos.
 */
@Composable
private fun FlowRowScope.FiltrosChipsContent(
    chips: List<Pair<PrestamoFiltroCampo, String>>,
    actions: PrestamosActions,
    cs: androidx.compose.material3.ColorScheme,
) {
    // Each Pair is unpacked into the filter field and its shown value. The click lambda is
    // remembered per actions and campo, so a chip keeps the same handler across recompositions.
    chips.forEach { (campo, valor) ->
        Row(
            modifier =
                Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.secondaryContainer)
                    .desktopPointer(true)
                    .clickable(onClick = remember(actions, campo) { { actions.quitarFiltro(campo) } })
                    .padding(start = 10.dp, top = 4.dp, end = 6.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = valor,
                style = AppTheme.typography.labelMedium,
                color = cs.onSecondaryContainer,
                maxLines = 1,
            )
            // The content description includes the filter value, so each chip's close icon can be
            // told apart by accessibility services.
            AppIcon(
                imageVector = AppIcons.Close,
                contentDescription = "Quitar $valor",
                modifier = Modifier.size(14.dp),
                tint = cs.onSecondaryContainer,
            )
        }
    }
    // Clearing all filters is only offered with two or more chips; one chip can already remove
    // itself, and an empty list draws nothing.
    if (chips.size > 1) {
        AppTextButton(
            onClick = actions.limpiarFiltros,
        ) {
            AppText(text = "Limpiar filtros")
        }
    }
}

/** Tabla de préstamos visibles; al pulsar una fila se abre el préstamo. */
@Composable
internal fun BoxScope.ListadoContenido(
    visibles: List<PrestamoResumenResponse>,
    state: PrestamosUiState,
    compacta: Boolean,
    actions: PrestamosActions,
) {
    val prestamoSeleccionadoId = state.selectedId
    // The lambda turns a clicked row into its id and is rebuilt only when actions changes, so the
    // table does not get a new callback on every recomposition.
    val abrirPrestamo =
        remember(actions) {
            { p: PrestamoResumenResponse -> actions.abrirPrestamo(p.id) }
        }
    // The selected id from the state lets the table highlight the loan that is currently open.
    PrestamosTabla(
        items = visibles,
        selectedId = prestamoSeleccionadoId,
        compacta = compacta,
        onItemClick = abrirPrestamo,
        modifier = Modifier.fillMaxSize(),
    )
}
