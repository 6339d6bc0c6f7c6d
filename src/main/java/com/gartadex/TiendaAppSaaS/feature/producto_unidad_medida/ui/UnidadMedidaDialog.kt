/*
 * Shows a unit-of-measure dialog whose body switches between a selector, a create form, an edit
 * form and a panel of products that use a unit. The overlay state picks which one is shown, and
 * each child returns to the selector through volver. One collector on the view model's events
 * turns create, edit and delete results into a banner notice and refreshes the list. After a
 * successful create or edit, it also goes back to the selector.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosAsociadosPanel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

import kotlinx.coroutines.delay

@Composable
fun UnidadMedidaDialog(
    viewModel: UnidadMedidaViewModel,
    seleccionadaId: Long?,
    showConfirmButtons: Boolean,
    onSelect: (UnidadMedidaComboResponse) -> Unit,
    onDismissRequest: () -> Unit,
    title: String? = "Unidad de medida",
    editable: Boolean = false
) {
    // Starts at SELECTOR each time the dialog enters composition, and remember keeps it across
    // recompositions.
    var overlay by remember { mutableStateOf(UnidadMedidaOverlay.SELECTOR) }
    // Set in the same click handler that switches the overlay to EDITAR, so the edit form reads
    // the unit chosen in the selector.
    var unidadAEditar by remember { mutableStateOf<UnidadMedidaComboResponse?>(null) }
    var aviso by remember { mutableStateOf<AvisoUnidad?>(null) }
    // Wrapped in remember, so children get the same lambda instance on every recomposition.
    val volver: () -> Unit = remember { { overlay = UnidadMedidaOverlay.SELECTOR } }

    // Keyed on viewModel, so collection restarts only when a different view model is passed, and
    // it stops when the dialog leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { e ->
            when (e) {
                UnidadMedidaEvent.CrearSuccess -> {
                    aviso = AvisoUnidad(true, "Unidad de medida creada",
                        "Se registró correctamente la unidad de medida")
                    // The refresh runs before leaving the form, so the selector it returns to
                    // shows the new unit.
                    viewModel.refresh(); volver()
                }
                is UnidadMedidaEvent.CrearError ->
                    aviso = AvisoUnidad(false, "Error al crear", e.message)

                UnidadMedidaEvent.EditarSuccess -> {
                    aviso = AvisoUnidad(true, "Unidad de medida actualizada",
                        "Los cambios se guardaron correctamente")
                    viewModel.refresh(); volver()
                }
                is UnidadMedidaEvent.EditarError ->
                    aviso = AvisoUnidad(false, "Error al editar", e.message)

                // Unlike create and edit, this refreshes the list without changing the current
                // overlay.
                UnidadMedidaEvent.EliminarSuccess -> {
                    aviso = AvisoUnidad(true, "Unidad de medida eliminada",
                        "Se eliminó correctamente de la base de datos")
                    viewModel.refresh()
                }
                is UnidadMedidaEvent.EliminarError ->
                    aviso = AvisoUnidad(false, "Error al eliminar", e.message)

                UnidadMedidaEvent.RefreshList -> viewModel.refresh()
            }
        }
    }

    // Auto-dismiss del banner de éxito tras 2500ms.
    LaunchedEffect(aviso) {
        // Error notices never time out here. If aviso changes during the delay, this effect
        // restarts, so an older timer cannot clear a newer notice.
        if (aviso?.exito == true) { delay(2500); aviso = null }
    }

    val uiState by viewModel.uiState.collectAsState()
    // On the selector, closing dismisses the whole dialog. On a form, it only backs out to the
    // selector, and it is ignored while isSubmitting is true. For example, pressing back during a
    // save keeps the form open.
    val handleClose: () -> Unit = {
        if (overlay == UnidadMedidaOverlay.SELECTOR) onDismissRequest()
        else if (!uiState.isSubmitting) volver()
    }

    AppDialog(
        onDismissRequest   = handleClose,
        maxWidth              = 480.dp,
        dismissOnClickOutside = overlay == UnidadMedidaOverlay.SELECTOR
    ) {
        Column(
            modifier = Modifier
                .heightIn(max = Dimens.dialogMaxHeight)
                .fillMaxHeight()
        ) {
            // The banner sits above the body, and its close button clears the notice right away.
            aviso?.let {
                AppAvisoBanner(
                    exito     = it.exito,
                    mensaje   = it.mensaje,
                    onCerrar  = { aviso = null },
                    modifier  = Modifier.padding(
                        start = Dimens.spaceLarge, top = Dimens.spaceLarge, end = Dimens.spaceLarge
                    ),
                    titulo    = it.titulo
                )
            }

            // weight(1f) gives the body whatever height the banner leaves inside the capped
            // column.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when (overlay) {
                    UnidadMedidaOverlay.SELECTOR -> UnidadMedidaSelectorOverlay(
                        viewModel          = viewModel,
                        seleccionadaId     = seleccionadaId,
                        showConfirmButtons = showConfirmButtons,
                        onSelect           = onSelect,
                        onDismissRequest   = onDismissRequest,
                        onRequestCrear     = {
                            aviso = null; viewModel.descartarClaveCreacion(); overlay = UnidadMedidaOverlay.CREAR
                        },
                        onRequestEditar    = { um ->
                            aviso = null; unidadAEditar = um; overlay = UnidadMedidaOverlay.EDITAR
                        },
                        title              = title ?: "Unidad de medida",
                        editable           = editable,
                        onRequestProductos = { um ->
                            aviso = null
                            viewModel.productosAsociados.abrir(um.id, um.nombre ?: "")
                            overlay = UnidadMedidaOverlay.PRODUCTOS
                        }
                    )
                    UnidadMedidaOverlay.CREAR -> CrearUnidadMedidaOverlay(viewModel, volver)
                    // If no unit was stored, the body stays empty.
                    UnidadMedidaOverlay.EDITAR -> unidadAEditar?.let { um ->
                        EditarUnidadMedidaOverlay(
                            unidadId       = um.id,
                            viewModel      = viewModel,
                            onDismiss      = volver
                        )
                    }
                    // Before switching here, abrir was called with the unit's id and its name, or
                    // an empty string if the name is null. Back returns to the selector.
                    UnidadMedidaOverlay.PRODUCTOS -> {
                        val state by viewModel.productosAsociados.uiState.collectAsState()
                        val pa = viewModel.productosAsociados
                        ProductosAsociadosPanel(
                            state           = state,
                            frase           = "usan esta unidad",
                            onVolver        = volver,
                            onCargarMas     = pa::cargarMas,
                            onReintentar    = pa::reintentar
                        )
                    }
                }
            }
        }
    }
}
