/*
 * Shows the loans screen and keeps its dialogs in step with one view-model state. PrestamosScreen
 * collects uiState once and wraps view-model methods in a PrestamosActions bundle. It passes both
 * to PrestamosContent and then overlays the filter, counterparty, money-source, confirmation and
 * backend-response dialogs, each chosen by flags in that same state. PrestamosContent handles the
 * F5 and Escape keys and hands off to PrestamosContentBody, which renders a permission wall, or
 * the header, export banner and list/panel area. Two effects keyed on the view model start the
 * first load and save each exported file through the caller's guardarArchivo, reporting the result
 * back. prestamosEjemplo and the previews render sample state with no view model.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.VistaRapidaPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import kotlinx.datetime.LocalDate

@Composable
fun PrestamosScreen(
    viewModel: PrestamosViewModel,
    guardarArchivo: suspend (ArchivoPrestamos) -> Boolean
) {
    // Estado compartido entre content y dialogs : un único collectAsState.
    val state by viewModel.uiState.collectAsState()

    // Keyed on viewModel, so the actions bundle and its method references are built once per
    // view-model instance and stay the same object while state changes cause recompositions.
    val actions = remember(viewModel) {
        PrestamosActions(
            updateBusqueda = viewModel::updateBusqueda,
            aplicarVistaRapida = viewModel::aplicarVistaRapida,
            abrirFiltro = viewModel::abrirFiltroAvanzado,
            quitarFiltro = viewModel::quitarFiltro,
            limpiarFiltros = viewModel::limpiarFiltroAvanzado,
            cargarPagina = viewModel::cargarPagina,
            cambiarPageSize = viewModel::cambiarPageSize,
            refresh = viewModel::refresh,
            abrirPrestamo = viewModel::seleccionar,
            refreshPanel = viewModel::refreshDetalle,
            cerrarPanel = viewModel::cerrarPanel,
            exportar = viewModel::exportar,
            cerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
            nuevoPrestamo = viewModel::abrirCrear,
            cancelarFormulario = viewModel::cancelarFormulario
        )
    }

    // Layout principal.
    PrestamosContent(
        state = state,
        actions = actions,
        puedeExportar = viewModel.puedeExportar,
        puedeCrear = viewModel.puedeCrear,
        panel = { modifier ->
            PrestamosScreenContent(
                state = state,
                vm = viewModel,
                modifier = modifier
            )
        }
    )

    // Diálogos overlay.
    if (state.mostrarFiltroAvanzado && !state.mostrarDialogContraparte) {
        // Hidden while the counterparty selector is open, so a selector launched from the filter
        // draft replaces this dialog instead of stacking over it; habiaFiltrosAplicados also
        // counts a non-null filtroTipo even when hayFiltrosAplicados is false.
        PrestamoFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            habiaFiltrosAplicados = (state.hayFiltrosAplicados || state.filtroTipo != null),
            onUpdateDraft = viewModel::updateFiltroDraft,
            onAbrirSelectorContraparte = viewModel::abrirDialogContraparteFiltro,
            onAplicar = viewModel::aplicarFiltroAvanzado,
            onLimpiar = viewModel::limpiarFiltroAvanzado,
            onDismiss = viewModel::cerrarFiltroAvanzado
        )
    }

    if (state.mostrarDialogContraparte) {
        // The selector serves two targets, the loan form and the filter draft; this flag decides
        // whose current selection is highlighted and which subtitle and creation option apply.
        val delFormulario =
            state.selectorContraparteTarget == SelectorContraparteTarget.FORM
        val tabActual = state.contraparteTab
        val contrapartesActuales = state.contrapartesDelTab
        val cargando = state.isCargandoContraparteTab
        val refrescando = state.isRefrescandoContraparteTab
        val error = state.contrapartesError

        // Type and id are read from the same target, so switching targets never mixes a form type
        // with a filter id.
        val seleccionTipo: ContraparteTipo? =
            if (delFormulario) state.form.contraparteTipo
            else state.filtroDraft.contraparteTipo
        val seleccionId: Long? =
            if (delFormulario) state.form.contraparteId
            else state.filtroDraft.contraparteId

        // The filter target gets a fixed subtitle; the form target words it by loan direction,
        // e.g. COBRAR asks who you lent to and any other type asks who lent to you.
        val headerAdvertencia: String? =
            if (!delFormulario) {
                "Ver solo sus préstamos"
            } else {
                if (state.form.tipo == TipoPrestamo.COBRAR) "¿A quién le prestaste?"
                else "¿Quién te prestó?"
            }

        // Creating a counterparty is allowed for the filter target, or for the form only when the
        // loan is COBRAR; a PAGAR form gives false.
        val permitirCrearContraparte = !delFormulario
                || (state.form.tipo == TipoPrestamo.COBRAR)

        val creandoPersona = state.isCreandoPersona
        val personaError = state.personaError

        // Combined with permitirCrearContraparte, the dialog gets a create callback only for a
        // COBRAR form: filter target gives a null callback here, PAGAR form fails takeIf, so both
        // pass null.
        val crearPersona: ((String, String) -> Unit)? =
            if (delFormulario) {
                viewModel::crearPersona
            } else {
                null
            }

        ContraparteSelectorDialog(
            tab = tabActual,
            items = contrapartesActuales,
            isLoading = cargando,
            isRefreshing = refrescando,
            seleccionadaTipo = seleccionTipo,
            seleccionadaId = seleccionId,
            subtitulo = headerAdvertencia.orEmpty(),
            onTabChange = viewModel::setContraparteTab,
            onRefresh = viewModel::refrescarContrapartes,
            onSeleccionar = viewModel::seleccionarContraparte,
            onDismiss = viewModel::cerrarDialogContraparte,
            listaError = error,
            isCreandoPersona = creandoPersona,
            personaError = personaError,
            onLimpiarPersonaError = viewModel::limpiarPersonaError,
            onCrearPersona = crearPersona.takeIf { permitirCrearContraparte }
        )
    }

    // The selected source id is read from the view model directly rather than from uiState, unlike
    // the other arguments of this dialog.
    if (state.mostrarSelectorFuente) {
        FuentePrestamoSelectorDialog(
            fuentes = state.fuentesDinero,
            cargando = state.isCargandoFuentes,
            error = state.fuentesError,
            fuenteSeleccionadaId = viewModel.fuenteSeleccionadaId,
            onReintentar = viewModel::cargarFuentesDinero,
            onSeleccionar = viewModel::seleccionarFuente,
            onCerrar = viewModel::cerrarSelectorFuente
        )
    }

    if (state.mostrarDialogConfirmacion) {
        // The confirmation shows the current form as it stands; isSubmitting comes from the same
        // state snapshot.
        val pendiente = state.form
        ConfirmarPrestamoDialog(
            form = pendiente,
            submitting = state.isSubmitting,
            onConfirmar = viewModel::confirmarRegistro,
            onCancelar = viewModel::cerrarDialogConfirmacion
        )
    }

    // Composed on every pass; whether anything appears is decided by viewModel.dialogState inside
    // DialogResponseBackend.
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // Trigger inicial.
    LaunchedEffect(viewModel) {
        // Runs when the screen first enters composition, and again only if a different view model
        // is passed.
        viewModel.cargarSiEsNecesario()
    }

    // Archivo exportado : se guarda con guardarArchivo.
    val guardarState = rememberUpdatedState(guardarArchivo)
    // rememberUpdatedState lets this long-lived collector call the latest guardarArchivo without
    // restarting collection when the caller passes a new lambda.
    LaunchedEffect(viewModel) {
        // Files are handled one at a time: collection suspends until guardarArchivo returns, then
        // success reports the file name and failure reports a null name with an error message.
        viewModel.archivoExportado.collect { exportado ->
            val archivo = exportado
            val ok = guardarState.value(archivo)
            if (ok) {
                viewModel.archivoGuardado(archivo.nombre)
            } else {
                viewModel.archivoGuardado(null, "No se pudo guardar el archivo")
            }
        }
    }
}

/**
 * Takes plain state and an actions bundle rather than the view model, so previews can render it;
 * the panel slot defaults to an empty composable.
 */
@Composable
fun PrestamosContent(
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    panel: @Composable (Modifier) -> kotlin.Unit = {},
) {
    // Focus is requested once on first composition so the surface receives key events without a
    // click; focusable on the surface is what lets the request land.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }
    // Any mode other than NONE counts as an open panel.
    val abierto = state.panelMode != PrestamoPanelMode.NONE
    // Modes whose panel holds editable input; here Escape cancels the form instead of closing the
    // panel.
    val enFormulario = state.panelMode == PrestamoPanelMode.CREAR ||
        state.panelMode == PrestamoPanelMode.EDITAR ||
        state.panelMode == PrestamoPanelMode.REGISTRAR_ABONO
    // Mientras hay un diálogo abierto (confirmaciones de abono/incobrable,
    // anulación, filtros, fuente), Escape no actúa sobre el panel.
    val hayDialogo = state.mostrarFiltroAvanzado ||
        state.mostrarDialogContraparte ||
        state.mostrarSelectorFuente ||
        state.mostrarDialogConfirmacion ||
        state.abonoAConfirmar != null ||
        state.abonoAAnular != null ||
        state.incobrable != null ||
        state.anular != null
    // Returning true consumes both the key-down and key-up of a handled key, while the action
    // itself runs only on KeyDown, so one press triggers one refresh or one close.
    val onKey = { event: KeyEvent ->
        when {
            event.key == Key.F5 -> {
                if (event.type == KeyEventType.KeyDown) actions.refresh()
                true
            }
            // With no panel open or with any dialog showing, Escape falls to the else branch and
            // returns false, leaving the event for other handlers.
            event.key == Key.Escape && abierto && !hayDialogo -> {
                if (event.type == KeyEventType.KeyDown) {
                    // En formulario, Escape cancela el formulario; fuera de él,
                    // cierra el panel.
                    if (enFormulario) actions.cancelarFormulario() else actions.cerrarPanel()
                }
                true
            }
            else -> false
        }
    }
    // onPreviewKeyEvent sits on the outermost surface, so F5 and Escape are seen before focused
    // children such as the search field handle them.
    AppSurface(
        modifier = Modifier.fillMaxSize().onPreviewKeyEvent(onKey)
            .focusRequester(focus).focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        PrestamosContentBody(state, actions, puedeExportar, puedeCrear, abierto, panel)
    }
}

// ─── Pantalla: lista de préstamos + vista rápida ────

@Composable
private fun Header(
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean
) {
    // cs is a short alias for the theme's color scheme, read once per composition.
    val cs = AppTheme.colorScheme
    // Menu open flags are local UI state, not part of the view model, so they reset when Header
    // leaves composition.
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // weight(1f) gives the title all spare width and ellipsizes it first, keeping toolbar
            // controls at full size.
            AppText(
                text = "Préstamos",
                style = AppTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )

            // Búsqueda por contraparte o número de préstamo.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar por contraparte o número",
                leadingIcon = {
                    Icon(Icons.Filled.Search, contentDescription = null, tint = cs.onSurfaceVariant)
                }
            )

            // The filter button shows as selected while hayFiltrosAplicados is true.
            AppToolbarButton(label = "Filtrar", icon = AppIcons.FilterList, onClick = actions.abrirFiltro, description = "Filtro", selected = state.hayFiltrosAplicados)

            // Exportar: menú Excel/PDF.
            if (puedeExportar) {
                // The Box anchors the dropdown to the export button; the button is disabled while
                // isExportando is true, and the whole control is absent without puedeExportar.
                Box {
                    AppToolbarButton(
                        label = "Exportar",
                        icon = AppIcons.FileDownload,
                        onClick = { menuExportar = true },
                        description = "Exportar",
                        trailingChevron = true,
                        enabled = !state.isExportando
                    )
                    // Each option calls exportar with its format; the menu's expanded flag is only
                    // cleared by onDismiss here.
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        options = listOf(
                            AppMenuOption("Excel", onClick = {
                                actions.exportar(ExportFormato.EXCEL)
                            }),
                            AppMenuOption("PDF", onClick = {
                                actions.exportar(ExportFormato.PDF)
                            })
                        )
                    )
                }
            }

            // Selector de cantidad de elementos por página.
            Box {
                // The button label is the current page size, so the control doubles as its own
                // indicator.
                AppTooltip("Seleccionar cantidad por página") {
                    TextButton(onClick = { menuPagina = true }) {
                        Text(state.pageSize.toString())
                    }
                }
                // One option per entry of TAMANOS_PAGINA, with the entry equal to the current
                // pageSize marked selected.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { size ->
                        AppMenuOption(
                            size.toString(),
                            onClick = { actions.cambiarPageSize(size) },
                            selected = size == state.pageSize
                        )
                    }
                )
            }

            // Disabled while isLoading so a reload cannot be queued over one already running.
            AppToolbarButton(
                label = "Recargar",
                icon = AppIcons.Refresh,
                onClick = actions.refresh,
                enabled = !state.isLoading
            )

            if (puedeCrear) {
                // Shown only with puedeCrear and disabled while a submission is in progress.
                AppButton(
                    onClick = actions.nuevoPrestamo,
                    enabled = !state.isSubmitting
                ) {
                    AppText(text = "Nuevo")
                }
            }
        }

        // Chips de vistas rápidas.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // One chip per VistaRapidaPrestamo entry in declaration order; a chip is selected only
            // when it equals vistaRapidaActiva, so none is selected when that is null or another
            // value.
            VistaRapidaPrestamo.entries.forEach { vista ->
                AppFilterChip(
                    selected = state.vistaRapidaActiva == vista,
                    onClick = { actions.aplicarVistaRapida(vista) },
                    label = { AppText(text = vista.label) }
                )
            }
        }
    }
}

// Lays out the three summary cards (owed to me, owed by me, net balance) in a row.
@Composable
private fun PrestamoKpisRow(
    kpis: PrestamoKpisResponse?,
    compacto: Boolean,
    modifier: Modifier = Modifier
) {
    // Compact mode tightens spacing since the list shares width with the open panel.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            if (compacto) Dimens.spaceMedium else Dimens.spaceLarge
        ),
        verticalAlignment = Alignment.Top
    ) {
        // Zero, positive and missing balances all count as in your favour: with null kpis, signum
        // falls back to 0 and 0 >= 0 is true.
        val netoAFavor = (kpis?.balanceNeto?.signum() ?: 0) >= 0
        // With null kpis the full-mode sub text still reads with a count of 0, while the amount
        // line shows a dash.
        KpiCard(
            Modifier.weight(1f),
            if (compacto) "Me deben" else "Me deben (por cobrar)",
            kpis?.totalPorCobrar,
            if (compacto) null else "${kpis?.conteoCobrar ?: 0} préstamo(s) activo(s)",
            compacto
        )
        KpiCard(
            Modifier.weight(1f),
            if (compacto) "Yo debo" else "Yo debo (por pagar)",
            kpis?.totalPorPagar,
            if (compacto) null else "${kpis?.conteoPagar ?: 0} préstamo(s) activo(s)",
            compacto
        )
        // Example: balanceNeto 9250.75 shows 9250.75 with "a tu favor"; balanceNeto -500 shows 0 -
        // (-500) = 500 with "en contra"; compact mode shows the signed value and no sub text.
        KpiCard(
            Modifier.weight(1f),
            if (compacto) "Balance" else "Balance neto",
            // In full mode the net balance is shown as a positive amount; the sub text tells its direction.
            if (compacto) kpis?.balanceNeto else (kpis?.balanceNeto?.let {
                if (netoAFavor) it else Decimal.ZERO - it
            }),
            if (compacto) null else kpis?.let { if (netoAFavor) "a tu favor" else "en contra" },
            compacto
        )
    }
}

/**
 * Draws one summary card; compact mode shrinks padding, gaps and text styles and is always called
 * with a null sub line.
 */
@Composable
private fun KpiCard(
    modifier: Modifier,
    label: String,
    valor: Decimal?,
    sub: String?,
    compacto: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // clip comes before background so the fill follows the rounded shape; the border uses the same
    // shape so outline and fill match.
    Column(
        modifier
            .clip(AppTheme.shapes.large)
            .background(cs.background)
            .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
    ) {
        Column(
            Modifier.padding(
                horizontal = if (compacto) 10.dp else Dimens.spaceLarge,
                vertical = if (compacto) 8.dp else Dimens.spaceMedium,
            ),
            verticalArrangement = Arrangement.spacedBy(if (compacto) 2.dp else 4.dp),
        ) {
            AppText(
                label,
                style = if (compacto) ty.labelSmall else ty.labelMedium,
                color = cs.onSurfaceVariant,
                fontWeight = if (compacto) null else androidx.compose.ui.text.font.FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null value shows an em dash instead of a formatted amount; TNUM is merged into the
            // chosen style.
            AppText(
                valor?.formatCurrencyWithSymbol() ?: "—",
                style = (if (compacto) ty.titleSmall else ty.headlineSmall).merge(TNUM),
                color = cs.onSurface,
                fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Compact callers pass null, so compact cards have two lines and full cards three.
            if (sub != null) {
                AppText(
                    sub,
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Chips mostrados cuando hay algún filtro activo; sin filtros no se muestra nada. */
@Composable
private fun FiltrosActivos(state: PrestamosUiState, actions: PrestamosActions) {
    // Each entry is a pair of filter field and label, destructured in the loop below.
    val chips = state.chipsFiltrosActivos()
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    androidx.compose.foundation.layout.FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Activos:",
            style = AppTheme.typography.labelMedium,
            color = cs.onSurfaceVariant,
            modifier = Modifier.align(Alignment.CenterVertically),
        )
        // Every chip is drawn selected; clicking it removes just that field through
        // quitarFiltro(campo).
        chips.forEach { (campo, label) ->
            FilterChip(
                selected = true,
                onClick = { actions.quitarFiltro(campo) },
                label = { Text(label) },
                trailingIcon = {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "Quitar filtro",
                        modifier = Modifier.size(14.dp),
                    )
                },
            )
        }
    }
}

/**
 * Declared on ColumnScope so the list area can use weight and fill the height left by KPIs and
 * filter chips.
 */
@Composable
internal fun ColumnScope.Listado(
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeCrear: Boolean,
) {
    // Any open panel switches KPIs and shimmer columns to their compact layout.
    val compacta = state.panelMode != PrestamoPanelMode.NONE
    PrestamoKpisRow(
        state.kpis,
        compacto = compacta,
        modifier = Modifier.padding(Dimens.spaceMedium),
    )
    FiltrosActivos(state, actions)

    // An error after the first successful load shows as an inline section above the list, so
    // previously loaded rows stay visible; reintentando mirrors isLoading.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            mensaje = state.error!!,
            onReintentar = actions.refresh,
            reintentando = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }

    val visibles = state.itemsVisibles
    // Branch order matters: an error before any load beats the shimmer, and an empty search result
    // is checked before the generic empty view so it gets its own message.
    when {
        // Before anything has loaded, an error replaces the whole list area with a full-size error
        // view.
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error!!,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )
        // The placeholder shows as many rows as the current page size.
        !state.cargado -> ShimmerTabla(
            filasMaximas = state.pageSize,
            columnas = columnasShimmerPrestamo(compacta),
            modifier = Modifier.fillMaxSize(),
        )
        // The message quotes the search text trimmed of surrounding spaces.
        visibles.isEmpty() && state.busqueda.isNotBlank() -> EmptyStateView(
            icon = AppIcons.accountBalanceWallet,
            title = "Sin resultados",
            description = "No hay préstamos que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize(),
        )
        // Button text and action follow the same priority: applied filters offer clearing them,
        // else puedeCrear offers a new loan, else both are null and no button appears.
        visibles.isEmpty() -> EmptyStateView(
            icon = AppIcons.accountBalanceWallet,
            title = "Sin préstamos en esta vista",
            description = "",
            primaryButtonText = when {
                state.hayFiltrosAplicados -> "Quitar filtros"
                puedeCrear -> "Nuevo préstamo"
                else -> null
            },
            onPrimaryClick = when {
                state.hayFiltrosAplicados -> actions.limpiarFiltros
                puedeCrear -> actions.nuevoPrestamo
                else -> null
            },
            modifier = Modifier.fillMaxSize(),
        )
        else -> {
            // weight(1f) gives the rows all remaining height, leaving room for the counter and
            // pagination row below; the existing rows stay while isLoading is passed in.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                ListadoContenido(visibles, state, compacta, actions)
            }
            // Contador de registros y paginación.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // textoRango builds the record-range text from the current page, with "préstamos"
                // as the noun.
                AppText(
                    state.page.textoRango("préstamos"),
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = AppTheme.typography.labelMedium,
                )
                // Page number and total come from the loaded PageResponse; choosing a page calls
                // cargarPagina while loading is reflected in the control.
                AppPagination(
                    page = state.page.number,
                    totalPages = state.page.totalPages,
                    loading = state.isLoading,
                    onPageChange = actions.cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// Datos de ejemplo para los previews.

internal fun prestamosEjemplo(): PrestamosUiState {
    // Sample state covers three cases: a COBRAR loan partly paid with a due date, a PAGAR loan
    // pending without one, and a COBRAR loan fully paid.
    val hoy = LocalDate(2026, 10, 25)
    val filas = listOf(
        PrestamoResumenResponse(
            id = 1, numeroPrestamo = "PRE-20260714-000012", tipo = "COBRAR", contraparteTipo = "PERSONA", contraparteNombre = "María González Alvarado",
            monto = Decimal("2000.00"), totalPagado = Decimal("800.00"), saldoPendiente = Decimal("1200.00"), estadoPago = "PARCIAL",
            fechaPrestamo = "2026-06-01", fechaLimite = "2026-08-01",
        ),
        PrestamoResumenResponse(
            id = 2, numeroPrestamo = "PRE-20260801-000013", tipo = "PAGAR", contraparteTipo = "PERSONA", contraparteNombre = "Juan Pérez",
            monto = Decimal("3200.00"), totalPagado = Decimal("0"), saldoPendiente = Decimal("3200.00"), estadoPago = "PENDIENTE",
            fechaPrestamo = "2026-08-01",
        ),
        PrestamoResumenResponse(
            id = 3, numeroPrestamo = "PRE-20260902-000014", tipo = "COBRAR", contraparteTipo = "EMPLEADO", contraparteNombre = "Carlos Ruiz",
            monto = Decimal("500.00"), totalPagado = Decimal("500.00"), saldoPendiente = Decimal("0.00"), estadoPago = "PAGADO",
            fechaPrestamo = "2026-09-02",
        ),
    )
    // The sample KPIs are consistent: 12450.75 − 3200.00 = 9250.75, a positive balance shown as "a
    // tu favor".
    val kpis = PrestamoKpisResponse(
        totalPorCobrar = Decimal("12450.75"),
        totalPorPagar = Decimal("3200.00"),
        balanceNeto = Decimal("9250.75"),
        conteoCobrar = 5,
        conteoPagar = 2,
    )
    // DETALLE mode with selectedId 1 and a detail makes the list render in compact form next to a
    // panel.
    return PrestamosUiState(
        cargado = true,
        page = PageResponse(content = filas, totalElements = 3, totalPages = 1, size = 20, empty = false),
        kpis = kpis,
        filtroTipo = null,
        filtroEstadoPago = null,
        hoy = hoy,
        selectedId = 1,
        panelMode = PrestamoPanelMode.DETALLE,
        detalle = prestamoDetalleEjemplo(),
    )
}

@Preview(name = "Préstamos", widthDp = 1280, heightDp = 800)
@Composable
private fun PrestamosPreview() {
    TiendaAppSaaSTheme {
        // PrestamosActions() with no arguments relies on its defaults, so the preview needs no
        // view model.
        PrestamosContent(prestamosEjemplo(), PrestamosActions(), puedeExportar = true, puedeCrear = true)
    }
}

@Preview(name = "Préstamos sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun PrestamosSinPanelPreview() {
    TiendaAppSaaSTheme {
        // Copying with panelMode NONE and detalle null shows the list at full width with full KPI
        // labels and sub lines.
        PrestamosContent(prestamosEjemplo().copy(panelMode = PrestamoPanelMode.NONE, detalle = null), PrestamosActions(), puedeExportar = true, puedeCrear = true)
    }
}

// ── Preview ───────────────────────────────────────────────────────────────────

@Preview(widthDp = 1280, heightDp = 800, name = "Préstamos vacío")
@Composable
private fun PrestamosVacioPreview() {
    // Dark theme with a loaded but empty default state, which routes Listado to its empty view and
    // its button rules.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        PrestamosContent(
            state         = PrestamosUiState(cargado = true),
            actions       = PrestamosActions(),
            puedeExportar = true,
            puedeCrear    = true,
        )
    }
}

/**
 * Renders the permission wall or the full page; abierto is computed by the caller and only
 * forwarded to the list/panel area.
 */
@Composable
private fun PrestamosContentBody(
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    abierto: Boolean,
    panel: @Composable ((Modifier) -> Unit)
) {
    // Denied permission returns early, so not even the header or toolbar is composed.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver los préstamos.",
            modifier = Modifier.fillMaxSize()
        )
        return
    }
    // Column propio: SIN verticalScroll, así el contenido inferior puede usar weight.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(
            state = state,
            actions = actions,
            puedeExportar = puedeExportar,
            puedeCrear = puedeCrear
        )

        // Aviso de exportación
        state.exportAviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Listo -> {
                    // A finished export passes true with a title and the saved file name as the
                    // message.
                    AppAvisoBanner(
                        true,
                        titulo = "Archivo listo",
                        mensaje = aviso.nombre,
                        onCerrar = actions.cerrarAvisoExportacion
                    )
                }

                is AvisoArchivo.Error -> {
                    // A failed export passes false and the error text with no title.
                    AppAvisoBanner(
                        false,
                        mensaje = aviso.mensaje,
                        onCerrar = actions.cerrarAvisoExportacion
                    )
                }
            }
            Spacer(modifier = Modifier.height(Dimens.spaceMedium))
        }

        // Lista + panel de detalle compartiendo el espacio restante.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            PrestamosBoxContent(abierto, panel, state, actions, puedeCrear)
        }
    }
}
