/*
 * Renders the multi-step product import dialog in Compose. User actions go to
 * ImportacionCatalogoViewModel, and the dialog reads its data from one ImportacionCatalogoUiState.
 * ImportarProductosContenido lays out three parts: a header with step tabs, the body for
 * state.paso (file, column mapping, review, import) and a footer whose buttons move between steps.
 * It also catches dropped spreadsheets and keyboard shortcuts. The review grid keeps its selected
 * cell, edit draft, last-click mark and column widths in state remembered in HojaRevision and
 * hojaRevisionCaja. Top-level helpers such as clic, abrir, guardar, tab and mover change that
 * state and call vm.editar.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.TableChart
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.CreationExtras
import com.gartadex.TiendaAppSaaS.core.archivos.cursorAnchoColumna
import com.gartadex.TiendaAppSaaS.core.archivos.soltarHojaCalculo
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRedContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.panelNeutro
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.EstadoFila
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.PrecioDesdeCosto
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.RedondeoPrecio
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ResumenImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.letraColumna
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCardVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPopover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSecondaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import kotlin.math.roundToLong
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

// Content of the import dialog: header, the current step and the footer. Accepts dropped
// spreadsheets and handles the keyboard shortcuts (Esc, Ctrl/Cmd+F, Ctrl/Cmd+O).
@Composable
internal fun ImportarProductosContenido(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    onCerrar: () -> Unit
) {
    val scheme = AppTheme.colorScheme
    // arrastrando is true while a file is dragged over the dialog. soltarHojaCalculo sets it
    // through the lambda below, and while it is true CapaSoltar is drawn on top of everything.
    val arrastrando = remember { mutableStateOf(false) }
    // One FocusRequester is shared by the shortcut handler and the BuscarEnHoja field of the file
    // and column steps. This lets Ctrl/Cmd+F move focus into whichever search box is on screen.
    val buscarHoja = remember { FocusRequester() }

    // soltarHojaCalculo receives the negation of leyendo as its first argument. onKeyEvent on this
    // Box only sees events that a focused child did not consume, so keys handled by a text field
    // never reach these shortcuts. Only KeyDown is handled, so one press never fires twice.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .soltarHojaCalculo(
                !state.leyendo,
                { arrastrando.value = it },
                vm::archivoSoltado
            )
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Branch order matters: the Escape-with-search case must come before plain Escape.
                // Example: on COLUMNAS with textoHoja "cola", the first Esc clears the search and
                // the second closes the dialog. On REVISION, Esc closes at once. The <=
                // comparisons rely on the declaration order of PasoImportacion.
                when {
                    // Esc first clears an active sheet search, otherwise closes the dialog
                    e.key == Key.Escape && state.paso <= PasoImportacion.COLUMNAS && state.textoHoja.isNotEmpty() -> {
                        vm.buscarEnHoja("")
                        true
                    }
                    e.key == Key.Escape -> {
                        onCerrar()
                        true
                    }
                    // Ctrl/Cmd+F only applies on steps that show a sheet search, and only once a
                    // file is loaded. Otherwise it falls through to false and the event is left
                    // unhandled.
                    e.key == Key.F && (e.isCtrlPressed || e.isMetaPressed) &&
                        state.paso <= PasoImportacion.COLUMNAS && state.hayArchivo -> {
                        buscarHoja.requestFocus()
                        true
                    }
                    // Ctrl/Cmd+O opens the file picker on any step, even while a file is already
                    // shown.
                    e.key == Key.O && (e.isCtrlPressed || e.isMetaPressed) -> {
                        vm.elegirArchivo()
                        true
                    }
                    else -> false
                }
            }
    ) {
        // The column stacks header, a weighted body and the footer, so the footer stays at the
        // bottom whatever the current step draws.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Encabezado(state, vm, onCerrar)
            Spacer(Modifier.height(Dimens.spaceExtraLarge + Dimens.spaceSmall))

            // weight(1f) gives the step body all the height left after the header and footer.
            // Steps that use fillMaxSize or inner weights depend on this bounded height.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // This when is exhaustive over PasoImportacion, so a new step value must get a
                // branch here.
                when (state.paso) {
                    PasoImportacion.ARCHIVO -> PasoArchivo(state, vm, buscarHoja)
                    PasoImportacion.COLUMNAS -> PasoColumnas(state, vm, buscarHoja)
                    PasoImportacion.REVISION -> PasoRevision(state, vm)
                    PasoImportacion.IMPORTAR -> PasoImportar(state, vm)
                }
            }

            Spacer(Modifier.height(Dimens.spaceExtraLarge))
            Pie(state, vm)
        }

        // The overlay is composed after the Column in the same Box, so it covers the whole dialog
        // for as long as a drag is over it.
        if (arrastrando.value) {
            CapaSoltar()
        }
    }
}

/**
 * The header row holds an icon badge, the title with the file name or a hint, an optional size
 * badge, the step tabs and a close button. The text column takes weight(1f), so the tabs and the
 * close button keep their natural width.
 */
@Composable
private fun Encabezado(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    onCerrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme

    // Título + nombre del archivo · pasos · botón de cerrar.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(AppIcons.FileUpload, null, tint = cs.onSurfaceVariant)
        }
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                "Importar productos",
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
                maxLines = 1,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // Before any file is loaded, libro is null and the hint text is shown instead of a
                // name. Long names are cut to one line with an ellipsis.
                AppText(
                    state.libro?.archivo
                        ?: "Desde Excel o CSV: nuestra plantilla o el archivo de otro sistema",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // When either libro or its peso is null, no badge is drawn at all.
                state.libro?.peso?.let { peso ->
                    AppText(
                        peso,
                        style = AppTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        modifier = Modifier
                            .clip(AppTheme.badgeShape)
                            .background(cs.surfaceContainerHigh)
                            .padding(horizontal = 8.dp, vertical = 1.dp),
                    )
                }
            }
        }

        // Pasos.
        Pasos(state = state, onIr = vm::irA)

        // This button calls the same onCerrar as the Escape shortcut.
        AppTooltip("Cerrar") {
            IconButton(onClick = onCerrar) { AppIcon(AppIcons.Close, null, tint = cs.onSurfaceVariant) }
        }
    }
}

// ── Pasos del flujo ───────────────────────────────────────────────────────────

@Composable
private fun Pasos(state: ImportacionCatalogoUiState, onIr: (PasoImportacion) -> Unit) {
    // Draws one tab per PasoImportacion entry in declaration order, numbered ordinal + 1. Clicking
    // an enabled tab only calls onIr with that step, so the view model decides whether and how the
    // step actually changes.
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh)
            .padding(Dimens.segmentedControlPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.segmentedControlPadding),
    ) {
        PasoImportacion.entries.forEach { paso ->
            val actual = paso == state.paso
            // Enable rules: ARCHIVO is always enabled, COLUMNAS once a file is loaded, and
            // REVISION and IMPORTAR only with a file and no missing required fields. Example: with
            // a file loaded and faltanRequeridos = [NOMBRE], tabs 1 and 2 are enabled, while 3 and
            // 4 are dimmed to 45% and not clickable.
            val habilitado =
                paso == PasoImportacion.ARCHIVO ||
                        (state.hayArchivo &&
                                (paso <= PasoImportacion.COLUMNAS || state.faltanRequeridos.isEmpty()))
            // Every step before the current one counts as completed and shows a check instead of
            // its number. This depends only on order, not on whether the step was visited.
            val completado = paso < state.paso
            // Hover y click comparten la misma fuente de interacción. onClick se memoiza por paso.
            val segInteraction = remember { MutableInteractionSource() }
            // Clip comes before background and hover, so the highlight follows the rounded shape.
            // indication is null because appHover draws the hover effect from the same interaction
            // source that clickable feeds.
            Row(
                modifier = Modifier
                    .height(Dimens.minimumInteractiveSize)
                    .clip(AppTheme.shapes.medium)
                    .background(if (actual) cs.surface else Color.Transparent)
                    .alpha(if (habilitado) 1f else 0.45f)
                    .appHover(
                        enabled = habilitado,
                        interactionSource = segInteraction,
                        shape = AppTheme.shapes.medium,
                    )
                    .clickable(
                        interactionSource = segInteraction,
                        indication = null,
                        enabled = habilitado,
                        role = Role.Tab,
                        onClick = remember(paso, onIr) { { onIr(paso) } },
                    )
                    .padding(
                        start = Dimens.spaceMedium,
                        end = Dimens.spaceLarge,
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Badge colour is solid primary for the current step, faint primary (14%) for
                // completed steps and a neutral container for the rest.
                Box(
                    modifier = Modifier.size(20.dp).clip(AppTheme.badgeShape)
                        .background(
                            when {
                                actual -> cs.primary
                                completado -> cs.primary.copy(alpha = 0.14f)
                                else -> cs.surfaceContainerHighest
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (completado) AppIcon(AppIcons.check, null, Modifier.size(13.dp), tint = cs.primary)
                    else AppText(
                        "${paso.ordinal + 1}", style = AppTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
                        color = if (actual) cs.onPrimary else cs.onSurfaceVariant,
                    )
                }
                AppText(
                    paso.titulo, style = AppTheme.typography.labelLarge, maxLines = 1,
                    color = if (actual) cs.onSurface else cs.onSurfaceVariant,
                    fontWeight = if (actual) FontWeight.SemiBold else FontWeight.Medium,
                )
            }
        }
    }
}

// ── Paso 1 · Archivo ──────────────────────────────────────────────────────────


// Footer row of the import dialog: status text, the reading or error indicator and the buttons.
@Composable
private fun Pie(state: ImportacionCatalogoUiState, vm: ImportacionCatalogoViewModel) {
    // The footer shows a status message chosen per step, or a spinner line while a file is being
    // read. Anterior follows, hidden on the first step, and then either Siguiente or, on the last
    // step, Importar.
    val cs = AppTheme.colorScheme
    val r = state.resumen
    // One import is capped at 5000 importable rows, and a missing summary counts as 0. Example:
    // 5001 importables turns the message into an error and disables Importar, while exactly 5000
    // is still allowed.
    val excede = (r?.importables ?: 0) > 5000

    // Mensaje de estado según el paso; `esError` decide el icono y el color del mensaje.
    val (mensaje, esError) = when (state.paso) {
        // On ARCHIVO the message is empty once a file exists. The prompt shown before that is not
        // flagged as an error.
        PasoImportacion.ARCHIVO -> (if (state.hayArchivo) "" else "Elige un archivo para continuar.") to false
        // Missing required fields are listed by title, joined with " y ", and shown as an error.
        // Example: "Elige la columna de Nombre y Costo.".
        PasoImportacion.COLUMNAS -> if (state.faltanRequeridos.isNotEmpty())
            "Elige la columna de ${state.faltanRequeridos.joinToString(" y ") { it.titulo }}." to true
        else "" to false
        // Review and import share the summary message. Example: importables 3, conError 2 and
        // conAviso 0 give "3 listas para importar, 2 con error." with esError true. importables 1
        // with no problems gives "1 lista para importar." with esError false.
        PasoImportacion.REVISION, PasoImportacion.IMPORTAR -> when {
            r == null -> "" to false
            excede -> "Son ${r.importables} productos: el máximo por importación es 5000. Divide el archivo." to true
            else -> buildString {
                append("${r.importables} ${if (r.importables == 1) "lista" else "listas"} para importar")
                if (r.conError > 0) append(", ${r.conError} con error")
                if (r.conAviso > 0) append(", ${r.conAviso} con aviso")
                append('.')
            } to (r.conError > 0)
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
        // While reading, the spinner line replaces the status message entirely. leyendoNombre
        // falls back to "el archivo" when it is blank.
        if (state.leyendo) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppCircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                AppText(
                    "Leyendo ${state.leyendoNombre.ifBlank { "el archivo" }}…",
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.bodyMedium,
                )
            }
        } else {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (esError) AppIcon(AppIcons.errorOutline, null, tint = cs.dangerRed, modifier = Modifier.size(16.dp))
                AppText(
                    mensaje,
                    color = if (esError) cs.dangerRed else cs.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.bodyMedium,
                )
            }
        }
        // Anterior is disabled while a file is being read, so the step cannot change during
        // loading.
        if (state.paso != PasoImportacion.ARCHIVO) {
            AppOutlinedButton(onClick = vm::anterior, enabled = !state.leyendo) { Text("Anterior") }
        }
        if (state.paso == PasoImportacion.IMPORTAR) {
            // Importar needs a summary, no earlier import, zero error rows, at least one
            // importable row and no more than 5000. Once importado is true, the label reads
            // "Importado" and the button stays disabled.
            val habilitado = r != null && !state.importado && r.conError == 0 && r.importables > 0 && !excede
            AppButton(onClick = vm::importar, enabled = habilitado) {
                Text(if (state.importado) "Importado" else "Importar ${r?.importables ?: 0}")
            }
        } else {
            // Siguiente needs a loaded file and no read in progress. On COLUMNAS it also needs
            // every required field mapped; on the other steps missing fields do not block it here.
            val habilitado = !state.leyendo && state.hayArchivo &&
                !(state.paso == PasoImportacion.COLUMNAS && state.faltanRequeridos.isNotEmpty())
            AppButton(onClick = vm::siguiente, enabled = habilitado) { Text("Siguiente") }
        }
    }
}

@Composable
private fun PasoArchivo(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    buscarHoja: FocusRequester,
) {
    // The file step shows an error banner when the last read failed. With no file, a large drop
    // zone fills the space. With a file, it shows a compact bar to change it, then the sheet
    // controls, the header-row field, two counters and the full sheet preview.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        // The banner stays until cerrarErrorArchivo clears errorArchivo, and it appears above both
        // layouts.
        state.errorArchivo?.let { AppAvisoBanner(false, mensaje = it, onCerrar = vm::cerrarErrorArchivo, titulo = "No se pudo leer el archivo") }

        if (!state.hayArchivo) {
            // Aún no hay archivo: todo el espacio es una zona grande para soltarlo o buscarlo.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // widthIn(max = 620.dp) placed before fillMaxWidth keeps the large zone from
                // growing past 620dp on wide windows, while it still fills narrower ones.
                ZonaSoltar(modifier = Modifier.widthIn(max = 620.dp).fillMaxWidth(), grande = true) {
                    contenidoZonaGrande(ty = ty, cs = cs, vm = vm, state = state)
                }
            }
        } else {
            // Archivo listo: la zona pasa a ser una barra compacta para cambiarlo, y el resto del
            // alto queda para la hoja.
            ZonaSoltar(modifier = Modifier.fillMaxWidth(), grande = false) {
                contenidoZonaPequena(ty = ty, cs = cs, vm = vm, state = state)
            }

            // Sobre la hoja: la hoja elegida, la fila de encabezados, cuántas columnas hay y
            // cuántas filas traen datos.
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                // The !! relies on libro being non-null whenever hayArchivo is true; if the two
                // ever disagree, this branch throws.
                val libro = state.libro!!
                // With a single sheet there is nothing to choose, so the selector is not drawn.
                if (libro.hojas.size > 1) {
                    // Selector de hoja como menú desplegable.
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        AppText(
                            text = "Hoja",
                            style = ty.labelMedium,
                            color = cs.onSurfaceVariant,
                        )
                        // The open flag of the sheet menu is local to this composition. Choosing a
                        // sheet or dismissing the menu sets it back to false.
                        var menu by remember { mutableStateOf(false) }
                        Box {
                            AppToolbarButton(
                                description = "Elegir hoja",
                                label = state.hojaActual?.nombre,
                                selected = true,
                                onClick = { menu = true },
                            )
                            // Each option passes its index i to elegirHoja. selected compares that
                            // index with state.hoja rather than names, so two sheets with the same
                            // name stay distinct.
                            AppDropdownMenu(
                                expanded = menu,
                                onDismiss = { menu = false },
                                options = libro.hojas.mapIndexed { i, h ->
                                    AppMenuOption(
                                        label = h.nombre,
                                        onClick = {
                                            vm.elegirHoja(i)
                                            menu = false
                                        },
                                        selected = i == state.hoja,
                                    )
                                },
                            )
                        }
                    }
                }
                FilaEncabezadosCampo(state = state, vm = vm)
                Dato(rotulo = "Columnas", valor = state.columnas.toString())
                // The row count comes from the summary total, and it shows "0" before any summary
                // exists.
                Dato(rotulo = "Filas con datos", valor = state.resumen?.total?.toString() ?: "0")
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // La indicación sobre la fila de encabezados y la búsqueda en la hoja, encima de
                // la vista previa.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    AppText(
                        text = "La fila con los nombres de las columnas se detecta sola, aunque el reporte traiga títulos arriba. Si no acertó, escribe su número en «Encabezados en la fila».",
                        modifier = Modifier.weight(1f),
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                    BuscarEnHoja(state = state, vm = vm, foco = buscarHoja)
                }
                // desde = 0 together with todasLasFilas shows the sheet from its first row, empty
                // rows included. Rows above the detected header therefore stay visible while the
                // user decides which row holds the headers.
                HojaExcel(
                    state = state,
                    desde = 0,
                    modifier = Modifier.weight(1f),
                    todasLasFilas = true,
                    coincidencias = state.resaltadasHoja,
                    actual = state.coincidenciaActual,
                )
            }
        }
    }
}

/** Zona grande del archivo: icono, instrucciones y los dos caminos (arrastrar o buscar). */
@Composable
private fun ColumnScope.contenidoZonaGrande(
    ty: Typography,
    cs: ColorScheme,
    vm: ImportacionCatalogoViewModel,
    state: ImportacionCatalogoUiState,
) {
    // While a file is being read, the large zone shows only a progress bar and a caption, so the
    // Buscar archivo button is not drawn.
    val pelando = state.leyendo
    if (pelando) {
        AppLinearProgressIndicator(Modifier.fillMaxWidth())
        AppText(text = "Leyendo la hoja…", style = ty.bodyMedium, color = cs.onSurfaceVariant, textAlign = TextAlign.Center)
    } else {
        Icon(
            imageVector = Icons.Outlined.CloudUpload,
            contentDescription = null,
            tint = cs.onSurfaceVariant,
            modifier = Modifier.size(40.dp),
        )
        AppText(text = "Sube el reporte del programa", style = ty.titleMedium, color = cs.onSurface, textAlign = TextAlign.Center)
        AppText(
            text = "Suéltalo aquí o búscalo en tu dispositivo.",
            style = ty.bodyMedium,
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // This button runs the same action as the Ctrl/Cmd+O shortcut.
        AppButton(
            text = "Buscar archivo",
            leadingIcon = Icons.Outlined.FolderOpen,
            onClick = vm::elegirArchivo,
            modifier = Modifier.fillMaxWidth(),
        )
        AppText(text = ".csv · .txt · .xlsx · .xls", style = ty.labelSmall, color = cs.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/** Zona compacta: nombre del archivo y el acceso a cambiarlo (arrastrar otro o buscar otro). */
@Composable
private fun ColumnScope.contenidoZonaPequena(
    ty: Typography,
    cs: ColorScheme,
    vm: ImportacionCatalogoViewModel,
    state: ImportacionCatalogoUiState,
) {
    // Compact variant. While reading, only the progress text shows. Otherwise it shows the file
    // name, or "Archivo seleccionado" when nombreArchivo is null, and a secondary Buscar button to
    // pick another file.
    val pelando = state.leyendo
    if (pelando) {
        AppText(text = "Leyendo la hoja…", style = ty.bodyMedium, color = cs.onSurfaceVariant, textAlign = TextAlign.Center)
    } else {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(
                imageVector = Icons.Outlined.TableChart,
                contentDescription = null,
                tint = cs.onSurfaceVariant,
                modifier = Modifier.size(24.dp),
            )
            Spacer(Modifier.width(Dimens.spaceMedium))
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = state.nombreArchivo ?: "Archivo seleccionado",
                    style = ty.labelLarge,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(text = "Cambiar archivo:", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            AppButton(text = "Buscar", onClick = vm::elegirArchivo, variant = AppButtonVariant.SECONDARY)
        }
    }
}

@Composable
private fun BuscarEnHoja(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    foco: FocusRequester
) {
    // Search box for the sheet preview. The counter and the previous/next buttons appear only
    // while textoHoja has non-blank text. The field is always shown and is the target of the
    // shared FocusRequester.
    val cs = AppTheme.colorScheme
    val total = state.coincidenciasHoja.size
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (state.textoHoja.isNotBlank()) {
            // actualHoja is zero-based, so the first of four matches reads "1 de 4". With no
            // matches, "Sin resultados" shows and both buttons are disabled.
            AppText(
                if (total == 0) "Sin resultados" else "${state.actualHoja + 1} de $total",
                color = cs.onSurfaceVariant,
                maxLines = 1,
                style = AppTheme.typography.labelMedium,
            )
            AppTooltip("Anterior (Mayús+Enter)") { botonHojaAnterior(vm, total) }
            AppTooltip("Siguiente (Enter)") { botonHojaSiguiente(vm, total) }
        }
        AppTextField(
            value = state.textoHoja,
            onValueChange = vm::buscarEnHoja,
            modifier = Modifier
                .width(280.dp)
                .focusRequester(foco)
                // Enter avanza a la siguiente coincidencia; Mayús+Enter retrocede.
                .onPreviewKeyEvent { e ->
                    when {
                        // onPreviewKeyEvent sees Enter before the text field does, so Enter steps
                        // through matches and Shift+Enter moves back one. NumPadEnter is treated
                        // the same way. Other keys, Escape included, pass on, which lets the
                        // dialog's handler clear the search.
                        e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter) -> {
                            vm.moverCoincidencia(if (e.isShiftPressed) -1 else 1)
                            true
                        }

                        else -> false
                    }
                },
            placeholder = "Buscar en la hoja (Ctrl+F)",
            leadingIcon = { iconoBuscar(cs) },
        )
    }
}

@Composable
private fun FilaEncabezadosCampo(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel
) {
    // Estado local: escribir libremente (p. ej. borrar y re-teclear) sin que el crudo guardado se
    // pise a mitad de tecleo; se reinicia al cambiar la fila.
    val textoState = remember(state.filaEncabezados) {
        // The shown value is one-based: filaEncabezados 0 displays "1". Because remember is keyed
        // on filaEncabezados, the text resets to the model's value whenever the view model takes a
        // new header row. Until then, partial input such as an empty field is kept.
        mutableStateOf((state.filaEncabezados + 1).toString())
    }

    val texto = textoState.value
    // The callback is remembered against the text state and vm, so the field does not get a new
    // lambda on every recomposition. Filtering, parsing and the call to the view model happen in
    // cambiarFilaEncabezados.
    AppTextField(
        value = texto,
        onValueChange = remember(textoState, vm) {
            { nuevo: String -> cambiarFilaEncabezados(textoState, vm, nuevo) }
        },
        modifier = Modifier.width(190.dp),
        label = "Encabezados en la fila",
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        textAlign = TextAlign.End,
    )
}

// Dato draws a labelled value inside a rounded, tinted column.
@Composable
private fun Dato(rotulo: String, valor: String) {
    Column(
        modifier =
            Modifier
                .clip(AppTheme.shapes.large)
                .background(AppTheme.colorScheme.surfaceContainerLow)
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            text = rotulo,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        AppText(
            text = valor,
            style = AppTheme.typography.titleMedium,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// Drop zone panel with an outline drawn behind it, an optional badge with an
// upload icon when large, and a slot for the content.
@Composable
private fun ZonaSoltar(
    modifier: Modifier,
    grande: Boolean,
    content: @Composable ColumnScope.() -> Unit
) {
    // Drop zone panel. Padding is 32dp horizontal and 28dp vertical when grande, and spaceLarge
    // otherwise. Only the large form adds the 64dp round badge with the upload icon above the
    // caller's content.
    val colors = AppTheme.colorScheme
    val trazo = colors.outlineVariant
    // The draw lambda is remembered per stroke colour, so drawBehind gets the same instance across
    // recompositions until the outline colour changes. It strokes a 1dp rounded rectangle over the
    // panel bounds.
    val dibujo = remember(trazo) {
        { drawScope: DrawScope ->
            with(drawScope) { drawRoundRect(color = trazo, style = Stroke(width = 1.dp.toPx())) }
        }
    }
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(colors.panelNeutro)
            .drawBehind(dibujo)
            .padding(horizontal = if (grande) 32.dp else Dimens.spaceLarge, vertical = if (grande) 28.dp else Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (grande) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(AppTheme.badgeShape)
                    .background(colors.surface),
                contentAlignment = Alignment.Center
            ) {
                AppIcon(AppIcons.FileUpload, contentDescription = null, modifier = Modifier.size(28.dp), tint = colors.onSurfaceVariant)
            }
        }
        content()
    }
}

// Drop overlay: a tinted full-screen box with a framed upload icon and two captions.
@Composable
private fun CapaSoltar() {
    // Full-size overlay shown while a file is dragged over the dialog. The surface colour at 94%
    // opacity mostly hides the content behind it.
    val color = AppTheme.colorScheme
    val colorTrazo = color.primary
    // Modifier order sets the geometry. The background covers the whole overlay, then padding
    // shrinks the drawing area, so the dashed 2dp frame (10dp dashes, 8dp gaps) sits inset by
    // spaceExtraLarge from the edges.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color.surface.copy(alpha = 0.94f))
            .padding(Dimens.spaceExtraLarge)
            .drawBehind {
                // Dashed frame around the drop area
                drawRoundRect(
                    color = colorTrazo,
                    style = Stroke(
                        width = 2.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10.dp.toPx(), 8.dp.toPx())),
                    ),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(AppTheme.badgeShape)
                    .background(color.primary.copy(alpha = 0.10f)),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    AppIcons.fileUpload,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = color.primary,
                )
            }
            AppText("Suelta el archivo para importarlo", color = color.onSurface, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            AppText("Excel (.xlsx) o CSV", style = AppTheme.typography.bodySmall, color = color.onSurfaceVariant)
        }
    }
}

/**
 * Paso de columnas: a la izquierda, un panel con el propósito del archivo, las tarjetas de campos
 * y el aviso de columnas ignoradas; a la derecha, la vista previa con el buscador y la hoja.
 */
@Composable
private fun PasoColumnas(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    buscarHoja: FocusRequester,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge + Dimens.spaceSmall),
    ) {
        // Panel fijo y AMPLIO (scrollable verticalmente) con el mapeo; el resto se reparte.
        Column(
            modifier = Modifier
                .width(400.dp)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The mode choice comes first, then one card per field of the current mode.
            // camposDelModo decides which fields appear and in what order.
            PropositoArchivo(state = state, vm = vm)
            state.camposDelModo.forEach { campo -> CampoTarjeta(state, campo, vm) }

            // Aviso de columnas de la planilla que no se usan (quedan ignoradas).
            val usadas = state.camposUsados.map { state.columnaDe(it) }.toSet()
            // A column is listed as ignored when it is not the mapped column of any used field.
            // Its header is shown, or its letter when the header is blank. Example: with 6
            // columns, NOMBRE on 0 and COSTO on 2, the texts of columns 1, 3, 4 and 5 are listed.
            val ignoradas = (0 until state.columnas).filter { it !in usadas }.map { col ->
                state.encabezados[col].ifBlank { letraColumna(col) }
            }
            AppText(
                text = if (ignoradas.isEmpty()) "Se usan todas las columnas."
                else "Se ignoran: ${ignoradas.joinToString(", ")}",
                modifier = Modifier.padding(horizontal = Dimens.spaceSmall, vertical = Dimens.spaceSmall),
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // La hoja ocupa el resto.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    AppText("Vista previa", color = cs.onSurface, style = ty.titleSmall, fontWeight = FontWeight.SemiBold)
                    // Unlike the set above, -1 is dropped before counting, so an unmapped field
                    // does not count as a column in use. Example: NOMBRE→0, COSTO→2 and PRECIO→-1
                    // with 6 columns reads "2 de 6 columnas en uso".
                    val usadas = state.camposUsados.map { state.columnaDe(it) }.filter { it >= 0 }.toSet().size
                    AppText("$usadas de ${state.columnas} columnas en uso", color = cs.onSurfaceVariant, style = ty.labelMedium)
                }
                BuscarEnHoja(state = state, vm = vm, foco = buscarHoja)
            }
            // Here desde is the header row, so rows above it are hidden, and marcarCampos tags
            // each header cell with its field. Empty rows below are skipped because todasLasFilas
            // keeps its default of false.
            HojaExcel(
                state = state,
                desde = state.filaEncabezados,
                modifier = Modifier.weight(1f),
                marcarCampos = true,
                coincidencias = state.resaltadasHoja,
                actual = state.coincidenciaActual,
            )
        }
    }
}

/** Una fila por campo: casilla + nombre + selector de columna inline. */
@Composable
private fun CampoTarjeta(
    state: ImportacionCatalogoUiState,
    campo: CampoImportacion,
    vm: ImportacionCatalogoViewModel,
) {
    // Card for one field. It holds a checkbox to turn the field on, the title, a tag for required
    // fields, a status label, the column picker while active, an optional hint and, for PRECIO,
    // the cost-based price panel.
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    val activo = campo in state.activos
    // -1 means no column, both when the map has no entry and when asignarColumna stored -1.
    val columna = state.mapa[campo] ?: -1
    // asignada needs both an active field and a real column, so a stored column on an inactive
    // field does not count.
    val asignada = activo && columna >= 0
    // Hints depend on the field and the state. PROPIO and BARRAS show one only while active,
    // EXISTENCIA always, and COSTO only in CATALOGO_INICIAL mode. Every other field gets none.
    val pista = when (campo) {
        CampoImportacion.PROPIO ->
            if (activo) "Vacío: se asigna un código automático de 4 dígitos." else null
        CampoImportacion.BARRAS -> if (activo) "Vacío en productos a granel o sin código." else null
        CampoImportacion.EXISTENCIA -> "Lo que hay hoy en la tienda. Vacío cuenta como 0."
        CampoImportacion.COSTO ->
            if (state.modo == ModoImportacion.CATALOGO_INICIAL) {
                "Hace falta para valorar el inventario."
            } else {
                null
            }
        else -> null
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (activo) colors.surfaceContainerLow else Color.Transparent,
            )
            .padding(Dimens.spaceLarge),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The callback is remembered per vm and field, so the checkbox keeps the same lambda.
            // activarCampo forwards the new value to vm.activar.
            val onToggle: (Boolean) -> Unit = remember(vm, campo) { { a: Boolean -> activarCampo(vm, campo, a) } }
            // Required fields cannot be toggled: their checkbox is disabled in whatever state it
            // shows.
            AppCheckbox(
                checked = activo,
                onCheckedChange = onToggle,
                enabled = !state.esRequerido(campo),
                modifier = Modifier.size(20.dp),
            )
            AppText(
                text = campo.titulo,
                color = if (activo) colors.onSurface else colors.onSurfaceVariant,
                style = typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            if (state.esRequerido(campo)) {
                AppText(
                    text = "Obligatorio",
                    color = colors.onSurfaceVariant,
                    style = typography.labelSmall,
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // At most one status label shows. "Detectada" appears when an active field has a
            // column and is listed in detectadas. Otherwise "Elige columna" appears for a required
            // active field that still has no column. All other cases show nothing.
            when {
                asignada && campo in state.detectadas -> AppText(
                    text = "Detectada",
                    color = colors.onSurfaceVariant,
                    style = typography.labelMedium,
                    maxLines = 1,
                )
                activo && columna < 0 && state.esRequerido(campo) -> AppText(
                    text = "Elige columna",
                    color = colors.onSurfaceVariant,
                    style = typography.labelMedium,
                    maxLines = 1,
                )
            }
        }

        // El precio lo calcula la app: mientras el margen esté encendido no se mapea una
        // columna.
        if (activo && !(campo == CampoImportacion.PRECIO && state.precioCalc.activo)) {
            SelectorColumna(state, campo, vm)
        }

        pista?.let {
            AppText(
                text = it,
                color = colors.onSurfaceVariant,
                style = typography.bodySmall,
            )
        }

        // The panel is drawn for PRECIO even when the field is inactive, so cost-based pricing can
        // be switched on without mapping a price column.
        if (campo == CampoImportacion.PRECIO) PrecioDesdeCostoPanel(state, vm)
    }
}

// Panel del cálculo de precio a partir del costo: activación, ganancia, IVA,
// redondeo y un ejemplo del precio resultante.
@Composable
private fun PrecioDesdeCostoPanel(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
) {
    // Edits state.precioCalc through vm.precioDesdeCosto: each control sends a transform that
    // copies the settings with one field changed. Everything below the first checkbox shows only
    // while calc.activo is true.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val calc = state.precioCalc
    // Cost counts as available when its field maps to a column. Without one, a hint asks for it,
    // but the rest of the panel is still drawn.
    val hayCosto = state.columnaDe(CampoImportacion.COSTO) >= 0

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCheckbox(
                checked = calc.activo,
                onCheckedChange = remember(vm) { { a -> cambiarActivoPrecio(vm, a) } },
                modifier = Modifier.size(20.dp),
            )
            AppText(
                "Calcular desde el costo",
                color = cs.onSurface,
                style = ty.bodyMedium,
                fontWeight = FontWeight.Medium,
            )
        }

        if (calc.activo) {
            if (!hayCosto) {
                AppText(
                    "Elige abajo la columna de «${CampoImportacion.COSTO.titulo}».",
                    color = cs.onSurfaceVariant, style = ty.bodySmall,
                )
            }
            // Ganancia + (opcional) IVA, en línea.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Bottom,
            ) {
                // The field is marked as an error when calc.gananciaValida is false; the check
                // itself lives in PrecioDesdeCosto. The typed text goes unchanged to
                // cambiarTextoPrecio, which stores it as ganancia.
                CampoPorcentaje(
                    valor = calc.ganancia, etiqueta = "Ganancia", error = !calc.gananciaValida,
                    onCambio = remember(vm) { { t -> cambiarTextoPrecio(vm, t) } },
                )
                Row(
                    modifier = Modifier.height(Dimens.controlHeight),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppCheckbox(
                        checked = calc.sumarIva,
                        onCheckedChange = remember(vm) { { v -> cambiarAjustePrecio(vm, v) } },
                        modifier = Modifier.size(20.dp),
                    )
                    AppText("Sumar IVA", color = cs.onSurface, style = ty.bodyMedium)
                }
                // The IVA field appears only while sumarIva is on. Its text is stored as iva by
                // cambiarEtiquetaPrecio.
                if (calc.sumarIva) {
                    CampoPorcentaje(
                        valor = calc.iva, etiqueta = "IVA", error = !calc.ivaValido,
                        onCambio = remember(vm) { { t -> cambiarEtiquetaPrecio(vm, t) } },
                    )
                }
            }
            // Redondeo del precio.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText(
                    "Redondear hacia arriba", color = cs.onSurfaceVariant, style = ty.labelMedium,
                )
                // One tab per RedondeoPrecio entry. The label lambda is remembered without keys
                // because tituloRedondeo reads only its argument.
                AppSegmentedTabs(
                    opciones = RedondeoPrecio.entries,
                    seleccionada = calc.redondeo,
                    label = remember { { r: RedondeoPrecio -> tituloRedondeo(r) } },
                    onSelect = remember(vm) { { r: RedondeoPrecio -> cambiarRedondeoPrecio(vm, r) } },
                )
            }
            // Ejemplo en vivo con Q10.00 de costo de ejemplo.
            val ejemplo = calc.calcular("10")
            // The example feeds a fixed cost of "10" through calc.calcular and shows the result
            // after "Precio Q". When calcular returns null, the whole example row is left out.
            if (ejemplo != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(cs.surfaceContainerHigh)
                        .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText("ƒx", color = cs.primary, style = ty.labelLarge, fontWeight = FontWeight.SemiBold)
                    AppText("Costo Q10.00", color = cs.onSurfaceVariant, style = ty.bodySmall)
                    AppIcon(AppIcons.arrowForward, null, modifier = Modifier.size(14.dp), tint = cs.onSurfaceVariant)
                    AppText("Precio Q$ejemplo", color = cs.onSurface, style = ty.bodySmall, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

@Composable
private fun CampoPorcentaje(valor: String, etiqueta: String, error: Boolean, onCambio: (String) -> Unit) {
    // A 96dp field with right-aligned text, a % suffix and a decimal keyboard. The keyboard type
    // only hints the input method; it does not restrict what can be typed.
    AppTextField(
        value = valor,
        onValueChange = onCambio,
        label = etiqueta,
        isError = error,
        modifier = Modifier.width(96.dp),
        sufijo = "%",
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        textAlign = TextAlign.End,
    )
}

/**
 * Display title for each import mode, used by the mode cards and by the import step. The when is
 * exhaustive, so a new ModoImportacion value must get a title here.
 */
private fun tituloModo(modo: ModoImportacion): String = when (modo) {
    ModoImportacion.COMPRA -> "Crear productos"
    ModoImportacion.CATALOGO_INICIAL -> "Catálogo inicial con existencias"
}

/** Pregunta qué es el archivo (catálogo vs compra). */
@Composable
private fun PropositoArchivo(state: ImportacionCatalogoUiState, vm: ImportacionCatalogoViewModel) {
    // Both cards call vm.elegirModo. Which card is highlighted comes only from state.modo, so the
    // choice shows once the view model updates the state.
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        modifier = Modifier.padding(bottom = Dimens.spaceMedium),
    ) {
        AppText("¿Para qué es este archivo?", style = AppTheme.typography.titleSmall, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
        OpcionModo(
            titulo = tituloModo(ModoImportacion.COMPRA),
            descripcion = "Solo da de alta los productos. Las existencias entran después con una compra.",
            elegida = state.modo == ModoImportacion.COMPRA,
            onClick = { vm.elegirModo(ModoImportacion.COMPRA) },
        )
        OpcionModo(
            titulo = tituloModo(ModoImportacion.CATALOGO_INICIAL),
            descripcion = "También carga lo que ya hay en la tienda. Pide existencia y costo.",
            elegida = state.modo == ModoImportacion.CATALOGO_INICIAL,
            onClick = { vm.elegirModo(ModoImportacion.CATALOGO_INICIAL) },
        )
    }
}

@Composable
private fun OpcionModo(titulo: String, descripcion: String, elegida: Boolean, onClick: () -> Unit) {
    // Thin wrapper over AppSelectableCard with a bold title and a secondary description.
    val cs = AppTheme.colorScheme
    AppSelectableCard(selected = elegida, onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        AppText(titulo, style = AppTheme.typography.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
        AppText(descripcion, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
    }
}

@Composable
private fun SelectorColumna(
    state: ImportacionCatalogoUiState,
    campo: CampoImportacion,
    vm: ImportacionCatalogoViewModel,
) {
    // Column picker for one field. A 48dp trigger shows the chosen column letter, its header and
    // two sample values. Opening it shows a 600dp popover that previews three sample rows of every
    // column, with the chosen column tinted.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val columna = state.mapa[campo] ?: -1
    // The open flag is local. It is cleared by dismissing the popover or by choosing "Sin columna
    // asignada".
    var abierto by remember { mutableStateOf(false) }
    val fuente = remember { MutableInteractionSource() }

    Box {
        // Disparador
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(AppTheme.shapes.medium)
                .background(cs.surface)
                .appHover(interactionSource = fuente, shape = AppTheme.shapes.medium)
                .clickable(
                    interactionSource = fuente,
                    indication = null,
                    role = Role.DropdownList,
                ) { abierto = true }
                .padding(horizontal = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The letter box shows the column letter marked, or "?" unmarked when the field has no
            // column.
            LetraColumna(
                letra = if (columna >= 0) letraColumna(columna) else "?",
                marcada = columna >= 0,
            )
            Column(modifier = Modifier.weight(1f)) {
                if (columna >= 0) {
                    // getOrElse covers an index past the end of encabezados. A blank or missing
                    // header reads "(sin título)".
                    AppText(
                        text = state.encabezados.getOrElse(columna) { "" }
                            .ifBlank { "(sin título)" },
                        style = ty.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Up to two sample values are joined by commas, e.g. "ej. 12.50, 8.00". With
                    // no samples, the line reads "ej. sin datos".
                    AppText(
                        text = "ej. " + state.muestras(columna, 2)
                            .joinToString(", ").ifEmpty { "sin datos" },
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                } else {
                    AppText(
                        text = "Elegir columna",
                        style = ty.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                        maxLines = 1,
                    )
                    AppText(
                        text = "Sin columna asignada",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            AppIcon(
                icon = if (abierto) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = cs.onSurfaceVariant,
            )
        }

        // The popover is composed only while abierto is true, so its list state starts fresh on
        // each opening.
        if (abierto) {
            AppPopover(
                onDismiss = { abierto = false },
                width = 600.dp,
                maxHeight = 440.dp,
            ) {
                Column(Modifier.fillMaxWidth()) {
                    // Encabezado de tabla con letras de columna
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(cs.surfaceVariant.copy(alpha = 0.4f))
                            .padding(horizontal = Dimens.spaceSmall, vertical = Dimens.spaceXSmall),
                    ) {
                        Box(Modifier.width(38.dp))
                        // One 110dp cell per sheet column, the same width as the sample cells
                        // below, so letters line up with values. The 38dp box sits over the
                        // row-number column.
                        repeat(state.columnas) { c ->
                            Box(
                                modifier = Modifier.width(110.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = letraColumna(c),
                                    style = ty.bodySmall,
                                    fontWeight = FontWeight.SemiBold,
                                    color = if (c == columna) cs.primary else cs.onSurfaceVariant,
                                )
                            }
                        }
                    }
                    AppDivider()

                    // Filas de muestra numeradas
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        contentPadding = PaddingValues(vertical = Dimens.spaceXSmall),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // Always three rows, keyed by index. muestras(c, 3) is asked once per
                        // cell, and a missing or empty sample shows as an em dash.
                        items(3,
                            key = { it }) { fila ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = Dimens.spaceSmall),
                                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                            ) {
                                Text(
                                    text = (fila + 1).toString(),
                                    modifier = Modifier.width(30.dp),
                                    textAlign = TextAlign.End,
                                    style = ty.bodySmall,
                                    color = cs.onSurfaceVariant,
                                )
                                repeat(state.columnas) { c ->
                                    Text(
                                        text = state.muestras(c, 3)
                                            .getOrElse(fila) { "" }
                                            .ifEmpty { "—" },
                                        modifier = Modifier
                                            .width(110.dp)
                                            .background(
                                                if (c == columna) cs.primary.copy(alpha = 0.1f)
                                                else Color.Transparent
                                            )
                                            .padding(horizontal = 4.dp, vertical = 2.dp),
                                        style = ty.bodySmall,
                                        color = cs.onSurface,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                            }
                        }
                    }

                    AppDivider()
                    // The sample cells are not clickable; the only choice drawn here clears the
                    // column by storing -1 and closes the popover. Its icon and text turn primary
                    // when the field already has no column.
                    AppTextButton(
                        modifier = Modifier.padding(2.dp),
                        onClick = {
                            vm.asignarColumna(campo, -1)
                            abierto = false
                        },
                    ) {
                        AppIcon(AppIcons.block, null, tint = if (columna < 0) cs.primary else cs.onSurfaceVariant)
                        AppText("Sin columna asignada", color = if (columna < 0) cs.primary else cs.onSurface)
                    }
                }
            }
        }
    }
}

// Draws a small rounded label box for a column letter, highlighted when it is marked.
@Composable
private fun LetraColumna(letra: String, marcada: Boolean) {
    // 28dp box. Marked letters use a faint primary fill (10%) and primary text; unmarked ones use
    // a neutral fill and secondary text.
    val cs = AppTheme.colorScheme
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(AppTheme.shapes.small)
            .background(
                if (marcada) cs.primary.copy(alpha = 0.10f)
                else cs.surfaceContainerHigh
            ),
        contentAlignment = Alignment.Center
    ) {
        AppText(
            text     = letra,
            style    = AppTheme.typography.labelLarge,
            color    = if (marcada) cs.primary else cs.onSurfaceVariant,
            fontWeight = FontWeight.Bold
        )
    }
}

// Draws one column card: its letter, its header, its sample values and the usage note when one applies.
@Composable
private fun TarjetaColumna(
    indice: Int,
    encabezado: String,
    muestras: List<String>,
    uso: CampoImportacion?,
    elegida: Boolean,
    onClick: () -> Unit,
) {
    // Card for one sheet column: a strip with the letter, the header or "(sin título)", three
    // sample lines and, when uso is set, the field already using the column. elegida adds a 6%
    // primary tint and a 1.5dp primary border. The whole card is one click target.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val interaction = remember { MutableInteractionSource() }
    // Clip comes first so the tint, border and hover all follow the rounded corners. The border is
    // added through then only when elegida.
    Column(
        modifier = Modifier
            .clip(AppTheme.shapes.medium)
            .background(
                if (elegida) cs.primary.copy(alpha = 0.06f) else cs.surfaceContainerLow,
            )
            .then(
                if (elegida) Modifier.border(1.5.dp, cs.primary, AppTheme.shapes.medium)
                else Modifier,
            )
            .appHover(interaction = interaction, shape = AppTheme.shapes.medium)
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            ),
    ) {
        // Encabezado de la tarjeta: solo la letra de la columna.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp)
                .background(
                    if (elegida) cs.primary.copy(alpha = 0.12f)
                    else cs.surfaceContainerHigh,
                ),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = letraColumna(indice),
                style = ty.labelMedium,
                fontWeight = FontWeight.Bold,
                color = if (elegida) cs.primary else cs.onSurfaceVariant,
            )
        }

        Column(
            modifier = Modifier.padding(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(
                text = encabezado.ifBlank { "(sin título)" },
                style = ty.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = if (encabezado.isBlank()) cs.onSurfaceVariant else cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Tres valores de muestra; si no hay ninguno, la primera fila dice "Sin datos".
            repeat(3) { i ->
                AppText(
                    text = muestras.getOrNull(i) ?: if (i == 0) "Sin datos" else "",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The usage note is drawn in warningAccent to flag a column already taken by a field.
            if (uso != null) {
                Spacer(Modifier.height(2.dp))
                AppText(
                    text = "Usada en ${uso.titulo}",
                    style = ty.labelSmall,
                    fontWeight = FontWeight.Medium,
                    color = cs.warningAccent,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Width of the row-number column in HojaExcel. The corner cell above uses the same width, so the
 * header strip and the rows start at the same x.
 */
private val ANCHO_NUMERO = 48.dp

/** Clave estable de una celda (fila, columna) para señalar las coincidencias por celda. */
fun claveCelda(fila: Int, columna: Int): Long = (fila.toLong() shl 20) or columna.toLong()

/**
 * Hoja estilo Excel: grilla de la hoja leída a partir de la fila [desde], con los números de
 * fila a la izquierda.
 * Con [marcarCampos], cada columna toma su campo de [ImportacionCatalogoUiState.columnaDe] y
 * marca su encabezado.
 * [coincidencias] resalta las celdas que guardan el texto buscado (clave [claveCelda]); [actual]
 * es la coincidencia en foco (fila, columna).
 */
@Composable
private fun HojaExcel(
    state: ImportacionCatalogoUiState,
    desde: Int,
    modifier: Modifier = Modifier,
    marcarCampos: Boolean = false,
    /** Muestra todas las filas, incluidas las vacías. */
    todasLasFilas: Boolean = false,
    coincidencias: Set<Long> = emptySet(),
    actual: Pair<Int, Int>? = null,
) {
    // Read-only sheet grid. A header strip holds the corner and one 120dp label per column. Below
    // it comes one 30dp row per kept sheet row, with its number and cells. Everything sits inside
    // one vertical scroll.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Maps each column index to the field that uses it and is built only with marcarCampos. When
    // two fields share a column, associateBy keeps the last one.
    val campoDe =
        if (marcarCampos) state.camposUsados.associateBy { state.columnaDe(it) } else emptyMap()
    // Filas a pintar: el encabezado siempre; el resto, las que tienen datos. Con
    // [todasLasFilas] también las vacías.
    val filas = (desde until state.filas.size).filter { r ->
        r == state.filaEncabezados || todasLasFilas || state.filas[r].any { it.texto.isNotEmpty() }
    }
    // La columna virtual de precio (índice -1) solo se pinta si el precio calculado es válido.
    val virtual = marcarCampos && state.precioCalculable && state.precioCalc.valido
    // The columns are the sheet columns 0 until columnas, plus -1 for the virtual price column
    // when marcarCampos, precioCalculable and a valid precioCalc all hold. Rows were filtered just
    // above: with desde = 2, filaEncabezados = 2, row 3 empty and row 4 filled, rows 2 and 4 are
    // kept, or 2, 3 and 4 with todasLasFilas.
    val columnas = (0 until state.columnas).toList() + (if (virtual) listOf(-1) else emptyList())
    val separacion = 1.dp
    // BoxWithConstraints exposes maxWidth, so the inner column can be sized to the available width
    // minus 1dp on each side, floored at 0.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHighest),
    ) {
        // Ancho mínimo = el disponible menos la separación a cada lado.
        val minAncho = (maxWidth - separacion * 2).coerceAtLeast(0.dp)
        Column(
            modifier = Modifier
                .width(minAncho)
                .verticalScroll(rememberScrollState()),
        ) {
            Row {
                EsquinaHoja(modifier = Modifier.width(ANCHO_NUMERO).height(28.dp))
                Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    columnas.forEachIndexed { col, real ->
                        if (col > 0) Spacer(Modifier.width(separacion))
                        // Header labels come from the header row of state.filas. getOrNull turns a
                        // short row, or the -1 virtual column, into an empty label instead of
                        // throwing.
                        EncabezadoHoja(
                            texto = state.filas.getOrNull(state.filaEncabezados)?.getOrNull(real)?.texto.orEmpty(),
                            marcado = campoDe[real] != null,
                            barraAbajo = true,
                            modifier = Modifier.width(120.dp).height(28.dp),
                            acento = cs.primary,
                        )
                    }
                }
            }
            Column(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                filas.forEach { r ->
                    // Bajo la fila de encabezados el separador es más grueso.
                    val grosor = if (r == state.filaEncabezados) separacion * 2 else separacion
                    // Each row draws its bottom separator behind itself. The line's centre sits
                    // half a stroke above the bottom edge, so the whole stroke stays inside the
                    // row. Under the header row the line is 2dp instead of 1dp.
                    Row(modifier = Modifier.drawBehind {
                        drawLine(
                            cs.outlineVariant,
                            Offset(0f, size.height - grosor.toPx() / 2f),
                            Offset(size.width, size.height - grosor.toPx() / 2f),
                            strokeWidth = grosor.toPx(),
                        )
                    }) {
                        NumeroFila(r, esEncabezado = r == state.filaEncabezados, conCampos = marcarCampos)
                        columnas.forEachIndexed { col, real ->
                            if (col > 0) Spacer(Modifier.width(separacion))
                            // claveCelda puts the row in the bits from 20 up and the column in the
                            // bits below. Example: row 3, column 5 gives (3 shl 20) or 5 =
                            // 3145733. Keys stay distinct only for column indices below 2^20 =
                            // 1048576.
                            val clave = claveCelda(r, real)
                            val resaltada = clave in coincidencias
                            // La coincidencia en foco pasa a primario; las demás, a tonal.
                            val color = when {
                                // The focused match (actual) wins over other matches: it gets
                                // primaryContainer and the rest get secondaryContainer. The text
                                // turns onSecondaryContainer for any cell in coincidencias, the
                                // focused one included.
                                actual == Pair(r, real) -> cs.primaryContainer
                                resaltada -> cs.secondaryContainer
                                else -> Color.Transparent
                            }
                            Box(
                                modifier = Modifier
                                    .width(120.dp)
                                    .height(30.dp)
                                    .background(color)
                                    .padding(horizontal = 8.dp),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                // Header cells of mapped columns are bold only when marcarCampos
                                // built campoDe; data rows are never bold.
                                Text(
                                    text = state.filas[r].getOrNull(real)?.texto.orEmpty(),
                                    style = ty.bodyMedium,
                                    fontWeight = if (campoDe[real] != null && r == state.filaEncabezados)
                                        FontWeight.SemiBold else FontWeight.Normal,
                                    color = if (resaltada) cs.onSecondaryContainer else ty.bodyMedium.color,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Esquina superior izquierda de la hoja: el típico triángulo de selección de Excel. */
@Composable
private fun EsquinaHoja(modifier: Modifier) {
    // Corner cell over the row numbers. One diagonal runs from the middle of the left edge to the
    // middle of the top edge, the other from bottom-left to top-right; at 48x24 they are
    // (0,12)-(24,0) and (0,24)-(48,0). The 24dp height applies only when the caller sets none,
    // because a height earlier in the chain takes precedence.
    val cs = AppTheme.colorScheme
    val triangulo = cs.onSurfaceVariant.copy(alpha = 0.35f)
    Box(
        modifier = modifier.height(24.dp).background(cs.surfaceContainerHigh).drawBehind {
            val w = size.width
            val h = size.height
            drawLine(triangulo, Offset(0f, h / 2f), Offset(w / 2f, 0f), strokeWidth = 1.dp.toPx())
            drawLine(triangulo, Offset(0f, h), Offset(w, 0f), strokeWidth = 1.dp.toPx())
        },
    )
}

/** Número de fila (en base 1). El encabezado resalta en verde; con campos, más alto. */
@Composable
private fun NumeroFila(fila: Int, esEncabezado: Boolean, conCampos: Boolean) {
    // Shows fila + 1, so sheet index 0 reads "1". The header row is marked with successGreen and
    // grows to 44dp when fields are marked; every other row is 30dp.
    val cs = AppTheme.colorScheme
    EncabezadoHoja(
        texto = (fila + 1).toString(),
        marcado = esEncabezado,
        barraAbajo = false,
        modifier = Modifier.width(ANCHO_NUMERO).height(if (esEncabezado && conCampos) 44.dp else 30.dp),
        acento = cs.successGreen,
    )
}

@Composable
private fun EncabezadoHoja(
    texto: String,
    marcado: Boolean,
    barraAbajo: Boolean,
    modifier: Modifier,
    acento: Color = AppTheme.colorScheme.primary,
) {
    // Shared header cell for column letters, row numbers and review headers. marcado tints the
    // background with acento at 18%, colours the text and draws a 4-pixel accent line, along the
    // bottom when barraAbajo and along the trailing edge otherwise. The stroke is in pixels, so it
    // does not scale with density.
    val cs = AppTheme.colorScheme
    val barra = acento
    Box(
        modifier = modifier
            .background(if (marcado) acento.copy(alpha = 0.18f) else cs.surfaceContainerHigh)
            .drawBehind {
                // Only the selected header gets the accent bar, below or at its trailing edge.
                if (!marcado) return@drawBehind
                if (barraAbajo) {
                    drawLine(barra, Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 4f)
                } else {
                    drawLine(barra, Offset(size.width, 0f), Offset(size.width, size.height), strokeWidth = 4f)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            text = texto,
            style = AppTheme.typography.labelMedium,
            color = if (marcado) acento else cs.onSurfaceVariant,
            fontWeight = if (marcado) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * Relative share of the free width per field in the review grid: NOMBRE 2.4, BARRAS 1.4,
 * EXISTENCIA 0.9, and 1 for any other field. With NOMBRE, COSTO and PRECIO shown the weights sum
 * to 4.4, so NOMBRE gets 2.4/4.4, about 55% of the free space.
 */
private fun pesoDe(campo: CampoImportacion): Float = when (campo) {
    CampoImportacion.NOMBRE -> 2.4f
    CampoImportacion.BARRAS -> 1.4f
    CampoImportacion.EXISTENCIA -> 0.9f
    else -> 1f
}

/** Orden de las columnas en la hoja de revisión. */
private val ORDEN_REVISION = listOf(
    CampoImportacion.NOMBRE, CampoImportacion.COSTO, CampoImportacion.PRECIO,
    CampoImportacion.BARRAS, CampoImportacion.PROPIO, CampoImportacion.EXISTENCIA
)

@Composable
private fun PasoRevision(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
) {
    // Review step: a search field and filter tabs above HojaRevision, then a footer line. The
    // early return on a null resumen means nothing is drawn until a summary exists.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val r = state.resumen ?: return
    // Columns follow ORDEN_REVISION and keep only the fields in camposEnRevision, so a field
    // missing from ORDEN_REVISION never gets a column.
    val campos = ORDEN_REVISION.filter { it in state.camposEnRevision }
    val visibles = state.visibles

    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // ── Barra superior: búsqueda + filtros rápidos ───────────────
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextField(
                value = state.busqueda,
                onValueChange = vm::buscar,
                modifier = Modifier.width(360.dp),
                label = "Buscar por nombre, código o número de fila",
                leadingIcon = { Icon(Icons.Rounded.Search, null, tint = cs.onSurfaceVariant) },
            )
            Spacer(Modifier.weight(1f))
            // The counters come from the import summary, not from the visible rows, so they do not
            // change with the search text. TODAS gets null rather than a count.
            AppSegmentedTabs(
                tabs = FiltroRevision.entries,
                selected = state.filtro,
                onSelected = vm::filtrar,
                label = { it.titulo },
                // Los contadores salen solo del resumen de la importación.
                contador = { f ->
                    when (f) {
                        FiltroRevision.TODAS -> null
                        FiltroRevision.ERROR -> r.conError
                        FiltroRevision.AVISO -> r.conAviso
                        FiltroRevision.EXCLUIDAS -> r.excluidas
                    }
                },
            )
        }

        // ── Hoja ──────────────────────────────────────────────────────
        HojaRevision(
            state = state,
            filas = visibles,
            campos = campos,
            vm = vm,
            modifier = Modifier.weight(1f),
            vacio = if (state.busqueda.isNotBlank()) "Ningún producto coincide con la búsqueda."
            else "No hay filas en este filtro.",
        )

        // ── Pie ───────────────────────────────────────────────────────
        val s = when {
            // With a search, the footer counts the visible rows, e.g. "1 resultado para «pan».".
            // Otherwise it explains the editing keys.
            state.busqueda.isNotBlank() -> "${visibles.size} " +
                    "${if (visibles.size == 1) "resultado" else "resultados"} para «${state.busqueda}»."
            else -> "Doble clic o escribe sobre una celda para corregirla: " +
                    "Enter guarda y baja, Tab pasa a la derecha y Esc cancela. " +
                    "Desmarca la fila para no importarla."
        }
        AppText(s, style = ty.bodySmall, color = cs.onSurfaceVariant)
    }
}

/**
 * Hoja de revisión: grilla de las filas de datos.
 */
@Composable
private fun HojaRevision(
    state: ImportacionCatalogoUiState,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    vm: ImportacionCatalogoViewModel,
    modifier: Modifier,
    vacio: String,
) {
    // Owns the review grid's editing state: the chosen cell, the edit flag, the text draft, the
    // last-click mark, the grid focus target and both scroll states. All of it is remembered here
    // and handed to hojaRevisionCaja, which passes it on to the rows and the helper functions.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val separacion = 1.dp

    // (fila, columna) de la celda elegida (null = ninguna).
    val elegida = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Ajusta la selección al rango actual de filas y campos (null si alguna lista está vacía).
    val sel = elegida.value?.let { (f, c) ->
        if (filas.isEmpty() || campos.isEmpty()) null
        else f.coerceAtMost(filas.lastIndex) to c.coerceAtMost(campos.lastIndex)
    }
    // sel, computed just above, clamps the stored cell for display and navigation only. Example: a
    // stored (7, 4) with 5 rows and 3 fields shows as (4, 2), while elegida keeps (7, 4) until
    // something writes to it. editando says whether the selected cell shows a text field.
    val editando = remember { mutableStateOf(false) }
    // Draft text of the cell being edited. abrir seeds it with the value and a cursor at the end,
    // and guardar compares it with the stored value.
    val borrador = remember { mutableStateOf(TextFieldValue("")) }
    // The last clicked cell with the monotonic time of the click. clic reads it to detect a second
    // click on the same cell within 400 ms.
    val ultimoClic = remember { mutableStateOf<Pair<Pair<Int, Int>, TimeSource.Monotonic.ValueTimeMark>?>(null) }
    // Focus target of the whole grid, so keys reach the grid handler whenever no cell editor holds
    // focus.
    val foco = remember { FocusRequester() }
    val lista = rememberLazyListState()
    // One horizontal scroll state is shared by the letter row, the header row and every data row,
    // so they all scroll sideways together.
    val horizontal = rememberScrollState()

    BoxWithConstraints(
        modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHighest),
    ) {
        hojaRevisionCaja(separacion, campos, sel, lista, horizontal, foco, filas, vm, editando, elegida, borrador, cs, state, ty, vacio, ultimoClic)
    }
}

@Composable
private fun LetraConAncho(
    texto: String,
    marcado: Boolean,
    ancho: Dp,
    onAncho: (Dp) -> Unit,
    onRestablecer: () -> Unit
) {
    // Column letter cell with a resize handle: an 8dp strip on the right edge showing the resize
    // cursor. Dragging reports a new width through onAncho, and a double tap calls onRestablecer.
    val densidad = LocalDensity.current
    // actual always holds the latest ancho, so each drag delta is added to the current width
    // rather than to a value captured earlier.
    val actual by rememberUpdatedState(ancho)
    Box(Modifier.width(ancho).height(24.dp)) {
        EncabezadoHoja(texto, marcado, barraAbajo = true, modifier = Modifier.fillMaxSize())
        // Asa del borde derecho: arrastrar cambia el ancho, doble toque lo restablece.
        Box(
            Modifier
                .align(Alignment.CenterEnd)
                .width(8.dp)
                .fillMaxHeight()
                .pointerHoverIcon(cursorAnchoColumna)
                .pointerInput(Unit) { detectTapGestures(onDoubleTap = { onRestablecer() }) }
                .draggable(
                    state = rememberDraggableState { delta ->
                        letraConAnchoArrastre(onAncho, densidad, actual, delta)
                    },
                    orientation = Orientation.Horizontal
                )
        )
    }
}

@Composable
private fun CeldaRevision(
    fila: FilaRevisada,
    campo: CampoImportacion,
    ancho: Dp,
    elegida: Boolean,
    editando: Boolean,
    borrador: TextFieldValue,
    onBorrador: (TextFieldValue) -> Unit,
    onClic: () -> Unit,
    onTecla: (KeyEvent) -> Boolean
) {
    // Review cell of width ancho: a text field while editando, otherwise the stored value. When
    // the row flags this field as bad, the cell gets the error container except while editing. The
    // chosen cell otherwise gets primaryContainer, and any chosen cell gets a 1dp primary border.
    // Numeric fields are right aligned.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val malo = campo in fila.malos
    val alinear = if (campo.numerico) TextAlign.End else TextAlign.Start
    val contenido: @Composable () -> Unit = {
        Box(
            Modifier
                .width(ancho)
                .height(24.dp)
                .background(
                    when {
                        malo && !editando -> cs.errorContainer
                        elegida -> cs.primaryContainer
                        else -> Color.Transparent
                    }
                )
                .border(if (elegida) 1.dp else 0.dp, if (elegida) cs.primary else Color.Transparent)
                .clickable(onClick = onClic)
                .onKeyEvent(onTecla)
                .padding(horizontal = 4.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            if (editando) {
                BasicTextField(
                    value = borrador,
                    onValueChange = onBorrador,
                    singleLine = true,
                    textStyle = ty.bodySmall.copy(color = cs.onSurface, textAlign = alinear),
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                Text(
                    text = fila.valores[campo].orEmpty(),
                    style = ty.bodySmall,
                    color = if (malo) cs.error else cs.onSurface,
                    textAlign = alinear,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
    // Las celdas con error muestran sus mensajes en un tooltip mientras no se editan.
    if (malo && !editando) {
        // The tooltip joins the errors of the whole row with ". ", not only those of this field.
        AppTooltip(fila.errores.joinToString(". ")) { contenido() }
    } else {
        contenido()
    }
}

/** Fila con el ícono y el texto del estado de una fila revisada. */
@Composable
private fun EstadoTexto(fila: FilaRevisada, modifier: Modifier) {
    // Maps the row state to an icon, a colour and a text. LISTA and EXCLUIDA use fixed words,
    // while AVISO and ERROR join their messages with ". ". The text is drawn in the secondary
    // colour only for LISTA.
    val cs = AppTheme.colorScheme
    val (icono, color, texto) = when (fila.estado) {
        EstadoFila.LISTA -> Triple(AppIcons.CheckCircle, cs.successGreen, "Lista")
        EstadoFila.AVISO -> Triple(AppIcons.Warning, cs.warningAccent, fila.avisos.joinToString(". "))
        EstadoFila.ERROR -> Triple(AppIcons.ErrorOutline, cs.dangerRed, fila.errores.joinToString(". "))
        EstadoFila.EXCLUIDA -> Triple(AppIcons.RemoveCircleOutline, cs.onSurfaceVariant, "Excluida")
    }
    Row(modifier, Arrangement.spacedBy(6.dp), Alignment.CenterVertically) {
        AppIcon(imageVector = icono, contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
        AppText(
            text = texto, modifier = Modifier.weight(1f),
            color = if (fila.estado == EstadoFila.LISTA) cs.onSurfaceVariant else cs.onSurface,
            style = AppTheme.typography.bodySmall,
        )
    }
}

// Paso de importación: a la izquierda el modo elegido, la pregunta de stock y
// los avisos; a la derecha el panel con el resumen de lo que se va a crear.
@Composable
private fun PasoImportar(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
) {
    // Import step. The left column shows the chosen mode, the stock question and warnings; the
    // right 320dp panel shows the counts. Nothing is drawn while resumen is null.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val r = state.resumen ?: return
    // The existence figures and the double-count warning apply only to CATALOGO_INICIAL.
    val conExistencia = state.modo == ModoImportacion.CATALOGO_INICIAL

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge + Dimens.spaceSmall),
    ) {
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge + Dimens.spaceSmall),
        ) {
            // Qué se está importando, con el acceso para cambiarlo a la mano.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceContainerLow)
                    .padding(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    AppText("Estás importando", color = cs.onSurfaceVariant, style = ty.labelMedium)
                    AppText(
                        tituloModo(state.modo),
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = ty.bodyLarge,
                    )
                }
                // Goes back to COLUMNAS, the step where PropositoArchivo lets the mode be changed.
                AppTextButton(onClick = { vm.irA(PasoImportacion.COLUMNAS) }) { AppText("Cambiar") }
            }

            Pregunta("¿Estos productos controlan stock?") {
                PasoImportarOpciones(state, vm, conExistencia)
            }

            // Aviso del doble conteo de stock al cargar existencias y
            // registrar además la compra.
            if (conExistencia) {
                Aviso(
                    texto = "Si estos productos vienen en una factura, elige «Crear productos» y " +
                        "registra la compra en Compras. Si cargas existencias aquí y además " +
                        "registras la compra, el stock queda doble.",
                    error = false,
                )
            }

            // Shown when any row has an error, with singular or plural wording, e.g. 1 gives "1
            // fila con error".
            if (r.conError > 0) {
                Aviso(
                    texto = "Hay ${r.conError} ${if (r.conError == 1) "fila" else "filas"} con error. " +
                        "Corrígelas o exclúyelas en Revisión: la importación es todo o nada.",
                    error = true,
                )
            }
        }

        Column(
            modifier = Modifier
                .width(320.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.panelNeutro)
                .padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText("Resumen", color = cs.onSurface, fontWeight = FontWeight.SemiBold, style = ty.titleMedium)
            Cifra("Productos a crear", r.importables.toString(), grande = true)
            Cifra("Con código automático", r.conCodigoAutomatico.toString())
            if (conExistencia) {
                Cifra("Con existencias en Tienda", r.conExistencia.toString())
                // formatoQ renders the inventory value, e.g. 1234.5 becomes "Q 1,234.50".
                Cifra("Valor del inventario al costo", formatoQ(r.valorInventario))
            }
            Cifra("Excluidas", r.excluidas.toString())

            // The weighted spacer pushes the destination note and the status box to the bottom of
            // the panel.
            Spacer(Modifier.weight(1f))

            // Destino fijo de la importación: departamento, categoría y unidad.
            AppText(
                "Todo entra en el departamento y la categoría GENERAL, con la unidad UNIDAD.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )

            // Once state.importado is true, the success box replaces the muted note.
            if (state.importado) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(cs.successGreenContainer)
                        .padding(Dimens.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    AppIcon(AppIcons.checkCircle, null, tint = cs.successGreen, modifier = Modifier.size(18.dp))
                    AppText("Prueba lista. Todavía no se envía nada al servidor.",
                        color = cs.onSurface, style = ty.bodySmall)
                }
            } else {
                AppText(
                    "Vista de prueba: «Importar» todavía no envía nada al servidor.",
                    color = cs.onSurfaceVariant.copy(alpha = .8f),
                    style = ty.labelSmall,
                )
            }
        }
    }
}

// A titled question followed by a row of options.
@Composable
private fun Pregunta(titulo: String, opciones: @Composable RowScope.() -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            text = titulo,
            style = AppTheme.typography.titleSmall,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) { opciones() }
    }
}

// A selectable option card that takes an equal share of the row; dimmed when disabled.
@Composable
private fun RowScope.Opcion(
    titulo: String,
    descripcion: String,
    elegida: Boolean,
    habilitada: Boolean = true,
    onClick: () -> Unit,
) {
    // alpha and enabled both follow habilitada, so a disabled option is dimmed and ignores clicks.
    // opcionContenido draws the radio, the title and the description.
    val cs = AppTheme.colorScheme
    AppSelectableCard(
        selected = elegida,
        onClick = onClick,
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .alpha(if (habilitada) 1f else 0.5f),
        enabled = habilitada,
    ) {
        Column { opcionContenido(selected = elegida, label = titulo, description = descripcion, enabled = habilitada, cs = cs) }
    }
}

@Composable
private fun Aviso(texto: String, error: Boolean) {
    // Warning or error strip. error picks the danger container with ErrorOutline; otherwise it
    // uses the warning container with Warning.
    val cs = AppTheme.colorScheme
    val icono = if (error) AppIcons.ErrorOutline else AppIcons.Warning
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(if (error) cs.dangerRedContainer else cs.warningContainer)
            .padding(Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        AppIcon(icono, null, Modifier.size(18.dp), if (error) cs.dangerRed else cs.warningAccent)
        AppText(texto, color = cs.onSurface, style = AppTheme.typography.bodySmall)
    }
}

@Composable
private fun Cifra(rotulo: String, valor: String, grande: Boolean = false) {
    // The label on the left takes the spare width and the value sits on the right. grande switches
    // the value to headlineSmall, and bottom alignment keeps both texts on the same lower edge.
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom
    ) {
        AppText(rotulo, modifier = Modifier.weight(1f), color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
        AppText(
            valor,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = if (grande) AppTheme.typography.headlineSmall else AppTheme.typography.titleMedium
        )
    }
}

/** Formatea un monto como "Q 1,234.50". */
internal fun formatoQ(valor: Double): String {
    // Rounds to whole cents first. Example: 1234.567 becomes 123457 cents, which splits into 1234
    // and 57.
    val cent = (valor * 100).roundToLong()
    val entero = cent / 100
    val dec = cent % 100
    // Adds thousands separators by reversing, chunking by three and reversing back: "1234" →
    // "4321" → ["432","1"] → "432,1" → "1,234".
    val enteroStr = entero.toString().reversed().chunked(3).joinToString(",").reversed()
    // Cents are padded to two digits, so 5 cents prints as ".05".
    return "Q $enteroStr.${dec.toString().padStart(2, '0')}"
}

/**
 * Sets the open flag of a menu state to v.
 */
private fun setPasoArchivoMenu(menu: MutableState<Boolean>,v: Boolean) {
    menu.value = v
}

/**
 * Reads the current text of a header-row text state.
 */
private fun filaEncabezadosTexto(texto: MutableState<String>) = texto.value

/**
 * Stores v as the header-row text.
 */
private fun setFilaEncabezadosTexto(texto: MutableState<String>,v: String) {
    texto.value = v
}

/**
 * Reads the open flag of a column picker.
 */
private fun selectorColumnaAbierto(abierto: MutableState<Boolean>) = abierto.value

/**
 * Sets the open flag of a column picker to v.
 */
fun setSelectorColumnaAbierto(abierto: MutableState<Boolean>,v: Boolean) {
    abierto.value = v
}

/**
 * Draws one sheet row as a Row of cells spaced by separacion; in columnas, -1 is the virtual price
 * column. The header row is filled green and, with marcarCampos, shows the field name under its
 * text. Search matches outside the header are tinted, the focused one more strongly. Widths come
 * from anchos by column index, heights from altoDe.
 */
@Composable
fun FilaCeldas(state: ImportacionCatalogoUiState,separacion: Dp,columnas: List<Int>,
               campoDe: Map<Int, CampoImportacion>,coincidencias: Set<Long>, cs: ColorScheme,
               actual: Pair<Int, Int>,marcarCampos: Boolean, anchos: SnapshotStateMap<Int, Dp>,
               anchoCelda: Dp, ty: Typography, r: Int) {
    val esEncabezado = r == state.filaEncabezados
    Row(horizontalArrangement = Arrangement.spacedBy(separacion)
    ,verticalAlignment = Alignment.Top){
        columnas.forEach{
            c ->
            // La columna -1 es la del precio calculado
            val precio = c == -1
            // The price column counts as used even though campoDe has no entry for -1. Unused
            // columns are greyed only when marcarCampos is on.
            val usada = c in campoDe || precio
            // Header cells never count as matches, even when their key is in coincidencias.
            val enBasesd = !esEncabezado && claveCelda(r, c) in coincidencias
            // Fill priority: header first, then the focused match at 45% warningAccent, then any
            // other match in the warning container, then plain surface.
            val fondo = when {
                esEncabezado -> getSuccessGreenContainer(cs)
                enBasesd && actual == (r to c) -> getWarningAccent(cs).copy(alpha = 0.45f)
                enBasesd -> getWarningContainer(cs)
                else -> cs.surface
            }
            // For the price column, the header reads "Precio calculado" and data rows show
            // precioCalculado(r), or nothing when it returns null.
            val texto =
                if (!precio) state.celda(r, c).texto
                else if (esEncabezado) "Precio calculado" else state.precioCalculado(r) ?: ""
            Column(
                modifier =Modifier
                    .width(anchoDe(anchos, anchoCelda, c)).height(altoDe(
                        state, marcarCampos, r))
                    .background(fondo).padding(horizontal = Dimens.spaceMedium),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                AppText(
                    text = texto,
                    style = ty.bodySmall,
                    fontWeight = if (esEncabezado) FontWeight.SemiBold else null,
                    color = if (esEncabezado) cs.onSurface else
                        if (marcarCampos && !usada) cs.onSurfaceVariant.copy(alpha = 0.6f)
                        else cs.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = if (!esEncabezado && (precio || state.celda(r, c).numero))
                        TextAlign.End else null
                )
                // Under each header cell, the field title is drawn in green: PRECIO for the price
                // column, the mapped field for other columns, and nothing for unmapped ones.
                if (esEncabezado && marcarCampos) {
                    val etiqueta = if (precio) CampoImportacion.PRECIO.titulo else campoDe[c]?.titulo
                    etiqueta?.let {
                        AppText(
                            text = it,
                            style = ty.labelSmall,
                            color = getSuccessGreen(cs),
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,)
                    }
                }
        }
    }
}}

/**
 * Height of a sheet row: 44dp for the header row when field names are drawn under it, 30dp
 * otherwise.
 */
private fun altoDe(state: ImportacionCatalogoUiState, marcarCampos: Boolean, r: Int) = if (r == state.filaEncabezados && marcarCampos) 44.dp else 30.dp

/**
 * Width of sheet column c: the width stored for that index, or anchoCelda when none is stored.
 */
fun anchoDe(anchos: SnapshotStateMap<Int, Dp>,anchoCelda: Dp, c: Int) = anchos[c] ?: anchoCelda

/** Ancho de una columna: el que dejó el usuario o su parte del espacio libre según su peso, con 110 dp de mínimo. */
internal fun anchoDe(
    anchos: SnapshotStateMap<String, Dp>,
    libre: Dp,
    sumaPesos: Float,
    campo: CampoImportacion,
): Dp = anchos[campo.name] ?: maxOf(110.dp, libre * (pesoDe(campo) / sumaPesos))

/** Cierra la edición y, si el texto cambió, lo guarda en la celda elegida. */
private fun guardar(
    sel: Pair<Int, Int>?,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    vm: ImportacionCatalogoViewModel,
    editando: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
) {
    // Nothing is saved or changed when no cell is selected.
    val (r, c) = sel ?: return
    // Only an open editor has a draft to save. When the text equals the row's current value,
    // vm.editar is skipped, so untouched cells are not recorded as edits.
    if (editando.value) {
        val f = filas[r]
        if (borrador.value.text != f.valor(campos[c])) {
            // The view model gets f.fila, the row's number in the sheet, not r, its position in
            // the filtered list. The two differ whenever a filter or search hides rows.
            vm.editar(f.fila, campos[c], borrador.value.text)
        }
    }
    // The editor is closed whether or not anything was saved, so guardar also serves to leave edit
    // mode.
    editando.value = false
}

/**
 * Moves the selection by dr rows and dc columns, starting from (0, 0) when nothing is selected,
 * and clamps to the grid so moves stop at the edges instead of wrapping. Example: in a 10x3 grid,
 * (0, 2) with dr = -1 and dc = 1 stays (0, 2). Both lists must be non-empty, because coerceIn
 * rejects a maximum of -1.
 */
internal fun mover(
    sel: Pair<Int, Int>?,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    dr: Int,
    dc: Int,
): Pair<Int, Int> {
    val (r, c) = sel ?: (0 to 0)
    return (r + dr).coerceIn(0, filas.lastIndex) to (c + dc).coerceIn(0, campos.lastIndex)
}

/** Celda siguiente (o anterior) pasando de fila en los bordes; null si se sale de la hoja. */
internal fun tab(
    sel: Pair<Int, Int>?,
    campos: List<CampoImportacion>,
    filas: List<FilaRevisada>,
    atras: Boolean,
): Pair<Int, Int>? {
    // With nothing selected, Tab lands on the first cell, (0, 0).
    val (r, c) = sel ?: return 0 to 0
    var fila = r
    var col = c + if (atras) -1 else 1
    // Going past the last field wraps to the first field of the next row, and going before the
    // first field wraps to the last field of the previous row. Example with 3 fields: (1, 2)
    // forward gives (2, 0), and (1, 0) backward gives (0, 2).
    if (col > campos.lastIndex) {
        col = 0
        fila++
    }
    if (col < 0) {
        col = campos.lastIndex
        fila--
    }
    // Leaving the sheet returns null, e.g. (0, 0) backward or the last cell forward. guardarY then
    // keeps the current selection.
    return if (fila in filas.indices) fila to col else null
}

/** Elige la celda y empieza a editarla, salvo que la fila esté excluida. */
internal fun abrir(
    filas: List<FilaRevisada>,
    foco: FocusRequester,
    campos: List<CampoImportacion>,
    elegida: MutableState<Pair<Int, Int>?>,
    editando: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
    celda: Pair<Int, Int>,
    inicial: String? = null,
) {
    // The cell becomes selected even when it cannot be edited.
    elegida.value = celda
    val (r, c) = celda
    // Excluded rows are read-only: the selection moves but the editor stays closed, and focus
    // returns to the grid so keys keep working.
    if (!filas[r].incluir) {
        editando.value = false
        foco.requestFocus()
        return
    }
    // When inicial is given, it replaces the stored value as the starting text; otherwise the
    // current value is loaded. TextRange(texto.length) puts the cursor after the last character.
    val texto = inicial ?: filas[r].valor(campos[c])
    borrador.value = TextFieldValue(texto, TextRange(texto.length))
    editando.value = true
}

private fun clic(
    sel: Pair<Int, Int>?,
    foco: FocusRequester,
    editando: MutableState<Boolean>,
    ultimoClic: MutableState<Pair<Pair<Int, Int>, TimeSource.Monotonic.ValueTimeMark>?>,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    vm: ImportacionCatalogoViewModel,
    borrador: MutableState<TextFieldValue>,
    elegida: MutableState<Pair<Int, Int>?>,
    r: Int,
    c: Int,
) {
    // A click inside the cell being edited returns at once, so clicking to move the cursor neither
    // saves nor reopens the editor.
    val celda = r to c
    if (editando.value && sel == celda) return
    // Dos clics en la misma celda en menos de 400 ms abren la edición
    val doble = ultimoClic.value?.let { (antes, cuando) ->
        antes == celda && cuando.elapsedNow() < 400.milliseconds
    } ?: false
    // The mark is refreshed on every click that gets this far. Example: clicks on (2, 1) at 0 ms
    // and 250 ms open the editor, while clicks at 0 ms and 450 ms only select the cell.
    ultimoClic.value = celda to TimeSource.Monotonic.markNow()
    // A click on another cell first saves the open edit, using the previous selection in sel.
    if (editando.value) {
        guardar(sel, filas, campos, vm, editando, borrador)
    }
    if (doble) {
        abrir(filas, foco, campos, elegida, editando, borrador, celda)
    } else {
        // A single click only selects the cell and hands focus to the grid, so the keyboard
        // handler can act on it.
        elegida.value = celda
        foco.requestFocus()
    }
}

/**
 * Saves the open edit, moves to destino when it is not null and gives focus back to the grid. A
 * null destino, as tab returns at the sheet's edge, leaves the selection where it was.
 */
internal fun guardarY(
    foco: FocusRequester,
    sel: Pair<Int, Int>?,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    vm: ImportacionCatalogoViewModel,
    editando: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
    elegida: MutableState<Pair<Int, Int>?>,
    destino: Pair<Int, Int>?,
) {
    guardar(sel, filas, campos, vm, editando, borrador)
    destino?.let { elegida.value = it }
    foco.requestFocus()
}

/**
 * Builds a view model with no arguments; the CreationExtras receiver is not read.
 */
private fun CreationExtras.nuevoViewModel(): ImportacionCatalogoViewModel = ImportacionCatalogoViewModel()

/**
 * Reads state.value during composition, so the dialog recomposes each time that State holds a new
 * ImportacionCatalogoUiState.
 */
@Composable
private fun ContenidoDelDialog(
    viewModel: ImportacionCatalogoViewModel,
    onCerrar: () -> Unit,
    state: State<ImportacionCatalogoUiState>,
) {
    ImportarProductosContenido(state.value, viewModel, onCerrar)
}

/**
 * Returns a callback that stores the drag-over flag, the same (Boolean) -> Unit shape that
 * soltarHojaCalculo takes.
 */
private fun alArrastrar(arrastrando: MutableState<Boolean>): (Boolean) -> Unit = { arrastrando.value = it }

/**
 * Close icon button with "Cerrar" as its content description.
 */
@Composable
private fun BotonCerrar(onCerrar: () -> Unit, cs: ColorScheme) {
    AppIconButton(onCerrar) {
        AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}

/**
 * Maps a field to its title as a CharSequence.
 */
private val tituloDeCampo: (CampoImportacion) -> CharSequence = { it.titulo }

/**
 * Label of the import button: a check icon plus "Importado" after importing, otherwise the count
 * with singular or plural, e.g. "Importar 1 producto". The count is 0 when there is no summary.
 */
@Composable
private fun RowScope.ContenidoBotonImportar(state: ImportacionCatalogoUiState, r: ResumenImportacion?) {
    if (state.importado) {
        AppIcon(AppIcons.check, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText("Importado")
    } else {
        AppText("Importar ${r?.importables ?: 0} ${if (r?.importables == 1) "producto" else "productos"}")
    }
}



// This part of the file holds the lambda bodies of the import-catalog dialog: sheet choice,
// search navigation, header row edits, drawn borders of the drop zones, and price-from-cost edits.

private fun elegirHojaYCerrar(
    vm: ImportacionCatalogoViewModel,
    i: Int,
    menu: MutableState<Boolean>,
) {
    // Closes the sheet menu before asking the view model for sheet i.
    menu.value = false
    vm.elegirHoja(i)
}

/** Anterior/siguiente coincidencia de la búsqueda; inactivos con menos de dos coincidencias. */
@Composable
private fun botonHojaAnterior(vm: ImportacionCatalogoViewModel, n: Int) {
        // Disabled when n is 0 or 1, since there is no other match to move to. Clicking sends a
        // step of -1 to moverCoincidencia.
        AppIconButton(
            onClick = { vm.moverCoincidencia(-1) },
            iconContent = @Composable { AppIcon(AppIcons.chevronLeft, null) },
            enabled = n > 1,
        )
    }

@Composable
private fun botonHojaSiguiente(vm: ImportacionCatalogoViewModel, n: Int) {
        // Same as the previous button, with a step of +1.
        AppIconButton(
            onClick = { vm.moverCoincidencia(+1) },
            iconContent = @Composable { AppIcon(AppIcons.chevronRight, null) },
            enabled = n > 1,
        )
    }

/**
 * Search glyph for the leading slot of the sheet search field.
 */
@Composable
private fun iconoBuscar(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant)
}

/** Solo dígitos, hasta 5; la fila se escribe desde 1 y el modelo la cuenta desde 0. */
private fun cambiarFilaEncabezados(
    texto: MutableState<String>,
    vm: ImportacionCatalogoViewModel,
    nuevo: String,
) {
    // Non-digits are dropped and the text is capped at 5 characters, e.g. "fila 12" becomes "12".
    texto.value = nuevo.filter { it.isDigit() }.take(5)
    // Only values from 1 up reach the model, converted to zero-based: "12" sends 11. "0" or an
    // empty field update the shown text but not the model.
    texto.value.toIntOrNull()?.takeIf { it >= 1 }?.let { vm.cambiarFilaEncabezados(it - 1) }
}

/** Recuadro punteado de la zona de soltar. */
private fun DrawScope.dibujarBordeZona(trazo: Color) {
        // Dashed rounded outline: a 1.5dp stroke, 8dp dashes with 6dp gaps starting at phase 0 and
        // 8dp corners, all converted to pixels with the DrawScope density.
        val grosor = 1.5.dp.toPx()
        drawRoundRect(
            color = trazo,
            style = Stroke(
                width = grosor,
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(8.dp.toPx(), 6.dp.toPx()),
                    0f,
                ),
            ),
            cornerRadius = CornerRadius(8.dp.toPx()),
        )
    }

/** Recuadro punteado de la capa de soltar, con trazo más grueso. */
private fun DrawScope.dibujarBordeCapa(trazo: Color) {
        // Same outline with a 2dp stroke and 10dp dashes with 8dp gaps.
        drawRoundRect(
            color = trazo,
            style = Stroke(
                width = 2.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(10.dp.toPx(), 8.dp.toPx()),
                    0f,
                ),
            ),
            cornerRadius = CornerRadius(8.dp.toPx()),
        )
    }

/**
 * Forwards a field's checkbox state to vm.activar.
 */
private fun activarCampo(vm: ImportacionCatalogoViewModel, campo: CampoImportacion, activo: Boolean) {
    vm.activar(campo, activo)
}

/**
 * Copy of the settings with only activo replaced.
 */
private fun copiaActivoPrecio(a: Boolean, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(activo = a)

/**
 * Passes vm.precioDesdeCosto a transform that sets activo on the settings it receives.
 */
private fun cambiarActivoPrecio(vm: ImportacionCatalogoViewModel, a: Boolean) {
    vm.precioDesdeCosto { copiaActivoPrecio(a, it) }
}

/**
 * Copy with ganancia replaced by the typed text.
 */
private fun copiaTextoPrecio(t: String, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(ganancia = t)

/**
 * Stores the typed text as ganancia through vm.precioDesdeCosto.
 */
private fun cambiarTextoPrecio(vm: ImportacionCatalogoViewModel, t: String) {
    vm.precioDesdeCosto { copiaTextoPrecio(t, it) }
}

/**
 * Copy with sumarIva replaced.
 */
private fun copiaAjustePrecio(v: Boolean, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(sumarIva = v)

/**
 * Turns IVA addition on or off through vm.precioDesdeCosto.
 */
private fun cambiarAjustePrecio(vm: ImportacionCatalogoViewModel, v: Boolean) {
    vm.precioDesdeCosto { copiaAjustePrecio(v, it) }
}

/**
 * Copy with iva replaced by the typed text.
 */
private fun copiaEtiquetaPrecio(t: String, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(iva = t)

/**
 * Stores the typed text as the IVA percentage through vm.precioDesdeCosto.
 */
private fun cambiarEtiquetaPrecio(vm: ImportacionCatalogoViewModel, t: String) {
    vm.precioDesdeCosto { copiaEtiquetaPrecio(t, it) }
}

/**
 * Label for a rounding option, taken from its titulo.
 */
private fun tituloRedondeo(it: RedondeoPrecio): String = it.titulo

/**
 * Copy with redondeo replaced.
 */
private fun copiaRedondeoPrecio(r: RedondeoPrecio, it: PrecioDesdeCosto): PrecioDesdeCosto = it.copy(redondeo = r)

/**
 * Applies the chosen rounding through vm.precioDesdeCosto.
 */
private fun cambiarRedondeoPrecio(vm: ImportacionCatalogoViewModel, r: RedondeoPrecio) {
    vm.precioDesdeCosto { copiaRedondeoPrecio(r, it) }
}

/**
 * Keeps only digits and dots, at most 6 characters, then passes the text on. Example: "12,5 %"
 * becomes "125" and "12.5%" becomes "12.5". More than one dot can remain, as in "1.2.3".
 */
private fun filtrarPorcentaje(onCambio: (String) -> Unit, t: String) {
        // Solo dígitos y puntos, hasta 6 caracteres.
        val limpio = t.filter { it.isDigit() || it == '.' }.take(6)
        onCambio(limpio)
    }

/**
 * Calls PropositoArchivo with the same arguments.
 */
@Composable
private fun recomposePropositoArchivo(state: ImportacionCatalogoUiState, vm: ImportacionCatalogoViewModel) {
    PropositoArchivo(state, vm)
}

/**
 * Radio, title and description of a mode card in a padded row. The radio has no click handler of
 * its own, and the description switches to onPrimaryContainer at 80% when chosen.
 */
@Composable
private fun opcionModoContent(
    elegida: Boolean,
    titulo: String,
    cs: ColorScheme,
    descripcion: String,
    selectableCard: ColumnScope
) {
    Row(
        Modifier.padding(Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        AppRadioButton(elegida, null, modifier = Modifier.size(20.dp))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(titulo, style = AppTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            AppText(
                descripcion, style = AppTheme.typography.bodySmall,
                color = if (elegida) cs.onPrimaryContainer.copy(alpha = 0.8f) else cs.onSurfaceVariant
            )
        }
    }
}

/**
 * Calls OpcionModo with the same arguments.
 */
@Composable
private fun recomposeOpcionModo(titulo: String, descripcion: String, elegida: Boolean, onClick: () -> Unit) {
    OpcionModo(titulo, descripcion, elegida, onClick)
}

/**
 * Closes the popover, then clears the field's column by storing -1.
 */
private fun sinColumnaAsignada(
    vm: ImportacionCatalogoViewModel,
    campo: CampoImportacion,
    abierto: MutableState<Boolean>
) {
    abierto.value = false; vm.asignarColumna(campo, -1)
}




/** Ancho de la columna con la numeración de fila. */
private val ANCHO_FILA = 46.dp

/** Ancho de la columna con la casilla de incluir. */
private val ANCHO_INCLUIR = 44.dp

/** Alto mínimo de cada fila de la hoja. */
private val ALTO_FILA_REVISION = 50.dp

/** Filas de la hoja de revisión: una cabecera fija a la izquierda (número de fila y casilla
 *  de incluir) y, a continuación, las celdas y el estado, que desplazan horizontalmente a la
 *  vez con el scroll [horizontal] compartido. */
private fun LazyListScope.filasRevision(
    filas: List<FilaRevisada>,
    separación: Dp,
    sel: Pair<Int, Int>?,
    cs: ColorScheme,
    horizontal: ScrollState,
    vm: ImportacionCatalogoViewModel,
    campos: List<CampoImportacion>,
    anchoEstado: Dp,
    anchos: SnapshotStateMap<String, Dp>,
    libre: Dp,
    sumaPesos: Float,
    editando: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
    foco: FocusRequester,
    ultimoClic: MutableState<Pair<Pair<Int, Int>, TimeSource.Monotonic.ValueTimeMark>?>,
    elegida: MutableState<Pair<Int, Int>?>
) {
    // Each item is keyed by f.fila, the sheet row number, so row state survives when a filter or
    // search changes which rows are listed; these numbers must be unique within filas. r is the
    // position in the filtered list, and that is what sel and the helpers use.
    items(filas.size, key = { filas[it].fila }) { r ->
        val f = filas[r]
        val seleccionadaFila = sel?.first == r
        // IntrinsicSize.Min makes the row as tall as its tallest child. Every child uses
        // fillMaxHeight, so a long status text stretches all the cells of the row evenly.
        Row(
            Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(separación),
            verticalAlignment = Alignment.Top
        ) {
            // Número de fila, fijo al alto de fila y marcado si la fila está seleccionada.
            EncabezadoHoja(
                texto = (f.fila + 1).toString(),
                marcado = seleccionadaFila,
                barraAbajo = false,
                modifier = Modifier.width(ANCHO_FILA).heightIn(min = ALTO_FILA_REVISION).fillMaxHeight()
            )
            // Celda con la casilla de incluir, parte de la cabecera de fila.
            Box(
                modifier = Modifier.width(ANCHO_INCLUIR).heightIn(min = ALTO_FILA_REVISION).fillMaxHeight().background(cs.surface),
                contentAlignment = Alignment.Center
            ) {
                // incluirFila gets the row and the new value. The callback is remembered per vm
                // and row object, so a new FilaRevisada gets a new callback.
                AppCheckbox(f.incluir, remember(vm, f) { { nuevo: Boolean -> incluirFila(vm, f, nuevo) } }, modifier = Modifier.size(18.dp))
            }

            // Cuerpo que desplaza a la vez: los valores y el estado comparten el mismo scroll,
            // de modo que el estado queda alineado con su fila.
            Row(
                modifier = Modifier.horizontalScroll(horizontal).fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(separación),
                verticalAlignment = Alignment.Top
            ) {
                // Excluded rows draw their cells and status at half opacity. The number and
                // checkbox outside this Row stay fully visible.
                Row(
                    modifier = Modifier.fillMaxHeight().alpha(if (f.incluir) 1f else 0.5f),
                    horizontalArrangement = Arrangement.spacedBy(separación),
                    verticalAlignment = Alignment.Top
                ) {
                    campos.forEachIndexed { c, campo ->
                        val seleccionada = sel == (r to c)
                        // Each field uses the same width function as the header rows, so header
                        // and body columns line up.
                        val anchoCelda = anchoDe(anchos, libre, sumaPesos, campo)
                        // onClic is remembered with sel, the lists and the position, so it acts on
                        // the current selection; onTecla is built by TeclasEdicionHojaRevision
                        // from the same values. Only the selected cell gets editando true, so at
                        // most one editor is open.
                        CeldaRevision(
                            fila = f,
                            campo = campo,
                            ancho = anchoCelda,
                            elegida = seleccionada,
                            editando = seleccionada && editando.value,
                            borrador = borrador.value,
                            onBorrador = remember { { v: TextFieldValue -> borrador.value = v } },
                            onClic = remember(sel, filas, campos, vm, r, c) { { clic(sel, foco, editando, ultimoClic, filas, campos, vm, borrador, elegida, r, c) } },
                            onTecla = remember(sel, filas, campos, vm) { TeclasEdicionHojaRevision(foco, sel, filas, campos, vm, editando, borrador, elegida) }
                        )
                    }
                    // Estado a la derecha, alineado con su fila.
                    Box(
                        modifier = Modifier.width(anchoEstado).heightIn(min = ALTO_FILA_REVISION).fillMaxHeight().background(cs.surface)
                            .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        EstadoTexto(f, Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}

/** Rangos de ancho permitidos por celda. */
private val ANCHO_MIN_CELDA = 72.dp

/**
 * Upper bound of a column width when dragged; ANCHO_MIN_CELDA above is the lower bound. Both apply
 * only to dragging, not to the weighted default, whose floor is 110dp.
 */
private val ANCHO_MAX_CELDA = 520.dp

/**
 * Default width of the Estado column until the user drags it. This default is also what gets
 * subtracted when computing the free width for the field columns.
 */
private val ANCHO_ESTADO = 148.dp

// ─────────────────────────── Revisión: hoja ───────────────────────────

/** Contenido de la hoja de revisión dentro de su BoxWithConstraints. */
@Composable
private fun BoxWithConstraintsScope.hojaRevisionCaja(
    separacion: Dp, campos: List<CampoImportacion>, sel: Pair<Int, Int>?,
    lista: LazyListState, horizontal: ScrollState, foco: FocusRequester,
    filas: List<FilaRevisada>, vm: ImportacionCatalogoViewModel,
    editando: MutableState<Boolean>, elegida: MutableState<Pair<Int, Int>?>,
    borrador: MutableState<TextFieldValue>, cs: ColorScheme, state: ImportacionCatalogoUiState, ty: Typography,
    vacio: String, ultimoClic: MutableState<Pair<Pair<Int, Int>, TimeSource.Monotonic.ValueTimeMark>?>
) {
    // Ancho de las dos columnas fijas y de sus separadores.
    val fijas = ANCHO_FILA + ANCHO_INCLUIR + separacion * 3

    // Anchos fijados a mano por columna, compartidos con el encabezado.
    val sumaPesos = campos.sumOf { pesoDe(it).toDouble() }.toFloat().coerceAtLeast(1f)
    // Dragged widths are kept per field name, plus the key "ESTADO" for the status column; the map
    // lives as long as this composable stays composed. sumaPesos above has a floor of 1, which
    // avoids dividing by zero when campos is empty. With 1dp separators, fijas is 46 + 44 + 3 =
    // 93dp.
    val anchos = remember { mutableStateMapOf<String, Dp>() }
    // The status column uses its dragged width when one is stored, otherwise ANCHO_ESTADO.
    val anchoEstado = anchos["ESTADO"] ?: ANCHO_ESTADO
    // Ancho visible del desplazamiento horizontal, sin las columnas fijas.
    val anchoVisible = maxWidth - fijas - separacion * 2
    // The free width computed next subtracts the fixed columns, the default status width and
    // campos.size + 3 separators. Example: maxWidth 900dp, fijas 93dp and 3 fields give 900 − 93 −
    // 148 − 6 = 653dp. With weights 2.4, 1 and 1, NOMBRE gets 653 × 2.4 / 4.4 ≈ 356dp and the
    // others ≈ 148dp, each at least 110dp.
    val densidad = LocalDensity.current
    // Espacio que queda para las celdas tras las columnas fijas, el «Estado» y los separadores.
    val libre = maxWidth - fijas - ANCHO_ESTADO - separacion * (campos.size + 3)

    // Reacciona a cada cambio de la celda seleccionada.
    LaunchedEffect(sel) {
        // Keyed by sel, so each new selection cancels any scroll still running and starts one
        // toward the new cell.
        hojaRevisionEfecto(sel, lista, densidad, campos, anchoVisible, horizontal, separacion, anchos, libre, sumaPesos)
    }
    // The grid column holds the focus requester and is focusable, so it receives keys whenever no
    // cell editor has focus. TeclasHojaRevision builds the handler from the current values on
    // every event.
    Column(
        // La rejilla toma el foco para recibir las teclas.
        Modifier.padding(separacion).focusRequester(foco).focusable()
            .onKeyEvent { TeclasHojaRevision(filas, sel, editando, campos, elegida, foco, borrador, vm)(it) },
        verticalArrangement = Arrangement.spacedBy(separacion)
    ) {
        // Fila de letras: la columna del archivo asignada a cada campo.
        Row(horizontalArrangement = Arrangement.spacedBy(separacion)) {
            EsquinaHoja(Modifier.width(ANCHO_FILA))
            // Casilla vacía sobre la columna Incluir.
            EncabezadoHoja("", false, true, Modifier.width(ANCHO_INCLUIR).height(24.dp))
            // Columnas del archivo y celda de Estado en el mismo desplazamiento horizontal, alineadas con las cuadrículas.
            Row(
                Modifier.horizontalScroll(horizontal),
                horizontalArrangement = Arrangement.spacedBy(separacion)
            ) {
                // Letter row. Unmapped fields show "ƒx" instead of a letter, and a letter is
                // marked when its column holds the selected cell. Dragging stores the width under
                // the field name, and a double tap removes it so the weighted width returns.
                campos.forEachIndexed { c, campo ->
                    val columna = state.columnaDe(campo)
                    // Sin columna asignada se muestra «ƒx».
                    val s = if (columna >= 0) letraColumna(columna) else "ƒx"
                    val z = sel != null && sel.second == c
                    val f = anchoDe(anchos, libre, sumaPesos, campo)
                    LetraConAncho(
                        s, z, f,
                        { anchos[campo.name] = it },
                        { anchos.remove(campo.name) }
                    )
                }
                // Celda sin letra sobre la columna «Estado».
                LetraConAncho(
                    "", false, anchoEstado,
                    { anchos["ESTADO"] = it },
                    { anchos.remove("ESTADO") }
                )
            }
        }
        // Encabezados propios de la hoja de revisión: número de la fila de encabezado en el
        // archivo, «Incluir» y los títulos de los campos de producto.
        Row(horizontalArrangement = Arrangement.spacedBy(separacion)) {
            // The number cell of this row shows the sheet's header row, one-based, in green.
            EncabezadoHoja(
                (state.filaEncabezados + 1).toString(), true, false,
                Modifier.width(ANCHO_FILA).height(ALTO_FILA_REVISION), cs.successGreen
            )
            AppText(
                "Incluir",
                Modifier.width(ANCHO_INCLUIR).height(ALTO_FILA_REVISION)
                    .background(cs.successGreenContainer).wrapContentHeight(Alignment.CenterVertically),
                color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, maxLines = 1, style = ty.labelSmall
            )
            Row(
                Modifier.horizontalScroll(horizontal),
                horizontalArrangement = Arrangement.spacedBy(separacion)
            ) {
                // The Estado title is appended after the field titles with its own width.
                // getOrNull(c) returns null for that last entry, so it is left aligned.
                val pares = campos.map { it.titulo to anchoDe(anchos, libre, sumaPesos, it) } + ("Estado" to anchoEstado)
                pares.forEachIndexed { c, (titulo, ancho) ->
                    val campo = campos.getOrNull(c)
                    AppText(
                        titulo,
                        Modifier.width(ancho).height(ALTO_FILA_REVISION).background(cs.successGreenContainer)
                            .padding(horizontal = Dimens.spaceMedium)
                            .wrapContentHeight(Alignment.CenterVertically),
                        color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                        textAlign = if (campo?.numerico == true) TextAlign.End else TextAlign.Start,
                        overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.bodySmall
                    )
                }
            }
        }

        // With no rows, the whole body is replaced by the vacio message, so no LazyColumn or cell
        // callbacks exist.
        if (filas.isEmpty()) {
            Box(Modifier.fillMaxWidth().weight(1f).background(cs.surface), contentAlignment = Alignment.Center) {
                AppText(vacio, color = cs.onSurfaceVariant, style = ty.bodyMedium)
            }
        } else {
            LazyColumn(
                Modifier.weight(1f), state = lista, verticalArrangement = Arrangement.spacedBy(separacion)
            ) {
                filasRevision(
                    filas, separacion, sel, cs, horizontal, vm, campos, anchoEstado, anchos, libre, sumaPesos,
                    editando, borrador, foco, ultimoClic, elegida
                )
            }
        }
    }
}

/** Lleva a la vista la celda elegida: su fila en la lista y su columna en el desplazamiento horizontal. */
private suspend fun hojaRevisionEfecto(
    sel: Pair<Int, Int>?, lista: LazyListState, densidad: Density, campos: List<CampoImportacion>,
    anchoVisible: Dp, horizontal: ScrollState, separacion: Dp, anchos: SnapshotStateMap<String, Dp>, libre: Dp, sumaPesos: Float,
) {
    // With no selection there is nothing to scroll. Otherwise the row is handled first, through
    // mostrarItem on the list state.
    val (r, c) = sel ?: return
    lista.mostrarItem(r)
    // A column index past the fields stops after the vertical part.
    val campo = campos.getOrNull(c) ?: return
    // inicio sums the widths and separators of the fields before c. Example: widths 200dp and
    // 150dp with 1dp separators and c = 1 give inicio 201dp and fin 351dp.
    val inicio = campos.take(c).fold(0.dp) { acc, x -> acc + anchoDe(anchos, libre, sumaPesos, x) + separacion }
    val fin = inicio + anchoDe(anchos, libre, sumaPesos, campo)
    with(densidad) {
        val desde = horizontal.value
        val visible = anchoVisible.roundToPx()
        // Scrolls only when the cell is cut off. If its left edge is before the scroll position,
        // the scroll aligns to it; if its right edge is past the visible end, the scroll moves
        // just enough to show it. Example at density 1 with scroll 0 and 300px visible: fin is
        // 351px, so it scrolls to 51px. A cell already in view causes no scroll.
        when {
            inicio.roundToPx() < desde -> horizontal.animateScrollTo(inicio.roundToPx())
            fin.roundToPx() > desde + visible -> horizontal.animateScrollTo((fin.roundToPx() - visible).coerceAtLeast(0))
        }
    }
}

/** Arrastre del tirador de una letra: suma el desplazamiento al ancho actual y lo acota a los límites de celda. */
private fun letraConAnchoArrastre(onAncho: (Dp) -> Unit, densidad: Density, actual: Dp, delta: Float) {
    // delta is in pixels and is converted to dp before being added. Example at density 2: 120dp
    // plus a 30px delta gives 135dp. The result is clamped to 72..520dp.
    onAncho((actual + with(densidad) { delta.toDp() }).coerceIn(ANCHO_MIN_CELDA, ANCHO_MAX_CELDA))
}

/**
 * Contenido de una celda de la tabla de revisión: un campo de texto mientras se edita,
 * o el valor de la fila en modo lectura.
 */
@Composable
private fun CeldaRevisionContenido(
    cs: ColorScheme,
    fila: FilaRevisada,
    campo: CampoImportacion,
    ancho: Dp,
    malo: Boolean,
    elegida: Boolean,
    editando: Boolean,
    borrador: TextFieldValue,
    onClic: () -> Unit,
    onBorrador: (TextFieldValue) -> Unit,
    onTecla: (KeyEvent) -> Boolean,
    alinear: TextAlign,
    ty: Typography,
) {
    // Review cell with at least ALTO_FILA_REVISION height that fills the row height. It has a 2dp
    // border when chosen and a danger fill for bad values outside edit mode. Taps come through
    // pointerInput, keyed by row number and field, so the detector restarts when the cell shows
    // another row.
    Box(
        modifier = Modifier
            .width(ancho)
            .heightIn(min = ALTO_FILA_REVISION)
            .fillMaxHeight()
            .background(if (malo && !editando) cs.dangerRedContainer else cs.surface)
            .then(if (elegida) Modifier.border(2.dp, cs.primary) else Modifier)
            .pointerInput(fila.fila, campo) { detectTapGestures(onTap = { onClic() }) }
            .padding(horizontal = Dimens.spaceMedium),
        contentAlignment = Alignment.CenterStart,
    ) {
        if (editando) {
            // Al entrar en edición se pide el foco para esta celda.
            val enfoque = remember { FocusRequester() }
            // onPreviewKeyEvent hands keys to onTecla before the text field processes them, so the
            // grid logic sees Enter, Tab or Escape first. Keys that onTecla does not consume reach
            // the field.
            BasicTextField(
                value = borrador,
                onValueChange = onBorrador,
                singleLine = true,
                textStyle = ty.bodySmall.copy(color = cs.onSurface, textAlign = alinear),
                cursorBrush = SolidColor(cs.primary),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(enfoque)
                    .onPreviewKeyEvent { onTecla(it) },
            )
            // Runs once each time the editor enters composition. Leaving edit mode removes the
            // editor, so the next edit requests focus again.
            LaunchedEffect(Unit) { enfoque.requestFocus() }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                // Fields listed in fila.calculados get an "ƒx" mark before the value.
                if (campo in fila.calculados) {
                    // Marca los campos calculados de la fila.
                    AppText("ƒx", color = cs.primary, fontWeight = FontWeight.SemiBold,
                        style = ty.labelSmall)
                }
                AppText(
                    text = fila.valor(campo),
                    color = if (malo) cs.dangerRed else cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    textAlign = alinear,
                    style = ty.bodySmall,
                )
            }
        }
    }
}

/**
 * Overload that only invokes the content lambda it receives.
 */
@Composable
private fun CeldaRevisionContenido(
    contenido: @Composable () -> Unit,
) {
    contenido()
}

// Opciones "Sí"/"No" de la pregunta sobre control de stock en el paso de importar.
@Composable
private fun RowScope.PasoImportarOpciones(state: ImportacionCatalogoUiState, vm: ImportacionCatalogoViewModel, inicial: Boolean) {
    // Two options bound to controlaStock: "Sí" is chosen when it is true and "No" otherwise, and
    // each calls vm.controlarStock. With inicial, the "No" text adds that rows bringing stock
    // still control it.
    Opcion(
        "Sí",
        "El sistema descuenta en cada venta.",
        state.controlaStock,
        onClick = { vm.controlarStock(true) },
    )
    Opcion(
        "No",
        if (inicial) "Se venden sin llevar existencias. Los que traen existencia igual controlan stock."
        else "Se venden sin llevar existencias.",
        !state.controlaStock,
        onClick = { vm.controlarStock(false) },
    )
}

/**
 * Contenido de una opción seleccionable: radio, título y descripción.
 * La descripción se tiñe con el color del contenedor primario cuando la opción está elegida.
 */
@Composable
private fun ColumnScope.opcionContenido(
    selected: Boolean,
    label: String,
    description: String,
    enabled: Boolean,
    cs: ColorScheme,
) {
    // The radio gets onClick = null, so clicks go to the surrounding card; the radio's enabled
    // look follows enabled.
    Row(
        modifier = Modifier
            .padding(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppRadioButton(selected = selected, onClick = null, enabled = enabled, modifier = Modifier.size(20.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(text = label, style = AppTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            AppText(
                text = description,
                style = AppTheme.typography.bodySmall,
                color = if (selected) cs.onPrimaryContainer.copy(alpha = 0.8f) else cs.onSurfaceVariant,
            )
        }
    }
}
