/*
 * Renders the create-or-edit form for a money source from a FuentesUiState snapshot and reports
 * every user action through FuenteFormCallbacks. The panel keeps almost no form data of its own:
 * each input sends callbacks.onUpdate a function that copies the current FuenteFormState with one
 * field changed, and the new state comes back in through the state parameter. Any panelMode other
 * than EDITAR counts as creation. In edit mode the type and internal code become read-only, and
 * the commission field is always shown for banks. While an edit is loading, or has failed to load,
 * the body shows shimmer placeholders or a retry view instead of the fields. isSubmitting locks
 * every control and turns the save button into a progress label, and Ctrl+S or Cmd+S inside the
 * panel calls onGuardar.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Formulario de creación / edición de fuentes de dinero.
 */
@Composable
fun FuenteFormPanel(
    state: FuentesUiState,
    callbacks: FuenteFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    val form = state.form
    // Only EDITAR switches to edit mode, so every other FuentePanelMode value, present or added
    // later, gets the creation texts, the editable type picker and the editable code.
    val esNuevo = state.panelMode != FuentePanelMode.EDITAR
    // While a save is in progress, this one flag disables the close button, the cancel button, the
    // save button and every editable input below, so the form cannot change under a pending
    // submit.
    val bloqueado = state.isSubmitting
    // update takes a transform from the current form to a new form. Every field here writes
    // through it with copy, so fields the user did not touch keep their values. For example,
    // typing in the name changes only nombre and leaves codigo and the toggles as they were.
    val update = callbacks.onUpdate

    // Both requesters are remembered so the same instance stays attached across recompositions.
    // focoNombre is wired to the name field and focoComision to the POS commission field in the
    // creation group.
    val focoNombre = remember { FocusRequester() }
    val focoComision = remember { FocusRequester() }

    // Ctrl+S / Cmd+S guarda el formulario.
    val onPreviewKey = remember(callbacks) {
        { event: KeyEvent ->
            if (
                event.type == KeyEventType.KeyDown &&
                event.key == Key.S &&
                (event.isCtrlPressed || event.isMetaPressed)
            ) {
                // This is a preview handler, so it sees the key before any focused text field
                // does. Returning true consumes the event, so the S is never typed into the field.
                // Only KeyDown matches, so releasing the keys does not call onGuardar a second
                // time.
                callbacks.onGuardar()
                true
            } else {
                // Returning false lets every other key reach the focused child as usual.
                false
            }
        }
    }

    // The layout has three stacked parts: header, body and footer. In the error and form cases the
    // body takes weight(1f), which pushes the footer to the bottom of the panel. The loading
    // column has no weight, so there the footer sits right under the placeholders.
    Column(
        modifier = modifier.onPreviewKeyEvent(onPreviewKey),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Encabezado con botón cerrar ───────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceMedium,
                    top = Dimens.spaceLarge,
                    bottom = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the title column all the width the close button does not need, so
            // long subtitles wrap instead of pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = if (esNuevo) "Nueva Fuente de Dinero" else "Editar Fuente de Dinero",
                    style = typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = colorScheme.onSurface,
                )
                AppText(
                    text = (
                        if (esNuevo) {
                            "Configura una fuente financiera que represente el origen o destino del dinero dentro del sistema."
                        } else {
                            "Actualiza la configuración permitida para esta fuente financiera sin modificar su tipo ni su código interno."
                        }
                        ),
                    style = typography.bodySmall,
                    color = colorScheme.onSurfaceVariant,
                )
            }
            // Closing calls the same onCancelar as the footer's Cancelar button and is disabled
            // during a save.
            AppTooltip(text = "Cerrar (Esc)") {
                AppIconButton(
                    onClick = callbacks.onCancelar,
                    enabled = !bloqueado,
                    icon = AppIcons.close,
                )
            }
        }

        // ── Cuerpo scrollable ─────────────────────────────────────────────
        when {
            // The branches are checked in order, so a load in progress hides any earlier
            // edicionError. The form fields appear only when neither is set.
            state.isLoadingEdicion -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // These three blocks stand in for the info and type area, the main fields and
                    // the toggle group while the source being edited is fetched.
                    ShimmerBlock(height = 60.dp)
                    ShimmerBlock(height = 220.dp)
                    ShimmerBlock(height = 120.dp)
                }
            }
            // The retry view replaces the whole body and fills the weighted space. onReintentar is
            // expected to start the load again, which leads back to the shimmer branch.
            state.edicionError != null -> {
                ErrorStateView(
                    description = state.edicionError,
                    onRefresh = callbacks.onReintentar,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                )
            }
            else -> {
                // Only this column scrolls. It sits inside the weighted slot, so the header and
                // the footer actions stay visible however long the form gets.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // En edición el foco inicial va al nombre.
                    LaunchedEffect(esNuevo) {
                        // The effect is keyed on esNuevo, so it runs when the form body first
                        // appears and again if the mode flips. Only edit mode moves focus to the
                        // name field. runCatching absorbs the exception requestFocus throws if the
                        // requester is not attached to a node yet.
                        if (!esNuevo) {
                            runCatching { focoNombre.requestFocus() }
                        }
                    }

                    // Error general del formulario.
                    state.submitError?.let { ErrorGuardado(mensaje = it) }

                    // ── Info ──────────────────────────────────────────────
                    AppText(
                        text = (
                            if (esNuevo) {
                                "Las fuentes de dinero permiten registrar de dónde provienen los fondos y hacia dónde se dirigen en las operaciones del sistema."
                            } else {
                                "En edición solo se permiten cambios sobre el nombre, descripción y comportamiento operativo de la fuente."
                            }
                            ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.large)
                            .background(colorScheme.secondaryContainer.copy(alpha = 0.35f))
                            .padding(Dimens.spaceLarge),
                        style = typography.bodySmall,
                        color = colorScheme.onSecondaryContainer,
                    )

                    // ── Tipo de fuente (readonly en edición) ─────────────
                    Column(
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Bottom alignment lines the icon box up with the input box rather than
                        // with the field label above it.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            verticalAlignment = Alignment.Bottom,
                        ) {
                            // In edit mode the type is shown as text only, and its no-op
                            // onValueChange keeps it fixed. A null tipoFuente shows an empty
                            // field.
                            if (!esNuevo) {
                                AppTextField(
                                    value = form.tipoFuente?.etiqueta.orEmpty(),
                                    onValueChange = { },
                                    label = "Tipo de fuente",
                                    modifier = Modifier.weight(1f),
                                    readOnly = true,
                                )
                            } else {
                                // The selection handler is remembered against update. Picking a
                                // type also clears tipoFuenteError in the same copy, so the red
                                // state goes away as soon as a choice is made.
                                CampoTipo(
                                    tipo = form.tipoFuente,
                                    error = form.tipoFuenteError != null,
                                    enabled = !bloqueado,
                                    modifier = Modifier.weight(1f),
                                    onElegir = remember(update) {
                                        { tipo ->
                                            update {
                                                // Changing the type does not reset aplicaComisionPos
                                                // or porcentajeComision. If a user leaves BANCO,
                                                // those values stay in the form while their section
                                                // is hidden.
                                                it.copy(tipoFuente = tipo, tipoFuenteError = null)
                                            }
                                        }
                                    },
                                )
                            }

                            // The square badge is controlHeight on each side so it matches the
                            // field height, and its icon follows the selected type.
                            Box(
                                modifier = Modifier
                                    .size(Dimens.controlHeight)
                                    .clip(AppTheme.shapes.large)
                                    .background(colorScheme.primaryContainer),
                                contentAlignment = Alignment.Center,
                            ) {
                                // With no type chosen, the badge shows the wallet icon that
                                // iconoFormulario returns as its fallback.
                                AppIcon(
                                    icon = iconoFormulario(form.tipoFuente),
                                    tint = colorScheme.onPrimaryContainer,
                                    modifier = Modifier.size(Dimens.smallIconSize),
                                )
                            }
                        }

                        // CampoTipo only receives a Boolean for error styling, so the error
                        // message itself is printed here, under the row.
                        form.tipoFuenteError?.let { error ->
                            AppText(
                                text = error,
                                style = typography.bodySmall,
                                color = colorScheme.error,
                            )
                        }

                        // The help text follows both the mode and the type. A null type falls into
                        // each helper's else branch.
                        AppText(
                            text = (
                                if (esNuevo) {
                                    ayudaTipoCreacion(form.tipoFuente)
                                } else {
                                    ayudaTipoEdicion(form.tipoFuente)
                                }
                                ),
                            style = typography.bodySmall,
                            color = colorScheme.onSurfaceVariant,
                        )
                    }

                    // ── Ajustes POS (solo bancos) ─────────────────────────
                    if (form.tipoFuente == TipoFuente.BANCO) {
                        // Commission settings appear only for BANCO. In creation they sit behind
                        // the POS toggle. In edit mode the percentage field is shown directly,
                        // whatever aplicaComisionPos holds.
                        if (esNuevo) {
                            Grupo {
                                GrupoComisionPos(
                                    form = form,
                                    bloqueado = bloqueado,
                                    update = update,
                                    focoComision = focoComision,
                                )
                            }
                        } else {
                            ComisionPosField(
                                form = form,
                                enabled = !bloqueado,
                                update = update,
                            )
                        }
                    }

                    // ── Código interno ────────────────────────────────────
                    if (esNuevo) {
                        // The internal code can only be typed during creation. Its onChange stores
                        // the raw text, with no trimming or case change here.
                        Campo(
                            valor = form.codigo,
                            onChange = remember(update) { { v -> update { it.copy(codigo = v) } } },
                            label = "Código interno",
                            error = form.codigoError,
                            hint = "Ejemplo: CAJA_PRINCIPAL, BANCO_BI o BOVEDA_GENERAL.",
                            enabled = !bloqueado,
                        )
                    } else {
                        // In edit mode the code is displayed read-only with a fixed explanation in
                        // place of the hint and of any codigoError.
                        AppTextField(
                            value = form.codigo,
                            onValueChange = {},
                            label = "Código interno",
                            supportingText = "El código interno identifica la fuente dentro del sistema y no puede editarse.",
                            modifier = Modifier.fillMaxWidth(),
                            readOnly = true,
                        )
                    }

                    // ── Nombre visible ────────────────────────────────────
                    Campo(
                        valor = form.nombre,
                        onChange = remember(update) { { v -> update { it.copy(nombre = v) } } },
                        label = "Nombre visible",
                        error = form.nombreError,
                        hint = "Este nombre aparecerá en reportes, ventas y movimientos financieros.",
                        enabled = !bloqueado,
                        modifier = Modifier.focusRequester(focoNombre),
                    )

                    // ── Descripción ───────────────────────────────────────
                    Campo(
                        valor = form.descripcion,
                        onChange = remember(update) { { v -> update { it.copy(descripcion = v) } } },
                        label = "Descripción (opcional)",
                        hint = (
                            if (esNuevo) {
                                "Puedes agregar notas adicionales para recordar el uso de esta fuente."
                            } else {
                                "Se pueden agregar notas adicionales para describir mejor el uso de esta fuente."
                            }
                            ),
                        enabled = !bloqueado,
                        singleLine = false,
                    )

                    // ── Grupo de opciones ─────────────────────────────────
                    Grupo {
                        // Both permission toggles share one tinted group. esEdicion only changes
                        // their description texts.
                        InterruptoresPermisos(
                            esEdicion = !esNuevo,
                            form = form,
                            bloqueado = bloqueado,
                            update = update,
                            cs = colorScheme,
                        )
                    }

                    // The extra space keeps the last group from sitting flush against the end of
                    // the scroll area.
                    Spacer(Modifier.height(Dimens.spaceMedium))
                }
            }
        }

        // ── Pie con acciones ───────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is disabled only while submitting. It stays usable during loading and after a
            // load error, so the user can always back out.
            AppTextButton(
                onClick = callbacks.onCancelar,
                enabled = !bloqueado,
            ) {
                AppText(text = "Cancelar")
            }
            // Save also requires the edit data to be loaded without error. The button therefore
            // cannot submit while the fields are replaced by placeholders or by the retry view.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = !bloqueado && !state.isLoadingEdicion && state.edicionError == null,
            ) {
                // While bloqueado is true, the button is disabled and shows the spinner content at
                // the same time.
                ContenidoBotonGuardar(bloqueado = bloqueado, cs = colorScheme, esEdicion = !esNuevo)
            }
        }
    }
}

// ── Helpers de texto e icono ──────────────────────────────────────────────

private fun ayudaTipoCreacion(tipo: TipoFuente?) = when (tipo) {
    // Each helper maps a type to one sentence, and the else branch covers both a null type and any
    // other TipoFuente value.
    TipoFuente.BOVEDA -> "La bóveda representa dinero almacenado físicamente o fondos de reserva."
    TipoFuente.CAJA_OPERATIVA -> "Las cajas operativas se utilizan para movimientos diarios como ventas o pagos."
    TipoFuente.BANCO -> "Utiliza esta opción cuando el dinero se maneja en una cuenta bancaria."
    else -> "Selecciona el tipo de fuente según el origen o manejo del dinero."
}

private fun ayudaTipoEdicion(tipo: TipoFuente?) = when (tipo) {
    TipoFuente.BOVEDA -> "La bóveda representa dinero resguardado físicamente y su clasificación no puede cambiarse en edición."
    TipoFuente.CAJA_OPERATIVA -> "La caja operativa se usa en movimientos diarios y mantiene su tipo original después de creada."
    TipoFuente.BANCO -> "La fuente pertenece a una cuenta bancaria y su tipo queda fijo luego de ser creada."
    else -> "El tipo de fuente no puede modificarse desde esta pantalla."
}

/**
 * Only BANCO and BOVEDA get their own icon. CAJA_OPERATIVA, null and any other value fall back to
 * the wallet icon.
 */
private fun iconoFormulario(tipo: TipoFuente?) = when (tipo) {
    TipoFuente.BANCO -> AppIcons.accountBalance
    TipoFuente.BOVEDA -> AppIcons.lock
    else -> AppIcons.accountBalanceWallet
}

// Field that shows the chosen source type and opens a dropdown menu to pick another one.
@Composable
private fun CampoTipo(
    tipo: TipoFuente?,
    error: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onElegir: (TipoFuente) -> Unit
) {
    // Colors come from the theme here rather than being passed in, unlike the sections that
    // receive cs.
    val cs = AppTheme.colorScheme
    // The menu's open flag is local UI state, remembered for the life of this field. Clicking the
    // row sets it and the menu's dismiss clears it.
    var abierto by remember { mutableStateOf(false) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The label turns red when error is true, matching the red border below.
        AppText(
            text = "Tipo de fuente",
            color = if (error) cs.error else cs.onSurface,
            typography = AppTheme.typography.labelLarge
        )
        Box(contentAlignment = Alignment.TopStart) {
            // clickable, hover and pointer effects all take the same enabled flag, so during a
            // save the menu cannot be opened and the row shows no hover feedback.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(cs.surface)
                    .border(
                        Dimens.borderWidth,
                        if (error) cs.error else appDividerColor,
                        AppTheme.shapes.small
                    )
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled = enabled)
                    .clickable(enabled = enabled) { abierto = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With no type chosen, the row shows a placeholder in the muted color, and long
                // labels are cut to one line with an ellipsis.
                AppText(
                    text = tipo?.etiqueta ?: "Seleccionar...",
                    modifier = Modifier.weight(1f),
                    color = if (tipo == null) cs.onSurfaceVariant else cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    typography = AppTheme.typography.bodyMedium
                )
                AppIcon(
                    AppIcons.expandMore,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = cs.onSurfaceVariant
                )
            }
            // Options follow the declaration order of TipoFuente.entries, and the current type is
            // marked as selected. The list length is fixed, so remember is called the same number
            // of times on every composition.
            AppDropdownMenu(
                expanded = abierto,
                onDismiss = { abierto = false },
                options = TipoFuente.entries.map { t ->
                    AppMenuOption(
                        label = t.etiqueta,
                        onClick = remember(onElegir, t) { { onElegir(t) } },
                        selected = t == tipo,
                        icon = iconoTipoFuente(t)
                    )
                }
            )
        }
    }
}

/** Tasa de comisión por cobro POS, en %. */
@Composable
private fun ComisionPosField(
    form: FuenteFormState,
    enabled: Boolean,
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The text goes into the form as typed, with no filtering at this point. While
    // porcentajeComisionError is set, the error message replaces the help text and the field is
    // styled as an error.
    AppTextField(
        value = form.porcentajeComision,
        onValueChange = { nuevo -> update { f -> f.copy(porcentajeComision = nuevo) } },
        modifier = modifier.fillMaxWidth(),
        label = "Comisión POS (%)",
        isError = form.porcentajeComisionError != null,
        supportingText = form.porcentajeComisionError
            ?: "% que te descuenta el banco por cobros con tarjeta. Déjalo en 0 si esta cuenta es solo para transferencias.",
        enabled = enabled,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        textAlign = TextAlign.End,
    )
}

@Composable
private fun Campo(
    valor: String,
    onChange: (String) -> Unit,
    label: String,
    hint: String,
    error: String? = null,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
) {
    // A field in error swaps its hint for the error message. Single-line fields show exactly one
    // line, and multi-line ones grow from 2 to 4 visible lines.
    AppTextField(
        value = valor,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        label = label,
        isError = error != null,
        supportingText = error ?: hint,
        enabled = enabled,
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 2,
        maxLines = if (singleLine) 1 else 4,
    )
}

@Composable
private fun Grupo(content: @Composable ColumnScope.() -> Unit) {
    // The group is a full-width rounded box on a translucent surfaceVariant background, and its
    // children are spaced evenly inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        content()
    }
}

private fun abiertoValue(abierto: MutableState<Boolean>): Boolean = abierto.value

private fun setAbierto(abierto: MutableState<Boolean>, value: Boolean) { abierto.value = value }

@Preview(name = "Nueva fuente", widthDp = 520, heightDp = 1000)
@Composable
private fun FuenteFormNuevaPreview() {
    TiendaAppSaaSTheme { }
}

@Preview(name = "Editar fuente", widthDp = 520, heightDp = 1000)
@Composable
private fun FuenteFormEditarPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {}
}

@Composable
private fun FuenteFormCancelarButton(
    callbacks: FuenteFormCallbacks,
    bloqueado: Boolean,
    cs: ColorScheme,
) {
    AppIconButton(onClick = callbacks.onCancelar, enabled = !bloqueado) { AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant) }
}

private fun seleccionarTipo(update: ((FuenteFormState) -> FuenteFormState) -> Unit, tipo: TipoFuente) =
    update { it.copy(tipoFuente = tipo) }

@Composable
internal fun ColumnScope.GrupoComisionPos(
    form: FuenteFormState,
    bloqueado: Boolean,
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    focoComision: FocusRequester,
) {
    // The toggle rewrites the percentage every time it changes: turning it on starts the field
    // empty so the user types a rate, and turning it off stores "0". For example, a stored "3.5"
    // becomes "0" when POS is switched off, and switching it back on gives "".
    Interruptor(
        icono = AppIcons.accountBalance,
        titulo = "Cobra con POS (tarjeta)",
        descripcion = "Actívalo si esta cuenta recibe cobros con tarjeta. Configura el % que te descuenta el banco.",
        activo = form.aplicaComisionPos,
        enabled = !bloqueado,
        onChange = { encendido ->
            update {
                it.copy(
                    aplicaComisionPos = encendido,
                    // Al encender, el campo arranca vacío; al apagar, vuelve a "0".
                    porcentajeComision = if (encendido) "" else "0",
                )
            }
        },
    )
    // The field exists only while the toggle is on.
    if (form.aplicaComisionPos) {
        // Keyed on Unit, so this runs each time the field enters composition. Every off-to-on
        // switch, and a form that opens with the toggle already on, moves focus to the percentage
        // field.
        LaunchedEffect(Unit) { focoComision.requestFocus() }
        // focoComision is attached here, so the focus request above targets this field once it is
        // composed.
        ComisionPosField(
            form = form,
            enabled = !bloqueado,
            update = update,
            modifier = Modifier.focusRequester(focoComision),
        )
    }
}

private fun actualizarNombre(update: ((FuenteFormState) -> FuenteFormState) -> Unit, v: String) = update { it.copy(nombre = v.take(30)) }

private fun actualizarDescripcion(update: ((FuenteFormState) -> FuenteFormState) -> Unit, v: String) = update { it.copy(descripcion = v.take(100)) }

private fun actualizarNotas(update: ((FuenteFormState) -> FuenteFormState) -> Unit, v: String) = update { it.copy(descripcion = v.take(500)) }

// ─── Secciones ────────────────────────────────────────────────────────────────

@Composable
internal fun ColumnScope.InterruptoresPermisos(
    esEdicion: Boolean,
    form: FuenteFormState,
    bloqueado: Boolean,
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    cs: ColorScheme,
) {
    // Incoming and outgoing money are separate flags and nothing here links them, so both can be
    // on or both off. Each switch copies only its own field.
    Interruptor(
        icono = AppIcons.trendingUp,
        titulo = "Permitir ingresos",
        descripcion = if (esEdicion) "Permite registrar entradas de dinero como depósitos, ajustes o ventas."
        else "Permite registrar entradas de dinero como depósitos o ventas.",
        activo = form.permiteIngresos,
        enabled = !bloqueado,
        onChange = { v -> update { it.copy(permiteIngresos = v) } },
    )
    // Outgoing money uses the secondary color, which sets it apart from the incoming toggle.
    Interruptor(
        icono = AppIcons.trendingDown,
        titulo = "Permitir egresos",
        descripcion = if (esEdicion) "Permite registrar salidas de dinero como pagos, retiros o transferencias."
        else "Permite registrar salidas de dinero como pagos o transferencias.",
        activo = form.permiteEgresos,
        enabled = !bloqueado,
        tint = cs.secondary,
        onChange = { v -> update { it.copy(permiteEgresos = v) } },
    )
}

// Acepta el texto vacío o uno que cumpla COMISION_REGEX; cualquier otro se ignora.
private fun actualizarComisionPos(
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    nuevo: String,
) {
    if (nuevo.isNotEmpty() && !COMISION_REGEX.matches(nuevo)) return
    update { it.copy(porcentajeComision = nuevo, porcentajeComisionError = null) }
}

// ─── Contenido del botón guardar ──────────────────────────────────────────────

@Composable
internal fun RowScope.ContenidoBotonGuardar(bloqueado: Boolean, cs: ColorScheme, esEdicion: Boolean) {
    // While saving, a small spinner in onPrimary, which contrasts with the button fill, is
    // followed by a progress label. It is declared on RowScope because it fills the button's
    // content row.
    if (bloqueado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        // When not saving, the label follows the mode: edit mode saves changes and creation saves
        // a new source.
        AppText(if (esEdicion) "Guardar cambios" else "Guardar fuente")
    }
}
