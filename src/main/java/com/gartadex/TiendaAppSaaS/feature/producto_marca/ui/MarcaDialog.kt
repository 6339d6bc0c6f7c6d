/*
 * Shows a dialog that lets the user pick, create and edit brands and list the products using a
 * brand, switching between four overlays held in local state. View-model events are collected once
 * per view model and turned into a banner notice, a list refresh and, after a successful create,
 * edit or image update, a return to the selector. Success notices clear themselves after a delay,
 * while error notices stay until closed. Dismissing from a sub-overlay goes back to the selector
 * instead of closing the dialog, and is ignored while a save or image upload runs.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosAsociadosPanel
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

import kotlinx.coroutines.delay

/**
 * selectedInicial, showConfirmButtons, onSelect, title and editable are passed unchanged to the
 * selector overlay, and only that overlay calls onSelect.
 */
@Composable
fun MarcaDialog(
    viewModel: MarcaViewModel,
    selectedInicial: MarcaComboResponse?,
    showConfirmButtons: Boolean,
    onSelect: (MarcaComboResponse) -> Unit,
    onDismissRequest: () -> Unit,
    title: String = "Marca",
    editable: Boolean = false
) {
    // remember keeps the overlay across recompositions, so the dialog opens on the selector each
    // time it enters composition.
    var overlay by remember { mutableStateOf(MarcaOverlay.SELECTOR) }
    // Only onRequestEditar sets this, so if it were null while in EDITAR, the content box would
    // render nothing.
    var marcaAEditar by remember { mutableStateOf<MarcaComboResponse?>(null) }
    var aviso by remember { mutableStateOf<AvisoMarca?>(null) }

    // The same lambda serves as back action for the create, edit and products overlays and as the
    // dialog's dismiss action outside the selector.
    val volver = { overlay = MarcaOverlay.SELECTOR }

    // Keyed on viewModel, so collection restarts only when a different view model instance is
    // passed, not on each recomposition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                MarcaProductoEvent.CrearSuccess -> {
                    aviso = AvisoMarca(true, "Marca creada", "La marca se registró correctamente")
                    viewModel.refresh()
                    volver()
                }
                is MarcaProductoEvent.CrearError ->
                    aviso = AvisoMarca(false, "Error al crear", event.message)

                MarcaProductoEvent.EditarSuccess -> {
                    aviso = AvisoMarca(true, "Marca actualizada", "Los cambios se guardaron correctamente")
                    viewModel.refresh()
                    volver()
                }
                is MarcaProductoEvent.EditarError ->
                    aviso = AvisoMarca(false, "Error al editar", event.message)

                // Unlike create, edit and image success, this leaves the current overlay unchanged
                // and only refreshes the list.
                MarcaProductoEvent.EliminarSuccess -> {
                    aviso = AvisoMarca(true, "Marca eliminada", "La marca fue eliminada correctamente")
                    viewModel.refresh()
                }
                is MarcaProductoEvent.EliminarError ->
                    aviso = AvisoMarca(false, "Error al eliminar", event.message)

                MarcaProductoEvent.RefreshList -> viewModel.refresh()

                MarcaProductoEvent.ImagenActualizadaSuccess -> {
                    aviso = AvisoMarca(true, "Imagen Actualizada", "Los cambios se guardaron correctamente")
                    viewModel.refresh()
                    volver()
                }
                is MarcaProductoEvent.ImagenActualizadaError ->
                    aviso = AvisoMarca(false, "Error al actualizar imagen de la marca", event.message)
            }
        }
    }

    // Los avisos de éxito se ocultan solos; los de error se quedan.
    LaunchedEffect(aviso) {
        // A success notice set now is cleared 2.5 s later; if another notice replaces it first,
        // the key changes, this delay is cancelled and the new one gets its own full 2.5 s.
        if (aviso?.exito == true) {
            delay(2_500)
            aviso = null
        }
    }

    // isSubmitting and subiendoImagen come from this state and feed the dismiss lock below.
    val state by viewModel.uiState.collectAsState()
    // Mientras se guarda o se sube una imagen, cerrar no vuelve al selector.
    val bloqueado = state.isSubmitting || state.subiendoImagen

    // Back press is allowed only on the selector; from any other overlay, an outside dismiss
    // returns to the selector unless bloqueado is true, and then nothing happens.
    AppDialog(
        onDismissRequest = { if (overlay == MarcaOverlay.SELECTOR) onDismissRequest() else if (!bloqueado) volver() },
        maxWidth = 480.dp,
        dismissOnBackPress = overlay == MarcaOverlay.SELECTOR
    ) {
        Column(
            modifier = Modifier
                .heightIn(max = Dimens.dialogMaxHeight)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The banner sits above the overlay area, so each overlay keeps the space left below
            // it.
            aviso?.let {
                AppAvisoBanner(
                    exito = it.exito,
                    mensaje = it.mensaje,
                    onCerrar = { aviso = null },
                    modifier = Modifier.padding(
                        start = Dimens.spaceLarge, top = Dimens.spaceLarge,
                        end = Dimens.spaceLarge, bottom = 0.dp
                    ),
                    titulo = it.titulo
                )
            }
            // weight(1f) gives the overlay box all the column height left after the banner, capped
            // by Dimens.dialogMaxHeight.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                when (overlay) {
                    // Each request clears the current notice before switching, so a banner from
                    // the list does not carry over into the next overlay.
                    MarcaOverlay.SELECTOR -> MarcaSelectorOverlay(
                        viewModel = viewModel,
                        selectedInicial = selectedInicial,
                        showConfirmButtons = showConfirmButtons,
                        onSelect = onSelect,
                        onDismissRequest = onDismissRequest,
                        onRequestCrear = {
                            aviso = null
                            viewModel.descartarClaveCreacion()
                            overlay = MarcaOverlay.CREAR
                        },
                        onRequestEditar = {
                            aviso = null
                            marcaAEditar = it
                            overlay = MarcaOverlay.EDITAR
                        },
                        title = title,
                        editable = editable,
                        onRequestProductos = {
                            aviso = null
                            viewModel.productosAsociados.abrir(it.id, it.nombre)
                            overlay = MarcaOverlay.PRODUCTOS
                        }
                    )

                    // Image messages from this overlay always become error-style notices titled
                    // "Imagen", so they stay until the user closes them.
                    MarcaOverlay.CREAR -> CrearMarcaOverlay(
                        viewModel = viewModel,
                        onDismiss = volver,
                        onAviso = { aviso = AvisoMarca(false, "Imagen", it) }
                    )

                    // Only the id is passed, so the edit overlay works from marcaId rather than
                    // from the stored response object.
                    MarcaOverlay.EDITAR -> marcaAEditar?.let { editada ->
                        EditarMarcaOverlay(
                            marcaId = editada.id,
                            viewModel = viewModel,
                            onDismiss = volver,
                            onAviso = { aviso = AvisoMarca(false, "Imagen", it) }
                        )
                    }

                    // The panel's state was started by the abrir call in onRequestProductos, and
                    // it is collected only while this overlay is shown.
                    MarcaOverlay.PRODUCTOS -> {
                        val estadoProductos by viewModel.productosAsociados.uiState.collectAsState()
                        ProductosAsociadosPanel(
                            state = estadoProductos,
                            frase = "usan esta marca",
                            onVolver = volver,
                            onCargarMas = viewModel.productosAsociados::cargarMas,
                            onReintentar = viewModel.productosAsociados::reintentar
                        )
                    }
                }
            }
        }
    }
}
