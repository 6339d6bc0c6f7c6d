/*
 * Draws a Compose side panel for creating or editing a product property from a PropiedadesUiState
 * and a PropiedadFormCallbacks bundle passed in by the caller. PropiedadFormPanel works out the
 * editing, loading, blocked and valid flags once and hands them to PropiedadFormContent. That
 * function lays out the header, then one of three bodies (an error with a retry button, shimmer
 * placeholders, or the scrollable fields), and finally the Cancel/Save row. Field edits go back
 * through the update lambda as copy transforms of PropiedadFormState. Option lists go through
 * OpcionesSection, which calls server callbacks in edit mode and local form callbacks in create
 * mode. The icon selector and the option rename and color dialogs are driven by remembered local
 * state that each dialog clears on confirm or dismiss.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColorPickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.colorDesdeHex
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorField
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.coroutines.delay

private const val MAX_NOMBRE = 100

private const val MAX_UNIDAD = 50

/**
 * Panel lateral para crear, editar o consultar una propiedad.
 *
 * Reglas:
 *   - Focus inicial al nombre en ALTA: LaunchedEffect con panelMode como key.
 *   - Submit se bloquea con `state.isSubmitting` o mientras carga el detalle en edicion.
 */
@Composable
fun PropiedadFormPanel(
    state: PropiedadesUiState,
    callbacks: PropiedadFormCallbacks,
    modifier: Modifier = Modifier,
) {
    // Color scheme and typography are read once here and passed down as parameters, so the child
    // composables don't look them up again.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only EDITAR counts as editing; every other panel mode takes the creation branches below
    // (type cards, local options, "Crear" button).
    val esEdicion = state.panelMode == PropiedadPanelMode.EDITAR
    val form = state.form
    // True only while editing, loading the detail, and the loaded propiedad is not the selected
    // one. Example: selectedId 7 with propiedad.id 7 and isLoadingDetalle true gives false, so the
    // form stays visible during a reload. If propiedad is null, null != 7 gives true and shimmers
    // are shown.
    val cargandoEdicion =
        esEdicion && state.isLoadingDetalle &&
            state.propiedad?.id != state.selectedId
    // One flag that disables every input, the Enter shortcut and the save button, both while a
    // save is running and while the selected property's detail is not loaded yet.
    val bloqueado = state.isSubmitting || cargandoEdicion
    // update takes a transform from the current form state to a new one, so callers write update {
    // it.copy(field = v) } rather than building the whole state.
    val update = callbacks.onUpdate

    // In edit mode a non-blank name is enough. In create mode the decision is left to
    // form.esValidoCrear, which also decides whether Enter can save.
    val valido = if (esEdicion) form.nombre.isNotBlank() else form.esValidoCrear

    // Estado del selector modal de icono
    val mostrarSelectorIcono = remember { mutableStateOf(false) }

    // Remembered so the same requester stays attached to the name field across recompositions; the
    // effect below needs that instance.
    val focoNombre = remember { FocusRequester() }

    // En alta se enfoca el nombre; si el campo aun no esta adjunto, el fallo se ignora
    LaunchedEffect(state.panelMode) {
        // The effect restarts whenever panelMode changes, so returning to create mode focuses the
        // name again. esEdicion is the value from the composition that launched the effect.
        if (!esEdicion) {
            runCatching { focoNombre.requestFocus() }
        }
    }

    AppElevatedCard(modifier = modifier) {
        // Gives the whole panel an accessibility description, attached to the Box that fills the
        // card.
        val rootDesc = "Formulario de propiedad de producto"

        Box(Modifier.fillMaxSize().semantics { contentDescription = rootDesc }) {
            // Arguments are positional and must follow PropiedadFormContent's parameter order
            // exactly; form is received there as f.
            PropiedadFormContent(valido, bloqueado, callbacks, esEdicion, state, cargandoEdicion, ty, cs, form, focoNombre, update, mostrarSelectorIcono)
        }
    }

    // -------------------------------------------------------------------------
    // Selector modal de icono
    // -------------------------------------------------------------------------
    if (mostrarSelectorIcono.value) {
        // Shown outside the card while the flag is set. Picking an icon goes through
        // actualizarClave, which stores the key and closes the dialog. A blank name turns into a
        // null subtitle, so none is shown.
        IconoSelectorDialog(
            iconoActual = form.icono,
            onSelect = { clave -> actualizarClave(update, mostrarSelectorIcono, clave) },
            onDismiss = { mostrarSelectorIcono.value = false },
            titulo = "\u00cdcono de propiedad",
            subtitulo = form.nombre.ifBlank { null },
        )
    }
}

// Status strip showing whether the property is active or inactive.
@Composable private fun EstadoFranja(activo: Boolean) {
    // Shown only in edit mode: a rounded tinted strip with a check icon in primary for active, or
    // a cancel icon in error color for inactive.
    val cs = AppTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant).padding(Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null description because the text next to it already states the status.
        AppIcon(
            if (activo) AppIcons.checkCircle else AppIcons.cancel,
            null,
            Modifier.size(18.dp),
            if (activo) cs.primary else cs.error,
        )
        AppText(
            if (activo) "Propiedad activa" else "Propiedad inactiva",
            style = AppTheme.typography.labelMedium,
            color = cs.onSurface,
        )
    }
}

/**
 * Fila título + descripción breve + switch.
 */
@Composable
private fun PropiedadSwitchRow(
    titulo: String,
    descripcion: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the title and description take all free width, which keeps the switch
        // pinned to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = titulo,
                color = cs.onSurface,
                style = AppTheme.typography.labelLarge,
            )
            AppText(
                text = descripcion,
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
        }
        // Solo propaga el cambio mientras la fila está habilitada.
        AppSwitch(
            checked         = checked,
            onCheckedChange = remember(enabled, onCheckedChange) {
                { if (enabled) onCheckedChange(it) }
            },
            enabled         = enabled,
        )
    }
}

// ── Descripción por tipo de dato ──────────────────────────────────────────────────────────────────

/**
 * Devuelve una descripción corta en español para cada [TipoDatoPropiedad].
 */
private fun descripcionTipo(tipo: TipoDatoPropiedad): String = when (tipo) {
    // The when is an expression over the enum with no else branch, so a new TipoDatoPropiedad
    // constant will not compile here until it gets a description.
    TipoDatoPropiedad.TEXTO    -> "Texto libre (ej. Material, País)"
    TipoDatoPropiedad.NUMERO   -> "Valor numérico (ej. Peso, Volumen)"
    TipoDatoPropiedad.BOOLEANO -> "Sí / No (ej. Orgánico)"
    TipoDatoPropiedad.LISTA    -> "Opciones fijas (ej. Talla, Color). Puede generar variantes"
    TipoDatoPropiedad.COLOR    -> "Selector de color (el valor se elige con un picker)"
    TipoDatoPropiedad.FECHA    -> "Fecha"
}

// Card list for choosing the data type of a property; the selected card is highlighted and bordered.
@Composable
private fun TipoDatoSelectorCards(
    seleccionado: TipoDatoPropiedad,
    onSelect: (TipoDatoPropiedad) -> Unit,
    enabled: Boolean,
) {
    // One clickable card per creatable type. Selection is shown by background, border and trailing
    // icon together, and clicks are ignored while disabled.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Tipo de dato", style = ty.labelLarge, color = cs.onSurface)
        // Only the types in creables get a card; if seleccionado is not among them, no card is
        // highlighted.
        for (tipo in TipoDatoPropiedad.creables) {
            val sel = seleccionado == tipo
            // The primary border is added only to the selected card and applied with then after
            // the background, so it is drawn over the fill inside the same rounded shape.
            val borde = if (sel) {
                Modifier.border(1.5.dp, cs.primary, AppTheme.shapes.medium)
            } else {
                Modifier
            }
            // Modifier order matters: clip comes first so the background and ripple follow the
            // rounded shape, and padding comes last so the whole padded area is clickable.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(
                            if (sel) {
                                // The selected card gets a stronger tint than the others (0.45
                                // against 0.35 alpha).
                                cs.primaryContainer.copy(alpha = 0.45f)
                            } else {
                                cs.surfaceVariant.copy(alpha = 0.35f)
                            },
                        ).then(borde)
                        .appHover(enabled = enabled)
                        .desktopPointer(enabled = enabled)
                        .clickable(enabled = enabled) { onSelect(tipo) }
                        .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PropiedadLeadingIcon(tipo, selected = sel)
                Column(modifier = Modifier.weight(1f)) {
                    AppText(tipo.label, style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
                    AppText(descripcionTipo(tipo), style = ty.bodySmall, color = cs.onSurfaceVariant)
                }
                // A filled check or an empty radio icon mirrors the selection, like a radio group.
                AppIcon(
                    if (sel) AppIcons.CheckCircle else AppIcons.RadioButtonUnchecked,
                    contentDescription = null,
                    tint = if (sel) cs.primary else cs.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Option editor shared by both modes. It keeps only which option is being renamed or recolored;
 * every add, remove, move, rename or color change is passed to the caller's lambdas, so the list
 * itself always comes from outside.
 */
@Composable
private fun OpcionesSection(
    ayuda: String,
    opciones: List<OpcionChipUi>,
    input: String,
    onInputChange: (String) -> Unit,
    onAgregar: () -> Unit,
    onQuitar: (OpcionChipUi) -> Unit,
    onMover: (Int, Int) -> Unit,
    onRenombrar: (OpcionChipUi, String) -> Unit,
    onColorChange: ((OpcionChipUi, String) -> Unit)? = null,
    enabled: Boolean = true,
    ocupado: Boolean = false,
) {
    // Local names for the theme values used throughout the section and its dialogs.
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography

    // Qué opción se está renombrando / recoloreando (diálogo).
    var editando by remember { mutableStateOf<OpcionChipUi?>(null) }
    // Non-null while the color picker is open for that option; it is set only when onColorChange
    // is provided.
    var editandoColor by remember { mutableStateOf<OpcionChipUi?>(null) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // Encabezado de la sección con indicador de ocupado.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // Weight 1 keeps the busy spinner at the right edge of the header.
            Column(Modifier.weight(1f)) {
                AppText("Opciones", style = typography.labelLarge, color = colors.onSurface)
                AppText(ayuda, style = typography.bodySmall, color = colors.onSurfaceVariant)
            }
            // The spinner shows that an option change is in flight; in edit mode the caller also
            // disables the section at the same time.
            if (ocupado) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke,
                )
            }
        }

        // Fila con input de nueva opción + botón agregar (Enter = agregar).
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // The new-option text field. Its value and changes belong to the caller, stored as
            // opcionInput in the form state.
            AppTextField(
                value = input,
                onValueChange = onInputChange,
                modifier = Modifier
                    .weight(1f)
                    .onPreviewKeyEvent {
                        // The panel root's preview handler sees Enter before this field does. For
                        // list types it does not consume Enter while opcionInput has text, so
                        // Enter reaches this handler and adds the option instead of saving the
                        // property. This handler consumes Enter only when the input has text and
                        // the section is enabled.
                        if (
                            it.type == KeyEventType.KeyDown &&
                            (it.key == Key.Enter || it.key == Key.NumPadEnter) &&
                            input.isNotBlank() && enabled
                        ) {
                            onAgregar()
                            true
                        } else {
                            false
                        }
                    },
                placeholder = "Agregar opción (S, M, L)",
                leadingIcon = {
                    AppIcon(Icons.Rounded.Add, null, tint = colors.onSurfaceVariant)
                },
                enabled = enabled,
                keyboardActions = KeyboardActions(onDone = { onAgregar() }),
            )
            // The add button has the same rule as Enter: it is disabled while the input is blank
            // or the section is disabled.
            AppTooltip("Agregar opción (Enter)") {
                AppIconButton(onClick = onAgregar, enabled = enabled && input.isNotBlank()) {
                    AppIcon(Icons.Rounded.Add, "Agregar opción")
                }
            }
        }

        // Lista de opciones con reordenar (subir/bajar) y quitar.
        if (opciones.isNotEmpty()) {
            // The rows share one rounded, lightly tinted container, with dividers between them.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.medium)
                    .background(colors.surfaceVariant.copy(alpha = 0.4f)),
            ) {
                // Move lambdas pass the target index, so pressing down on index 1 calls onMover(1,
                // 2). The first row has no up button and the last row has no down button, so
                // onMover never gets -1 or a value past lastIndex from here.
                opciones.forEachIndexed { index, opcion ->
                    OpcionRow(
                        opcion = opcion,
                        mostrarColor = onColorChange != null,
                        esPrimero = index == 0,
                        esUltimo = index == opciones.lastIndex,
                        enabled = enabled,
                        onSubir = { onMover(index, index - 1) },
                        onBajar = { onMover(index, index + 1) },
                        onQuitar = { onQuitar(opcion) },
                        onRenombrar = { if (enabled) editando = opcion },
                        onColorClick = { if (enabled) editandoColor = opcion },
                    )
                    // A divider goes only between rows, never after the last one.
                    if (index < opciones.lastIndex) AppDivider()
                }
            }
            // Shown only when there is at least one option, as a hint that clicking the text opens
            // the rename dialog.
            AppText(
                "Haz clic en una opción para renombrarla.",
                style = typography.bodySmall,
                color = colors.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }
    }

    // Diálogo de renombrado.
    editando?.let { opcion ->
        RenombrarOpcionDialog(
            valorActual = opcion.valor,
            onConfirmar = { nuevo ->
                onRenombrar(opcion, nuevo)
                editando = null
            },
            onDismiss = { editando = null },
        )
    }

    // Diálogo de color.
    if (onColorChange != null) {
        // Only when a color callback was given; create mode passes none, so it has no swatches and
        // no picker. Options without a parsable color open the picker on a fixed default color.
        // The picked hex is forwarded with "FF" appended, then the dialog closes.
        editandoColor?.let { opcion ->
            val inicial = colorDesdeHex(opcion.colorRgba)
                ?: Color(0xFF3399FF)
            AppColorPickerDialog(
                colorInicial = inicial,
                onDismiss = { editandoColor = null },
                onColorSeleccionado = { _, hex ->
                    onColorChange(opcion, hex + "FF")
                    editandoColor = null
                },
            )
        }
    }
}

// One editable row for a property option, with its color, move and remove controls.
@Composable
private fun OpcionRow(
    opcion: OpcionChipUi,
    mostrarColor: Boolean,
    esPrimero: Boolean,
    esUltimo: Boolean,
    enabled: Boolean,
    onSubir: () -> Unit,
    onBajar: () -> Unit,
    onQuitar: () -> Unit,
    onRenombrar: () -> Unit,
    onColorClick: () -> Unit
) {
    // One row: an optional color swatch, the clickable value, then up, down and remove icon
    // buttons of the same size.
    val cs = AppTheme.colorScheme

    // The row has no start padding; the leading space comes from the swatch spacer or from the
    // text's own start padding.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 2.dp, end = 4.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The swatch and its spacers are left out entirely when colors are not editable, which is
        // create mode.
        if (mostrarColor) {
            Spacer(Modifier.width(Dimens.spaceMedium))
            AppTooltip(text = "Color de la opción") {
                ColorSwatch(
                    opcion = opcion, cs = cs,
                    onColorClick = onColorClick,
                    enabled = enabled
                )
            }
            Spacer(Modifier.width(Dimens.spaceSmall))
        }

        // Clicking the value text opens the rename dialog in OpcionesSection; the hover, pointer
        // and click effects are all turned off when disabled.
        AppText(
            text = opcion.valor,
            modifier = Modifier
                .weight(1f)
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onRenombrar)
                // With a color swatch the leading space comes from the spacer after it
                .padding(start = if (mostrarColor) 0.dp else Dimens.spaceMedium, top = 10.dp, bottom = 10.dp),
            style = AppTheme.typography.bodyLarge,
            color = cs.onSurface,
            fontWeight = FontWeight.Medium
        )

        // The first row gets a spacer of the same size instead of an up button, so the down and
        // remove buttons line up in every row.
        if (!esPrimero) {
            AppTooltip(text = "Subir") {
                IconButton(onClick = onSubir, enabled = enabled, modifier = Modifier.size(Dimens.controlHeight).desktopPointer(enabled)) {
                    Icon(
                        Icons.Filled.KeyboardArrowUp,
                        contentDescription = "Subir",
                        tint = if (enabled) cs.primary else cs.onSurfaceVariant
                    )
                }
            }
        } else {
            Spacer(Modifier.size(Dimens.controlHeight))
        }
        // Same for the last row and the down button.
        if (!esUltimo) {
            AppTooltip(text = "Bajar") {
                IconButton(onClick = onBajar, enabled = enabled, modifier = Modifier.size(Dimens.controlHeight).desktopPointer(enabled)) {
                    Icon(
                        Icons.Filled.KeyboardArrowDown,
                        contentDescription = "Bajar",
                        tint = if (enabled) cs.primary else cs.onSurfaceVariant
                    )
                }
            }
        } else {
            Spacer(Modifier.size(Dimens.controlHeight))
        }

        // Remove is shown on every row. Its description includes the option value so screen
        // readers can tell the rows apart.
        AppTooltip(text = "Quitar") {
            IconButton(onClick = onQuitar, enabled = enabled, modifier = Modifier.size(Dimens.controlHeight).desktopPointer(enabled)) {
                Icon(
                    Icons.Filled.Delete,
                    contentDescription = "Quitar ${opcion.valor}",
                    tint = if (enabled) cs.error else cs.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * Diálogo para renombrar una opción. [onConfirmar] recibe el valor
 * nuevo en MAYÚSCULAS, ya validado. Enter confirma si el valor es válido.
 */
@Composable
private fun RenombrarOpcionDialog(
    valorActual: String,
    onConfirmar: (nuevoNombre: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Attached to the value field so the dialog opens ready for typing.
    val focusRequester = remember { FocusRequester() }
    // Remembered without a key, so the text starts from the valorActual seen on first composition
    // and keeps the user's edits across recompositions.
    var texto by remember { mutableStateOf(valorActual) }

    // The confirmed value is trimmed; since every edit is uppercased, any value that can be
    // confirmed is already uppercase.
    val nuevo = texto.trim()
    // Compares only with this option's own current value, ignoring case, so an unchanged name is
    // rejected. Example: valorActual "s" with text "S " gives nuevo "S", which counts as a
    // duplicate. Other options are not checked here.
    val duplicado = nuevo.uppercase() == valorActual.uppercase()
    val valido = nuevo.isNotEmpty() && !duplicado

    // Runs once when the dialog enters composition and asks for focus after a 100 ms delay; unlike
    // the panel's name focus, this call is not wrapped in runCatching.
    LaunchedEffect(Unit) {
        delay(100)
        focusRequester.requestFocus()
    }

    // This dialog takes its colors from MaterialTheme, while its text uses AppTheme typography.
    val cs = MaterialTheme.colorScheme

    // The confirm slot is left empty; Cancel and Save are laid out inside the text slot so they
    // share the content padding.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        containerColor = cs.surface,
        shape = MaterialTheme.shapes.large,
        tonalElevation = 6.dp,
        text = {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                AppText(
                    text = "Renombrar opción",
                    style = AppTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface,
                )
                // Every change uppercases the whole text, so pasted lowercase text is converted
                // too.
                AppTextField(
                    value = texto,
                    onValueChange = { texto = it.uppercase() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown &&
                                event.key == Key.Enter && valido
                            ) {
                                // Only the main Enter key confirms here, not NumPadEnter, and only
                                // when the value is valid; otherwise the key is not consumed.
                                onConfirmar(nuevo)
                                true
                            } else false
                        },
                    label = "Valor",
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(
                        Dimens.spaceMedium,
                        Alignment.End,
                    ),
                ) {
                    AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
                    // The click handler checks valido again even though the button is already
                    // disabled when the value is invalid.
                    AppButton(
                        onClick = { if (valido) onConfirmar(nuevo) },
                        enabled = valido,
                    ) { AppText("Guardar") }
                }
            }
        },
    )
}

/** Botón de cerrar (X) del encabezado; queda deshabilitado mientras se guarda. */
@Composable
private fun BotonIcono(
    callbacks: PropiedadFormCallbacks,
    state: PropiedadesUiState,
    cs: ColorScheme,
) {
    // Closes through onCancelar and is disabled only while a save is running, not while the detail
    // is loading.
    AppIconButton(onClick = callbacks.onCancelar, enabled = !state.isSubmitting) { AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant) }
}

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
    // Keyed on the values it reads so the handler is rebuilt when they change; without the keys it
    // would keep the values from the first composition and Enter could save an invalid form.
    val onKeyEvent = remember(valido, bloqueado, callbacks, f.opcionInput, f.tipoDato) {
        {
                // The handler returns true to consume the key and false to let it reach the
                // focused child.
                event: KeyEvent ->
            when {
                // Only key-down events are handled; key-up passes through, so each press acts
                // once.
                event.type != KeyEventType.KeyDown -> false
                // Escape is consumed and cancels from any field, because this preview handler sits
                // on the panel root and sees keys before the focused child.
                event.key == Key.Escape -> {
                    callbacks.onCancelar()
                    true
                }
                (event.key == Key.Enter || event.key == Key.NumPadEnter) && valido && !bloqueado &&
                    (f.tipoDato != TipoDatoPropiedad.LISTA || f.opcionInput.isBlank()) -> {
                    // Enter saves under the condition that enables the Guardar button, as long as no
                    // option is pending in the option input. Otherwise it falls through to false and
                    // is not consumed.
                    callbacks.onGuardar()
                    true
                }
                else -> false
            }
        }
    }
    // The preview handler on the root column covers every field in the panel, including the option
    // input's Enter handling.
    Column(Modifier.fillMaxSize().onPreviewKeyEvent(onKeyEvent)) {
        // The header stays outside the scroll area, so the title and close button are always
        // visible.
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
            // One line with ellipsis, weighted so the close button is never pushed off the row.
            AppText(
                text = if (esEdicion) "Editar Propiedad" else "Nueva Propiedad",
                modifier = Modifier.weight(1f),
                style = ty.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // A 36 dp circular hit area for the close icon; like the footer's Cancel button, it is
            // disabled only while a save is running.
            AppTooltip(text = "Cerrar (Esc)") {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .clickable(enabled = !state.isSubmitting, onClick = callbacks.onCancelar),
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
        // Checked before the loading case, so if the detail failed for the selected id, the error
        // and retry are shown even while isLoadingDetalle is still true.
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
            // Placeholders of fixed heights fill the body while the selected property's detail
            // loads.
            Column(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                ShimmerBlock(height = 48.dp)
                ShimmerBlock(height = 56.dp)
                ShimmerBlock(height = 160.dp)
            }
        } else {
            // Weight 1 lets this column take the space between header and footer and scroll inside
            // it, which keeps the action row pinned at the bottom.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Edit mode shows the active/inactive strip; create mode shows a short explanation
                // of what a property is.
                if (esEdicion) {
                    EstadoFranja(activo = f.activo)
                } else {
                    AppText(
                        text = "Una propiedad es un atributo que luego se asigna a departamentos y categorías (ej. Color, Talla, Peso).",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // The name field holds the focus requester used by the initial-focus effect in
                // PropiedadFormPanel.
                AppTextField(
                    value = f.nombre,
                    onValueChange = { v -> update { it.copy(nombre = v) } },
                    modifier = Modifier.fillMaxWidth().focusRequester(focoNombre),
                    label = "Nombre de la propiedad",
                    leadingIcon = { Icon(Icons.Filled.Edit, contentDescription = null, tint = cs.onSurfaceVariant) },
                    enabled = !bloqueado,
                )
                // Clicking only raises the flag; the selector dialog itself is drawn by
                // PropiedadFormPanel outside the card.
                IconoSelectorField(
                    clave = f.icono,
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
                    // Choosing a type goes through callbacks.onTipo rather than update, so the
                    // caller decides what else changes with the type.
                    TipoDatoSelectorCards(seleccionado = f.tipoDato, onSelect = callbacks.onTipo, enabled = !bloqueado)
                }
                // Shown for every data type; the value lives in the form and is sent when the
                // property is saved.
                PropiedadSwitchRow(
                    titulo = "Filtrable",
                    descripcion = "Permite filtrar productos por esta propiedad.",
                    checked = f.esFiltrable,
                    onCheckedChange = { v -> update { it.copy(esFiltrable = v) } },
                    enabled = !bloqueado,
                )
                // The variant switch and the options editor appear only for list types.
                if (f.tipoDato == TipoDatoPropiedad.LISTA) {
                    PropiedadSwitchRow(
                        titulo = "¿Genera variantes con stock propio?",
                        descripcion = "Actívalo para atributos como Talla, Color o Sabor, donde cada valor maneja existencias por separado. Déjalo apagado para datos solo informativos (material, marca, país).",
                        checked = f.generaVariante,
                        onCheckedChange = { v -> update { it.copy(generaVariante = v) } },
                        enabled = !bloqueado,
                    )
                    if (esEdicion) {
                        // Saved options: every change goes to the server right away.
                        val chipsEdicion = state.opciones.map { OpcionChipUi(it.id, it.valor, it.colorRgba) }
                        OpcionesSection(
                            "Los valores que puede tomar (S, M, L). Los cambios se guardan al instante.",
                            chipsEdicion,
                            f.opcionInput,
                            { v -> update { it.copy(opcionInput = v) } },
                            callbacks.onAgregar,
                            { chip -> chip.id?.let { callbacks.onQuitar(it) } },
                            callbacks.onMover,
                            { chip, valor -> chip.id?.let { callbacks.onRenombrar(it, valor) } },
                            { chip, color -> chip.id?.let { callbacks.onColor(it, color) } },
                            !bloqueado && !state.isOpcionSubmitting,
                            state.isOpcionSubmitting,
                        )
                        // Only a warning text; in edit mode valido checks the name alone, so this
                        // does not disable Save.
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
                        // No color callback is passed, so create mode shows no swatches and no
                        // color picker.
                        OpcionesSection(
                            "Los valores que puede tomar (S, M, L). Sepáralos por coma o agrégalos uno a uno.",
                            chipsAlta,
                            f.opcionInput,
                            { v -> update { it.copy(opcionInput = v) } },
                            callbacks.onAgregarLocal,
                            { chip -> callbacks.onQuitarLocal(chip.valor) },
                            callbacks.onMoverLocal,
                            { chip, valor -> callbacks.onRenombrarLocal(chip.valor, valor) },
                            enabled = !bloqueado,
                        )
                    }
                }
                // The unit field appears only for types that say they use a unit.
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
                // A save error is shown at the end of the scrollable fields.
                state.formError?.let { err -> ErrorGuardado(err) }
            }
        }
        // The footer lies outside the scroll area and stays visible at the bottom of the card.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is disabled only while a save is running.
            AppTextButton(onClick = callbacks.onCancelar, enabled = !state.isSubmitting) {
                AppText(text = "Cancelar")
            }
            // Enabled under the same valido and not-blocked rule that the Enter shortcut checks.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = valido && !bloqueado,
            ) {
                // While saving, a small spinner in onPrimary replaces the label, so the button
                // keeps its place.
                if (state.isSubmitting) {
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

// A blank key is stored as null.
private fun propiedadFormStateConClave(clave: String?, estado: PropiedadFormState): PropiedadFormState =
    estado.copy(icono = clave?.takeIf { it.isNotBlank() })

/**
 * Stores the chosen key, with blank turned into null, and then hides the icon selector; passing a
 * null key clears the icon.
 */
private fun actualizarClave(
    update: ((PropiedadFormState) -> PropiedadFormState) -> Unit,
    mostrarSelectorIcono: MutableState<Boolean>,
    clave: String?,
) {
    update { estado -> propiedadFormStateConClave(clave, estado) }
    mostrarSelectorIcono.value = false
}

/**
 * A 22 dp clickable circle filled with the option's color, or with surfaceVariant when the hex is
 * missing or cannot be parsed, always drawn with an outline border.
 */
@Composable
private fun ColorSwatch(
    opcion: OpcionChipUi,
    cs: ColorScheme,
    enabled: Boolean,
    onColorClick: () -> Unit,
) {
    val colorOpcion = colorDesdeHex(opcion.colorRgba)
    Box(
        modifier = Modifier
            .size(22.dp)
            .clip(CircleShape)
            .background(colorOpcion ?: cs.surfaceVariant, CircleShape)
            .border(1.dp, cs.outline, CircleShape)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onColorClick),
    )
}

/**
 * Icon button with the expand-less icon for moving an option up; its tint stays primary even when
 * disabled.
 */
@Composable
private fun SubirButton(onSubir: () -> Unit, enabled: Boolean, cs: ColorScheme) {
    AppIconButton(onClick = onSubir, enabled = enabled) {
        AppIcon(
            AppIcons.expandLess,
            "Subir",
            modifier = Modifier.size(20.dp),
            tint = cs.primary,
        )
    }
}

/**
 * Icon button with the expand-more icon for moving an option down, with the same always-primary
 * tint.
 */
@Composable
private fun BajarButton(onBajar: () -> Unit, enabled: Boolean, cs: ColorScheme) {
    AppIconButton(onClick = onBajar, enabled = enabled) {
        AppIcon(AppIcons.expandMore, "Bajar", modifier = Modifier.size(20.dp), tint = cs.primary)
    }
}

/**
 * Remove button using the close icon, with a description that names the option value.
 */
@Composable
private fun QuitarButton(
    onQuitar: () -> Unit,
    enabled: Boolean,
    opcion: OpcionChipUi,
    cs: ColorScheme,
) {
    AppIconButton(onClick = onQuitar, enabled = enabled) {
        AppIcon(
            AppIcons.close,
            "Quitar ${opcion.valor}",
            modifier = Modifier.size(18.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}

/**
 * Decorative sell icon with no content description.
 */
@Composable
private fun SellIcon(cs: ColorScheme) {
    AppIcon(AppIcons.sell, contentDescription = null, tint = cs.onSurfaceVariant)
}

/**
 * Text button with the same enabling rule as the add icon button: enabled and a non-blank input.
 */
@Composable
private fun AgregarButton(onAgregar: () -> Unit, enabled: Boolean, input: String) {
    AppButton(
        onClick = onAgregar,
        enabled = enabled && input.isNotBlank(),
    ) {
        Text("Agregar")
    }
}

/**
 * Opens the rename dialog only when enabled, the same guard as OpcionesSection's inline rename
 * lambda.
 */
private fun onEditarOpcion(enabled: Boolean, opcion: OpcionChipUi, editando: MutableState<OpcionChipUi?>) {
    if (enabled) editando.value = opcion
}

/**
 * Opens the color picker only when enabled, through the MutableState passed in.
 */
private fun onEditarColor(enabled: Boolean, opcion: OpcionChipUi, editandoColor: MutableState<OpcionChipUi?>) {
    if (enabled) editandoColor.value = opcion
}

/**
 * Forwards a switch change only when enabled, the same guard as in PropiedadSwitchRow.
 */
private fun onSwitchChecked(enabled: Boolean, onCheckedChange: (Boolean) -> Unit, checked: Boolean) {
    if (enabled) onCheckedChange(checked)
}

/**
 * Forwards the rename first and then clears the state that closes the dialog.
 */
private fun onRenombrarConfirmado(onRenombrar: (OpcionChipUi, String) -> Unit, opcion: OpcionChipUi, editando: MutableState<OpcionChipUi?>, nuevo: String) {
    onRenombrar(opcion, nuevo)
    editando.value = null
}

/**
 * The keyboard action scope is not used; the call always goes straight to onAgregar.
 */
private fun accionTecladoAgregar(onAgregar: () -> Unit, keyboardScope: KeyboardActionScope) {
    onAgregar()
}
