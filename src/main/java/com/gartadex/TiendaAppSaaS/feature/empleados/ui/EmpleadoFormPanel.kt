/*
 * Renders the side panel that registers a new employee or edits an existing one. It has a header,
 * a body that shows a loading shimmer, a load error or the two form sections, and a footer with
 * Cancelar and the save button. Every edit goes through callbacks.onUpdate as a function that maps
 * the previous EmpleadoFormState to the next one, and the small helpers below build such
 * functions. EmpleadoFormPanel holds one MutableState of FechaEmpleado and passes it down. The
 * date fields in both sections set it, and the single date dialog drawn at the end of the panel
 * reads it and clears it.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.TamanoInput
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDate

/**
 * Formulario de registrar/editar empleado. Ctrl/Cmd+S dispara el guardado.
 */
@Composable
fun EmpleadoFormPanel(
    state: EmpleadosUiState,
    callbacks: EmpleadoFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    val form = state.form
    // Only the texts depend on this flag: the title and the save label. The fields and the rules
    // are the same in both modes.
    val esEdicion = state.panelMode == EmpleadoPanelMode.EDITAR
    // While a submit is in flight, every input, the close and Cancelar buttons and the save button
    // are disabled. The save label is replaced by a spinner.
    val bloqueado = state.isSubmitting
    // The callback receives a transform rather than a new value. Each field can therefore copy
    // just its own properties onto whatever state it is handed, leaving the other properties as
    // they are.
    val update = callbacks.onUpdate

    // Foco al primer campo una vez que termina la carga de edición.
    val foco = remember { FocusRequester() }
    // A null value means no date dialog is open. NACIMIENTO or INGRESO selects which form property
    // the dialog reads and writes. The state is remembered here, not inside the date fields, so
    // both sections open the same dialog at the end of this function.
    val eligiendoFecha = remember { mutableStateOf<FechaEmpleado?>(null) }
    // Keyed on isLoadingEdicion, so the effect runs at first composition and again each time the
    // flag changes. Focus is requested only when loading has finished.
    LaunchedEffect(state.isLoadingEdicion) {
        // requestFocus throws when the requester is not attached to any composed node. That
        // happens when the load error view replaces the form and the Nombres field is never
        // composed. runCatching swallows that case.
        if (!state.isLoadingEdicion) runCatching { foco.requestFocus() }
    }
    // The handler is rebuilt only when the callbacks instance changes. It returns true, consuming
    // the event, only for a KeyDown of S while Ctrl or Meta is held. For example, Ctrl+S calls
    // onGuardar once on the press, while the key release and plain S keep propagating to the
    // focused field.
    val onKey = remember(callbacks) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown &&
                event.key == Key.S &&
                (event.isCtrlPressed || event.isMetaPressed)
            ) {
                // This path calls onGuardar directly. The enabled rule of the save button, which
                // checks bloqueado, loading and load error, is not evaluated here.
                callbacks.onGuardar()
                true
            } else {
                false
            }
        }
    }

    // onPreviewKeyEvent on the outermost column sees the key event before the focused text field
    // does. The shortcut therefore works from any field and the S is not typed into it.
    Column(modifier = modifier.onPreviewKeyEvent(onKey)) {
        // ── Header (título + descripción + cerrar) ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the title column all the width the close button leaves, which keeps
            // the button pinned to the end of the row.
            Column(Modifier.weight(1f)) {
                AppText(
                    text = if (esEdicion) "Editar empleado" else "Registrar empleado",
                    style = ty.titleLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                AppText(
                    text = "Completa los datos del empleado. Los campos marcados con * son obligatorios." +
                        " El resto puede dejarse en blanco y completarse más adelante.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            AppTooltip("Cerrar (Esc)") {
                // Uses the same onCancelar callback as the footer button. It is blocked during a
                // submit, so the panel cannot be closed mid-save from here.
                IconButton(onClick = callbacks.onCancelar, enabled = !bloqueado) {
                    Icon(
                        imageVector = AppIcons.close,
                        contentDescription = "Cerrar",
                        tint = cs.onSurfaceVariant,
                    )
                }
            }
        }

        // ── Body (scrollable) — shimmer/error de edición o secciones ──────────────────
        when {
            // The order of the when matters: loading wins over a load error, and a load error wins
            // over the form. Every branch takes weight(1f), so the header and footer keep their
            // natural height and only the body stretches.
            state.isLoadingEdicion -> Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Two fixed-height placeholder blocks are shown while the employee being edited is
                // loading.
                ShimmerBlock(300.dp)
                ShimmerBlock(240.dp)
            }

            // Retrying goes through onReintentar. While this view is shown, the save button stays
            // disabled because edicionError is non-null.
            state.edicionError != null -> ErrorStateView(
                description = state.edicionError,
                onRefresh = callbacks.onReintentar,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            )

            else -> Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                // The save error banner sits at the top of the scrolling body, above both
                // sections, and is shown only when errorGuardado is non-null.
                state.errorGuardado?.let { ErrorGuardado(it) }
                // Receives the focus requester, so the Nombres field in this section is the one
                // that gets focus after loading. It also receives the date state for the
                // birth-date field.
                SeccionCliente(
                    icon = AppIcons.person,
                    titulo = "Datos personales",
                    descripcion = "Identificación y datos de contacto",
                ) { seccionCliente(form, bloqueado, update, foco, cs, eligiendoFecha) }
                // The work section shares the same form, lock flag, update transform and date
                // state, but takes no focus requester.
                SeccionCliente(
                    icon = AppIcons.work,
                    titulo = "Datos laborales",
                    descripcion = "Puesto, tipo de empleado, contrato e ingreso",
                ) { SeccionEmpleado(form, bloqueado, update, cs, eligiendoFecha) }
                // Adds extra space after the last section inside the scroll area, so the last
                // field does not end flush against the footer.
                Spacer(Modifier.height(Dimens.spaceMedium))
            }
        }

        // ── Footer — acción secundaria sin fondo y primaria a la derecha ───
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancelar is disabled only by bloqueado. It stays usable while loading or after a
            // load error, so the panel can always be left.
            AppTextButton(
                onClick = callbacks.onCancelar,
                enabled = !bloqueado,
            ) {
                AppText(text = "Cancelar")
            }
            // All three conditions must hold. For example, while an edit is loading,
            // isLoadingEdicion is true and the button is disabled even though nothing is
            // submitting.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = !bloqueado && !state.isLoadingEdicion && state.edicionError == null,
            ) {
                // The spinner appears exactly when the button is also disabled, because both
                // depend on bloqueado.
                if (bloqueado) {
                    CircularProgressIndicator(
                        color = cs.onPrimary,
                        modifier = Modifier.size(16.dp),
                    )
                } else {
                    // In create mode the label is "Guardar", and in edit mode it is "Guardar
                    // cambios".
                    AppText(
                        text = if (esEdicion) "Guardar cambios" else "Guardar",
                        color = cs.onPrimary,
                    )
                }
            }
        }
    }

    // Selector de fecha del campo que se está eligiendo.
    eligiendoFecha.value?.let { campo ->
        val valor = if (campo == FechaEmpleado.NACIMIENTO) form.fechaNacimiento else form.fechaIngreso
        // The stored string is parsed as an ISO date. A blank or malformed value fails, becomes
        // null and falls back to state.hoy. For example, "1990-05-15" opens on that day, while ""
        // opens on today.
        val actual = runCatching { LocalDate.parse(valor) }.getOrNull() ?: state.hoy
        // Only the birth date is capped at hoy, so a future birthday cannot be picked. The start
        // date has no upper limit. onDateSelected is re-remembered when update or the edited field
        // changes, so it never writes into a stale field.
        AppDatePickerDialog(
            initialDate = actual,
            maxDate = if (campo == FechaEmpleado.NACIMIENTO) state.hoy else null,
            onDismiss = remember { { eligiendoFecha.value = null } },
            onDateSelected = remember(update, campo) {
                { fecha: LocalDate ->
                    when (campo) {
                        // LocalDate.toString produces the same ISO yyyy-MM-dd text that
                        // LocalDate.parse reads back above. The birth date has no error property
                        // to clear.
                        FechaEmpleado.NACIMIENTO -> update { it.copy(fechaNacimiento = fecha.toString()) }
                        // Picking a start date also clears fechaIngresoError, so a previous
                        // validation message disappears as soon as a date is chosen.
                        FechaEmpleado.INGRESO -> update { it.copy(fechaIngreso = fecha.toString(), fechaIngresoError = null) }
                    }
                    // The dialog is closed after the form update, by resetting the shared date
                    // state to null.
                    eligiendoFecha.value = null
                }
            },
        )
    }
}

/**
 * Character cap applied with take() to both nombres and apellidos by the name helpers, before
 * capitalization.
 */
private const val MAX_NOMBRE = 50

/**
 * Maximum DPI length in digits. The DPI field's supporting text shows the count against a literal
 * 13.
 */
private const val MAX_DPI = 13

/**
 * Length cap that telefonoLimitado applies to the phone number. Any characters are kept, only the
 * count is limited.
 */
private const val MAX_TELEFONO = 20

/**
 * Length cap for the email, applied after trimming, so surrounding spaces do not count against it.
 */
private const val MAX_EMAIL = 100

private const val MAX_CARGO = 50

/**
 * A labelled text field whose label turns to the error color when error is non-null. The error
 * text is drawn below the field only in that case. The capitalization argument is passed on only
 * as a keyboard hint, so the stored text is never transformed here.
 */
@Composable
fun CampoTexto(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icono: ImageVector,
    placeholder: String,
    singleLine: Boolean = true,
    minLines: Int = 1,
    tamano: TamanoInput = TamanoInput.Estandar,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    error: String? = null,
    idAutofill: String? = null,
    enabled: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = label,
            color = if (error != null) cs.error else cs.onSurface,
            style = AppTheme.typography.labelLarge,
        )
        val requester = remember { FocusRequester() }
        AppTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { if (idAutofill != null) contentType = ContentType.Username }
                .focusRequester(requester),
            placeholder = placeholder,
            leadingIcon = { AppIcon(icono, null) },
            singleLine = singleLine,
            minLines = minLines,
            keyboardOptions = KeyboardOptions(capitalization = capitalization),
            enabled = enabled,
            isError = error != null,
        )
        if (error != null) {
            AppText(
                text = error,
                color = cs.error,
                style = AppTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Campo de fecha cliqueable: muestra la fecha formateada (o [vacio] si no hay fecha) y
 * llama a [onAbrir] al pulsarlo. Debajo muestra el error o, si no hay, el texto de ayuda.
 */
@Composable
private fun CampoFecha(
    valor: String,
    label: String,
    icono: ImageVector,
    error: String?,
    enabled: Boolean,
    vacio: String,
    ayuda: String,
    onAbrir: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = label,
            color = if (error != null) cs.error else cs.onSurface,
            style = AppTheme.typography.labelLarge,
        )
        // The whole row acts as the button. The border follows the error state, and hover, pointer
        // and click are all disabled together by enabled.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(cs.surface)
                .border(
                    Dimens.borderWidth,
                    if (error != null) cs.error else appDividerColor,
                    AppTheme.shapes.small,
                )
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onAbrir)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
            // isBlank rather than isEmpty, so a value made only of spaces also shows the vacio
            // text in the muted color. Non-blank values go through fechaSoloDia for display.
            AppText(
                text = if (valor.isBlank()) vacio else valor.fechaSoloDia(),
                modifier = Modifier.weight(1f),
                color = if (valor.isBlank()) cs.onSurfaceVariant else cs.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.bodyMedium,
            )
            AppIcon(
                imageVector = AppIcons.calendarToday,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
        }
        // This line is always present, so the field keeps the same height whether it shows the
        // error or the help text. The error wins when both are available.
        AppText(
            text = error ?: ayuda,
            color = if (error != null) cs.error else cs.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
        )
    }
}

// Dropdown field: a label, the current value with an icon, and a menu opened from that field.
@Composable
private fun CampoDesplegableEmpleado(
    label: String,
    valor: String,
    icono: ImageVector,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
) {
    val cs = AppTheme.colorScheme
    // Open state is local to each dropdown instance. A click on the row sets it, and the onDismiss
    // callback passed to the menu clears it.
    var abierto by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Unlike the text and date fields, this label never changes color, because the dropdown
        // has no error state.
        AppText(label, color = cs.onSurface, style = AppTheme.typography.labelLarge)
        // The menu is placed in the same Box as the field row, so it is laid out relative to that
        // field.
        Box {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(cs.surface)
                    .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled)
                    .desktopPointer(enabled)
                    .clickable(enabled = enabled) { abierto = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(icono, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                AppText(
                    text = valor,
                    modifier = Modifier.weight(1f),
                    color = cs.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.bodyMedium,
                )
                AppIcon(AppIcons.expandMore, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            }
            AppDropdownMenu(expanded = abierto, onDismiss = { abierto = false }, options = opciones)
        }
    }
}

/**
 * A muted, rounded explanatory note: the secondaryContainer color at 35% opacity behind small
 * text, spanning the full width.
 */
@Composable
private fun Explicacion(texto: String) {
    val cs = AppTheme.colorScheme
    AppText(
        text = texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.secondaryContainer.copy(alpha = 0.35f))
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        style = AppTheme.typography.bodySmall,
        color = cs.onSecondaryContainer,
    )
}

/**
 * The when is exhaustive over the enum. Adding a TipoEmpleado constant will not compile until a
 * description is added here.
 */
private fun descripcionTipoEmpleado(tipo: TipoEmpleado): String = when (tipo) {
    TipoEmpleado.FORMAL -> "Contrato escrito con prestaciones de ley (IGSS, bono 14, aguinaldo). Ideal para personal de planta con jornada continua."
    TipoEmpleado.JORNAL -> "Pago por día o por jornada, sin prestaciones continuas. Común en carga, limpieza, campo o tareas puntuales."
    TipoEmpleado.INFORMAL -> "Colaborador eventual sin vínculo laboral formal. Útil para registrar apoyo esporádico o transitorio."
}

/**
 * Exhaustive over TipoContrato, the same as the employee type descriptions: each contract type
 * must have a text.
 */
private fun descripcionTipoContrato(tipo: TipoContrato): String = when (tipo) {
    TipoContrato.COMPLETO -> "Jornada ordinaria completa (8 h/día, 48 h/semana). El empleado cubre el horario habitual del negocio."
    TipoContrato.PARCIAL -> "Medio tiempo o jornada reducida. Ejemplo: 4 h/día, solo fines de semana o turno nocturno parcial."
    TipoContrato.TEMPORAL -> "Contrato por plazo fijo o proyecto. Ejemplo: temporada navideña, cosecha, evento especial o refuerzo puntual."
}

/**
 * Splits on single spaces, lowercases each piece and uppercases its first character. Empty pieces
 * survive, so runs of spaces are kept. For example, "jUAN  carlos" becomes "Juan  Carlos".
 */
fun mayusculaPorPalabraEmpleado(v: String): String =
    v.split(" ").joinToString(" ") { palabra ->
        palabra.lowercase().replaceFirstChar { c -> c.uppercase() }
    }

/**
 * A create-mode preview with every main field filled and default callbacks, so the buttons do
 * nothing.
 */
@Preview(name = "Registrar empleado", widthDp = 560, heightDp = 1100)
@Composable
private fun EmpleadoFormNuevoPreview() {
    TiendaAppSaaSTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.scrim.copy(alpha = 0.4f)) {
            EmpleadoFormPanel(
                state = EmpleadosUiState(panelMode = EmpleadoPanelMode.CREAR, form = EmpleadoFormState(
                    nombres = "Juan Carlos",
                    apellidos = "Pérez López",
                    dpi = "1234567890101",
                    telefono = "5555 1234",
                    direccion = "Zona 1, Ciudad de Guatemala",
                    fechaNacimiento = "1990-05-15",
                    fechaIngreso = "2026-07-06",
                    tipoEmpleado = TipoEmpleado.FORMAL,
                    tipoContrato = TipoContrato.COMPLETO,
                )),
                callbacks = EmpleadoFormCallbacks(),
            )
        }
    }
}

/**
 * A dark-theme preview that shows the save error banner, a Nombres error and a start-date error at
 * the same time. The date field has no value, so it shows its placeholder.
 */
@Preview(name = "Registrar empleado con errores", widthDp = 560, heightDp = 1000)
@Composable
private fun EmpleadoFormErroresPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.scrim.copy(alpha = 0.4f)) {
            EmpleadoFormPanel(
                state = EmpleadosUiState(panelMode = EmpleadoPanelMode.CREAR, form = EmpleadoFormState(
                    tipoEmpleado = TipoEmpleado.JORNAL,
                    tipoContrato = TipoContrato.PARCIAL,
                    nombresError = "Requerido",
                    fechaIngresoError = "Debe ser YYYY-MM-DD",
                ),
                errorGuardado = "Complete al menos nombres y fecha de contratación"),
                callbacks = EmpleadoFormCallbacks(),
            )
        }
    }
}

/**
 * Reads which date dialog is open. Null means none.
 */
private fun fechaEnEleccion(eligiendoFecha: MutableState<FechaEmpleado?>) =
    eligiendoFecha.value

/**
 * Reads a dropdown's open flag held in a MutableState.
 */
private fun desplegableAbierto(abierto: MutableState<Boolean>) =
    abierto.value

/**
 * Setting null closes the date dialog, while a FechaEmpleado value opens it for that field.
 */
private fun cambiarFechaEnEleccion(eligiendoFecha: MutableState<FechaEmpleado?>, empleado: FechaEmpleado?) {
    eligiendoFecha.value = empleado
}

/**
 * Writes a dropdown's open flag. Any composable reading the same state recomposes.
 */
private fun cambiarDesplegableAbierto(abierto: MutableState<Boolean>, valor: Boolean) {
    abierto.value = valor
}

// Close button of the panel header; disabled while the form is blocked.
@Composable
private fun BotonCerrarPanel(callbacks: EmpleadoFormCallbacks, bloqueado: Boolean, cs: ColorScheme) {
    AppIconButton(onClick = callbacks.onCancelar, enabled = !bloqueado) {
        AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}

// Small state transforms for the form fields, their update callbacks, and the icons shown beside them.

private fun nombreLimitado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(nombres = mayusculaPorPalabraEmpleado(v.take(MAX_NOMBRE)), nombresError = null)

/**
 * Wraps nombreLimitado as a transform. For example, "ana MARÍA" becomes "Ana María", and
 * nombresError is cleared on every change.
 */
private fun onNombreChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> nombreLimitado(it, m) }
}

/**
 * A decorative icon with no content description, tinted in the muted variant color.
 */
@Composable
private fun PersonIcon(cs: ColorScheme) { AppIcon(AppIcons.Person, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Truncates to MAX_NOMBRE before capitalizing and clears apellidosError, the same as the nombres
 * helper.
 */
private fun apellidoLimitado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(apellidos = mayusculaPorPalabraEmpleado(v.take(MAX_NOMBRE)), apellidosError = null)

/**
 * Applies apellidoLimitado to the current form through the update transform.
 */
private fun onApellidoChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> apellidoLimitado(it, m) }
}

@Composable
private fun ApellidoPersonIcon(cs: ColorScheme) { AppIcon(AppIcons.Person, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Digits are filtered first and then capped. For example, "1234-5678 90101x" becomes
 * "1234567890101". No error property is touched.
 */
private fun documentoDigitos(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(dpi = v.filter { it.isDigit() }.take(MAX_DPI))

/**
 * Applies documentoDigitos through the update transform.
 */
private fun onDocumentoChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> documentoDigitos(it, m) }
}

@Composable
private fun BadgeIcon(cs: ColorScheme) { AppIcon(AppIcons.Badge, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Only the length is limited, so spaces, dashes and other symbols are kept as typed.
 */
private fun telefonoLimitado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(telefono = v.take(MAX_TELEFONO))

private fun onTelefonoChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> telefonoLimitado(it, m) }
}

@Composable
private fun PhoneIcon(cs: ColorScheme) { AppIcon(AppIcons.Phone, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Trims before truncating and clears emailError on every change.
 */
private fun emailLimitado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(email = v.trim().take(MAX_EMAIL), emailError = null)

private fun onEmailChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> emailLimitado(it, m) }
}

@Composable
private fun EmailIcon(cs: ColorScheme) { AppIcon(AppIcons.Email, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Uppercases only the first character of the whole string and leaves the rest unchanged. For
 * example, "cajero de turno" becomes "Cajero de turno". No length cap is applied.
 */
private fun capitalizado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(cargo = v.replaceFirstChar { it.uppercaseChar() })

/**
 * The cargo field in SeccionEmpleado uses this helper, so typed job titles get their first letter
 * uppercased.
 */
private fun actualizarCargo(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> capitalizado(it, m) }
}

// Client section of the employee form: names, DPI, birth date, phone, email and address.
@Composable
private fun ColumnScope.seccionCliente(
    form: EmpleadoFormState, bloqueado: Boolean, update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit,
    foco: FocusRequester, cs: ColorScheme, eligiendoFecha: MutableState<FechaEmpleado?>,
) {
    // Nombres and apellidos share the row equally through weight(1f) each.
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Here the raw text is stored as typed, with no length cap and no capitalization. The
        // focus requester from the panel is attached to this field only.
        AppTextField(
            form.nombres,
            { valor ->
                update {
                    // The error is recomputed only if one already exists. A null nombresError
                    // stays null while typing. An existing error becomes the second part of
                    // validarNombres' result, and it disappears when that result is null.
                    previous ->
                    previous.copy(
                        nombres = valor,

                        nombresError = previous.nombresError?.let { validarNombres(valor)?.second },
                    )

                }
            },

            modifier = Modifier
                .weight(1f)
                .focusRequester(foco),
            label = "Nombres *",

            supportingText = form.nombresError ?: "Ejemplo: Juan Carlos, María Elena.",

            leadingIcon = {
                Icon(AppIcons.person, contentDescription = null, tint = cs.onSurfaceVariant)
            },

            enabled = !bloqueado,

            isError = form.nombresError != null,
        )

        // Same pattern as Nombres, but the supporting text shows only the error, so there is no
        // example line when the field is valid.
        AppTextField(
            form.apellidos,
            { valor ->
                update {
                    // Reuses the names validator. The error is refreshed only while one exists,
                    // and any "NOMBRE" in the returned message is replaced with "APELLIDO".
                    previous ->
                    previous.copy(
                        apellidos = valor,

                        apellidosError = previous.apellidosError?.let { validarNombres(valor)?.second?.replace("NOMBRE", "APELLIDO") },
                    )

                }
            },

            modifier = Modifier.weight(1f),
            label = "Apellidos *",

            supportingText = form.apellidosError,

            leadingIcon = {
                Icon(AppIcons.person, contentDescription = null, tint = cs.onSurfaceVariant)
            },

            enabled = !bloqueado,

            isError = form.apellidosError != null,
        )

    }

    // DPI: solo dígitos; se filtra en el cambio
    AppTextField(
        form.dpi, { update { previous -> previous.copy(dpi = soloNumerosLimite(it, MAX_DPI)) } },
        modifier = Modifier.fillMaxWidth(), label = "DPI (opcional)",
        supportingText = "Documento Personal de Identificación — 13 dígitos. Único por empresa.  ${form.dpi.length}/13",
        leadingIcon = {
            Icon(AppIcons.badge, contentDescription = null, tint = cs.onSurfaceVariant)
        },
        enabled = !bloqueado,
    )

    // The birth date never shows an error because null is passed. Clicking it opens the shared
    // dialog for NACIMIENTO, which caps the choice at today.
    CampoFecha(
        form.fechaNacimiento, "Fecha de nacimiento (opcional)",
        AppIcons.cake, null, enabled = !bloqueado, vacio = "Sin definir",
        ayuda = "Selecciona la fecha en el calendario.",
    ) { eligiendoFecha.value = FechaEmpleado.NACIMIENTO }

    // Phone and email share one row with equal weights.
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The phone is stored exactly as typed. No cap or filter is applied in this field.
        AppTextField(
            form.telefono, { update { previous -> previous.copy(telefono = it) } },
            modifier = Modifier.weight(1f), label = "Teléfono (opcional)",
            supportingText = "Ejemplo: 5555-1234. Puede ser móvil o fijo.",
            leadingIcon = {
                Icon(AppIcons.phone, contentDescription = null, tint = cs.onSurfaceVariant)
            },
            enabled = !bloqueado,
        )

        // Any keystroke clears emailError, so a validation message disappears as soon as the user
        // edits the address.
        AppTextField(
            form.email, { update { previous -> previous.copy(email = it, emailError = null) } },
            modifier = Modifier.weight(1f), label = "Correo electrónico (opcional)",
            supportingText = form.emailError ?: "Puede usarse para notificaciones o para crear acceso al sistema.",
            leadingIcon = {
                Icon(AppIcons.email, contentDescription = null, tint = cs.onSurfaceVariant)
            },
            enabled = !bloqueado, isError = form.emailError != null,
        )

    }

    // Multi-line field that shows two to four lines, with no error state and no length cap.
    AppTextField(
        form.direccion, { update { previous -> previous.copy(direccion = it) } },
        modifier = Modifier.fillMaxWidth(), label = "Dirección (opcional)",
        singleLine = false,
        minLines = 2,
        maxLines = 4,
        supportingText = "Colonia, calle, número de casa o apartamento.",
        enabled = !bloqueado,
    )

}

// Small helpers that update the form state with capitalised text (at most 50 characters)
// or a chosen contract or employee type, and two icon builders for the panel.
@Composable
private fun ContenidoCargo(cs: ColorScheme) {
    // A decorative briefcase icon used as the leading icon of the cargo field.
    AppIcon(AppIcons.businessCenter, contentDescription = null, tint = cs.onSurfaceVariant)
}

/**
 * Same truncate-then-capitalize result as nombreLimitado, but leaves nombresError untouched.
 */
private fun updateNombre(update: ((EmpleadoFormState) -> EmpleadoFormState)->Unit, v: String) {
    update { it.copy(nombres = v.take(MAX_NOMBRE).let(::mayusculaPorPalabraEmpleado)) }
}

@Composable
private fun ContenidoDepartamento(cs: ColorScheme) {
    // A decorative building icon used as the leading icon of the departamento field.
    AppIcon(AppIcons.business, contentDescription = null, tint = cs.onSurfaceVariant)
}

/**
 * Truncates and capitalizes apellidos without clearing apellidosError.
 */
private fun updateApellido(update: ((EmpleadoFormState) -> EmpleadoFormState)->Unit, v: String) {
    update { it.copy(apellidos = v.take(MAX_NOMBRE).let(::mayusculaPorPalabraEmpleado)) }
}

/**
 * Replaces only tipoContrato. Every other property is copied unchanged.
 */
private fun updateTipoContrato(update: ((EmpleadoFormState) -> EmpleadoFormState)->Unit, tipo: TipoContrato) {
    update { it.copy(tipoContrato = tipo) }
}

/**
 * Replaces only tipoEmpleado. Every other property is copied unchanged.
 */
private fun updateTipoEmpleado(update: ((EmpleadoFormState) -> EmpleadoFormState)->Unit, tipo: TipoEmpleado) {
    update { it.copy(tipoEmpleado = tipo) }
}

// Section of the employee form that holds the job, department, employee type,
// contract type and start-date fields.
@Composable
internal fun ColumnScope.SeccionEmpleado(
    form: EmpleadoFormState,
    bloqueado: Boolean,
    update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit,
    cs: ColorScheme,
    eligiendoFecha: MutableState<FechaEmpleado?>
) {
    // Top alignment keeps both fields level even when their supporting texts wrap to different
    // heights.
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium), verticalAlignment = Alignment.Top) {
        // Cargo goes through actualizarCargo, which uppercases the first character of the text.
        AppTextField(form.cargo, { actualizarCargo(update, it) }, Modifier.weight(1f),
            "Cargo (opcional)",
            supportingText = "Ejemplo: Vendedor, Cajero, Supervisor de bodega, Mesero.",
            leadingIcon = { ContenidoCargo(cs) },
            enabled = !bloqueado)
        AppTextField(form.departamento, { actualizarDepartamento(update, it) }, Modifier.weight(1f),
            "Departamento (opcional)",
            supportingText = "Ejemplo: Ventas, Bodega, Administración, Cocina.",
            leadingIcon = { ContenidoDepartamento(cs) },
            enabled = !bloqueado)
    }
    // One option is built for every TipoEmpleado entry, and the current type is marked as
    // selected. Choosing an option hands the form to copiarConTipoEmpleado through update.
    CampoDesplegableEmpleado("Tipo de empleado *", form.tipoEmpleado.label, AppIcons.ManageAccounts, !bloqueado,
        TipoEmpleado.entries.map { t -> AppMenuOption(t.label, { update { copiarConTipoEmpleado(t, it) } }, t == form.tipoEmpleado) })
    // The note follows the current selection, so it changes as soon as a different type is chosen.
    Explicacion(descripcionTipoEmpleado(form.tipoEmpleado))
    // Built the same way as the employee type dropdown, over every TipoContrato entry.
    CampoDesplegableEmpleado("Tipo de contrato *", form.tipoContrato.label, AppIcons.Assignment, !bloqueado,
        TipoContrato.entries.map { t -> AppMenuOption(t.label, { update { copiarConTipoContrato(t, it) } }, t == form.tipoContrato) })
    Explicacion(descripcionTipoContrato(form.tipoContrato))
    // The start date shows fechaIngresoError and opens the shared dialog for INGRESO, which has no
    // maximum date. Picking a date clears that error.
    CampoFecha(form.fechaIngreso, "Fecha de ingreso *", AppIcons.CalendarMonth, form.fechaIngresoError, !bloqueado,
        "Seleccionar fecha *", "Fecha en que el empleado comenzó a trabajar.", { eligiendoFecha.value = FechaEmpleado.INGRESO })
}

// -- helpers de UI -------------------------------------------------------------

/** Contenido central del botón Guardar/Registrar: con spinner si está [bloqueado], texto si no. */
@Composable
private fun RowScope.BotonGuardarContenido(
    bloqueado: Boolean,
    esEdicion: Boolean,
    cs: ColorScheme
) {
    // The spinner, a spacer and the "Guardando..." text replace the label while blocked. The
    // RowScope receiver lets it sit directly in a button's row content.
    if (bloqueado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        // When not blocked, the label depends on the mode: "Guardar cambios" when editing,
        // otherwise "Registrar".
        AppText(if (esEdicion) "Guardar cambios" else "Registrar")
    }
}

// -- mapeo de fechas -----------------------------------------------------------

/** Escribe la fecha elegida en su campo; al cambiar la fecha de ingreso se limpia su error. */
private fun EmpleadoFormState.actualizarFecha(
    campo: FechaEmpleado,
    fecha: LocalDate
): EmpleadoFormState =
    if (campo == FechaEmpleado.NACIMIENTO) copy(fechaNacimiento = fecha.toString())
    else copy(fechaIngreso = fecha.toString(), fechaIngresoError = null)

/** Handler del selector de fecha: cierra el diálogo y actualiza el campo correspondiente. */
private fun alElegirFecha(
    campo: FechaEmpleado,
    fecha: LocalDate,
    eligiendoFecha: MutableState<FechaEmpleado?>,
    update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit
) {
    // Closes the dialog first by clearing the shared date state. The chosen date is then written
    // into the matching property.
    eligiendoFecha.value = null
    // actualizarFecha picks the property from campo, and it also clears fechaIngresoError when the
    // start date is written.
    update { it.actualizarFecha(campo, fecha) }
}
