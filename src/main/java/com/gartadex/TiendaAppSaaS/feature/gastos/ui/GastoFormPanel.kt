/*
 * Builds the expense form used both to register a new expense and to edit an existing one, driven
 * by a GastosUiState and a GastoFormCallbacks bundle. Every field edit goes through an update
 * function that takes a transform from GastoFormState to GastoFormState, so each handler returns a
 * modified copy of the state instead of mutating it. Each payment row works the same way: a
 * PagoItem sends a new PagoFormItem to onUpdate, and copyPagoAt, removePagoAt and addPago rebuild
 * the payments list. A single bloqueado flag, true while submitting or while edit data loads,
 * disables the inputs and switches the save button to a progress state. The date field and the
 * date picker dialog share one MutableState: the field sets it to open the dialog, and picking a
 * date clears it and stores the date as text.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.gastos.model.MetodoPagoGasto
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

// --- Item de pago ----

@Composable
internal fun PagoItem(
    index: Int,
    pago: PagoFormItem,
    bloqueado: Boolean,
    puedeQuitar: Boolean,
    onUpdate: (PagoFormItem) -> Unit,
    onQuitar: () -> Unit,
    onSeleccionarFuente: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Rows are numbered from one for display, so the entry at index 0 is titled "Pago 1".
            AppText(
                text = "Pago ${index + 1}",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.titleSmall,
            )
            // Ícono con tooltip para quitar el pago.
            if (puedeQuitar) {
                // puedeQuitar removes the delete button from the layout entirely, while bloqueado
                // only disables it.
                AppTooltip("Eliminar pago") {
                    IconButton(onClick = onQuitar, enabled = !bloqueado) {
                        Icon(AppIcons.Delete, "Eliminar pago", tint = cs.error)
                    }
                }
            }
        }
        // The source of money is chosen elsewhere: tapping only calls onSeleccionarFuente, and
        // this field just displays fuenteDineroNombre and fuenteError from the pago.
        CampoSelector(
            valor = pago.fuenteDineroNombre,
            label = "Fuente de dinero *",
            icono = AppIcons.AccountBalanceWallet,
            error = pago.fuenteError,
            enabled = !bloqueado,
            onAbrir = onSeleccionarFuente,
            vacio = "Seleccionar fuente",
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // Each MetodoPagoGasto entry becomes one menu option, and picking it sends a copy of
            // the pago with that method through onUpdate. The third argument is true only for the
            // entry equal to the current method.
            CampoDesplegable(
                label = "Método de pago",
                valor = pago.metodoPago.label,
                icono = AppIcons.CreditCard,
                enabled = !bloqueado,
                opciones = MetodoPagoGasto.entries.map { m ->
                    AppMenuOption(m.label, { onUpdate(pago.copy(metodoPago = m)) }, m == pago.metodoPago)
                },
                modifier = Modifier.weight(1f),
            )
            // Editing the amount also clears montoError. A cleared field arrives as null and is
            // stored as 0, so montoCents is never null, and the takeIf then renders that 0 as an
            // empty field again.
            AppMoneyField(
                // Un monto de cero se muestra como campo vacío.
                cents = pago.montoCents.takeIf { it > 0L },
                onCentsChange = { c -> onUpdate(pago.copy(montoCents = c ?: 0L, montoError = null)) },
                label = "Monto *",
                enabled = !bloqueado,
                isError = pago.montoError != null,
                supportingText = pago.montoError,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(1f),
            )
        }
        // The reference is stored exactly as typed; no length cap is applied on this path.
        AppTextField(
            value = pago.referenciaPago,
            onValueChange = { v -> onUpdate(pago.copy(referenciaPago = v)) },
            label = "Referencia (opcional)",
            enabled = !bloqueado,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = {
                Icon(AppIcons.Search, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp))
            },
        )
    }
}

// A tappable field that shows a value or a placeholder, with a label and an optional hint or error.
@Composable
fun CampoSelector(
    valor: String,
    label: String,
    icono: ImageVector,
    error: String?,
    enabled: Boolean,
    onAbrir: () -> Unit,
    vacio: String = "Seleccionar...",
    ayuda: String? = null
) {
    // The label switches to the error color whenever an error message is present.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(label, style = AppTheme.typography.labelLarge, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
        // clip comes before background and border, so both follow the small shape. clickable comes
        // before padding, so the whole row, padding included, is the tap target.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(Dimens.controlHeight).clip(AppTheme.shapes.small)
                .background(AppTheme.colorScheme.surface)
                .border(Dimens.borderWidth, if (error != null) AppTheme.colorScheme.error else appDividerColor, AppTheme.shapes.small)
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onAbrir)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize), tint = AppTheme.colorScheme.onSurfaceVariant)
            // A blank value, whether empty or whitespace only, shows the vacio placeholder in the
            // muted color. For example, "  " displays "Seleccionar...".
            AppText(
                text = if (valor.isBlank()) vacio else valor,
                modifier = Modifier.weight(1f),
                color = if (valor.isBlank()) AppTheme.colorScheme.onSurfaceVariant else AppTheme.colorScheme.onSurface,
                style = AppTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            AppIcon(AppIcons.chevronRight, null, modifier = Modifier.size(Dimens.smallIconSize), tint = AppTheme.colorScheme.onSurfaceVariant)
        }
        (error ?: ayuda)?.let {
            // The error takes precedence over the hint. If both are given, only the error shows,
            // in the error color; if neither is given, nothing is drawn below the field.
            AppText(it, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        }
    }
}

/**
 * Works in two modes chosen by onBuscarTiempoReal. With a search callback it is an editable text
 * row with a delayed live search. Without one it is a read-only ExposedDropdownMenuBox that lists
 * opciones and reports the picked one through onValorChange.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ComboBoxMaterial(
    valor: String,
    opciones: List<String>,
    onValorChange: (String) -> Unit,
    label: String,
    placeholder: String,
    icono: ImageVector? = null,
    error: String? = null,
    enabled: Boolean = true,
    mensajeAyuda: String? = null,
    onBuscarTiempoReal: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Both modes share this flag, which is remembered by the position of this call in the
    // composition.
    var expandido by remember { mutableStateOf(false) }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        if (onBuscarTiempoReal != null) {
            // The buffer is seeded from valor only on first composition, because remember has no
            // key. Later valor changes from the caller are not copied in, so the buffer keeps what
            // was typed.
            var buffer by remember { mutableStateOf(valor) }
            // Holds the pending delayed search so that every keystroke can cancel the previous one
            // before scheduling its own.
            var jobBusqueda by remember { mutableStateOf<kotlinx.coroutines.Job?>(null) }
            // This scope belongs to this composable, so a pending search is cancelled when the
            // field leaves the composition.
            val scope = rememberCoroutineScope()

            AppText(label, style = AppTheme.typography.labelLarge, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
            // A click on the row toggles expandido; in this mode the flag only changes which
            // expand icon is shown. Focus changes also drive it: gaining focus opens it only when
            // the buffer is non-blank, and losing focus closes it.
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(AppTheme.colorScheme.surface)
                    .border(Dimens.borderWidth, if (error != null) AppTheme.colorScheme.error else appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled)
                    .desktopPointer(enabled)
                    .clickable(enabled = enabled) { expandido = !expandido }
                    .padding(horizontal = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (icono != null) AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize), tint = AppTheme.colorScheme.onSurfaceVariant)
                
                // Each keystroke updates the buffer and calls onValorChange immediately, so the
                // caller always sees the raw text. Only the search callback is delayed.
                BasicTextField(
                    value = buffer,
                    onValueChange = {
                        buffer = it
                        onValorChange(it)
                        if (it.isBlank()) {
                            // Blank text skips the delay: the field opens, any pending search is
                            // cancelled, and the search runs at once with the blank text. Clearing
                            // the field therefore searches immediately instead of 250 ms later.
                            expandido = true
                            jobBusqueda?.cancel()
                            onBuscarTiempoReal(it)
                        } else {
                            // Debounce the live search while typing
                            jobBusqueda?.cancel()
                            // Each keystroke restarts a 250 ms timer. Typing "a" then "b" quickly
                            // cancels the job for "a", so only "ab" is searched, 250 ms after the
                            // last key. The lambda captures that keystroke's text, not the buffer.
                            jobBusqueda = scope.launch { delay(250); onBuscarTiempoReal(it) }
                        }
                    },
                    modifier = Modifier.weight(1f)
                        .onFocusChanged { if (it.isFocused && buffer.isNotBlank()) expandido = true else if (!it.isFocused) expandido = false },
                    singleLine = true,
                    enabled = enabled,
                    textStyle = AppTheme.typography.bodyMedium.copy(color = AppTheme.colorScheme.onSurface),
                    decorationBox = @Composable { innerTextField ->
                        if (buffer.isEmpty()) AppText(placeholder, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
                        // The placeholder checks isEmpty rather than isBlank, so a buffer holding
                        // only spaces hides it.
                        innerTextField()
                    }
                )
                
                // The icon mirrors expandido: expandLess while open, expandMore while closed.
                AppIcon(
                    if (expandido) AppIcons.expandLess else AppIcons.expandMore,
                    null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = AppTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            // In read-only mode the menu box handles toggling, and the enabled check makes toggle
            // requests do nothing while the field is disabled.
            ExposedDropdownMenuBox(
                expanded = expandido,
                onExpandedChange = { if (enabled) expandido = !expandido },
                modifier = Modifier.fillMaxWidth()
            ) {
                AppText(label, modifier = Modifier.padding(bottom = Dimens.spaceSmall), style = AppTheme.typography.labelLarge, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
                // The field is read-only and ignores typed input, so valor changes only when a
                // menu item calls onValorChange. The PrimaryNotEditable anchor ties the menu's
                // position and open/close behavior to this field.
                TextField(
                    value = valor,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
                    textStyle = AppTheme.typography.bodyMedium.copy(color = AppTheme.colorScheme.onSurface),
                    readOnly = true,
                    placeholder = { AppText(placeholder, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodyMedium) },
                    leadingIcon = if (icono != null) {{ AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize), tint = AppTheme.colorScheme.onSurfaceVariant) }} else null,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandido) },
                    isError = error != null,
                    supportingText = { AppText(error ?: mensajeAyuda ?: "", style = AppTheme.typography.bodySmall) },
                    colors = TextFieldDefaults.colors(
                        unfocusedContainerColor = AppTheme.colorScheme.surface,
                        focusedContainerColor = AppTheme.colorScheme.surface,
                        errorContainerColor = AppTheme.colorScheme.surface,
                        unfocusedTextColor = AppTheme.colorScheme.onSurface,
                        focusedTextColor = AppTheme.colorScheme.onSurface,
                        unfocusedIndicatorColor = appDividerColor,
                        focusedIndicatorColor = AppTheme.colorScheme.primary,
                        unfocusedPlaceholderColor = AppTheme.colorScheme.onSurfaceVariant,
                        focusedPlaceholderColor = AppTheme.colorScheme.onSurfaceVariant
                    ),
                    enabled = enabled
                )
                // Picking an option reports it and then closes the menu; dismissing from outside
                // only closes it.
                ExposedDropdownMenu(expanded = expandido, onDismissRequest = { expandido = false }) {
                    opciones.forEach { opcion ->
                        DropdownMenuItem(text = { AppText(opcion, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.bodyMedium) }, onClick = { onValorChange(opcion); expandido = false })
                    }
                }
            }
        }
        // The hint is drawn below both modes and turns to the error color when an error is
        // present.
        mensajeAyuda?.let { AppText(it, style = AppTheme.typography.bodySmall, color = if (error != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurfaceVariant) }
    }
}

// A labelled dropdown field: a label above a bordered row with an icon, the current
// value and an expand icon, plus the dropdown menu of options.
@Composable
fun CampoDesplegable(
    label: String,
    valor: String,
    icono: ImageVector,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    modifier: Modifier = Modifier,
) {
    val colores = AppTheme.colorScheme
    // The open state is local. A click on the row sets it to true, and only AppDropdownMenu's
    // onDismiss resets it here.
    var abierto by remember { mutableStateOf(false) }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = label,
            style = AppTheme.typography.labelLarge,
            color = colores.onSurface,
        )
        // Wrapping the row and the menu in one Box lets the menu position itself against the row.
        Box {
            // Unlike CampoSelector, this row has no error state; its border always uses the
            // divider color.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(colores.surface)
                    .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled = enabled)
                    .clickable(enabled = enabled, onClick = { abierto = true })
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    icon = icono,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = colores.onSurfaceVariant,
                )
                // The value is shown as given; a blank value has no placeholder here.
                AppText(
                    text = valor,
                    style = AppTheme.typography.bodyMedium,
                    color = colores.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The icon is always expandMore, whether or not the menu is open.
                AppIcon(
                    icon = AppIcons.expandMore,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = colores.onSurfaceVariant,
                )
            }
            AppDropdownMenu(
                expanded = abierto,
                onDismiss = { abierto = false },
                options = opciones,
            )
        }
    }
}

/**
 * Formulario de alta y edición del gasto, armado con las secciones de este archivo: título y cuenta,
 * fecha y datos del proveedor, pagos (sólo al registrar) y el botón de guardar.
 */
@Composable
fun GastoFormPanel(uiState: GastosUiState, callbacks: GastoFormCallbacks, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    val form = uiState.form
    // Only the EDITAR panel mode counts as editing; any other mode renders the register variant.
    val esEdicion = uiState.panelMode == GastoPanelMode.EDITAR
    // This is true only when an expense being edited exists, has a type, and that type reports
    // esEspecie. A null anywhere along the chain gives false.
    val esEspecie = uiState.gastoEnEdicion?.tipo?.esEspecie == true
    // Either flag locks the form: inputs, the cancel button and the save button are disabled, and
    // the save button shows progress.
    val bloqueado = uiState.isSubmitting || uiState.isLoadingEdicion
    // Remembered so that the same FocusRequester stays attached to the title field across
    // recompositions.
    val foco = remember { FocusRequester() }
    // Kept as a MutableState object rather than a delegated var so it can be passed down: the date
    // field writes true, and the dialog below reads it.
    val eligiendoFecha = remember { mutableStateOf(false) }
    AppElevatedCard(modifier) {
        // verticalScroll comes before padding, so the padding scrolls along with the content.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(if (esEdicion) "Editar gasto" else "Registrar gasto", Modifier.weight(1f), style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                CancelButton(callbacks, bloqueado, cs)
            }
            // A progress bar is shown while the data of the expense being edited loads.
            if (uiState.isLoadingEdicion) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // A failed edit load shows the message with a retry action next to it.
            uiState.errorEdicion?.let { AppText(it, color = cs.error); AppTextActionButton("Reintentar", callbacks.onReintentar) }
            SeccionCliente(form, foco, bloqueado, callbacks.onUpdate, esEdicion, esEspecie, callbacks)
            seccionClienteFields(esEdicion, form, bloqueado, esEspecie, callbacks.onUpdate, eligiendoFecha, cs)
            // Payment rows appear only when registering; an edit shows none.
            if (!esEdicion) PagosSection(form, callbacks.onUpdate, bloqueado, callbacks, AppTheme.typography, cs)
            uiState.errorFormulario?.let { AppText(it, color = cs.error) }
            // Disabled while bloqueado, so the save action cannot be started again while a save is
            // in progress.
            AppButton(onClick = callbacks.onGuardar, modifier = Modifier.fillMaxWidth(), enabled = !bloqueado) {
                GastoFormButtonContent(bloqueado, cs, esEdicion)
            }
        }
    }
    // The dialog is composed outside the card, so it does not depend on the card's scrolling
    // layout.
    if (eligiendoFecha.value) {
        // The picker opens on the stored date when it parses as an ISO date. A blank or malformed
        // value throws inside runCatching and becomes null, so the dialog opens on uiState.hoy
        // instead.
        AppDatePickerDialog(
            initial = runCatching { LocalDate.parse(form.fechaGasto) }.getOrNull() ?: uiState.hoy,
            hoy = uiState.hoy,
            onDismiss = { eligiendoFecha.value = false },
            onSelect = { fecha -> gastoFormDateSelected(callbacks.onUpdate, eligiendoFecha, fecha) },
        )
    }
}

@Composable
private fun CloseIcon(cs: ColorScheme) {
    // The "Cerrar" description gives the otherwise text-less close button an accessible label.
    AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
}

@Composable
private fun CancelButton(callbacks: GastoFormCallbacks, bloqueado: Boolean, cs: ColorScheme) {
    // Closes the panel through onCancelar, and is disabled while the form is locked.
    AppIconButton(
        onClick = callbacks.onCancelar,
        enabled = !bloqueado
    ) {
        CloseIcon(cs)
    }
}

@Composable
private fun ColumnScope.SeccionCliente(
    form: GastoFormState,
    foco: FocusRequester,
    bloqueado: Boolean,
    update: ((GastoFormState) -> GastoFormState) -> Unit,
    esEdicion: Boolean,
    esEspecie: Boolean,
    callbacks: GastoFormCallbacks
) {

    // remember(update) keeps one handler instance for as long as update stays the same. take(255)
    // caps the title, so pasting 300 characters stores the first 255 and the counter reads
    // 255/255. The error message replaces the counter while present.
    AppTextField(
        value = form.descripcion,
        // Typing a new title also clears the previous validation error.
        onValueChange = remember(update) {
            { v: String -> update { it.copy(descripcion = v.take(255), descripcionError = null) } }
        },
        modifier = Modifier.fillMaxWidth().focusRequester(foco),
        label = "Título del gasto *",
        supportingText = form.descripcionError ?: "Ejemplo: Compra de insumos de limpieza, Pago de alquiler.  ${form.descripcion.length}/255",
        enabled = !bloqueado,
        isError = form.descripcionError != null,
        fontWeight = FontWeight.SemiBold
    )


    // When registering, both selectors always show; when editing, they are hidden only for an
    // expense whose type is especie.
    if (!esEdicion || !esEspecie) {
        // The category selector never shows an error and always shows its example hint.
        CampoSelector(
            valor = form.clasificacionNombre,
            label = "Categoría *",
            icono = AppIcons.category,
            error = null,
            enabled = !bloqueado,
            onAbrir = callbacks.onSeleccionarCuenta, // Abre selector de categorías
            vacio = "Seleccionar categoría",
            ayuda = "Ejemplo: Gastos Operativos, Gastos Administrativos."
        )

        // The subcuenta error comes from the form state, and the hint text depends on whether the
        // expense is being registered or edited.
        CampoSelector(
            valor = form.cuentaContableNombre,
            label = "Subcuenta *",
            icono = AppIcons.folder,
            error = form.cuentaContableError,
            enabled = !bloqueado,
            onAbrir = callbacks.onSeleccionarSubcuenta,
            vacio = "Seleccionar subcuenta",
            ayuda = if (esEdicion)
                "Si la cambias, el gasto guarda quién la corrigió y cuándo."
            else
                "Cuenta específica dentro de la categoría seleccionada."
        )
    }
}

private fun updateReferencia(update: ((GastoFormState) -> GastoFormState) -> Unit, v: String) {
    // This path caps the external reference at 150 characters.
    update { it.copy(referenciaExterna = v.take(150)) }
}

private fun onProveedorChange(update: ((GastoFormState) -> GastoFormState) -> Unit, v: String) {
    // The supplier text is stored without any length cap.
    update { it.copy(proveedorDescripcion = v) }
}

private fun setEligiendoFecha(eligiendoFecha: MutableState<Boolean>, valor: Boolean) {
    // Writing true opens the date picker dialog that GastoFormPanel composes.
    eligiendoFecha.value = valor
}

// ── Sección cliente ────────────────────────────────────────────────────────────
@Composable
private fun ColumnScope.seccionClienteFields(
    esEdicion: Boolean,
    form: GastoFormState,
    bloqueado: Boolean,
    esEspecie: Boolean,
    update: ((GastoFormState) -> GastoFormState) -> Unit,
    eligiendoFecha: MutableState<Boolean>,
    cs: androidx.compose.material3.ColorScheme
) {
    // The date can only be set when registering; when editing the date field is not shown.
    if (!esEdicion) {
        val fechaPorDefecto = form.fechaGasto.fechaSoloDia()
        // A blank date yields an empty value, so CampoSelector shows its default "Seleccionar..."
        // placeholder instead of formatting nothing.
        val fechaValue = if (form.fechaGasto.isBlank()) "" else fechaPorDefecto
        CampoSelector(
            valor = fechaValue,
            label = "Fecha del gasto",
            icono = AppIcons.CalendarMonth,
            error = form.fechaGastoError,
            enabled = !bloqueado,
            onAbrir = { setEligiendoFecha(eligiendoFecha, true) },
            ayuda = "Por defecto es hoy. Cámbiala si el gasto ocurrió en otra fecha."
        )
    }

    // Supplier and external reference are hidden for especie expenses, but observation is always
    // shown.
    if (!esEspecie) {
        AppTextField(
            value = form.proveedorDescripcion,
            onValueChange = { v -> onProveedorChange(update, v) },
            modifier = Modifier.fillMaxWidth(),
            label = "Proveedor",
            placeholder = "Nombre del proveedor o comercio.",
            leadingIcon = { AppIcon(AppIcons.Store, null, tint = cs.onSurfaceVariant) },
            enabled = !bloqueado
        )
    }

    // The observation is capped at 5000 characters and grows from 2 to 5 visible lines.
    AppTextField(
        value = form.observacion,
        onValueChange = { v -> update { it.copy(observacion = v.take(5000)) } },
        modifier = Modifier.fillMaxWidth(),
        label = "Observación",
        placeholder = "Notas adicionales sobre el gasto.",
        enabled = !bloqueado,
        singleLine = false,
        minLines = 2,
        maxLines = 5
    )

    if (!esEspecie) {
        // The external reference typed here is capped at 100 characters.
        AppTextField(
            value = form.referenciaExterna,
            onValueChange = { v -> update { it.copy(referenciaExterna = v.take(100)) } },
            modifier = Modifier.fillMaxWidth(),
            label = "Referencia externa",
            placeholder = "Número de factura, boleta o recibo.",
            leadingIcon = { AppIcon(AppIcons.Tag, null, tint = cs.onSurfaceVariant) },
            enabled = !bloqueado
        )
    }
}

// ── Sección pagos ──────────────────────────────────────────────────────────────

// Replacing a payment also clears the payments error.
private fun copyPagoAt(index: Int, nuevo: PagoFormItem, f: GastoFormState): GastoFormState {
    // The list is copied first, so the list inside the previous state is left unchanged.
    val list = f.pagos.toMutableList()
    // The index must be between 0 and size - 1; any other value throws IndexOutOfBoundsException.
    list[index] = nuevo
    return f.copy(pagos = list, pagosError = null)
}

internal fun onPagoChanged(update: ((GastoFormState) -> GastoFormState) -> Unit, index: Int, nuevo: PagoFormItem) {
    // The transform is applied to whatever state update supplies, so the replacement targets the
    // current list at that index.
    update { copyPagoAt(index, nuevo, it) }
}

internal fun removePagoAt(index: Int, f: GastoFormState): GastoFormState {
    // Unlike copyPagoAt, this does not clear pagosError. An out-of-range index throws.
    val list = f.pagos.toMutableList()
    // Later rows shift down one place. Removing index 1 of three moves the former index 2 to index
    // 1, so its title becomes "Pago 2".
    list.removeAt(index)
    return f.copy(pagos = list)
}

internal fun addPago(it: GastoFormState): GastoFormState {
    // Appends a default PagoFormItem at the end, so the new row's index equals the old list size.
    return it.copy(pagos = it.pagos + PagoFormItem())
}

// Content of the save button: a progress indicator while saving, otherwise the action label.
@Composable
private fun RowScope.GastoFormButtonContent(bloqueado: Boolean, cs: ColorScheme, esEdicion: Boolean) {
    // Because bloqueado also covers loading edit data, the button shows "Guardando..." during that
    // load as well.
    if (bloqueado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        AppText(if (esEdicion) "Guardar cambios" else "Registrar")
    }
}

// Closes the date picker and stores the chosen date, clearing its error.
private fun gastoFormDateSelected(
    update: ((GastoFormState) -> GastoFormState) -> Unit,
    eligiendoFecha: MutableState<Boolean>,
    fecha: LocalDate,
) {
    // The dialog is closed first, then the date is stored through update.
    eligiendoFecha.value = false
    // toString on a kotlinx LocalDate gives ISO text, which LocalDate.parse in GastoFormPanel
    // reads back when the picker reopens.
    update { state -> state.copy(fechaGasto = fecha.toString(), fechaGastoError = null) }
}

@Composable
private fun PagoQuitarButton(onQuitar: () -> Unit, bloqueado: Boolean, cs: ColorScheme) {
    // A delete button with an error-tinted close icon, disabled while the form is locked.
    AppIconButton(
        onClick = onQuitar,
        enabled = !bloqueado,
    ) {
        AppIcon(
            icon = AppIcons.close,
            contentDescription = "Eliminar pago",
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = cs.error,
        )
    }
}

// An empty amount is stored as zero.
private fun pagoMontoChanged(onUpdate: (PagoFormItem) -> Unit, pago: PagoFormItem, centavos: Long?) {
    // Unlike the inline amount handler in PagoItem, this path leaves montoError as it is.
    onUpdate(pago.copy(montoCents = centavos ?: 0L))
}

private fun pagoReferenciaChanged(onUpdate: (PagoFormItem) -> Unit, pago: PagoFormItem, v: String) {
    // This path caps the payment reference at 100 characters.
    onUpdate(pago.copy(referenciaPago = v.take(100)))
}

@Composable
private fun PagoReferenciaIcon(cs: ColorScheme) {
    // The tag icon is decorative, so it has no content description.
    AppIcon(
        icon = AppIcons.tag,
        contentDescription = null,
        tint = cs.onSurfaceVariant,
    )
}
