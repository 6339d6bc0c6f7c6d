/*
 * Hosts the department picker and its create, edit, properties and associated-products screens
 * inside one dialog, switching between them with a local overlay state. One collector turns
 * ViewModel events into a banner, and on most successes it also reloads the list; after a
 * successful create or edit it returns to the selector. Each navigation callback clears the
 * banner, and the edit and properties screens read the department stored just before the switch.
 * Dismissal depends on the current overlay and on whether a submission is in progress.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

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
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

import kotlinx.coroutines.delay

/**
 * Diálogo + overlays de Departamento.
 *
 *  - [AppDialog]: hostea el banner de aviso arriba + el contenido (lista +
 *    header) abajo. El `Column` raíz usa `heightIn(max = Dimens.dialogMaxHeight).fillMaxHeight()`.
 *  - Overlays secundarios: cada uno reemplaza el contenido del [AppDialog], NO abre otro
 *    `Dialog`.
 *
 * Navegación entre overlays:
 *   SELECTOR  → CREAR | EDITAR | PROPIEDADES | PRODUCTOS (atrás → SELECTOR)
 *
 * El banner de feedback (éxito/error) se muestra arriba del AppDialog cuando hay un
 * evento reciente del ViewModel; el de éxito se oculta solo a los 2.5s.
 */
@Composable
fun DepartamentoDialog(
    viewModel: DepartamentoViewModel,
    selectedInicial: DepartamentoSimpleResponse?,
    showConfirmButtons: Boolean,
    onSelect: (DepartamentoSimpleResponse) -> Unit,
    onDismissRequest: () -> Unit,
    title: String? = "Departamento",
    editable: Boolean = false
) {
    // Held with remember only, so every time the dialog enters composition it starts again on
    // SELECTOR.
    var overlay by remember { mutableStateOf(DepartamentoOverlay.SELECTOR) }
    // Shared by the EDITAR and PROPIEDADES overlays; onEditar and onPropiedades set it before
    // switching, and volver never clears it.
    var departamentoAEditar by remember { mutableStateOf<DepartamentoSimpleResponse?>(null) }
    // A single slot: each new event overwrites the previous banner instead of stacking them.
    var aviso by remember { mutableStateOf<AvisoDepartamento?>(null) }

    // Only changes the overlay; it leaves aviso alone, so a success banner set just before
    // returning stays visible over the selector.
    val volver: () -> Unit = { overlay = DepartamentoOverlay.SELECTOR }

    // Keyed on the ViewModel instance, so the collector restarts only if a different ViewModel is
    // passed and stops when the dialog leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { evt ->
            when (evt) {
                // The let/also chain sets the banner, then refreshes and returns to the selector,
                // the same as the block form used for EditarSuccess.
                DepartamentoEvent.CrearSuccess ->
                    AvisoDepartamento(
                        exito = true,
                        titulo = "Departamento creado",
                        mensaje = "Se registró correctamente el departamento"
                    ).let { aviso = it }.also {
                        viewModel.refresh()
                        volver()
                    }
                is DepartamentoEvent.CrearError ->
                    aviso = AvisoDepartamento(
                        exito = false,
                        titulo = "Error al crear",
                        mensaje = evt.message
                    )
                // Error branches only set the banner and stay on the current overlay, so the form
                // is still shown for another attempt.
                DepartamentoEvent.EditarSuccess -> {
                    aviso = AvisoDepartamento(
                        exito = true,
                        titulo = "Departamento actualizado",
                        mensaje = "Los cambios se guardaron correctamente"
                    )
                    viewModel.refresh()
                    volver()
                }
                is DepartamentoEvent.EditarError ->
                    aviso = AvisoDepartamento(
                        exito = false,
                        titulo = "Error al editar",
                        mensaje = evt.message
                    )
                // Unlike create and edit, this success does not call volver, so the current
                // overlay stays in place after the refresh.
                DepartamentoEvent.DesactivarSuccess -> {
                    aviso = AvisoDepartamento(
                        exito = true,
                        titulo = "Departamento desactivado",
                        mensaje = "Se desactivó correctamente el departamento"
                    )
                    viewModel.refresh()
                }
                is DepartamentoEvent.DesactivarError ->
                    aviso = AvisoDepartamento(
                        exito = false,
                        titulo = "Error al eliminar",
                        mensaje = evt.message
                    )
                DepartamentoEvent.EliminarFisicoSuccess -> {
                    aviso = AvisoDepartamento(
                        exito = true,
                        titulo = "Departamento eliminado",
                        mensaje = "Se eliminó correctamente"
                    )
                    viewModel.refresh()
                }
                is DepartamentoEvent.EliminarFisicoError ->
                    aviso = AvisoDepartamento(
                        exito = false,
                        titulo = "Error al eliminar",
                        mensaje = evt.message
                    )
                // Reloads the list without showing any banner.
                DepartamentoEvent.RefreshList -> viewModel.refresh()
                // Neither refreshes nor leaves the properties overlay, so more properties can be
                // assigned in the same session.
                DepartamentoEvent.PropiedadesAsignarSuccess -> {
                    aviso = AvisoDepartamento(
                        exito = true,
                        titulo = "Propiedades asignadas",
                        mensaje = "Se actualizaron las propiedades del departamento"
                    )
                }
                is DepartamentoEvent.PropiedadesAsignarError ->
                    aviso = AvisoDepartamento(
                        exito = false,
                        titulo = "Error al asignar",
                        mensaje = evt.message
                    )
                DepartamentoEvent.PropiedadesQuitarSuccess ->
                    aviso = AvisoDepartamento(
                        exito = true,
                        titulo = "Propiedad quitada",
                        mensaje = "Se quitó la propiedad del departamento"
                    )
                is DepartamentoEvent.PropiedadesQuitarError ->
                    aviso = AvisoDepartamento(
                        exito = false,
                        titulo = "Error al quitar",
                        mensaje = evt.message
                    )
            }
        }
    }

    // Because aviso is the key, each new value cancels the pending timer; a success at 0 s
    // followed by another at 1 s clears at 3.5 s. Error banners are never cleared here and stay
    // until closed or replaced, and a banner closed by hand restarts the effect with null, which
    // does nothing.
    LaunchedEffect(aviso) {
        if (aviso?.exito == true) {
            delay(2500L)
            aviso = null
        }
    }

    val uiState by viewModel.uiState.collectAsState()
    // True while either the main form or the properties assignment is being submitted.
    val bloqueado = uiState.isSubmitting || uiState.isSubmittingPropiedades

    // Fuera del selector, cerrar vuelve al selector salvo durante un envío.
    val onDismiss: () -> Unit = {
        if (overlay != DepartamentoOverlay.SELECTOR) {
            // While blocked, a dismiss outside the selector is ignored, so the overlay cannot be
            // left in the middle of a request.
            if (!bloqueado) volver()
        } else {
            // On the selector, the dismiss goes straight to the caller, even while bloqueado is
            // true.
            onDismissRequest()
        }
    }

    // Calls descartarClaveCreacion every time the create overlay is entered from the selector,
    // before the switch.
    val onDescartar: () -> Unit = {
        aviso = null
        viewModel.descartarClaveCreacion()
        overlay = DepartamentoOverlay.CREAR
    }
    // Stores the chosen department first, so the EDITAR branch has an id to pass when it composes.
    val onEditar: (DepartamentoSimpleResponse) -> Unit = {
        aviso = null
        departamentoAEditar = it
        overlay = DepartamentoOverlay.EDITAR
    }
    val onPropiedades: (DepartamentoSimpleResponse) -> Unit = {
        aviso = null
        departamentoAEditar = it
        overlay = DepartamentoOverlay.PROPIEDADES
    }
    // Opens the associated-products loader for this id before showing the panel; a null name is
    // passed as an empty string.
    val onProductos: (DepartamentoSimpleResponse) -> Unit = {
        aviso = null
        viewModel.productosAsociados.abrir(it.id, it.nombre ?: "")
        overlay = DepartamentoOverlay.PRODUCTOS
    }

    // Outside taps close only the selector; in the other overlays, other dismiss requests still
    // reach onDismiss and go back or are ignored.
    AppDialog(
        onDismissRequest = onDismiss,
        maxWidth = 480.dp,
        dismissOnClickOutside = overlay == DepartamentoOverlay.SELECTOR
    ) {
        // El Column llena el alto disponible, acotado a Dimens.dialogMaxHeight, para que
        // el Box con weight(1f) reciba un alto finito.
        Column(modifier = Modifier.heightIn(max = Dimens.dialogMaxHeight).fillMaxHeight()) {
            // The banner sits above the overlay area, so its height is taken from the same bounded
            // Column.
            aviso?.let { av ->
                AppAvisoBanner(
                    exito = av.exito,
                    mensaje = av.mensaje,
                    onCerrar = { aviso = null },
                    modifier = Modifier.padding(
                        start = Dimens.spaceLarge,
                        top = Dimens.spaceLarge,
                        end = Dimens.spaceLarge
                    ),
                    titulo = av.titulo
                )
            }
            // weight(1f) gives the overlay whatever height the banner leaves.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when (overlay) {
                    DepartamentoOverlay.SELECTOR -> DepartamentoSelectorOverlay(
                        viewModel = viewModel,
                        selectedInicial = selectedInicial,
                        showConfirmButtons = showConfirmButtons,
                        onSelect = onSelect,
                        onDismissRequest = onDismissRequest,
                        onRequestCrear = onDescartar,
                        onRequestEditar = onEditar,
                        onRequestAsignarPropiedades = onPropiedades,
                        title = title ?: "Departamento",
                        editable = editable,
                        onRequestProductos = onProductos
                    )
                    DepartamentoOverlay.PRODUCTOS -> {
                        // The products state is collected only while this branch is composed.
                        val state by viewModel.productosAsociados.uiState.collectAsState()
                        ProductosAsociadosPanel(
                            state = state,
                            frase = "usan este departamento",
                            onVolver = volver,
                            onCargarMas = viewModel.productosAsociados::cargarMas,
                            onReintentar = viewModel.productosAsociados::reintentar
                        )
                    }
                    DepartamentoOverlay.CREAR -> CrearDepartamentoOverlay(
                        viewModel = viewModel,
                        onDismiss = volver
                    )
                    // If no department has been stored, the Box is left empty instead of opening
                    // the edit form.
                    DepartamentoOverlay.EDITAR -> departamentoAEditar?.let { dep ->
                        EditarDepartamentoOverlay(
                            departamentoId = dep.id,
                            viewModel = viewModel,
                            onDismiss = volver
                        )
                    }
                    // Passes dep.nombre as it is, without the empty-string fallback used for the
                    // products panel.
                    DepartamentoOverlay.PROPIEDADES -> departamentoAEditar?.let { dep ->
                        AsignarPropiedadesDepartamentoOverlay(
                            departamentoId = dep.id,
                            nombreDepartamento = dep.nombre,
                            viewModel = viewModel,
                            onDismiss = volver
                        )
                    }
                }
            }
        }
    }
}
