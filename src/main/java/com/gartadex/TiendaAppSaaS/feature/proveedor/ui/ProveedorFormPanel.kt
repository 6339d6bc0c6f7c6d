/*
 * Builds the Compose form for creating or editing a supplier, and the helpers behind its sections.
 * The main panel reads a ProveedorUiState and chooses a loading, error or editable body. Every
 * field edit is sent through callbacks.onUpdate as a transform from the current ProveedorFormState
 * to a new one, which each section builds with copy. The panel holds one piece of shared state,
 * the hour field being picked. The visit and delivery sections set it, the panel opens a time
 * dialog for it, and onHoraSeleccionada writes the chosen hour and clears it again. FotoProveedor
 * keeps its crop dialog open until an upload it started reports that it has finished.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.ImagenMarcaPendiente
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaImagenSeccion
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton as AppIconAction
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTimePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.imagen.AppEncuadreImagenDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// ─────────────────────────────────────────────────────────────────────────────
//  PANEL FORMULARIO
// ─────────────────────────────────────────────────────────────────────────────

private const val MAX_OBSERVACION = 500

/**
 * Seven single-letter labels indexed by day number minus one, read by AgendaDiaLabel.
 */
private val DIAS_LABELS = listOf("L", "M", "X", "J", "V", "S", "D")

/**
 * Lays out a header with a close action, a body chosen from the load state, and a footer with
 * cancel and save. Ctrl+S or Cmd+S also triggers save. usaFel decides whether the fiscal section
 * can offer the tax-regime options.
 */
@Composable
fun ProveedorFormPanel(
    state: ProveedorUiState,
    callbacks: ProveedorFormCallbacks,
    usaFel: Boolean,
    modifier: Modifier = Modifier,
) {
    // The colour scheme and typography are read once here and passed down to the sections that
    // take them as parameters.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val form           = state.form
    // Only EDITAR counts as editing; it switches the title, shows the photo section and changes
    // the save label.
    val esEdicion      = state.panelMode == ProveedorPanelMode.EDITAR
    val isSubmitting   = state.isSubmitting
    // Handlers receive a function of the current form rather than a finished form, so each change
    // is built with copy on the argument the function is given.
    val onUpdate       = callbacks.onUpdate

    // Null means no time dialog is open. "visita" targets the visit hour, and any other value is
    // treated as the delivery hour by the dialog at the end of this function. The visit and
    // delivery sections share this object with onHoraSeleccionada, so at most one dialog exists at
    // a time.
    val horaPicker = remember { mutableStateOf<String?>(null) }
    // A delegate over the same state, so this function can read and clear it as a plain var.
    var horaPickerField by horaPicker

    // Attached to a field inside SeccionNombres so that focus can be requested there.
    val firstFocus = remember { FocusRequester() }
    // The effect runs again each time isLoadingEdicion changes, so focus is requested once the
    // edit data has finished loading. runCatching absorbs the exception that requestFocus throws
    // when the requester is attached to nothing, for example while the error view replaces the
    // form.
    LaunchedEffect(state.isLoadingEdicion) {
        if (!state.isLoadingEdicion) runCatching { firstFocus.requestFocus() }
    }
    // Keyed on callbacks, so the lambda is rebuilt only when a new callbacks object arrives. Only
    // a key-down of S with Ctrl or Meta held matches; every other event returns false and carries
    // on to the focused child.
    val onPreviewKey = remember(callbacks) {
        { ev: KeyEvent ->
            if (ev.type == KeyEventType.KeyDown &&
                ev.key == Key.S &&
                (ev.isCtrlPressed || ev.isMetaPressed)) {
                // Returning true consumes the event, so the S is not also typed into the focused
                // field.
                callbacks.onGuardar(); true
            } else false
        }
    }

    // A preview handler on the outer column sees key events before the text fields inside it,
    // which lets the shortcut work from any field.
    Column(modifier.onPreviewKeyEvent(onPreviewKey)) {
        // ── Header ──
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceExtraLarge, top = Dimens.spaceLarge, end = Dimens.spaceMedium, bottom = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment     = Alignment.Top,
        ) {
            // The weight gives the title column all remaining width, which keeps the close button
            // pinned at the end of the row.
            Column(Modifier.weight(1f)) {
                AppText(
                    text  = if (esEdicion) "Editar proveedor" else "Nuevo proveedor",
                    color = cs.onSurface, fontWeight = FontWeight.Bold,
                    style = ty.titleLarge
                )
                AppText(
                    text  = "Los campos marcados con * son obligatorios.",
                    color = cs.onSurfaceVariant, style = ty.bodySmall
                )
            }
            AppTooltip("Cerrar (Esc)") {
                BotonCancelar(callbacks, isSubmitting, cs)
            }
        }

        // ── Cuerpo scrollable ──
        when {
            // While the edit data loads, two shimmer blocks stand in for the form. The footer is
            // still drawn, but save stays disabled.
            state.isLoadingEdicion -> {
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    ShimmerBlock(220.dp)
                    ShimmerBlock(160.dp)
                }
            }
            // A load error replaces the form with a retry view. weight(1f) fills the middle space
            // so the footer stays at the bottom.
            state.edicionError != null -> {
                ErrorStateView(
                    description    = state.edicionError,
                    onPrimaryClick = callbacks.onReintentar,
                    modifier = Modifier.weight(1f).fillMaxWidth()
                )
            }
            else -> {
                // weight(1f) before verticalScroll bounds the scrolling column to the space
                // between header and footer. Without it the column would grow to its full content
                // height and push the footer off screen.
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                ) {
                    // Error general
                    state.formError?.let { msg -> ErrorGuardado(msg) }

                    // Foto
                    if (esEdicion) {
                        // The photo section appears only when editing, behind the esEdicion check
                        // above.
                        SeccionCliente(AppIcons.image, "Foto del proveedor", "Logo o imagen representativa") {
                            SeccionFoto(state, form, isSubmitting, callbacks)
                        }
                    }

                    // Datos generales
                    SeccionCliente(AppIcons.business, "Datos generales", "Nombre, razón social y nombre comercial") {
                        // firstFocus is passed in here, so the initial focus request targets the
                        // names section.
                        SeccionNombres(form, onUpdate, isSubmitting, firstFocus)
                    }

                    // Identificación
                    SeccionCliente(AppIcons.badge, "Identificación", "Documentos fiscales") {
                        SeccionNit(form, onUpdate, isSubmitting)
                    }

                    // Facturación
                    SeccionCliente(AppIcons.receipt, "Facturación", "Factura y régimen fiscal") {
                        // bloqueado inside the section is isSubmitting, so every control there is
                        // disabled while saving.
                        SeccionFiscal(form, isSubmitting, onUpdate, usaFel, ty, cs)
                    }

                    // Contacto
                    SeccionCliente(AppIcons.contactPhone, "Contacto", "Teléfonos, correo y dirección") {
                        ContactoCampos(form, onUpdate, isSubmitting)
                    }

                    // Ubicación
                    SeccionCliente(AppIcons.myLocation, "Ubicación", "Mapa y coordenadas geográficas") {
                        // Shows a static notice plus any latitude or longitude error; no
                        // coordinate is edited here.
                        UbicacionProximamente(cs, form, ty)
                    }

                    // Crédito
                    SeccionCliente(AppIcons.accountBalance, "Crédito (opcional)", "Configura si el proveedor permite compras a crédito") {
                        SeccionCredito(form, isSubmitting, onUpdate)
                    }

                    // Visita
                    SeccionCliente(AppIcons.directionsWalk, "Visita (opcional)", "Días y horario de visita del proveedor") {
                        // Visit and delivery receive the same horaPicker, so choosing one hour
                        // field replaces any pending choice of the other.
                        SeccionVisita(form, isSubmitting, onUpdate, horaPicker)
                    }

                    // Entrega
                    SeccionCliente(AppIcons.localShipping, "Entrega (opcional)", "Días y horario de entrega de pedidos") {
                        SeccionEntrega(form, isSubmitting, onUpdate, horaPicker)
                    }

                    // Etiquetas y observación
                    SeccionCliente(AppIcons.notes, "Etiquetas y observación (opcional)", "Palabras clave y notas internas") {
                        SeccionEtiquetas(form, onUpdate, isSubmitting)
                    }

                    // Extra space after the last section, so it does not end flush against the
                    // footer.
                    Spacer(Modifier.height(Dimens.spaceMedium))
                }
            }
        }

        // ── Footer: acciones ──
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            // Cancel is disabled only while submitting; it stays usable during loading or after a
            // load error.
            AppTextButton(
                onClick  = callbacks.onCancelar,
                enabled  = !isSubmitting
            ) { cancelarLabel() }

            // Save needs all three conditions to hold. For example, with isSubmitting false and
            // isLoadingEdicion false but an edicionError of "x", the button is still disabled.
            AppButton(
                onClick          = callbacks.onGuardar,
                enabled          = !isSubmitting && !state.isLoadingEdicion && state.edicionError == null
            ) { BotonGuardarContenido(isSubmitting, cs, esEdicion) }
        }
    }

    // El time picker se renderiza aquí cuando hay un campo de hora seleccionado
    horaPickerField?.let { campo ->
        AppTimePickerDialog(
            inicial = if (campo == "visita") form.horaVisita else form.horaEntrega,
            titulo = if (campo == "visita") "Hora de visita" else "Hora de entrega",
            onDismiss = { horaPickerField = null },
            onSelect = { formateada ->
                onHoraSeleccionada(onUpdate, campo == "visita", horaPicker, formateada)
            }
        )
    }
}

/**
 * Wraps AppTextField with one rule: an error replaces the hint as supporting text and sets
 * isError. Single-line fields are fixed at 1 line, and multi-line fields grow from 2 to 4 lines.
 */
@Composable
internal fun Campo(
    valor: String,
    onChange: (String) -> Unit,
    label: String,
    hint: String?,
    error: String? = null,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
) {
    // fillMaxWidth is appended after the caller's modifier, so the field is always full width
    // whatever the caller passes.
    AppTextField(
        value = valor,
        onValueChange = onChange,
        label = label,
        modifier = modifier.fillMaxWidth(),
        supportingText = error ?: hint,
        isError = error != null,
        enabled = enabled,
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 2,
        maxLines = if (singleLine) 1 else 4,
    )
}

/**
 * A label-and-switch row. The weighted text column takes the free width, pushing the switch to the
 * end of the row.
 */
@Composable
private fun Interruptor(
    titulo: String,
    descripcion: String,
    activo: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    // The description line sits under the title, and the end padding keeps long text clear of the
    // switch.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f).padding(end = Dimens.spaceMedium)) {
            AppText(titulo, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium)
            AppText(descripcion, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
        }
        AppSwitch(checked = activo, onCheckedChange = onChange, enabled = enabled)
    }
}

// One option row of the supplier tax-regime panel: its selection radio button,
// its background and border when chosen, and its two text lines.
@Composable
private fun OpcionRegimen(
    r: RegimenFiscalProveedor,
    elegido: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // clip comes before background and clickable, so the tint, hover and ripple all follow the
    // rounded shape. Only the chosen option gets the 1 dp primary border and the stronger
    // container tint.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (elegido) cs.primaryContainer.copy(alpha = 0.5f)
                else cs.surfaceVariant.copy(alpha = 0.4f),
            )
            .then(if (elegido) Modifier.border(1.dp, cs.primary, AppTheme.shapes.large) else Modifier)
            .appHover(enabled)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The radio button shares onClick with the row, so tapping either one selects the same
        // regime.
        AppRadioButton(selected = elegido, onClick = onClick, enabled = enabled)
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                regimenEtiqueta(r),
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Medium,
            )
            AppText(
                regimenDescripcion(r),
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
            )
        }
    }
}

// Part of the proveedor form's scheduling section. Shows the frequency chips, the
// day selection for the chosen frequency, the optional hour picker and any error.
@Composable
private fun Agenda(
    sufijo: String,
    frecuencia: String,
    dias: Set<Int>,
    error: String?,
    hora: String,
    enabled: Boolean,
    onFrecuencia: (String) -> Unit,
    onDias: (Set<Int>) -> Unit,
    onElegirHora: () -> Unit,
    onQuitarHora: () -> Unit,
) {
    // Every frequency gets a day selector of its own, so a set of days only means something
    // together with the frequency that produced it.
    val cs = AppTheme.colorScheme
    AppText("Frecuencia de $sufijo", color = cs.onSurfaceVariant, fontWeight = FontWeight.Medium, style = AppTheme.typography.bodySmall)
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Each entry of FRECUENCIAS becomes an equal-width chip. A chip shows as selected only
        // when its string equals frecuencia exactly.
        FRECUENCIAS.forEach { f ->
            val selected = frecuencia == f
            // Tocar la opción ya elegida la desmarca.
            val alToggle = remember(frecuencia, f, onFrecuencia) { { onFrecuencia(if (frecuencia == f) "" else f) } }
            AppFilterChip(
                selected = selected,
                onClick = alToggle,
                label = { AppText(f, fontWeight = FontWeight.SemiBold) },
                modifier = Modifier.weight(1f),
                enabled = enabled,
            )
        }
    }
    // Cada frecuencia muestra su selector de días: varios días de la semana para semanal,
    // DiasQuincenales para quincenal, un día del mes para mensual y ninguno para las demás.
    when (frecuencia) {
        "SEMANAL" -> {
            AppText("Días de la semana", color = cs.onSurfaceVariant, fontWeight = FontWeight.Medium, style = AppTheme.typography.bodySmall)
            // Seven chips for day numbers 1 to 7, placed 6 dp apart and sharing the width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                (1..7).forEach { n ->
                    val selected = n in dias
                    // Keyed on dias, so each lambda toggles against the current set. For example,
                    // with {1,3}, tapping 3 gives {1} and tapping 5 gives {1,3,5}.
                    val al = remember(dias, n, onDias) {
                        { onDias(if (n in dias) dias - n else dias + n) }
                    }
                    AppFilterChip(
                        selected = selected,
                        onClick = al,
                        label = { AppText(n.toString(), fontWeight = FontWeight.SemiBold) },
                        modifier = Modifier.weight(1f),
                        enabled = enabled,
                    )
                }
            }
        }
        "QUINCENAL" -> DiasQuincenales(dias, enabled, onDias)
        "MENSUAL" -> {
            // Monthly mode keeps a single day, stored as a one-element set.
            AppText("Día del mes", color = cs.onSurfaceVariant, fontWeight = FontWeight.Medium, style = AppTheme.typography.bodySmall)
            // The field text is rebuilt from the set, so anything that does not parse is shown as
            // empty on the next pass.
            val actual = dias.firstOrNull()?.toString().orEmpty()
            // The text is parsed as it is. "15" gives {15}, while "" or "1a" gives the empty set,
            // which then empties the field.
            val alCambiar = remember(onDias) { { v: String -> onDias(v.toIntOrNull()?.let { setOf(it) } ?: emptySet()) } }
            AppTextField(
                value = actual,
                onValueChange = alCambiar,
                modifier = Modifier.fillMaxWidth(),
                label = "Día del mes (1-31)",
                enabled = enabled,
            )
        }
    }
    // A day-selection error is shown below whichever selector the frequency chose.
    if (error != null) AppText(error, color = cs.error, style = AppTheme.typography.bodySmall)

    // The hour part is drawn for every frequency, including an empty one.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Hora de $sufijo (opcional)", color = cs.onSurface, style = AppTheme.typography.labelLarge)
        // The whole row opens the time picker through onElegirHora. The minimum height keeps it
        // the same height as the text fields.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onElegirHora)
                .padding(start = Dimens.spaceLarge, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.schedule, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            // Only the first five characters are shown, so "14:30:00" appears as "14:30". A blank
            // hour shows "Sin hora" in the muted colour.
            AppText(
                text = hora.take(5).ifBlank { "Sin hora" },
                modifier = Modifier.weight(1f),
                color = if (hora.isNotBlank()) cs.onSurface else cs.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
            // The clear button exists only while an hour is set. It calls onQuitarHora, which the
            // sections use to store "".
            if (hora.isNotBlank()) AppIconButton(onClick = onQuitarHora, enabled = enabled) { AppIcon(AppIcons.close, null, tint = cs.onSurfaceVariant) }
        }
    }
}

/**
 * Two free-text fields for the two days of the month. They report their parsed numbers on every
 * keystroke and warn when the order is wrong.
 */
@Composable
private fun DiasQuincenales(
    dias: Set<Int>,
    enabled: Boolean,
    onDias: (Set<Int>) -> Unit
) {
    val colores = AppTheme.colorScheme
    // remember has no keys, so the sorted days are read only on first composition. After that, the
    // two texts are the source of truth and later changes to dias do not reach them.
    val iniciales = remember { dias.sorted() }
    // The lowest day starts the first field. For example, {20,5} gives "5" and "20".
    val texto1 = remember { mutableStateOf(iniciales.getOrNull(0)?.toString() ?: "") }
    val texto2 = remember { mutableStateOf(iniciales.getOrNull(1)?.toString() ?: "") }

    AppText(
        text = "Días del mes (dos fechas)",
        style = AppTheme.typography.bodySmall,
        color = colores.onSurfaceVariant,
        fontWeight = FontWeight.Medium
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // Each edit stores the raw text, then reports both parsed values as a set. Unparsable
        // texts drop out, and equal numbers collapse, so "10" and "10" report {10}.
        AppTextField(
            value = texto1.value,
            onValueChange = { v ->
                texto1.value = v
                onDias(listOfNotNull(v.toIntOrNull(), texto2.value.toIntOrNull()).toSet())
            },
            label = "Día 1 (1-31)",
            enabled = enabled,
            modifier = Modifier.weight(1f)
        )
        // Mirrors the first field, pairing the new text with the stored first text.
        AppTextField(
            value = texto2.value,
            onValueChange = { v ->
                texto2.value = v
                onDias(listOfNotNull(texto1.value.toIntOrNull(), v.toIntOrNull()).toSet())
            },
            label = "Día 2 (1-31)",
            enabled = enabled,
            modifier = Modifier.weight(1f)
        )
    }

    // Both days must be in increasing order
    val n1 = texto1.value.toIntOrNull()
    val n2 = texto2.value.toIntOrNull()
    // The warning is only visual. With "15" and "1", {1,15} has already been reported to onDias,
    // and the message appears below the fields.
    if (n1 != null && n2 != null && n1 >= n2) {
        AppText(
            text = "El día 1 debe ser menor que el día 2",
            style = AppTheme.typography.bodySmall,
            color = colores.error
        )
    }
}

/**
 * A preview of the create mode with default state and callbacks, and FEL enabled so the regime
 * options can show.
 */
@Preview(name = "Nuevo proveedor", widthDp = 540, heightDp = 1200)
@Composable
private fun ProveedorFormNuevoPreview() {
    TiendaAppSaaSTheme {
        ProveedorFormPanel(ProveedorUiState(panelMode = ProveedorPanelMode.CREAR), ProveedorFormCallbacks(), usaFel = true)
    }
}

/**
 * A preview of edit mode in the dark theme, with a sample name and phone filled in.
 */
@Preview(name = "Editar proveedor", widthDp = 540, heightDp = 1200)
@Composable
private fun ProveedorFormEditarPreview() {
    // usaFel is false here, so the regime block stays hidden in this preview.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ProveedorFormPanel(
            ProveedorUiState(panelMode = ProveedorPanelMode.EDITAR, form = ProveedorFormState(nombre = "Proveedor Ejemplo", telefono = "55500100")),
            ProveedorFormCallbacks(),
            usaFel = false,
        )
    }
}

/**
 * An overload with a different parameter set. Its body draws only a "Nuevo proveedor" title row
 * whose close action calls onDismiss.
 */
@Composable
internal fun ProveedorFormPanel(
    contacto: Contacto?,
    defaults: ProveedorLogisticaDefaults?,
    subiendoFoto: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (
        String, String, String?, String?, List<Int>?, List<Int>?, Boolean?,
        ProveedorLogisticaInput,
    ) -> Unit,
    onSubirFotoProveedor: (ImagenMarcaPendiente) -> Unit,
    onAviso: (String) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    var eligiendoHora by remember { mutableStateOf<String?>(null) }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Nuevo proveedor", style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // AppIconAction is AppIconButton imported under a second name.
            AppIconAction(onClick = onDismiss, accessibilityLabel = "Cerrar") {
                AppIcon(AppIcons.Close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
            }
        }
    }
}

// Días de la 1.ª y 2.ª quincena (1..31). Con ambos cargados, el primero debe
// ser menor que el segundo; si no, no queda ningún día elegido.
@Composable
private fun DiasQuincenales(
    dias: Set<Int>,
    onDias: (Set<Int>) -> Unit,
) {
    // The days are sorted so the first field receives the lower of two stored days.
    val ordenados = dias.sorted()
    // Like the other DiasQuincenales, the texts come from dias only on first composition.
    var texto1 by remember { mutableStateOf(ordenados.getOrNull(0)?.toString().orEmpty()) }
    var texto2 by remember { mutableStateOf(ordenados.getOrNull(1)?.toString().orEmpty()) }

    // A pair in the wrong order reports an empty set instead of the two days. For example, "20"
    // and "5" report {}, "5" and "20" report {5,20}, and "5" with "" reports {5}.
    fun sincronizar() {
        val n1 = texto1.toIntOrNull()
        val n2 = texto2.toIntOrNull()
        if (n1 != null && n2 != null && n1 >= n2) {
            onDias(emptySet())
        } else {
            onDias(listOfNotNull(n1, n2).toSet())
        }
    }

    // Solo dígitos, hasta dos; null si el número queda fuera de 1..31.
    fun filtrar(v: String): String? =
        v.filter { it.isDigit() }.take(2).takeIf { f -> f.toIntOrNull()?.let { it in 1..31 } ?: true }

    // Each field accepts a keystroke only when filtrar returns non-null, then syncs both texts.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A rejected value leaves the previous text in place. For example, "4" followed by "5"
        // makes "45", which is out of range and ignored. "123" is cut to "12". "0" is rejected. ""
        // is accepted, because the range check passes when there is no number.
        OutlinedTextField(
            value = texto1,
            onValueChange = { v -> filtrar(v)?.let { texto1 = it; sincronizar() } },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        OutlinedTextField(
            value = texto2,
            onValueChange = { v -> filtrar(v)?.let { texto2 = it; sincronizar() } },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Foto del proveedor: sección de imagen y diálogo de encuadre para subirla.
 */
@Composable
internal fun FotoProveedor(
    urlImagen: String?,
    nombre: String,
    enabled: Boolean,
    subiendo: Boolean,
    onSubir: (ImagenMarcaPendiente) -> Unit,
    onAviso: (String) -> Unit,
) {
    // pendiente holds the chosen image bytes, and the crop dialog is shown while it is non-null.
    // enviada records that an upload was started from that dialog.
    var pendiente by remember { mutableStateOf<ByteArray?>(null) }
    var enviada by remember { mutableStateOf(false) }
    // Limpia el diálogo recién cuando la subida enviada TERMINA.
    LaunchedEffect(subiendo) {
        // The dialog is cleared only when subiendo becomes false while enviada is set. So it
        // closes after an upload it started ends, and stays open if subiendo never changes.
        if (!subiendo && enviada) { pendiente = null; enviada = false }
    }
    // The button text depends only on whether urlImagen is null, and the preview shows the avatar
    // with the URL or an empty string.
    MarcaImagenSeccion(
        texto = "Puedes actualizar la imagen sin guardar los cambios de datos.",
        textoBoton = if (urlImagen == null) "Agregar imagen" else "Actualizar imagen",
        vista = { fotoModifier -> fotoProveedorContenido(nombre, urlImagen.orEmpty(), fotoModifier) },
        enabled = enabled,
        onElegida = { bytes -> pendiente = bytes },
        onAviso = onAviso,
    )

    // Cancel is ignored while an upload is running, so the dialog cannot be dismissed mid-upload.
    // The error shown is always null from here.
    pendiente?.let { bytes ->
        AppEncuadreImagenDialog(
            bytes = bytes,
            titulo = "Foto del proveedor",
            detalle = "Sale cuadrada (1:1), de 300 px, en WebP",
            subiendo = subiendo,
            error = null,
            onAceptar = { fondo, giro, encuadre ->
                enviada = true
                // No se cierra el diálogo acá: el LaunchedEffect(subiendo)
                // lo limpia cuando termina la subida.
                onSubir(ImagenMarcaPendiente(bytes, fondo, giro, encuadre))
            },
            onCancelar = { if (!subiendo) pendiente = null },
            textoAceptar = "Subir",
            textoAceptando = "Subiendo...",
        )
    }
}

// Contenido de la sección fiscal del proveedor: factura a nuestro NIT y, si aplica FEL,
// el régimen fiscal y la retención de IVA.
@Composable
private fun ColumnScope.SeccionFiscal(
    form: ProveedorFormState,
    bloqueado: Boolean,
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    usaFel: Boolean,
    ty: Typography,
    cs: ColorScheme
) {
    // The invoice switch is always shown, and every control in the section is disabled while
    // bloqueado is true.
    Interruptor(
        "Factura a nuestro NIT",
        "Activa si en cada compra te entrega factura a nombre de tu NIT",
        form.emiteFactura, !bloqueado
    ) { v -> update { it.copy(emiteFactura = v) } }

    // The regime block needs both the FEL flag from the caller and form.muestraRegimenFiscal.
    // Either being false hides it, together with the retention switch.
    if (usaFel && form.muestraRegimenFiscal) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                "Régimen fiscal",
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.Medium,
                style = ty.bodySmall
            )
            AppText(
                "Determina si sus facturas dan derecho a crédito fiscal",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall
            )
        }
        // One option per enum entry, in declaration order. An option is selected when it equals
        // form.regimenFiscal, and tapping it stores that entry.
        RegimenFiscalProveedor.entries.forEach { r ->
            OpcionRegimen(r, form.regimenFiscal == r, !bloqueado) {
                update { it.copy(regimenFiscal = r) }
            }
        }
        // La retención de IVA solo se ofrece en régimen general
        if (form.regimenFiscal == RegimenFiscalProveedor.GENERAL) {
            // This switch is visible only for GENERAL. Choosing another regime hides it, but
            // nothing here resets esAgenteRetencionIva.
            Interruptor(
                "Es agente de retención de IVA",
                "No afecta el crédito fiscal. Se usa para el registro de retenciones",
                form.esAgenteRetencionIva, !bloqueado
            ) { v -> update { it.copy(esAgenteRetencionIva = v) } }
        }
    }
}

// Solo dígitos y como máximo 8; si no cumple, se ignora el cambio
private fun alCambiarTelefono(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    // Non-digits are removed before the length check. For example, "5555-1234" is stored as
    // "55551234", while "123456789" is dropped and the field keeps its previous value.
    v.filter { it.isDigit() }
        .takeIf { it.length <= 8 }
        ?.let { d -> update { it.copy(telefono = d) } }
}

// Solo dígitos y como máximo 8; si no cumple, se ignora el cambio
private fun alCambiarTelefonoAlterno(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    // Applies the same digit and 8-character rule to the secondary phone.
    v.filter { it.isDigit() }
        .takeIf { it.length <= 8 }
        ?.let { d -> update { it.copy(telefonoSecundario = d) } }
}

// Al editar el correo se limpia su error
private fun alCambiarCorreo(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    // Any edit clears the email error, whatever the new text is.
    update { it.copy(correo = v, correoError = null) }
}

/**
 * Stores the address text as it is, with no filtering or length limit.
 */
private fun alCambiarDireccion(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    update { it.copy(direccion = v) }
}

/**
 * Campos de contacto y dirección del proveedor; se deshabilitan mientras el
 * formulario está bloqueado.
 */
@Composable
private fun ColumnScope.ContactoCampos(
    form: ProveedorFormState,
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    bloqueado: Boolean,
) {
    // Each field reads from the form and writes back through a dedicated handler.
    Campo(
        valor = form.telefono,
        onChange = { v -> alCambiarTelefono(update, v) },
        label = "Teléfono principal (opcional)",
        hint = null,
        enabled = !bloqueado,
    )

    Campo(
        valor = form.telefonoSecundario,
        onChange = { v -> alCambiarTelefonoAlterno(update, v) },
        label = "Teléfono secundario (opcional)",
        hint = null,
        enabled = !bloqueado,
    )

    // The email field passes form.correoError, so a pending error replaces the hint and marks the
    // field.
    Campo(
        valor = form.correo,
        onChange = { v -> alCambiarCorreo(update, v) },
        label = "Correo electrónico (opcional)",
        hint = null,
        error = form.correoError,
        enabled = !bloqueado,
    )

    // The address is multi-line, so Campo lets it grow from 2 to 4 lines, and the copy is written
    // inline.
    Campo(
        valor = form.direccion,
        onChange = { v -> update { it.copy(direccion = v) } },
        label = "Dirección (opcional)",
        hint = null,
        enabled = !bloqueado,
        singleLine = false,
    )
}

/**
 * Aviso de que la selección de ubicación en mapa aún no está disponible, seguido
 * del primer error de latitud o longitud, si lo hay.
 */
@Composable
private fun ColumnScope.UbicacionProximamente(
    cs: ColorScheme,
    form: ProveedorFormState,
    ty: Typography,
) {
    // A fixed notice row. It reads none of the form's coordinates, only their errors below.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = Dimens.spaceLarge, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is drawn at half alpha so the row reads as inactive.
        AppIcon(
            imageVector = AppIcons.myLocation,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconSize),
            tint = cs.onSurfaceVariant.copy(alpha = 0.5f),
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                text = "Próximamente",
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.Medium,
                style = ty.bodyMedium,
            )
            AppText(
                text = "La selección de ubicación en mapa estará disponible pronto.",
                color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                style = ty.bodySmall,
            )
        }
    }

    (form.latitudError ?: form.longitudError)?.let { error ->
        AppText(
            text = error,
            color = cs.error,
            style = ty.bodySmall,
        )
    }
}

// ---------------------------------------------------------------------------
// CREDITO OPCIONAL
// ---------------------------------------------------------------------------

// Limite y dias de credito solo se muestran con "Permite credito" activo.
@Composable
private fun ColumnScope.SeccionCredito(
    form: ProveedorFormState,
    bloqueado: Boolean,
    onUpdate: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
) {
    // Turning credit off also sets the limit to null, but diasCredito is left untouched. For
    // example, with a limit of 50000 cents, switching off gives null, and switching back on still
    // shows null.
    Interruptor(
        titulo = "Permite crédito",
        descripcion = "Activa para poder registrar compras a crédito",
        activo = form.permiteCredito,
        enabled = !bloqueado,
        onChange = { v ->
            onUpdate {
                // Al desactivar el credito se descarta el limite.
                it.copy(
                    permiteCredito = v,
                    limiteCreditoCents = if (v) it.limiteCreditoCents else null,
                )
            }
        },
    )
    if (form.permiteCredito) {
        // The limit is held in cents and can be null, and the clear behaviour passed in is
        // ClearBehavior.SET_NULL.
        AppMoneyField(
            cents = form.limiteCreditoCents,
            onCentsChange = { v ->
                onUpdate { it.copy(limiteCreditoCents = v) }
            },
            label = "Límite de crédito (opcional)",
            modifier = Modifier.fillMaxWidth(),
            enabled = !bloqueado,
            clearBehavior = ClearBehavior.SET_NULL,
        )
        // Only digits are kept, and edits longer than four digits are dropped. For example, "30
        // días" stores "30", and "12345" leaves the previous value.
        Campo(
            valor = form.diasCredito,
            onChange = { v ->
                // Solo digitos; una entrada de mas de 4 cifras se ignora.
                val soloDigitos = v.filter { it.isDigit() }
                if (soloDigitos.length <= 4) {
                    onUpdate { it.copy(diasCredito = soloDigitos) }
                }
            },
            label = "Días de crédito (opcional)",
            hint = "Días pactados para el pago. Ejemplo: 30, 60, 90.",
            enabled = !bloqueado,
        )
    }
}

// ---------------------------------------------------------------------------
// AGENDA DE VISITA (por frecuencia + dias + hora)
// ---------------------------------------------------------------------------

@Composable
private fun ColumnScope.SeccionVisita(
    form: ProveedorFormState,
    bloqueado: Boolean,
    onUpdate: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    eligiendoHora: MutableState<String?>,
) {
    // Changing the frequency empties the days and clears their error, because a set of weekdays
    // means something different as days of the month. For example, SEMANAL {1,3} switched to
    // MENSUAL becomes {}.
    Agenda(
        sufijo = "visita",
        frecuencia = form.visitaFrecuencia,
        dias = form.diasVisita,
        error = form.diasVisitaError,
        hora = form.horaVisita,
        enabled = !bloqueado,
        // Cambiar la frecuencia reinicia los dias elegidos.
        onFrecuencia = { f ->
            onUpdate { it.copy(diasVisita = emptySet(), visitaFrecuencia = f, diasVisitaError = null) }
        },
        onDias = { d -> onUpdate { it.copy(diasVisita = d, diasVisitaError = null) } },
        onElegirHora = { eligiendoHora.value = "visita" },
        onQuitarHora = { onUpdate { it.copy(horaVisita = "") } },
    )
}

@Composable
private fun ColumnScope.SeccionEntrega(
    form: ProveedorFormState,
    bloqueado: Boolean,
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    eligiendoHora: MutableState<String?>,
) {
    // Same Agenda as the visit section, but frequency, days and the hour picker go through the
    // helpers onEntregaFrecuencia, onDiasEntrega and setEligiendoHora. Clearing the hour stores
    // "", which Agenda shows as "Sin hora".
    Agenda(
        sufijo = "entrega",
        frecuencia = form.entregaFrecuencia,
        dias = form.diasEntrega,
        error = form.diasEntregaError,
        hora = form.horaEntrega,
        enabled = !bloqueado,
        onFrecuencia = { f: String -> onEntregaFrecuencia(update, f) },
        onDias = { d: Set<Int> -> onDiasEntrega(update, d) },
        onElegirHora = { setEligiendoHora(eligiendoHora, "entrega") },
        onQuitarHora = { update { it.copy(horaEntrega = "") } },
    )
}

@Composable
private fun ColumnScope.SeccionEtiquetas(
    form: ProveedorFormState,
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    bloqueado: Boolean,
) {
    // Tags are stored as raw text; the comma separation appears only in the hint and is not parsed
    // here.
    Campo(
        valor = form.tagsBusqueda,
        onChange = { v: String -> onTagsChange(update, v) },
        label = "Etiquetas / tags (opcional)",
        hint = "Palabras clave separadas por coma. Ejemplo: mayorista, bebidas, importado.",
        enabled = !bloqueado,
    )
    // The counter prints the current length against a literal 500. conObservacion cuts input to
    // MAX_OBSERVACION, so pasting 520 characters stores 500 and shows "500/500".
    AppTextField(
        value = form.observacion,
        onValueChange = { v: String -> onObservacionChange(update, v) },
        modifier = Modifier.fillMaxWidth(),
        label = "Observación (opcional)",
        enabled = !bloqueado,
        singleLine = false,
        minLines = 3,
        maxLines = 6,
        supportingText = "${form.observacion.length}/500",
    )
}

/**
 * bloqueado is isSubmitting from the panel. While it is true, a 16 dp spinner and "Guardando..."
 * replace the label.
 */
@Composable
private fun RowScope.BotonGuardarContenido(
    bloqueado: Boolean,
    cs: ColorScheme,
    esEdicion: Boolean,
) {
    if (bloqueado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        // The idle label follows the mode: "Guardar cambios" when editing, "Registrar" when
        // creating.
        AppText(if (esEdicion) "Guardar cambios" else "Registrar")
    }
}

/**
 * true writes horaVisita and false writes horaEntrega; the other hour is left as it was.
 */
private fun conHoraVisita(visita: Boolean, hora: String, it: ProveedorFormState): ProveedorFormState =
    if (visita) it.copy(horaVisita = hora) else it.copy(horaEntrega = hora)

/**
 * Stores the chosen hour first, then passes null to setEligiendoHora. The panel compares the
 * picker value with "visita" to compute the visita flag.
 */
private fun onHoraSeleccionada(
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    visita: Boolean,
    eligiendoHora: MutableState<String?>,
    hora: String,
) {
    update { conHoraVisita(visita, hora, it) }
    setEligiendoHora(eligiendoHora, null)
}

/**
 * Wraps the tags copy in the transform form that update expects.
 */
private fun onTagsChange(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    update { conTags(v, it) }
}

private fun conTags(v: String, it: ProveedorFormState): ProveedorFormState =
    it.copy(tagsBusqueda = v)

/**
 * Sends the observation through conObservacion, so the length cap holds for every edit path that
 * uses this helper.
 */
private fun onObservacionChange(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    update { conObservacion(v, it) }
}

/**
 * take keeps at most MAX_OBSERVACION characters and returns shorter text unchanged.
 */
private fun conObservacion(v: String, it: ProveedorFormState): ProveedorFormState =
    it.copy(observacion = v.take(MAX_OBSERVACION))

@Composable
private fun AgendaFrecuenciaLabel(f: String) {
    // Shows the text frecuenciaLabel returns for the frequency string.
    AppText(frecuenciaLabel(f))
}

/**
 * n must be between 1 and 7. Any other value, such as 0 or 8, indexes outside DIAS_LABELS and
 * throws.
 */
@Composable
private fun AgendaDiaLabel(n: Int) {
    // Day numbers start at 1.
    AppText(DIAS_LABELS[n - 1])
}

// ── Agenda: un día del mes (máx. 2 dígitos), ajustado a 1..31.
//    Sin número válido se envía un conjunto vacío.
private fun agendaDiaInput(onDias: (Set<Int>) -> Unit, v: String) {
    // Keeps digits, takes the first two, then clamps the number into 1 to 31. For example, "45"
    // gives 31, "0" gives 1, "7x" gives 7, and "123" gives 12.
    val n = v.filter(Char::isDigit).take(2).toIntOrNull()?.coerceIn(1, 31)
    // With no number the result is an empty set, so clearing the input clears the day.
    onDias(listOfNotNull(n).toSet())
}

@Composable
private fun agendaQuitarIcon(cs: ColorScheme) {
    // Unlike the clear icon in Agenda, this one carries the content description "Quitar hora".
    AppIcon(AppIcons.close, "Quitar hora",
        Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
}

/**
 * A null result from filtrarDias leaves both texts untouched. Otherwise the value is stored
 * through setTexto1, and both texts go with onDias to the top-level sincronizar.
 */
private fun diasTexto1Cambio(texto1: MutableState<String>, onDias: (Set<Int>) -> Unit, texto2: MutableState<String>, v: String) {
    filtrarDias(v)?.let { setTexto1(texto1, it); sincronizar(onDias, texto1, texto2) }
}

/**
 * Same flow for the second day, storing through setTexto2 and syncing the same pair.
 */
private fun diasTexto2Cambio(texto2: MutableState<String>, onDias: (Set<Int>) -> Unit, texto1: MutableState<String>, v: String) {
    filtrarDias(v)?.let { setTexto2(texto2, it); sincronizar(onDias, texto1, texto2) }
}

// ── Foto del proveedor: se sube tras elegir el encuadre ──

@Composable
private fun fotoProveedorContenido(nombre: String, urlImagen: String, modifier: Modifier) {
    // A 96 dp avatar built from the name and image URL, sized by the modifier the image section
    // passes in.
    Box(modifier = modifier) { ClienteAvatar(nombre, 96.dp, urlImagen = urlImagen) }
}

/**
 * Hands the chosen bytes to setPendiente.
 */
private fun fotoBytesElegidos(pendiente: MutableState<ByteArray?>, bytes: ByteArray) {
    setPendiente(pendiente, bytes)
}

/**
 * Sets enviada through setEnviada before calling onSubir, the same order as the onAceptar lambda
 * in FotoProveedor.
 */
private fun fotoEncuadreListo(
    onSubir: (ImagenMarcaPendiente) -> Unit,
    bytes: ByteArray, enviada: MutableState<Boolean>, fondo: Int?, giro: Int,
    encuadre: Encuadre
) {
    setEnviada(enviada, true)
    // Packs the bytes with the background, rotation and crop chosen in the dialog into one
    // ImagenMarcaPendiente.
    onSubir(ImagenMarcaPendiente(bytes, fondo, giro, encuadre))
}
