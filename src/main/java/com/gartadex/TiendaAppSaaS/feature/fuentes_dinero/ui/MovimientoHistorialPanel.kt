/*
 * Renders the history screen for money movements. It has a toolbar with back, filter, export and
 * optional new-entry actions, rows of date-range and origin chips, status banners, and a paged
 * lazy list, all read from state.historial. User actions go out through HistorialCallbacks, and
 * the panel keeps only two pieces of local state: which date field is being picked and whether the
 * export menu is open. The caller must therefore supply new state after each callback for the
 * screen to change. Separate dialogs let the user pick origin filters from a caller-owned draft
 * and enter a reason for annulling a movement.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTextTokens
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTokens
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckboxRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialogActions
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoader
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.EntityListSkeleton
import com.gartadex.TiendaAppSaaS.ui.common.components.Section
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDate

/**
 * Month abbreviations indexed by Month.ordinal in fechaCorta, so the order must stay January to
 * December: index 0 is "ene" and index 11 is "dic".
 */
private val MESES_CORTOS = listOf(
    "ene",
    "feb",
    "mar",
    "abr",
    "may",
    "jun",
    "jul",
    "ago",
    "sep",
    "oct",
    "nov",
    "dic",
)

/** Historial de movimientos con filtros y exportación. */
@Composable
fun MovimientoHistorialPanel(
    state: FuentesUiState,
    callbacks: HistorialCallbacks,
    puedeNuevo: Boolean,
    puedeAnular: Boolean,
    hoy: LocalDate,
    modifier: Modifier = Modifier,
) {
    // Theme values are read once and reused; colorScheme and typography are also passed as
    // arguments to origenChips.
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    // Every history value shown comes from this snapshot, and the panel never writes to it.
    val h = state.historial

    // "desde" o "hasta": campo cuya fecha se elige (null = sin picker)
    val eligiendoState = remember { mutableStateOf<String?>(null) }
    // The delegate reads the same holder that is passed whole to rangoChips, so a field name set
    // there shows the date dialog at the end of this function.
    var eligiendo by eligiendoState
    // Uses plain remember rather than rememberSaveable, so the menu starts closed again after the
    // activity is recreated.
    var menuExportar by remember { mutableStateOf(false) }

    // Top to bottom: toolbar, date-range chips, origin chips (only while filtering), spacer,
    // refresh bar, banners, then exactly one of error, skeleton, empty view or list.
    Column(modifier = modifier) {
        // Barra de acciones del historial
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    Dimens.spaceMedium,
                    Dimens.spaceLarge,
                    Dimens.spaceMedium,
                    Dimens.spaceMedium,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Botón explícito "Volver" al listado.
            AppTooltip(text = "Volver (Esc)") {
                // The tooltip mentions Esc, but this button itself only fires onVolver on click.
                AppIconButton(
                    onClick = callbacks.onVolver,
                    accessibilityLabel = "Volver",
                ) {
                    AppIcon(
                        imageVector = AppIcons.arrowBack,
                        contentDescription = "Volver",
                        modifier =
                            Modifier.size(Dimens.iconSizeSemantic),
                        tint = colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Decorative icon, hence the null content description.
            AppIcon(
                imageVector = AppIcons.history,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colorScheme.primary,
            )
            // weight(1f) gives the title block all remaining width, pushing the filter, export and
            // new buttons to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Historial de movimientos",
                    color = colorScheme.onSurface,
                    style = typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                // The count uses h.totalElements, not the number of loaded movimientos.
                AppText(
                    text = "${h.totalElements} registro(s)",
                    color = colorScheme.onSurfaceVariant,
                    style = typography.bodySmall,
                )
            }
            // Filtro solo en la barra.
            AppToolbarButton(
                label = if (h.origenes.isEmpty()) "Filtro" else "Filtro (${h.origenes.size})",
                icon = AppIcons.filterList,
                description = "Filtrar historial",
                selected = h.origenes.isNotEmpty(),
                onClick = callbacks.onAbrirFiltro,
            )
            // El menú de exportar se ancla a su botón.
            Box {
                // Disabled while h.isExportando is true; tapping it only opens the local menu, and
                // the export starts from a menu option.
                AppToolbarButton(
                    icon = AppIcons.fileDownload,
                    description = "Exportar",
                    enabled = !h.isExportando,
                    onClick = { menuExportar = true },
                )
                // The surrounding Box anchors the menu to the button; each option calls onExportar
                // with its ExportFormato.
                AppDropdownMenu(
                    expanded = menuExportar,
                    onDismiss = { menuExportar = false },
                    options = listOf(
                        AppMenuOption("Excel", {
                            callbacks.onExportar(ExportFormato.EXCEL)
                        }),
                        AppMenuOption("PDF", {
                            callbacks.onExportar(ExportFormato.PDF)
                        }),
                    ),
                )
            }
            // Without puedeNuevo the button is not composed at all, rather than shown disabled.
            if (puedeNuevo) {
                AppButton(
                    onClick = callbacks.onNuevo,
                ) {
                    AppText(text = "Nuevo movimiento")
                }
            }
        }

        // The date-range chips are always shown; FlowRow wraps them onto extra lines on narrow
        // widths.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // rangoChips gets the MutableState holder itself, not its current value.
            rangoChips(h, callbacks, eligiendoState)
        }

        // Chips de los orígenes filtrados.
        if (h.origenes.isNotEmpty()) {
            // Composed only when h.origenes is non-empty, the same condition that adds the count
            // to the Filtro label and marks that button selected.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                origenChips(h, callbacks, colorScheme, typography)
            }
        }

        Spacer(Modifier.height(Dimens.spaceMedium))

        // The thin bar only covers reloads after a first successful load; before that, the shimmer
        // placeholders below are used instead.
        if (h.cargado && h.isLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Avisos de exportación y errores al recargar.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.padding(
                horizontal = Dimens.spaceExtraLarge,
                vertical = 0.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Listo shows the file name in a success banner and Error shows its message; both are
            // closed through onCerrarAvisoExportacion.
            h.aviso?.let { aviso ->
                when (aviso) {
                    is AvisoArchivo.Listo -> AppAvisoBanner(
                        exito = true,
                        mensaje = aviso.nombre,
                        onCerrar = callbacks.onCerrarAvisoExportacion,
                        titulo = "Archivo listo",
                    )
                    is AvisoArchivo.Error -> AppAvisoBanner(
                        exito = false,
                        mensaje = aviso.mensaje,
                        onCerrar = callbacks.onCerrarAvisoExportacion,
                    )
                }
            }
            // An error after data has loaded is shown inline, so the existing list stays below it;
            // reintentando mirrors isLoading while the retry runs.
            if (h.cargado && h.error != null) {
                ErrorSeccionView(
                    mensaje = h.error,
                    onReintentar = callbacks.onReintentar,
                    reintentando = h.isLoading,
                )
            }
        }

        when {
            // Branch order matters. The full-screen error needs nothing loaded, an error set and
            // no request running. For example, cargado=false, error set and isLoading=true falls
            // through to the skeleton.
            !h.cargado && h.error != null && !h.isLoading -> ErrorStateView(
                description = h.error,
                onRefresh = callbacks.onReintentar,
                modifier = Modifier.fillMaxSize(),
            )
            // Any other not-yet-loaded case shows four 72 dp shimmer blocks.
            !h.cargado -> Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Dimens.spaceExtraLarge, Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                repeat(4) {
                    ShimmerBlock(height = 72.dp)
                }
            }
            // Reached only after a load with no movements; its button reuses onReintentar to
            // reload.
            h.movimientos.isEmpty() -> EmptyStateView(
                icon = AppIcons.history,
                title = "Sin movimientos en este período",
                description = "",
                primaryButtonText = "Recargar",
                onPrimaryClick = callbacks.onReintentar,
                modifier = Modifier.fillMaxSize(),
            )
            else -> {
                val listState = rememberLazyListState()
                // Pide la siguiente página al acercarse al final de la lista.
                val cargarMas by remember {
                    // derivedStateOf rereads layoutInfo on each scroll or layout change but only
                    // notifies readers when the boolean result changes.
                    derivedStateOf {
                        val info = listState.layoutInfo
                        val ultimo = info.visibleItemsInfo.lastOrNull()?.index ?: 0
                        // With 20 items, this turns true once index 17 (20 − 3) or later is
                        // visible. If nothing is visible, ultimo falls back to 0, and
                        // totalItemsCount > 0 keeps an empty list from triggering.
                        info.totalItemsCount > 0 && ultimo >= info.totalItemsCount - 3
                    }
                }
                // Keying on movimientos.size reruns the effect after a page arrives even if
                // cargarMas stayed true. For example, a short page that leaves the end still
                // visible immediately asks for the next page.
                LaunchedEffect(cargarMas, h.movimientos.size) {
                    if (cargarMas) {
                        callbacks.onSiguientePagina()
                    }
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = Dimens.spaceExtraLarge,
                        top = Dimens.spaceMedium,
                        end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceExtraLarge,
                    ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // listContent builds the rows and receives puedeAnular unchanged.
                    listContent(h, puedeAnular, callbacks)
                }
            }
        }
    }

    // Diálogo de fecha.
    eligiendo?.let { campoSeleccionado ->
        val actual =
            runCatching {
                // The picker opens at the chosen field's current value. If that string does not
                // parse as yyyy-MM-dd, runCatching yields null and today's date is used instead.
                LocalDate.parse(
                    if (campoSeleccionado == "desde")
                        h.desde
                    else
                        h.hasta
                )
            }.getOrNull() ?: hoy
        // After a pick, fechaSeleccionada receives the field name and date, then eligiendo is
        // cleared to close the dialog. Dismissing clears it without any callback.
        AppDatePickerDialog(
            initial = actual,
            hoy = hoy,
            onDismiss = { eligiendo = null },
            onSelect = { fecha ->
                fechaSeleccionada(campoSeleccionado, callbacks, fecha)
                eligiendo = null
            },
        )
    }
}

/** Formatea una fecha ISO `yyyy-MM-dd` como «2 may». */
internal fun fechaCorta(iso: String): String {
    // Input that fails to parse is returned unchanged instead of throwing, so a label never
    // crashes on a bad string.
    val f = runCatching { LocalDate.parse(iso) }.getOrNull() ?: return iso
    // The day has no leading zero and the year is dropped, so day 2 of May renders as "2 may".
    return "${f.day} ${MESES_CORTOS[f.month.ordinal]}"
}

/**
 * Each end is formatted on its own, so one unparseable end shows raw beside a formatted one. Years
 * are not shown, so a range across years cannot be told apart by year.
 */
internal fun rangoEtiqueta(desde: String, hasta: String): String =
    "${fechaCorta(desde)} – ${fechaCorta(hasta)}"

/** Selección de orígenes del filtro. */
@Composable
fun MovimientoFiltroDialog(
    draft: Set<OrigenFiltro>,
    aplicados: Set<OrigenFiltro>,
    onToggle: (OrigenFiltro) -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Apply is enabled when the draft has entries or filters are already applied. An emptied draft
    // can still be applied to remove the current filters, but with both empty the button stays
    // disabled.
    val puedeAplicar = draft.isNotEmpty() || aplicados.isNotEmpty()
    AppDialog(
        onDismissRequest = onDismiss,
    ) {
        Column(Modifier.padding(Dimens.dialogContentPadding)) {
            Section(
                title = "Tipo de movimiento",
                compact = true,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Reads the draft, not aplicados, so it reflects unsaved toggles; for example,
                // three checked origins show "3 seleccionado(s)".
                Row {
                    AppText(
                        text = if (draft.isEmpty()) "Todos los tipos" else "${draft.size} seleccionado(s)",
                        style = AppTextTokens.body2,
                        color = cs.onSurface,
                        modifier = Modifier.weight(1f),
                    )
                    // Only shown with a non-empty draft; what onLimpiar clears is decided by the
                    // caller.
                    if (draft.isNotEmpty()) {
                        AppTextButton(text = "Limpiar", onClick = onLimpiar)
                    }
                }
                Spacer(Modifier.height(6.dp))
                val scrollFiltro = rememberScrollState()
                // Capped at 360 dp with vertical scrolling beyond that, so a long origin list does
                // not push the action buttons off the dialog.
                Column(
                    modifier = Modifier
                        .heightIn(max = 360.dp)
                        .verticalScroll(scrollFiltro),
                ) {
                    // Shows one row per enum entry in declaration order, with its valores joined
                    // by commas as the description. Toggling only calls onToggle, so a box changes
                    // only when the caller passes a new draft.
                    OrigenFiltro.entries.forEach { origen ->
                        AppCheckboxRow(
                            checked = origen in draft,
                            onCheckedChange = { onToggle(origen) },
                            label = origen.etiqueta,
                            description = origen.valores.joinToString(", "),
                        )
                    }
                }
            }
            Spacer(Modifier.height(AppTokens.Spacing.lg))
            // Cancelar and an outside-tap or back dismissal all go through onDismiss without
            // applying the draft.
            AppDialogActions(
                confirmLabel = "Aplicar",
                onConfirm = onAplicar,
                dismissLabel = "Cancelar",
                onDismiss = onDismiss,
                confirmEnabled = puedeAplicar,
            )
        }
    }
}

/**
 * Diálogo para capturar el motivo de la anulación de un movimiento.
 */
@Composable
fun AnularMovimientoDialog(
    state: AnularMovimientoState,
    onMotivo: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Ignores dismiss requests while submitting. It is remembered with state and onDismiss as
    // keys, so it is rebuilt whenever either changes and always checks the current isSubmitting.
    val descartar = remember(state, onDismiss) {
        { if (!state.isSubmitting) onDismiss() }
    }
    // Outside-tap and back dismissal are switched off during a submit, and descartar applies the
    // same check as a second guard.
    AppDialog(
        onDismissRequest = descartar,
        dismissOnClickOutside = !state.isSubmitting,
        dismissOnBackPress = !state.isSubmitting,
    ) {
        Column(Modifier.padding(Dimens.dialogContentPadding)) {
            Icon(
                imageVector = AppIcons.warning,
                contentDescription = null,
                tint = cs.error,
            )
            Spacer(Modifier.height(6.dp))
            AppText("¿Anular este movimiento?", style = AppTextTokens.dialogTitle, color = cs.onSurface)
            Spacer(Modifier.height(AppTokens.Spacing.sm))
            AppText(
                text = "Se crearán movimientos compensatorios (no se borra nada) y quedará registro de quién lo anuló.",
                style = AppTextTokens.body2,
                color = cs.onSurfaceVariant,
            )
            Spacer(Modifier.height(AppTokens.Spacing.md))
            // IME Done confirms unless a submit is running. Below the field, a single message
            // appears, with motivoError taking precedence over error.
            AppOutlinedTextField(
                label = "Motivo de la anulación",
                value = state.motivo,
                onValueChange = onMotivo,
                enabled = !state.isSubmitting,
                singleLine = false,
                minLines = 2,
                maxLines = 4,
                imeAction = ImeAction.Done,
                onImeAction = { if (!state.isSubmitting) onConfirmar() },
                modifier = Modifier.fillMaxWidth(),
            )
            (state.motivoError ?: state.error)?.let { AppText(it, style = AppTextTokens.body2, color = cs.error) }
            Spacer(Modifier.height(14.dp))
            // Only isSubmitting disables Anular here, so a blank motivo still reaches onConfirmar.
            AppDialogActions(
                confirmLabel = "Anular",
                onConfirm = onConfirmar,
                dismissLabel = "Cancelar",
                onDismiss = onDismiss,
                confirmEnabled = !state.isSubmitting,
            )
        }
    }
}

/**
 * Renders a generic skeleton with 8 items and a search bar inside a tinted surface, not
 * MovimientoHistorialPanel itself.
 */
@Preview(name = "Historial de movimientos", widthDp = 560, heightDp = 900)
@Composable
private fun MovimientoHistorialPreview() {
    TiendaAppSaaSTheme {
        Box(modifier = Modifier.padding(AppTokens.Spacing.sm)) {
            Surface(
                color = AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(AppTokens.Spacing.sm)) {
                    EntityListSkeleton(itemCount = 8, withSearch = true)
                }
            }
        }
    }
}

/**
 * Same tinted frame, with 3 skeleton rows and no search bar.
 */
@Preview(name = "Filtro del historial", widthDp = 640, heightDp = 420)
@Composable
private fun MovimientoFiltroPreview() {
    TiendaAppSaaSTheme {
        Box(modifier = Modifier.padding(AppTokens.Spacing.sm)) {
            Surface(
                color = AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(AppTokens.Spacing.sm)) {
                    EntityListSkeleton(itemCount = 3, withSearch = false)
                }
            }
        }
    }
}

// Diálogo de filtros por origen: un chip por origen y el botón de aplicar con el
// contador de orígenes marcados.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MovimientoFiltroDialog(
    draft: Set<OrigenFiltro>,
    onToggle: (OrigenFiltro) -> Unit,
    onApply: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Uses the bare Dialog, so nothing here adds a background, padding or shape around the column.
    Dialog(onDismissRequest = onDismiss) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per enum entry, with selection read from the caller's draft and toggled
                // through onToggle.
                OrigenFiltro.entries.forEach { origen ->
                    AppFilterChip(
                        selected = origen in draft,
                        onClick = { onToggle(origen) },
                        label = { AppText(origen.etiqueta) },
                    )
                }
            }
            // Always enabled; the label counts the draft, e.g. two chips selected show "Aplicar
            // filtros (2)" and an empty draft shows the plain label.
            AppButton(onClick = onApply) {
                AppText(
                    if (draft.isEmpty()) "Aplicar filtros"
                    else "Aplicar filtros (${draft.size})",
                )
            }
        }
    }
}

// Content of the annulment dialog: title, message, reason field, optional error and action buttons.
@Composable
private fun AnularMovimientoContent(
    cs: ColorScheme,
    state: AnularMovimientoState,
    onMotivo: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit
) {
    // The spacedBy gap separates every child, so no spacers are needed between sections.
    Column(
        modifier              = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement   = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        AppText("Anular movimiento", style = AppTheme.typography.titleLarge, color = cs.onSurface)

        AppText(
            text  = "¿Estás seguro de que deseas anular este movimiento? La operación se revertirá.",
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant
        )

        // motivoError drives both the error text and the isError styling; the field is disabled
        // while submitting and grows to at most three lines.
        AppTextField(
            value         = state.motivo,
            onValueChange = onMotivo,
            label         = "Motivo de anulación *",
            placeholder   = "Describe el motivo de la anulación",
            error         = state.motivoError,
            enabled       = !state.isSubmitting,
            isError       = state.motivoError != null,
            singleLine    = false,
            minLines      = 2,
            maxLines      = 3,
            modifier      = Modifier.fillMaxWidth()
        )

        // The general error shows separately below the field, so it can appear alongside
        // motivoError.
        state.error?.let {
            AppText(it, style = AppTheme.typography.bodySmall, color = cs.error)
        }

        // spacedBy with Alignment.End keeps both buttons grouped at the right edge.
        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) {
                AppText("Cancelar")
            }
            // Requires a non-blank motivo, so a reason of only spaces keeps Anular disabled, and
            // the button is also disabled while submitting.
            AppButton(
                onClick       = onConfirmar,
                enabled       = !state.isSubmitting && state.motivo.isNotBlank(),
                isDestructive = true
            ) {
                // While submitting, an 18 dp spinner in the onError color replaces the "Anular"
                // label.
                if (state.isSubmitting) {
                    AppCircularProgressIndicator(
                        modifier    = Modifier.size(18.dp),
                        color       = cs.onError,
                        strokeWidth = Dimens.progressStroke
                    )
                } else AppText("Anular")
            }
        }
    }
}
