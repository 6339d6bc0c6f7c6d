package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorField
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/*
 * Part of the property form panel: it draws the body of the elevated card,
 * with the header, the loading placeholders, the scrollable form fields,
 * the option chips and the action buttons.
 */
@Composable
private fun PropiedadFormContent(
    valido: Boolean,
    bloqueado: Boolean,
    callbacks: PropiedadFormCallbacks,
    esEdicion: Boolean,
    state: PropiedadesUiState,
    cargandoEdicion: Boolean,
    ty: Typography,
    cs: ColorScheme,
    f: PropiedadFormState,
    focoNombre: FocusRequester,
    update: ((PropiedadFormState) -> PropiedadFormState) -> Unit,
    mostrarSelectorIcono: MutableState<Boolean>,
) {
    // Keyed on valido, bloqueado and callbacks so the handler is rebuilt when they change; without
    // the keys it would keep the values from the first composition and Enter could save an invalid
    // form.
    val onKeyEvent = remember(valido, bloqueado, callbacks) {
        {
                event: KeyEvent ->
            when {
                // Only KeyDown is handled. Otherwise the matching KeyUp would fire cancel or save
                // a second time.
                event.type != KeyEventType.KeyDown -> false
                event.key == Key.Escape -> {
                    callbacks.onCancelar()
                    true
                }
                (event.key == Key.Enter || event.key == Key.NumPadEnter) && valido && !bloqueado -> {
                    // Enter saves only under the same condition that enables the Guardar button.
                    // Otherwise it falls through to false and is not consumed.
                    callbacks.onGuardar()
                    true
                }
                else -> false
            }
        }
    }
    // onPreviewKeyEvent on the outer column sees keys before the focused child does, so Esc and
    // Enter work while typing in a text field. Returning false lets the key go on to that field.
    Column(Modifier.fillMaxSize().onPreviewKeyEvent(onKeyEvent)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceSmall,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = if (esEdicion) "Editar Propiedad" else "Nueva Propiedad",
                modifier = Modifier.weight(1f),
                style = ty.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            AppTooltip(text = "Cerrar (Esc)") {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .clickable(enabled = !state.isSubmitting(), onClick = callbacks.onCancelar),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Cerrar",
                        modifier = Modifier.size(20.dp),
                        tint = cs.onSurfaceVariant,
                    )
                }
            }
        }
        // The error view shows only when editing, the loaded property is not the selected one, and
        // loading its detail failed. If the selected property is already loaded, the form stays
        // visible even with a detailError.
        if (esEdicion && state.propiedad?.id != state.selectedId && state.detalleError != null) {
            Column(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                ErrorGuardado(state.detalleError)
                AppOutlinedButton(onClick = callbacks.onReintentar) {
                    AppText(text = "Reintentar")
                }
            }
        } else if (cargandoEdicion) {
            Column(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // These placeholders fill the form area while the property being edited loads.
                ShimmerBlock(height = 48.dp)
                ShimmerBlock(height = 56.dp)
                ShimmerBlock(height = 160.dp)
            }
        } else {
            // weight(1f) gives this column the space left between the header and the button row,
            // so the buttons stay on screen and only the fields scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                if (esEdicion) {
                    EstadoFranja(activo = f.activo)
                } else {
                    AppText(
                        text = "Una propiedad es un atributo que luego se asigna a departamentos y categorías (ej. Color, Talla, Peso).",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                AppTextField(
                    value = f.nombre,
                    onValueChange = { v -> update { it.copy(nombre = v) } },
                    modifier = Modifier.fillMaxWidth().focusRequester(focoNombre),
                    label = "Nombre de la propiedad",
                    leadingIcon = { Icon(Icons.Filled.Edit, contentDescription = null, tint = cs.onSurfaceVariant) },
                    enabled = !bloqueado,
                )
                IconoSelectorField(
                    iconoNombre = f.icono,
                    onClick = { mostrarSelectorIcono.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !bloqueado,
                )
                if (esEdicion) {
                    // The data type is fixed once the property exists, so the field is read-only.
                    AppTextField(
                        value = f.tipoDato.label,
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        label = "Tipo de dato",
                        supporting = "El tipo no se puede cambiar una vez creada la propiedad.",
                        leadingIcon = {
                            Icon(Icons.Filled.Lock, contentDescription = f.tipoDato.label, tint = cs.onSurfaceVariant)
                        },
                        readOnly = true,
                    )
                } else {
                    TipoDatoSelectorCards(selected = f.tipoDato, onSelected = callbacks.onTipo, enabled = !bloqueado)
                }
                PropiedadSwitchRow(
                    titulo = "Filtrable",
                    subtitulo = "Permite filtrar productos por esta propiedad.",
                    checked = f.esFiltrable,
                    onChange = { v -> update { it.copy(esFiltrable = v) } },
                    enabled = !bloqueado,
                )
                // The variant switch and the options only apply to LISTA properties.
                if (f.tipoDato == TipoDatoPropiedad.LISTA) {
                    PropiedadSwitchRow(
                        titulo = "¿Genera variantes con stock propio?",
                        subtitulo = "Actívalo para atributos como Talla, Color o Sabor, donde cada valor maneja existencias por separado. Déjalo apagado para datos solo informativos (material, marca, país).",
                        checked = f.generaVariante,
                        onChange = { v -> update { it.copy(generaVariante = v) } },
                        enabled = !bloqueado,
                    )
                    // While editing, the chips come from the server list and carry ids. Each
                    // change goes through a callback keyed by that id.
                    if (esEdicion) {
                        // Saved options: every change goes to the server right away.
                        val chipsEdicion = state.opciones.map { OpcionChipUi(it.id, it.valor, it.colorRgba) }
                        OpcionesSection(
                            "Los valores que puede tomar (S, M, L). Los cambios se guardan al instante.",
                            chipsEdicion,
                            f.opcionInput,
                            { v -> update { it.copy(opcionInput = v) } },
                            callbacks.onAgregar,
                            { chip -> chip.id?.let { callbacks.onEliminar(it) } },
                            callbacks.onMover,
                            { chip, valor -> chip.id?.let { callbacks.onEditar(it, valor) } },
                            { chip, color -> chip.id?.let { callbacks.onColor(it, color) } },
                            !bloqueado && !state.isOpcionSubmitting(),
                            state.isOpcionSubmitting(),
                        )
                        // For a property that generates variants, this warns that it still has no
                        // options. The check uses the saved list, not the form.
                        if (f.generaVariante && state.opciones.isEmpty()) {
                            AppText(
                                text = "Agrega al menos una opción: esta propiedad genera variantes.",
                                style = ty.bodySmall,
                                color = cs.error,
                            )
                        }
                    } else {
                        // New property: options are kept in the form until it is saved.
                        val chipsAlta = f.opciones.map { OpcionChipUi(id = null, valor = it) }
                        // New chips have no id, so delete and edit find the option by its text
                        // value.
                        OpcionesSection(
                            "Los valores que puede tomar (S, M, L). Sepáralos por coma o agrégalos uno a uno.",
                            chipsAlta,
                            f.opcionInput,
                            { v -> update { it.copy(opcionInput = v) } },
                            callbacks.onAgregarLocal,
                            { chip -> callbacks.onEliminarLocal(chip.valor) },
                            callbacks.onMoverLocal,
                            { chip, valor -> callbacks.onEditarLocal(chip.valor, valor) },
                            enabled = !bloqueado,
                        )
                    }
                }
                // The unit field appears only for data types whose usaUnidad is true. The helper
                // text is shown only when creating.
                if (f.tipoDato.usaUnidad) {
                    AppTextField(
                        value = f.unidadMedida,
                        onValueChange = { v -> update { it.copy(unidadMedida = v) } },
                        modifier = Modifier.fillMaxWidth(),
                        label = "Unidad de medida (opcional)",
                        leadingIcon = { Icon(Icons.Filled.Info, contentDescription = null, tint = cs.onSurfaceVariant) },
                        enabled = !bloqueado,
                        supporting = if (esEdicion) null
                        else "Unidad de medida de referencia para esta propiedad (ej. kg, %, ml).",
                    )
                }
                // The form-level error is placed at the end of the scrolling column, after every
                // field.
                state.formError?.let { err -> ErrorGuardado(err) }
            }
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is disabled during a save, matching the close button in the header.
            AppTextButton(onClick = callbacks.onCancelar, enabled = !state.isSubmitting()) {
                AppText(text = "Cancelar")
            }
            // Enabled only under the same condition the Enter key checks.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = valido && !bloqueado,
            ) {
                // While submitting, the spinner replaces the label inside the button, so the
                // button keeps its place in the row.
                if (state.isSubmitting()) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = cs.onPrimary,
                    )
                } else {
                    AppText(text = if (esEdicion) "Guardar" else "Crear")
                }
            }
        }
    }
}
