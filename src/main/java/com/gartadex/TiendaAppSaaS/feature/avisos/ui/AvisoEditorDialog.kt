/*
 * Renders the modal note editor for both creating and editing, driven by a caller-held `AvisoForm`
 * plus callbacks. Each control reads one form field and reports edits through its `on*` callback,
 * and the parent rebuilds `form` to make them visible. The only local state is whether the date
 * picker is open. While `isSubmitting` is true, every input, both footer buttons, Ctrl+Enter and
 * dismissal are disabled. The expiry date is chosen in a picker drawn after the dialog and sent
 * back as an ISO string. `FilaSwitch` lays out the two title/detail toggles.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.AvisoColores
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.ColorAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.VisibilidadAviso
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

import kotlinx.datetime.LocalDate

/**
 * Hard cap on note length: it filters edits in the text field and is the denominator of the
 * character counter.
 */
private const val MAX_TEXTO = 500

/**
 * Diálogo único para crear y editar una nota. Estado controlado
 * (`AvisoForm`): ningún estado del formulario vive aquí.
 */
@Composable
fun AvisoEditorDialog(
    form: AvisoForm,
    editando: Boolean,
    isSubmitting: Boolean,
    visibilidadesDisponibles: List<VisibilidadAviso>,
    zonaHoraria: String,
    onTexto: (String) -> Unit,
    onColor: (ColorAviso) -> Unit,
    onVisibilidad: (VisibilidadAviso) -> Unit,
    onEsTarea: (Boolean) -> Unit,
    onFechaExpira: (String?) -> Unit,
    onGuardar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // Short alias for the theme color scheme, read by every text and swatch below.
    val cs = AppTheme.colorScheme
    // Opened by the expiry switch or the "Elegir otra fecha" button, and closed by the picker's
    // dismiss or select. Because it lives outside `form`, the parent never sees it.
    var mostrarCalendario by remember { mutableStateOf(false) }
    // Foco en el cuerpo de la nota al abrir. runCatching por si el campo aún
    // no está compuesto al primer frame (el foco entonces simplemente no se
    // aplica, sin tumbar el diálogo).
    val textoFocus = remember { FocusRequester() }
    // Keyed on `Unit`, so it runs once when the dialog enters composition and not on later
    // recompositions. Focus is therefore not pulled back after the user moves elsewhere.
    LaunchedEffect(Unit) { runCatching { textoFocus.requestFocus() } }

    // Mientras se guarda, el diálogo no se puede cerrar.
    AppDialog(
        onDismissRequest = { if (!isSubmitting) onCancelar() },
        dismissOnBackPress = !isSubmitting,
        dismissOnClickOutside = !isSubmitting,
    ) {
        // Columna a alto natural (min 0): el área scrolleable crece con el
        // contenido hasta su tope y sólo entonces hace scroll. Los botones se
        // quedan fijos abajo. `onPreviewKeyEvent` atrapa el atajo de guardar
        // antes de que el campo de texto lo consuma.
        Column(
            modifier = Modifier
                .heightIn(max = Dimens.dialogMaxHeight)
                .onPreviewKeyEvent { event ->
                    // Ctrl+Enter guarda sin salir del campo de texto.
                    if (!isSubmitting && event.type == KeyEventType.KeyDown &&
                        event.key == Key.Enter && event.isCtrlPressed
                    ) {
                        // No validation happens here; the shortcut fires the same `onGuardar` as
                        // the footer button. Only KeyDown is matched, so a single press does not
                        // also fire on key release.
                        onGuardar()
                        // Consuming the event stops the multi-line text field from also inserting
                        // a newline for this Enter.
                        true
                    } else {
                        // Every other key, including Enter without Ctrl, passes through to the
                        // focused field, so plain Enter still breaks lines.
                        false
                    }
                },
        ) {
            // `editando` picks this title and, at the footer, the "Guardar"/"Agregar" label; the
            // fields themselves behave the same in both modes.
            AppText(
                text = if (editando) "Editar nota" else "Nueva nota",
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(
                    start = Dimens.dialogContentPadding,
                    top = Dimens.dialogContentPadding,
                    end = Dimens.dialogContentPadding,
                ),
            )
            // Scroll interno: sin esto la columna crecería hasta tapar los
            // botones del pie.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceExtraLarge),
            ) {

            // The filter rejects the whole edit rather than truncating it. With 480 characters,
            // pasting 30 more gives 510, so `onTexto` is not called and the text stays at 480.
            // `form.textoError` only comes from the caller.
            AppTextField(
                value = form.texto,
                onValueChange = { if (it.length <= MAX_TEXTO) onTexto(it) },
                modifier = Modifier.fillMaxWidth().focusRequester(textoFocus),
                label = "Nota",
                enabled = !isSubmitting,
                isError = form.textoError != null,
                // El error, si lo hay, reemplaza al contador de caracteres.
                supportingText = form.textoError ?: "${form.texto.length}/$MAX_TEXTO",
                minLines = 3,
                maxLines = 8,
            )

            Spacer(modifier = Modifier.height(Dimens.spaceExtraLarge))
            AppText("Color", style = AppTheme.typography.labelLarge, color = cs.onSurfaceVariant)
            Spacer(modifier = Modifier.height(Dimens.spaceMedium))
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                // One swatch per enum constant, in declaration order. The palette is looked up by
                // the constant's `name` string, so it follows the enum's naming.
                ColorAviso.entries.forEach { color ->
                    val paleta = AvisoColores.paleta(color.name)
                    // The selection comes only from `form.color`. The chosen swatch gets a 2dp
                    // border in the palette's ink color, and the others get the default width in
                    // the palette's border color.
                    val seleccionado = form.color == color
                    // Each swatch has its own interaction source, remembered by its position in
                    // the loop. `indication = null` drops the ripple on the small circle.
                    val interaction = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(paleta.fondo)
                            .border(
                                BorderStroke(
                                    width = if (seleccionado) 2.dp else Dimens.borderWidth,
                                    color = if (seleccionado) paleta.tinta else paleta.borde,
                                ),
                                CircleShape,
                            )
                            .desktopPointer(!isSubmitting)
                            .clickable(
                                interactionSource = interaction,
                                indication = null,
                                enabled = !isSubmitting,
                                role = Role.RadioButton,
                            ) { onColor(color) }
                            .semantics(mergeDescendants = false) {
                                // The swatch has no visible text, so the enum's label is the only
                                // thing accessibility services can read for it.
                                contentDescription = color.etiqueta
                            },
                    )
                }
            }

            Spacer(modifier = Modifier.height(Dimens.spaceExtraLarge))
            AppText(
                "Quién la ve",
                style = AppTheme.typography.labelLarge,
                color = cs.onSurfaceVariant,
            )
            Spacer(modifier = Modifier.height(Dimens.spaceSmall))
            // Only the levels the caller passes are offered. If `form.visibilidad` is not among
            // them, no radio shows as selected.
            visibilidadesDisponibles.forEach { nivel ->
                val interaction = remember { MutableInteractionSource() }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        // La fila es toda la pastilla (radio + etiqueta): el pill
                        // es el área de clic, así que también el hover la cubre.
                        .clip(AppTheme.shapes.large)
                        // Hover (solo desktop) vía el helper compartido.
                        .appHover(enabled = !isSubmitting, source = interaction)
                        .desktopPointer(!isSubmitting)
                        .clickable(
                            interactionSource = interaction,
                            indication = null,
                            enabled = !isSubmitting,
                            role = Role.RadioButton,
                        ) { onVisibilidad(nivel) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With `onClick = null` the radio is display-only, so one tap is handled once,
                    // by the row. Its checked state comes from equality with `form.visibilidad`.
                    AppRadioButton(
                        selected = form.visibilidad == nivel,
                        onClick = null, // el clic lo despacha el Row (toda la fila).
                        enabled = !isSubmitting,
                    )
                    AppText(
                        nivel.etiqueta,
                        style = AppTheme.typography.bodyMedium,
                        color = cs.onSurface,
                    )
                }
            }

            Spacer(modifier = Modifier.height(Dimens.spaceLarge))
            // Passed straight through: the switch shows `form.esTarea` and changes only when the
            // parent updates it.
            FilaSwitch(
                titulo = "Es una tarea",
                detalle = "Lleva botón Hecho; al marcarla desaparece para todos",
                checked = form.esTarea,
                enabled = !isSubmitting,
                onChange = onEsTarea,
            )

            // Expiración: al activar el switch se abre el calendario; al
            // desactivarlo se quita la fecha. El botón deja cambiar la fecha.
            Spacer(modifier = Modifier.height(Dimens.spaceLarge))
            // There is no separate flag; the switch is on exactly when a date exists. Turning it
            // on only opens the picker. If the picker is then dismissed, `fechaExpira` stays null
            // and the switch snaps back to off. Turning it off clears the date through
            // `onFechaExpira(null)`.
            FilaSwitch(
                titulo = "Se archiva sola",
                detalle = form.fechaExpira
                    ?.let { "Se oculta el ${formatoFechaLarga(it)}" }
                    ?: "Sin fecha de archivo",
                checked = form.fechaExpira != null,
                enabled = !isSubmitting,
                onChange = { activar ->
                    if (activar) mostrarCalendario = true else onFechaExpira(null)
                },
            )
            // Shown only while a date is set, because with no date the switch already opens the
            // picker.
            if (form.fechaExpira != null) {
                AppTextButton(
                    onClick = { mostrarCalendario = true },
                    enabled = !isSubmitting,
                ) {
                    AppText("Elegir otra fecha")
                }
            }

            // The save error sits at the end of the scrollable area, so a long form may need
            // scrolling to reveal it.
            if (form.errorGuardar != null) {
                Spacer(modifier = Modifier.height(Dimens.spaceMedium))
                AppText(
                    text = form.errorGuardar,
                    style = AppTheme.typography.bodySmall,
                    color = cs.error,
                )
            }
            }

            // Footer fijo (fuera del área scrolleable): los botones Agregar /
            // Cancelar quedan siempre a la vista.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.dialogContentPadding,
                        end = Dimens.dialogContentPadding,
                        bottom = Dimens.dialogContentPadding,
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls `onCancelar` directly. It is disabled on the same condition that
                // blocks back-press and outside-click dismissal.
                AppTextButton(onClick = onCancelar, enabled = !isSubmitting) {
                    AppText("Cancelar")
                }
                // The button stays in place while submitting, but its label is swapped for an 18dp
                // spinner, so its width can change.
                AppButton(onClick = onGuardar, enabled = !isSubmitting) {
                    if (isSubmitting) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = cs.onPrimary,
                        )
                    } else {
                        AppText(if (editando) "Guardar" else "Agregar")
                    }
                }
            }
        }
    }

    // The picker is composed as a sibling after `AppDialog`, not inside it, and only while the
    // flag is set.
    if (mostrarCalendario) {
        // Remembered per picker opening and recomputed if `zonaHoraria` changes; it is only the
        // fallback start date.
        val hoy = remember(zonaHoraria) { hoyEmpresa(zonaHoraria) }
        // A stored date that fails `LocalDate.parse` falls back to `hoy` instead of throwing, so a
        // malformed `fechaExpira` still opens the picker.
        val inicial = form.fechaExpira?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: hoy
        // `onSelect` writes the date as `LocalDate.toString()` (ISO) and then closes the picker.
        // `onDismiss` only closes it and leaves `form` untouched.
        AppDatePickerDialog(
            initialDate = inicial,
            onDismiss = { mostrarCalendario = false },
            onSelect = { fecha ->
                onFechaExpira(fecha.toString()) // ISO "yyyy-MM-dd"
                mostrarCalendario = false
            },
        )
    }
}

/**
 * Fila reutilizable switch + descripción: título de `bodyMedium`, detalle de
 * `labelSmall`.
 */
@Composable
private fun FilaSwitch(
    titulo: String,
    detalle: String,
    checked: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    // Same theme alias as in the dialog; this row holds no state of its own.
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        // El fill=false encoge el bloque de texto a su contenido; el
        // interruptor va justo después.
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text block takes at most the width left over after the switch, so a long `detalle`
        // wraps instead of pushing the switch off the row.
        Column(modifier = Modifier.weight(1f, fill = false)) {
            AppText(text = titulo, style = AppTheme.typography.bodyMedium, color = cs.onSurface)
            AppText(text = detalle, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
        }
        // `onChange` receives the requested new value, but the switch always draws `checked`. A
        // caller that ignores the change leaves the switch unchanged.
        AppSwitch(
            checked = checked,
            onCheckedChange = onChange,
            enabled = enabled,
        )
    }
}
