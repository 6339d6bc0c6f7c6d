/*
 * Zone picker used by the client form. A stateful wrapper collects SegmentoUbicacionViewModel
 * state, starts it with the initial selection, and passes ViewModel method references to a
 * stateless content composable. The content switches on overlay between a searchable list and a
 * create/edit form inside the same dialog. A separate confirmation dialog appears whenever
 * confirmarDesactivar is set. The choice stays inside the ViewModel until Aceptar reports
 * state.selected to the caller; Cancelar and dismiss report nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Selector de segmento de ubicación (zona) de un cliente, con alta, edición y desactivación de
 * segmentos. [onSeleccionar] recibe el segmento elegido (null = sin zona).
 */
@Composable
fun SegmentoUbicacionDialog(
    viewModel: SegmentoUbicacionViewModel,
    seleccionInicial: SegmentoUbicacionComboResponse?,
    onSeleccionar: (SegmentoUbicacionComboResponse?) -> Unit,
    onDismiss: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on the ViewModel, iniciar runs once per instance entering composition. A different
    // seleccionInicial on later recompositions does not restart it.
    LaunchedEffect(viewModel) { viewModel.iniciar(seleccionInicial) }
    // Remembering the bundle per ViewModel keeps the same action lambdas across recompositions.
    val acciones = remember(viewModel) {
        SegmentoAcciones(
            updateQuery = viewModel::updateQuery,
            seleccionar = viewModel::seleccionar,
            reintentar = viewModel::reintentar,
            abrirCrear = viewModel::abrirCrear,
            abrirEditar = viewModel::abrirEditar,
            pedirDesactivar = viewModel::pedirDesactivar,
            updateForm = viewModel::updateForm,
            guardar = viewModel::guardar,
            volver = viewModel::volverALista,
            cerrarAviso = viewModel::cerrarAviso,
        )
    }
    // Aceptar passes the current selection, possibly null for no zone, and then closes through
    // onDismiss.
    SegmentoUbicacionDialogContent(
        uiState = state,
        permisos = SegmentoPermisos(viewModel.puedeCrear, viewModel.puedeEditar, viewModel.puedeDesactivar),
        acciones = acciones,
        onDismiss = onDismiss,
        onAceptar = { onSeleccionar(state.selected); onDismiss() },
    )
    // Composed after the main dialog so it stacks above it. Dismiss and Cancelar both use
    // CancelarDesactivarAccion, and both buttons lock while isSubmitting.
    state.confirmarDesactivar?.let { seg ->
        AppDialog(onDismissRequest = CancelarDesactivarAccion(viewModel)) {
            Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Desactivar segmento", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                AppText("«${seg.nombre.orEmpty()}» dejará de ofrecerse para nuevos clientes.")
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                    AppTextButton(onClick = CancelarDesactivarAccion(viewModel), enabled = !state.isSubmitting, text = "Cancelar")
                    AppButton(onClick = ConfirmarDesactivarAccion(viewModel), enabled = !state.isSubmitting, destructive = true, text = "Confirmar")
                }
            }
        }
    }
}

@Composable
internal fun SegmentoUbicacionDialogContent(
    uiState: SegmentoUbicacionUiState,
    permisos: SegmentoPermisos,
    acciones: SegmentoAcciones,
    onDismiss: () -> Unit,
    onAceptar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppDialog(onDismissRequest = onDismiss) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Used as an expression, this when must cover every SegmentoOverlay value, so a new
            // overlay needs a title here.
            val titulo = when (uiState.overlay) {
                SegmentoOverlay.SELECTOR -> "Zona del cliente"
                SegmentoOverlay.CREAR -> "Nuevo segmento"
                SegmentoOverlay.EDITAR -> "Editar segmento"
            }
            AppText(titulo, style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Success and error notices share one close action and can be visible at the same
            // time.
            uiState.mensajeExito?.let { AvisoSegmento(it, cs.primary, acciones.cerrarAviso) }
            uiState.errorAccion?.let { AvisoSegmento(it, cs.error, acciones.cerrarAviso) }
            if (uiState.overlay == SegmentoOverlay.SELECTOR) {
                AppTextField(uiState.query, acciones.updateQuery, Modifier.fillMaxWidth(), placeholder = "Buscar zona")
                // Checks run in order: loading, then load error, then an empty result, then the
                // list. A load error hides any list until reintentar.
                when {
                    uiState.isLoading -> Box(Modifier.fillMaxWidth().padding(Dimens.spaceLarge), contentAlignment = Alignment.Center) { AppCircularProgressIndicator() }
                    uiState.errorCarga != null -> Column {
                        AppText(uiState.errorCarga, color = cs.error)
                        AppTextButton(onClick = acciones.reintentar, text = "Reintentar")
                    }
                    // filtrados is the filtered list, so this message also covers a query with no
                    // matches.
                    uiState.filtrados.isEmpty() -> AppText("No hay segmentos", color = cs.onSurfaceVariant)
                    else -> LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
                        val filtrados = uiState.filtrados
                        // Rows are keyed by segment id, so row state follows each segment when
                        // filtering changes the list. Ids must be unique, since duplicate keys
                        // make LazyColumn throw.
                        items(filtrados.size, key = { filtrados[it].id }) { index ->
                            SegmentoItemContent(filtrados, uiState, permisos, acciones, filtrados)(this, index)
                        }
                    }
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    if (permisos.crear) AppTextButton(onClick = acciones.abrirCrear, text = "Nuevo segmento")
                    // This empty weighted box pushes Cancelar and Aceptar to the right, whether or
                    // not Nuevo segmento is shown.
                    Box(Modifier.weight(1f))
                    AppTextButton(onClick = onDismiss, text = "Cancelar")
                    AppButton(onClick = onAceptar, text = "Aceptar")
                }
            } else {
                val f = uiState.form
                // Fields and Guardar lock while saving or while an edit loads. Volver checks only
                // isSubmitting.
                val habilitado = !uiState.isSubmitting && !uiState.isLoadingEdicion
                AppTextField(f.nombre, { v -> acciones.updateForm { it.copy(nombre = v) } }, Modifier.fillMaxWidth(), label = "Nombre", enabled = habilitado)
                AppTextField(f.descripcion, { v -> acciones.updateForm { it.copy(descripcion = v) } }, Modifier.fillMaxWidth(), label = "Descripción", enabled = habilitado)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    AppTextField(f.latitud, { v -> acciones.updateForm { it.copy(latitud = v, latitudError = null) } }, Modifier.weight(1f),
                        label = "Latitud", isError = f.latitudError != null, supportingText = f.latitudError, enabled = habilitado)
                    AppTextField(f.longitud, { v -> acciones.updateForm { it.copy(longitud = v, longitudError = null) } }, Modifier.weight(1f),
                        label = "Longitud", isError = f.longitudError != null, supportingText = f.longitudError, enabled = habilitado)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    // Radio and Orden drop non-digits as the user types, so "1,500" becomes 1500.
                    // The colour field is free text here.
                    AppTextField(f.radioMetros, { v -> acciones.updateForm { it.copy(radioMetros = v.filter { c -> c.isDigit() }) } }, Modifier.weight(1f), label = "Radio (m)", enabled = habilitado)
                    AppTextField(f.colorHex, { v -> acciones.updateForm { it.copy(colorHex = v) } }, Modifier.weight(1f), label = "Color (#RRGGBB)", enabled = habilitado)
                    AppTextField(f.orden, { v -> acciones.updateForm { it.copy(orden = v.filter { c -> c.isDigit() }) } }, Modifier.weight(1f), label = "Orden", enabled = habilitado)
                }
                // The creator line appears only when creadoPor is set. The date is appended only
                // when present, with each 'T' shown as a space.
                uiState.creadoPor?.let { AppText("Creado por $it${uiState.fechaCreacion?.let { f -> " el ${f.replace('T', ' ')}" } ?: ""}", color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall) }
                uiState.errorDetalle?.let { AppText(it, color = cs.error) }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                    AppTextButton(onClick = acciones.volver, enabled = !uiState.isSubmitting, text = "Volver")
                    AppButton(onClick = acciones.guardar, enabled = habilitado, text = if (uiState.isSubmitting) "Guardando..." else "Guardar")
                }
            }
        }
    }
}

/**
 * Inline notice row: the text takes the free width and a Cerrar button clears it.
 */
@Composable
private fun AvisoSegmento(texto: String, color: Color, onCerrar: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText(texto, color = color, modifier = Modifier.weight(1f))
        AppTextButton(onClick = onCerrar, text = "Cerrar")
    }
}

/** Fila de un segmento en el selector. */
@Composable
internal fun SegmentoFila(
    seg: SegmentoUbicacionComboResponse,
    isSelected: Boolean,
    permisos: SegmentoPermisos,
    seleccionar: () -> Unit,
    abrirEditar: () -> Unit,
    pedirDesactivar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // colorHex is parsed as hex after dropping '#', and 0xFF000000 is ORed in to force full
    // opacity, so "#1E88E5" gives 0xFF1E88E5. A null or unparsable value uses the outline colour.
    val color = seg.colorHex?.removePrefix("#")?.toLongOrNull(16)?.let { Color(0xFF000000 or it) } ?: cs.outline
    // The whole row selects on click, and the highlight background and bold name both follow
    // isSelected.
    Row(
        Modifier.fillMaxWidth().background(if (isSelected) cs.secondaryContainer else Color.Transparent)
            .clickable(onClick = seleccionar).padding(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Box(Modifier.size(12.dp).clip(CircleShape).background(color))
        AppText(seg.nombre.orEmpty(), Modifier.weight(1f), fontWeight = if (isSelected) FontWeight.Bold else null)
        // The edit and deactivate icons appear per permission. As separate buttons inside the
        // clickable row, they run their own action instead of selecting.
        if (permisos.editar) AppIconButton(onClick = abrirEditar) { AppIcon(AppIcons.edit, "Editar", tint = cs.onSurfaceVariant) }
        if (permisos.desactivar) AppIconButton(onClick = pedirDesactivar) { AppIcon(AppIcons.delete, "Desactivar", tint = cs.error) }
    }
}
