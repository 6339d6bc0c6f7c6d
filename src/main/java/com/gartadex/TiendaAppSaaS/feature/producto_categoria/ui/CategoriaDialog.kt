/*
 * Shows a category picker in a dialog whose body is either the selector or one inline overlay
 * (create, edit, assign properties or associated products), chosen by local overlay state. One-off
 * events from the view model become a banner notice, a list refresh for the department and, for
 * create and edit successes, a return to the selector. Success notices clear themselves after a
 * delay, while error notices stay until closed or replaced. Dismissal depends on the current
 * overlay and is ignored on overlays while the view model reports a submission in progress.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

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
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

import kotlinx.coroutines.delay

/**
 * Selector/gestión de categorías mostrado como dialog.
 *
 * Contiene la vista de selección y, sobre ella, los overlays inline de crear / editar /
 * asignar propiedades / productos asociados.
 */
@Composable
fun CategoriaDialog(
    viewModel: CategoriaViewModel,
    departamentoId: Long,
    nombreDepartamento: String,
    selectedInicial: CategoriaProductoResponse?,
    showConfirmButtons: Boolean,
    onSelect: (CategoriaProductoResponse?) -> Unit,
    onDismissRequest: () -> Unit,
    title: String = "Categoría",
    editable: Boolean = false,
) {
    // Starts on the selector and is held only by remember, so it goes back to SELECTOR whenever
    // the dialog leaves composition and is shown again.
    var overlay by remember { mutableStateOf(CategoriaOverlay.SELECTOR) }
    // Only the edit and assign-properties requests set this, and nothing clears it, so it keeps
    // the last category picked for either overlay.
    var categoriaAEditar by remember { mutableStateOf<CategoriaProductoResponse?>(null) }
    // A null value hides the banner. Any non-null value shows it above the current overlay.
    var aviso by remember { mutableStateOf<AvisoCategoria?>(null) }

    // Remembered so that the same lambda instance goes to every overlay and to the event handler
    // across recompositions.
    val volverAlSelector = remember { { overlay = CategoriaOverlay.SELECTOR } }

    // Keyed on the view model, so collection restarts only if a different view model is passed. It
    // stays suspended in collect for as long as the dialog is composed.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { evt ->
            when (evt) {
                // Shows the notice, reloads this department's list so the new category appears,
                // and then leaves the create overlay.
                CategoriaEvent.CrearSuccess -> {
                    aviso = AvisoCategoria(true, "Categoría creada", "Se registró correctamente la categoría")
                    viewModel.refresh(departamentoId)
                    volverAlSelector()
                }
                is CategoriaEvent.CrearError -> aviso = AvisoCategoria(false, "Error al crear", evt.message)
                CategoriaEvent.EditarSuccess -> {
                    aviso = AvisoCategoria(true, "Categoría actualizada", "Los cambios se guardaron correctamente")
                    viewModel.refresh(departamentoId)
                    volverAlSelector()
                }
                is CategoriaEvent.EditarError -> aviso = AvisoCategoria(false, "Error al editar", evt.message)
                // Only reloads the list. There is no success notice and the current overlay does
                // not change.
                CategoriaEvent.DesactivarSuccess -> viewModel.refresh(departamentoId)
                is CategoriaEvent.DesactivarError -> aviso = AvisoCategoria(false, "Error al eliminar", evt.message)
                // Shows a notice and reloads, but unlike create and edit it does not change the
                // overlay.
                CategoriaEvent.EliminarFisicoSuccess -> {
                    aviso = AvisoCategoria(true, "Categoría eliminada", "Se eliminó correctamente")
                    viewModel.refresh(departamentoId)
                }
                is CategoriaEvent.EliminarFisicoError -> aviso = AvisoCategoria(false, "Error al eliminar", evt.message)
                // Reloads the list only, with no notice.
                CategoriaEvent.RefreshList -> viewModel.refresh(departamentoId)
                // Property assignment and removal show a notice but trigger no refresh, so the
                // properties overlay stays open.
                CategoriaEvent.PropiedadesAsignarSuccess -> {
                    aviso = AvisoCategoria(
                        true,
                        "Propiedades asignadas",
                        "Se actualizaron las propiedades de la categoría",
                    )
                }
                is CategoriaEvent.PropiedadesAsignarError -> aviso = AvisoCategoria(
                    false,
                    "Error al asignar",
                    evt.message,
                )
                CategoriaEvent.PropiedadesQuitarSuccess -> {
                    aviso = AvisoCategoria(
                        true,
                        "Propiedad quitada",
                        "Se quitó la propiedad de la categoría",
                    )
                }
                is CategoriaEvent.PropiedadesQuitarError -> aviso = AvisoCategoria(
                    false,
                    "Error al quitar",
                    evt.message,
                )
            }
        }
    }

    // Keyed on aviso, so each new notice restarts the effect and cancels any pending delay. For
    // example, a success at 0 s and another at 1 s give a single clear at 3.5 s. Error notices
    // skip the delay and remain. Closing the banner sets null, which restarts the effect with
    // nothing to do.
    LaunchedEffect(aviso) {
        if (aviso?.exito == true) {
            delay(2_500)
            aviso = null
        }
    }

    // Durante un envío no se permite volver al selector desde un overlay.
    val ui by viewModel.uiState.collectAsState()
    // A submission from either the category form or the property assignment blocks returning to
    // the selector.
    val submitting = ui.isSubmitting || ui.isSubmittingPropiedades
    // On the selector this closes the whole dialog. On any overlay it returns to the selector, or
    // does nothing while submitting.
    val safeDismiss = {
        when (overlay) {
            CategoriaOverlay.SELECTOR -> onDismissRequest()
            CategoriaOverlay.PRODUCTOS, CategoriaOverlay.CREAR, CategoriaOverlay.EDITAR,
            CategoriaOverlay.PROPIEDADES,
            -> if (!submitting) volverAlSelector()
        }
    }

    // Besides choosing the branch below, this sets dismissOnBackPress, which is true only when the
    // selector is showing.
    val selectorVisible = overlay == CategoriaOverlay.SELECTOR

    // The dialog's own dismiss request goes through safeDismiss, never straight to
    // onDismissRequest.
    AppDialog(
        onDismissRequest = safeDismiss,
        maxWidth = 480.dp,
        dismissOnBackPress = selectorVisible,
    ) {
        // Alto limitado a Dimens.dialogMaxHeight.
        Column(
            modifier = Modifier
                .heightIn(max = Dimens.dialogMaxHeight)
                .fillMaxHeight(),
        ) {
            // Drawn outside the weighted box, so the banner takes its own height and the overlay
            // area shrinks by that amount.
            aviso?.let { av ->
                AppAvisoBanner(
                    exito = av.exito,
                    mensaje = av.mensaje,
                    onCerrar = { aviso = null },
                    modifier = Modifier.padding(
                        start = Dimens.spaceLarge,
                        top = Dimens.spaceLarge,
                        end = Dimens.spaceLarge,
                    ),
                    titulo = av.titulo,
                )
            }
            // weight(1f) gives the overlay whatever height is left in the height-limited column
            // after the banner.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when (overlay) {
                    // The selector receives onDismissRequest directly, not safeDismiss. Each
                    // request callback clears any notice before switching overlay. Create also
                    // calls descartarClaveCreacion first, edit and properties store the category
                    // in categoriaAEditar, and products opens the associated-products state with
                    // the category id and its name, or an empty string when the name is null.
                    CategoriaOverlay.SELECTOR -> CategoriaSelectorOverlay(
                        viewModel = viewModel,
                        departamentoId = departamentoId,
                        nombreDepartamento = nombreDepartamento,
                        selectedInicial = selectedInicial,
                        showConfirmButtons = showConfirmButtons,
                        onSelect = onSelect,
                        onDismissRequest = onDismissRequest,
                        onRequestCrear = {
                            aviso = null
                            viewModel.descartarClaveCreacion()
                            overlay = CategoriaOverlay.CREAR
                        },
                        onRequestEditar = { cat ->
                            aviso = null
                            categoriaAEditar = cat
                            overlay = CategoriaOverlay.EDITAR
                        },
                        onRequestAsignarPropiedades = { cat ->
                            aviso = null
                            categoriaAEditar = cat
                            overlay = CategoriaOverlay.PROPIEDADES
                        },
                        title = title,
                        editable = editable,
                        onRequestProductos = { cat ->
                            aviso = null
                            viewModel.productosAsociados.abrir(cat.id, cat.nombre.orEmpty())
                            overlay = CategoriaOverlay.PRODUCTOS
                        },
                    )
                    CategoriaOverlay.PRODUCTOS -> {
                        // Collected only while this overlay is composed, so the products state is
                        // observed only during that time.
                        val pState by viewModel.productosAsociados.uiState.collectAsState()
                        ProductosAsociadosPanel(
                            state = pState,
                            frase = "usan esta categoría",
                            onVolver = volverAlSelector,
                            onCargarMas = viewModel.productosAsociados::cargarMas,
                            onReintentar = viewModel.productosAsociados::reintentar,
                        )
                    }
                    // Needs only the department id. A successful create returns to the selector
                    // through the CrearSuccess handler above.
                    CategoriaOverlay.CREAR -> CrearCategoriaOverlay(
                        viewModel = viewModel,
                        departamentoId = departamentoId,
                        onDismiss = volverAlSelector,
                    )
                    // If no category has been stored, this branch renders nothing and the box
                    // stays empty.
                    CategoriaOverlay.EDITAR -> categoriaAEditar?.let { cat ->
                        EditarCategoriaOverlay(
                            categoriaId = cat.id,
                            viewModel = viewModel,
                            onDismiss = volverAlSelector,
                        )
                    }
                    // Receives the department name for display, and the category's nombre is
                    // passed as is, even if it is null.
                    CategoriaOverlay.PROPIEDADES -> categoriaAEditar?.let { cat ->
                        AsignarPropiedadesCategoriaOverlay(
                            categoriaId = cat.id,
                            nombreCategoria = cat.nombre,
                            nombreDepartamento = nombreDepartamento,
                            viewModel = viewModel,
                            onDismiss = volverAlSelector,
                        )
                    }
                }
            }
        }
    }
}
