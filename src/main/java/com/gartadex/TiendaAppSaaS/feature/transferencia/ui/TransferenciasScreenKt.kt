/*
 * Renders the transfers screen header and chooses which panel the screen body shows. Header reads
 * TransferenciasUiState and passes each user input to a lambda in TransferenciasActions; it keeps
 * only one piece of local state, whether the page-size menu is open. TransferenciasScreenContent
 * reads the current state from a State holder and uses enFormulario to choose between the form
 * panel and the detail panel. It hands each panel view model method references bundled into a
 * callback holder. These composables never change state themselves; changes happen only through
 * the passed actions or view model methods.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimitives
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltipAnchor


// =====================================================================
// HEADER + FILTROS + TABLA
// =====================================================================
@Composable
internal fun Header(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean
) {
    // Short alias for the theme's color scheme, used for every text and icon tint below.
    val cs = AppTheme.colorScheme
    // Whether the page-size dropdown is open; remember keeps it across recompositions, but it is
    // not stored in TransferenciasUiState. The anchor's click sets it to true, and dismissing the
    // menu sets it to false.
    var menuPagina by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // Single toolbar row that holds the title, search, page-size selector, refresh and the
        // optional create button, spaced by Dimens.spaceMedium.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title whatever width the fixed-size controls leave, and it is
            // cut to one ellipsized line when space runs short.
            AppText(
                "Transferencias",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.headlineMedium
            )
            // A controlled field: it shows state.busqueda and sends each edit to
            // actions.updateBusqueda, so typed text appears only once the state reflects it.
            AppTextField(
                value = state.busqueda, onValueChange = actions.updateBusqueda,
                placeholder = "Buscar por código, origen o destino",
                leadingIcon = { Icon(AppIcons.search, null, tint = cs.onSurfaceVariant) },
                modifier = Modifier.width(Dimens.ventasSearchWidth)
            )

            // Selector de page size.
            Box {
                // The tooltip wraps a clickable anchor, and tapping the anchor opens the dropdown
                // declared below in the same Box.
                AppTooltip("Seleccionar cantidad por página") {
                    AppTooltipAnchor(onClick = { menuPagina = true }) {
                        AppRow(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(
                                AppPrimitives.spaceXSmall
                            ),
                            modifier = Modifier.padding(
                                horizontal = AppPrimitives.spaceSmall,
                                vertical = AppPrimitives.spaceXSmall
                            )
                        ) {
                            // Shows the current page size, so a pageSize of 20 reads "20 / pág.".
                            AppText(
                                "${state.pageSize} / pág.",
                                fontWeight = FontWeight.Medium,
                                color = cs.onSurface
                            )
                            Icon(
                                AppIcons.chevronDown,
                                null,
                                tint = cs.onSurfaceVariant
                            )
                        }
                    }
                }
                // Builds one option per entry in TAMANOS_PAGINA, and picking one calls
                // actions.cambiarPageSize with that number. An option is marked selected only when
                // it equals state.pageSize, so a size that is not in the list leaves no option
                // marked.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = "$n",
                            onClick = { actions.cambiarPageSize(n) },
                            selected = n == state.pageSize
                        )
                    }
                )
            }

            // Disabled while state.isLoading is true, so a reload cannot be started from here
            // during a load.
            AppToolbarButton(
                onClick = actions.refresh,
                icon = AppIcons.refresh,
                description = "Recargar",
                enabled = !state.isLoading
            )
            // The create button appears only when the caller passes puedeCrear as true; otherwise
            // the row ends at the refresh button.
            if (puedeCrear) {
                AppButton(onClick = actions.nuevaTransferencia) {
                    Icon(AppIcons.add, null); AppText("Nueva transferencia")
                }
            }
        }
    }
}


// Picks between the transfer form panel and the transfer detail panel,
// wiring each panel to its view model callbacks.
@Composable
internal fun TransferenciasScreenContent(
    viewModel: TransferenciasViewModel,
    stateDelegate: State<TransferenciasUiState>,
    modifier: Modifier,
) {
    // Reading stateDelegate.value here re-runs this composable whenever the state changes, so
    // toggling enFormulario swaps panels.
    if (stateDelegate.value.enFormulario) {
        // The callbacks are passed by position, so their order must match the
        // TransferenciaFormCallbacks constructor. References with the same signature could be
        // swapped without a compile error and would then be wired to the wrong action.
        TransferenciaFormPanel(
            state = stateDelegate.value,
            aritmetica = viewModel.aritmetica,
            callbacks = TransferenciaFormCallbacks(
                viewModel::atras,
                viewModel::seleccionarOrigen,
                viewModel::seleccionarDestino,
                viewModel::setMotivoTraslado,
                viewModel::setReferenciaExterna,
                viewModel::setObservacion,
                viewModel::cargarBodegas,
                viewModel::abrirSelectorProducto,
                viewModel::volverACrear,
                viewModel::buscarProducto,
                viewModel::recargarProductosOrigen,
                viewModel::seleccionarProductoEditor,
                viewModel::limpiarEditor,
                viewModel::setEditorPresentacion,
                viewModel::setEditorCantidad,
                viewModel::agregarLinea,
                viewModel::quitarLinea,
                viewModel::confirmarCrear,
            ),
            modifier = modifier,
        )
    } else {
        // Shown when not in the form. Its callbacks are also positional, and puedeTransferir is
        // read from the view model rather than from the UI state.
        TransferenciaDetalleContent(
            state = stateDelegate.value,
            callbacks = TransferenciaDetalleCallbacks(
                viewModel::cerrarPanel,
                viewModel::refreshDetalle,
                viewModel::abrirEditar,
                viewModel::abrirAnular,
                viewModel::updateMotivoAnulacion,
                viewModel::confirmarAnulacion,
                viewModel::cerrarAnular,
                viewModel::updateEditar,
                viewModel::confirmarEditar,
                viewModel::cerrarEditar,
            ),
            puedeTransferir = viewModel.puedeTransferir,
            modifier = modifier,
        )
    }
}
