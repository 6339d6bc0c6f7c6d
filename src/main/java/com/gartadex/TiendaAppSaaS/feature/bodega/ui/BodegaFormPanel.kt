/*
 * Renders the side panel for creating or editing a warehouse ("bodega") from a `BodegasUiState`,
 * and reports every user action back through `BodegaFormCallbacks`. Field edits never change state
 * directly. Each one sends `callbacks.onUpdate` a transformer from `BodegaFormState` to
 * `BodegaFormState`, built by the small change helpers here, which upper-case the code, clear
 * field errors or truncate text. The panel has a fixed header, a scrolling body made of `Seccion`
 * blocks, and a fixed footer with Cancelar and Guardar. Save also fires from Ctrl+S or Cmd+S.
 * `panelMode` switches between the create layout and the edit layout, where code and type are
 * read-only and the principal switch is hidden. `isSubmitting` disables the buttons and editable
 * fields and shows a spinner in the save button.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Stateless with respect to the form: everything shown comes from `state`, and all changes leave
 * through `callbacks`, so the caller owns the form state and decides what `onGuardar` validates
 * and submits.
 */
@Composable
fun BodegaFormPanel(
    state: BodegasUiState,
    callbacks: BodegaFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    val tipografia = AppTheme.typography
    val form = state.form
    // Only `EDITAR` counts as edit mode; any other panel mode renders the create layout, with an
    // editable code, a type dropdown and the principal switch.
    val esEdicion = state.panelMode == BodegaPanelMode.EDITAR
    // While a save is in flight this flag disables the buttons and every editable field, and swaps
    // the save label for a spinner.
    val bloqueado = state.isSubmitting

    // `onUpdate` takes a function applied to the current form rather than a finished form, so each
    // helper below describes only its own change, such as `copy(nombre = v)`.
    val onUpdate = callbacks.onUpdate
    // Remembered once per panel instance; in create mode it is attached to the Código field and in
    // edit mode to Nombre, so exactly one field holds it.
    val focoInicial = remember { FocusRequester() }
    // Ctrl+S or Cmd+S saves the form
    val gestorTeclado = remember(callbacks) {
        { evento: KeyEvent ->
            if (evento.type == KeyEventType.KeyDown && evento.key == Key.S &&
                (evento.isCtrlPressed || evento.isMetaPressed)
            ) {
                // Called regardless of `bloqueado`; any guard against saving twice has to live in
                // `onGuardar` itself.
                callbacks.onGuardar()
                // Returning true consumes the event, so the focused text field does not also
                // insert an "s" when the shortcut is pressed.
                true
            } else {
                // Any other key, or S without Ctrl or Meta, is left for the focused child to
                // handle normally.
                false
            }
        }
    }

    // The preview pass runs from parent to child before the focused text field sees the key, which
    // is why the shortcut works even while the cursor is inside a field.
    Column(
        modifier = modifier.onPreviewKeyEvent(gestorTeclado),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header stays outside the scrolling area, so the title and close button remain visible
        // however long the form grows.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f lets the title and help text take the remaining width and wrap, while the
            // close button keeps its natural size on the right.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                AppText(
                    text = if (esEdicion) "Editar bodega" else "Nueva bodega",
                    style = tipografia.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = colorScheme.onSurface
                )
                AppText(
                    text = "Completa los datos de la bodega. Los campos marcados con * son obligatorios. El resto puede dejarse en blanco y completarse más adelante.",
                    style = tipografia.bodySmall,
                    color = colorScheme.onSurfaceVariant
                )
            }
            AppTooltip("Cerrar (Esc)") {
                // Close behaves exactly like Cancelar: it calls `onCancelar` and is disabled while
                // saving.
                closeButton(callbacks, bloqueado, colorScheme)
            }
        }

        // Weight 1f gives the scrolling body all height left after the header and footer. The
        // footer therefore stays pinned, and the body scrolls within the bounded space.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.Start
        ) {
            // Focus the first field when the panel opens
            LaunchedEffect(esEdicion) {
                // `requestFocus` throws if the requester is not yet attached to any node, so
                // `runCatching` drops that failure instead of crashing. Keying on `esEdicion`
                // reruns it when the mode changes, moving focus to whichever field now carries the
                // requester.
                runCatching { focoInicial.requestFocus() }
            }

            // The save error banner appears only while `errorGuardar` is non-null, at the top of
            // the scroll area, so it is seen before the fields.
            state.errorGuardar?.let { mensajeError ->
                ErrorGuardado(mensajeError)
            }

            // The identification fields go first, so the field that receives initial focus is near
            // the top.
            Seccion(icono = AppIcons.Warehouse, titulo = "Identificación", subtitulo = "Datos básicos de la bodega") {
                identificacionContent(esEdicion, form, focoInicial, bloqueado, onUpdate, colorScheme, tipografia)
            }

            Seccion(icono = AppIcons.Settings, titulo = "Configuración", subtitulo = "Estado y permisos de la bodega") {
                // Switch settings; the principal switch is included only when creating.
                SeccionPermisos(tipografia, colorScheme, esEdicion, form, bloqueado, onUpdate)
            }

            // Extra space after the last section so the final content is not flush against the
            // footer when scrolled to the end.
            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        // `spacedBy` with `Alignment.End` packs both buttons to the right edge with a fixed gap
        // between them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppTextButton(onClick = callbacks.onCancelar, enabled = !bloqueado) {
                AppText(text = "Cancelar")
            }
            AppButton(onClick = callbacks.onGuardar, enabled = !bloqueado) {
                // The button content is supplied by `BotonGuardar`, which needs `RowScope` because
                // `AppButton` lays out its content as a row.
                BotonGuardar(bloqueado, esEdicion, colorScheme)
            }
        }
    }
}

/**
 * The `when` is exhaustive over the enum with no else branch, so adding a `TipoBodega` entry will
 * not compile until a description is added here.
 */
private fun descripcionTipoBodega(tipo: TipoBodega): String = when (tipo) {
    TipoBodega.SALA_VENTAS ->
        "Punto de venta directo. Su stock suma al stock de exhibición del producto y está disponible para registrar ventas."
    TipoBodega.ALMACEN ->
        "Almacenamiento interno. Su stock no suma al exhibición y no permite ventas directas por defecto. Ideal para reserva o distribución interna."
}

// Warehouse type field: a labelled dropdown row that opens a menu of warehouse types.
@Composable
private fun CampoTipo(
    tipoBodega: String, enabled: Boolean, onElegir: (TipoBodega) -> Unit,
) {
    val colors = AppTheme.colorScheme
    // The form stores the type as its string value; `from` maps it back to the enum to get the
    // label and to mark the selected menu option.
    val tipo = TipoBodega.from(tipoBodega)
    // Menu visibility is local UI state that is not part of the form, so it resets to closed
    // whenever this composable leaves composition.
    var abierto by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall)) {
        AppText("Tipo de bodega *", color = colors.onSurface, style = AppTheme.typography.labelLarge)
        // The Box lets the dropdown menu anchor to the field row instead of the column that also
        // contains the label.
        Box {
            // Modifier order matters. Clip comes before background and border so both follow the
            // shape, clickable comes after clip so the ripple is clipped too, and padding comes
            // last so the whole row, padding included, is clickable.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.ControlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(colors.surface)
                    .border(Dimens.BorderWidth, appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled)
                    .clickable(enabled = enabled) { 
                        // Clicking only opens the menu; the form itself changes only through
                        // `onElegir` when an option is picked.
                        abierto = true
                    }
                    .padding(start = Dimens.SpaceMedium, end = Dimens.SpaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(AppIcons.Category, contentDescription = null, modifier = Modifier.size(Dimens.SmallIconSize), tint = colors.onSurfaceVariant)
                // Weight 1f and a single ellipsized line keep a long label from pushing the expand
                // arrow out of the row.
                AppText(tipo.label, Modifier.weight(1f), color = colors.onSurface, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTheme.typography.bodyMedium)
                AppIcon(AppIcons.ExpandMore, contentDescription = null, modifier = Modifier.size(Dimens.SmallIconSize), tint = colors.onSurfaceVariant)
            }
            AppDropdownMenu(
                expanded = abierto,
                onDismiss = { 
                    abierto = false
                },
                options = TipoBodega.entries.map { opcion ->
                    AppMenuOption(opcion.label, { onElegir(opcion) }, opcion == tipo)
                }
            )
        }
    }
}

// Seccion lays out a section header: an icon beside a title and subtitle,
// followed by the caller's extra content.

@Composable
private fun Seccion(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    content: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    // The header row and the caller's content share the same large spacing, so sections look the
    // same whatever they contain.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppIcon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = cs.primary
            )
            Column {
                AppText(titulo, typography = AppTheme.typography.labelLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                AppText(subtitulo, typography = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        // Called in this `Column`'s `ColumnScope`, so content items stack below the header and can
        // use column modifiers such as weight.
        content()
    }
}

// Grouped surface column that wraps its content.
@Composable
private fun Grupo(content: @Composable ColumnScope.() -> Unit) {
    // The surface colour at 40% alpha gives a subtle tinted panel that still follows light and
    // dark themes.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        content = content,
    )
}

// Labelled row with a title, a description and a switch.
@Composable
private fun Interruptor(
    titulo: String,
    descripcion: String,
    activo: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Weight 1f fills the remaining width with the text, keeping the switch pinned to the
        // right edge even when the description wraps.
        Column(modifier = Modifier.weight(1f).padding(end = Dimens.spaceMedium)) {
            AppText(
                titulo,
                style = AppTheme.typography.bodyMedium,
                color = AppTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
            )
            AppText(
                descripcion,
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The switch reports the new checked value to `onChange` and does not hold its own state;
        // it shows whatever `activo` the caller passes.
        AppSwitch(
            checked = activo,
            onCheckedChange = onChange,
            enabled = enabled,
        )
    }
}

/**
 * Create-mode preview. `esPrincipal` is true, so the principal switch, shown only when creating,
 * appears switched on.
 */
@Preview(name = "Nueva bodega", widthDp = 520, heightDp = 1000)
@Composable
private fun BodegaFormNuevaPreview() {
    TiendaAppSaaSTheme {
        BodegaFormPanel(
            state = BodegasUiState(panelMode = BodegaPanelMode.CREAR, form = BodegaFormState(
                codigo = "BOD001",
                esPrincipal = true,
                nombre = "Bodega Principal",
                tipoBodega = TipoBodega.ALMACEN.value,
                descripcion = "Bodega central donde ingresan todos los productos",
                ubicacion = "Santiago - Centro"
            )),
            callbacks = BodegaFormCallbacks(
                onCancelar = {},
                onGuardar = {}
            )
        )
    }
}

@Preview(name = "Editar bodega oscuro", widthDp = 520, heightDp = 1000)
@Composable
private fun BodegaFormEditarPreview() {
    // Edit-mode preview in the dark theme. Code and type render read-only, and no principal switch
    // is shown.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        BodegaFormPanel(
            state = BodegasUiState(panelMode = BodegaPanelMode.EDITAR, form = BodegaFormState(
                codigo = "BOD002",
                nombre = "Bodega Norte",
                tipoBodega = TipoBodega.SALA_VENTAS.value,
                descripcion = "Bodega para la sucursal norte",
                ubicacion = "Santiago - Norte",
                permiteVentaDirecta = true
            )),
            callbacks = BodegaFormCallbacks(
                onCancelar = {},
                onGuardar = {}
            )
        )
    }
}

@Composable
private fun closeButton(callbacks: BodegaFormCallbacks, bloqueado: Boolean, cs: ColorScheme) {
    // Same action and enabled rule as the footer's Cancelar button, so both ways of closing are
    // blocked while saving.
    AppIconButton(
        onClick = callbacks.onCancelar,
        enabled = !bloqueado,
        iconContent = { AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant) }
    )
}

@Composable
private fun closeIcon(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
}

// Read-only fields ignore edits.
private fun sinCambio(value: String) {
}

private fun codigoChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, v: String) {
    // Wraps `codigoState` as a transformer for `onUpdate`. Typing "bod-01" stores "BOD-01" and
    // clears any code error.
    update { codigoState(v, this) }
}

@Composable
private fun tagIcon(cs: ColorScheme) = AppIcon(AppIcons.tag, null, tint = cs.onSurfaceVariant)

// Codes are kept upper-case; editing the code clears its error.
private fun codigoState(v: String, it: BodegaFormState): BodegaFormState =
    it.copy(codigo = v.uppercase(), codigoError = null)

/**
 * Clearing `nombreError` on every keystroke hides the validation message as soon as the user
 * starts correcting the name.
 */
private fun BodegaFormState.nombreChange(v: String) = copy(nombre = v, nombreError = null)

private fun nombreChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, v: String) {
    update { nombreChange(v) }
}

@Composable
private fun tagIconAlt(cs: ColorScheme) = AppIcon(AppIcons.tag, null, tint = cs.onSurfaceVariant)

@Composable
private fun warehouseIcon(cs: ColorScheme) = AppIcon(AppIcons.warehouse, null, tint = cs.onSurfaceVariant)

@Composable
private fun categoryIcon(cs: ColorScheme) = AppIcon(AppIcons.category, null, tint = cs.onSurfaceVariant)

/**
 * Stores the enum's string value, matching how `tipoBodega` is kept in the form and read back with
 * `TipoBodega.from`.
 */
private fun BodegaFormState.tipoChange(tipo: TipoBodega) = copy(tipoBodega = tipo.value)

private fun tipoChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, tipo: TipoBodega) {
    update { tipoChange(tipo) }
}

@Composable
private fun locationIcon(cs: ColorScheme) = AppIcon(AppIcons.locationOn, null, tint = cs.onSurfaceVariant)

private fun campoTipoAbierto(abierto: MutableState<Boolean>) = abierto.value

private fun setCampoTipoAbierto(abierto: MutableState<Boolean>, value: Boolean) {
    abierto.value = value
}

/**
 * Input is silently cut to 120 characters; pasting 150 characters keeps the first 120. Unlike code
 * and name, no error field is cleared.
 */
private fun BodegaFormState.descripcionChange(v: String) = copy(descripcion = v.take(120))

private fun descripcionChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, v: String) {
    update { descripcionChange(v) }
}

/**
 * Location is capped at 255 characters in the same way, by truncation rather than by showing an
 * error.
 */
private fun BodegaFormState.ubicacionChange(v: String) = copy(ubicacion = v.take(255))

private fun ubicacionChange(update: (BodegaFormState.() -> BodegaFormState) -> Unit, v: String) {
    update { ubicacionChange(v) }
}

// ── Secciones ─────────────────────────────────────────────────────────────────

// Código (solo al crear), nombre, tipo, ubicación y descripción de la bodega: los campos de
// "Datos principales" de BodegaFormPanelKt.kt, con los iconos y cambios de este archivo.
@Composable
private fun ColumnScope.identificacionContent(
    esEdicion : Boolean,
    form      : BodegaFormState,
    focoInicial: FocusRequester,
    bloqueado : Boolean,
    update    : ((BodegaFormState) -> BodegaFormState) -> Unit,
    cs        : ColorScheme,
    ty        : Typography,
) {
    // In edit mode the code is shown read-only with an explanation. It carries no focus requester,
    // because initial focus goes to Nombre instead.
    if (esEdicion) {
        AppTextField(
            value = form.codigo,
            onValueChange = { v -> sinCambio(v) },
            label = "Código *",
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            supportingText = "El código no se puede modificar una vez creada la bodega.",
            leadingIcon = { tagIcon(cs) },
        )
    } else {
        // On create the code is editable and takes initial focus. While `codigoError` is set, the
        // error text replaces the example hint and the field is marked as an error.
        AppTextField(
            value = form.codigo,
            onValueChange = { v -> codigoChange(update, v) },
            label = "Código *",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focoInicial),
            enabled = !bloqueado,
            isError = form.codigoError != null,
            supportingText = form.codigoError ?: "Ejemplo: BOD-01. Identificador único de la bodega.",
            leadingIcon = { tagIcon(cs) },
        )
    }

    // The name is editable in both modes. Its supporting text swaps between the hint and
    // `nombreError` in the same way as the code field.
    AppTextField(
        value = form.nombre,
        onValueChange = { v ->
            nombreChange(update, v)
        },
        label = "Nombre *",
        modifier = Modifier
            .fillMaxWidth()
            // In edit mode the Código is read-only, so the initial focus goes to Nombre.
            .then(
                if (esEdicion) Modifier.focusRequester(focoInicial) else Modifier
            ),
        enabled = !bloqueado,
        isError = form.nombreError != null,
        supportingText = form.nombreError ?: "Ejemplo: Tienda Principal, Almacén Central.",
        leadingIcon = { warehouseIcon(cs) },
    )

    // In edit mode the type is shown read-only; on create it is picked with CampoTipo.
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {
        // A fixed type is shown through a read-only text field with the enum label, so it looks
        // like the other locked field.
        if (esEdicion) {
            AppTextField(
                value = TipoBodega.from(form.tipoBodega).label,
                onValueChange = {},
                label = "Tipo de bodega",
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                supportingText = "El tipo de bodega no se puede cambiar una vez creada.",
                leadingIcon = { categoryIcon(cs) },
            )
        } else {
            // Picking a type sends a `tipoChange` transformer upward; the dropdown itself only
            // reflects `form.tipoBodega`.
            CampoTipo(
                tipoBodega = form.tipoBodega,
                enabled = !bloqueado,
                onElegir = { nuevo ->
                    tipoChange(update, nuevo)
                },
            )
        }
        // The explanation is derived from the current form value, so in create mode it changes
        // right after a different type is picked.
        AppText(
            text = descripcionTipoBodega(TipoBodega.from(form.tipoBodega)),
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.secondaryContainer.copy(alpha = 0.35f))
                .padding(horizontal = Dimens.SpaceMedium, vertical = Dimens.SpaceMedium),
            style = ty.bodySmall,
            color = cs.onSecondaryContainer,
        )
    }

    // Ubicación — optional location description
    AppTextField(
        value = form.ubicacion,
        onValueChange = { v -> ubicacionChange(update, v) },
        label = "Ubicación (opcional)",
        modifier = Modifier.fillMaxWidth(),
        enabled = !bloqueado,
        supportingText = "Ejemplo: Planta baja local 1, Bodega trasera.",
        leadingIcon = { locationIcon(cs) },
    )

    // Descripción — optional free-text description
    AppTextField(
        value = form.descripcion,
        onValueChange = { v -> descripcionChange(update, v) },
        label = "Descripción (opcional)",
        modifier = Modifier.fillMaxWidth(),
        enabled = !bloqueado,
        singleLine = false,
        minLines = 2,
        maxLines = 4,
        supportingText = "Información adicional que ayude a identificar la bodega.",
    )
}

// Interruptores de venta directa y bodega principal; el de principal solo al crear.
@Composable
private fun ColumnScope.SeccionPermisos(
    ty        : Typography,
    cs        : ColorScheme,
    esEdicion : Boolean,
    form      : BodegaFormState,
    bloqueado : Boolean,
    update    : ((BodegaFormState) -> BodegaFormState) -> Unit,
) {
    // Direct-sale permission is editable in both create and edit modes, and it is disabled only
    // while saving.
    Grupo {
        Interruptor(
            titulo      = "Permite venta directa",
            descripcion = "Activa para registrar ventas desde esta bodega.",
            activo      = form.permiteVentaDirecta,
            onChange    = { v -> update { copy(permiteVentaDirecta = v) } },
            enabled     = !bloqueado,
        )
    }
    // A help line under the group that repeats the permission's meaning in fuller wording.
    AppText("Permite registrar ventas directamente desde esta bodega.", style = ty.bodySmall, color = cs.onSurfaceVariant)

    // The principal flag can only be set when creating; in edit mode neither the switch nor its
    // uniqueness note is rendered.
    if (!esEdicion) {
        Grupo {
            Interruptor(
                titulo      = "Bodega principal",
                descripcion = "Marcar como bodega principal de la empresa.",
                activo      = form.esPrincipal,
                onChange    = { v -> update { copy(esPrincipal = v) } },
                enabled     = !bloqueado,
            )
        }
        // The note states the one-principal-per-company rule; nothing in this panel enforces it,
        // it only sends `esPrincipal` in the form.
        AppText("Solo puede existir una bodega principal por empresa.", style = ty.bodySmall, color = cs.onSurfaceVariant)
    }
}

// Contenido del botón de guardar: indicador de progreso mientras se guarda.
@Composable
private fun RowScope.BotonGuardar(bloqueado: Boolean, esEdicion: Boolean, cs: ColorScheme) {
    // While saving, the label becomes a small spinner in the button's `onPrimary` colour followed
    // by "Guardando...", laid out in the button's row.
    if (bloqueado) {
        AppCircularProgressIndicator(Modifier.size(16.dp), cs.onPrimary, Dimens.progressStroke)
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        // Outside a save, the label depends on the mode: "Guardar cambios" when editing and "Nueva
        // bodega" when creating.
        AppText(if (esEdicion) "Guardar cambios" else "Nueva bodega")
    }
}
