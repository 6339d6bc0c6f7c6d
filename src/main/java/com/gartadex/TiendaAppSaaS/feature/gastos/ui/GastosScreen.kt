package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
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
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.BlankStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewEmpty
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewError
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewLoading
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import java.util.UUID
import kotlinx.datetime.LocalDate

@Composable
fun GastosScreen(
    state: GastosUiState,
    actions: GastosActions,
    permisos: Permisos,
    modifier: Modifier = Modifier,
    onVerDetalle: (UUID) -> Unit = {},
    onNuevoGasto: () -> Unit = {},
    empresaConfig: EmpresaConfigResponse? = null,
) {
    var modalFormOpen by remember { mutableStateOf(false) }
    var editando by remember { mutableStateOf<GastoResponse?>(null) }
    val snackbarHost = remember { SnackbarHostState() }

    // Permission flags are read on every recomposition. They decide which toolbar buttons, row
    // callbacks and columns exist.
    val puedeCrear = permisos.puede(Modulo.GASTOS, Accion.CREAR)
    val puedeEditar = permisos.puede(Modulo.GASTOS, Accion.EDITAR)
    val puedeEliminar = permisos.puede(Modulo.GASTOS, Accion.ELIMINAR)
    val puedeVer = permisos.puede(Modulo.GASTOS, Accion.VER)
    val puedeExportar = permisos.puede(Modulo.GASTOS, Accion.EXPORTAR)

    // Recomputed only when empresaConfig changes. A change in permisos alone does not refresh this
    // flag while empresaConfig stays the same.
    val conConsumoInterno = remember(empresaConfig) {
        EmpresaConfigCache.incluyeConsumoInterno(empresaConfig, permisos)
    }

    // Not keyed, so empresaId is read from the session once, when this screen enters composition,
    // and kept for as long as it stays composed.
    val empresaId = remember { ServiceLocator.sessionManager.empresaId }
    // Columns are rebuilt only when a permission flag or empresaId changes, so ordinary
    // recompositions reuse the same list.
    val columns = remember(puedeEditar, puedeEliminar, puedeVer, empresaId) {
        buildGastosColumns(puedeEditar, puedeEliminar, puedeVer, empresaId)
    }

    // A Box is used so the loading overlay and snackbar host can stack over the content column.
    Box(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = Dimens.spaceXLarge)) {
            Header(
                state = state,
                actions = actions,
                puedeExportar = puedeExportar,
                puedeCrear = puedeCrear,
                conConsumoInterno = conConsumoInterno,
            )

            // Gastos no usa selección de columnas: se pasa un resetSignal inerte (null).
            DataTableContainer(
                title = "Gastos",
                data = state.data,
                columns = columns,
                sort = state.sort,
                lastPage = state.lastPage,
                isLoading = state.isLoading,
                error = state.error,
                onPageChange = actions.cambiarPagina,
                onSortChange = actions.cambiarSort,
                resetSignal = null,
                onRetry = actions.refresh,
                onRowClick = if (puedeVer) ({ g -> onVerDetalle(g.id) }) else null,
                onEditClick = if (puedeEditar) ({ g -> editando = g; modalFormOpen = true }) else null,
                onDeleteClick = if (puedeEliminar) ({ g -> actions.pedirEliminar(g) }) else null,
                modifier = Modifier.fillMaxWidth().weight(1f).padding(bottom = Dimens.spaceLarge),
            )
        }

        // Box children are drawn in order, so this overlay sits above the table while a submit is
        // in progress.
        if (state.isSubmitting) {
            Box(
                modifier = Modifier.fillMaxSize(),
                // Capa de bloqueo durante el envío.
                contentAlignment = Alignment.Center,
            ) {
                AppLoading(modifier = Modifier.size(Dimens.iconSizeLarge * 1.6f))
            }
        }

        // Declared last so snackbars are drawn above the submitting overlay.
        SnackbarHost(
            hostState = snackbarHost,
            modifier = Modifier.align(Alignment.BottomCenter).padding(Dimens.spaceLarge),
        )
    }
}

/**
 * Builds the 7 base columns in display order and appends the actions column when edit or delete is
 * permitted.
 */
private fun buildGastosColumns(
    puedeEditar: Boolean,
    puedeEliminar: Boolean,
    puedeVer: Boolean,
    empresaId: Int?,
): List<ColumnDef<GastoResponse>> {
    // Estado is the only base column without sortable = true. Descripción uses maxWidthEm rather
    // than a fixed widthEm.
    val base = listOf(
        ColumnDef(
            key = AppTableColumnKeys.CODIGO_GASTO,
            widthEm = 12f,
            sortable = true,
            header = { Text("Nro. Gasto", style = AppTheme.typography.labelLarge) },
            cell = { row -> Column { AdjuntoAwareCodigo(row.codigoGasto, adjuntos = row.adjuntos, empresaId = empresaId) } },
        ),
        ColumnDef(
            key = AppTableColumnKeys.FECHA,
            widthEm = 9f,
            sortable = true,
            header = { Text("Fecha", style = AppTheme.typography.labelLarge) },
            cell = { row -> Column { Text(row.fecha, style = AppTheme.typography.bodySmall) } },
        ),
        ColumnDef(
            key = AppTableColumnKeys.DESCRIPCION,
            // Descripción con ancho automático, limitado a 14 em.
            maxWidthEm = 14f,
            sortable = true,
            header = { Text("Descripción", style = AppTheme.typography.labelLarge) },
            cell = { row -> Column { Text(row.descripcion.ifBlank { "-" }, style = AppTheme.typography.bodySmall) } },
        ),
        ColumnDef(
            key = AppTableColumnKeys.CUENTA,
            widthEm = 10f,
            sortable = true,
            header = { Text("Cuenta", style = AppTheme.typography.labelLarge) },
            cell = { row -> Column { Text(row.nombreCuenta, style = AppTheme.typography.bodySmall) } },
        ),
        ColumnDef(
            key = AppTableColumnKeys.PROVEEDOR,
            widthEm = 19f,
            sortable = true,
            header = { Text("Proveedor", style = AppTheme.typography.labelLarge) },
            cell = { row -> Column { Text(row.nombreProveedor, style = AppTheme.typography.bodySmall) } },
        ),
        ColumnDef(
            key = AppTableColumnKeys.TOTAL_GASTO,
            widthEm = 7f,
            sortable = true,
            header = { Text("Total", style = AppTheme.typography.labelLarge) },
            cell = { row -> Column { Text("$${row.totalGasto}", style = AppTheme.typography.bodySmall) } },
        ),
        ColumnDef(
            key = AppTableColumnKeys.ESTADO,
            widthEm = 5f,
            header = { Text("Estado", style = AppTheme.typography.labelLarge) },
            cell = { row ->
                val cs = AppTheme.colorScheme
                val (bg, fg) = when (row.estado) {
                    // The when is used as a value, so it must cover every EstadoGasto. A new state
                    // will not compile until it gets its own colour pair here.
                    EstadoGasto.PAGADO -> cs.completedBg to cs.completedText
                    EstadoGasto.POR_PAGAR -> cs.pendingBg to cs.pendingText
                    EstadoGasto.CONSUMO_INTERNO -> cs.internalConsumptionBg to cs.internalConsumptionText
                }
                AppChip(
                    label = row.estado.label,
                    containerColor = bg,
                    contentColor = fg,
                    border = null,
                    leadingIcon = null,
                    onClick = null,
                    small = true,
                )
            },
        ),
    )
    val accionesWidth = 81f
    return when {
        // The actions column is added only when the user may edit or delete, giving 8 columns
        // instead of 7. Its cell lambda draws nothing itself.
        puedeEditar || puedeEliminar -> base + listOf(
            ColumnDef(
                key = AppTableColumnKeys.ACCIONES,
                widthEm = accionesWidth,
                header = { Text("Acciones", style = AppTheme.typography.labelLarge) },
                cell = {},
            ),
        )
        else -> base
    }
}

// ---------- Header ----------

@Composable
private fun Header(
    state: GastosUiState,
    actions: GastosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    conConsumoInterno: Boolean,
) {
    val cs = AppTheme.colorScheme
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Takes the leftover width and ellipsizes, so the fixed-width controls to its right
            // keep their size.
            AppText(
                text = "Gastos",
                style = AppTheme.typography.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )

            // Each keystroke is forwarded through updateBusqueda. The field shows whatever
            // state.busqueda holds.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                label = "Buscar por código, descripción, cuenta o proveedor",
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                leadingContent = {
                    Icon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
                },
            )

            // The button is highlighted while hayFiltroManual reports an active filter, even when
            // the filter panel is closed.
            AppToolbarButton(
                onClick = actions.abrirFiltro,
                tooltip = "Filtrar",
                iconContent = AppIcons.filterList,
                accessibilityLabel = "Filtro",
                highlighted = hayFiltroManual(state),
            )

            if (puedeExportar) {
                // The Box anchors the dropdown to the export button's top-start corner.
                Box(contentAlignment = Alignment.TopStart) {
                    // Disabled while an export is running, so a second export cannot be started
                    // from this button.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        tooltip = "Exportar",
                        iconContent = AppIcons.fileDownload,
                        accessibilityLabel = "Exportar",
                        enabled = !state.isExportando,
                        hasMenu = true,
                    )
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        options = listOf(
                            AppMenuOption("Excel", onClick = { actions.exportar(ExportFormato.EXCEL) }),
                            AppMenuOption("PDF", onClick = { actions.exportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }

            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Seleccionar cantidad por página") {
                    AppButton(onClick = { menuPagina = true }) {
                        AppText(text = state.pageSize.toString())
                    }
                }
                // Only the option equal to state.pageSize is marked. If the current size is not in
                // TAMANOS_PAGINA, none is marked.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = n.toString(),
                            onClick = { actions.cambiarPageSize(n) },
                            selected = n == state.pageSize,
                        )
                    },
                )
            }

            // Disabled while loading, so a reload cannot be requested while another load is in
            // flight.
            AppToolbarButton(
                onClick = actions.refresh,
                tooltip = "Recargar",
                iconContent = AppIcons.refresh,
                enabled = !state.isLoading,
            )

            if (puedeCrear) {
                Box(contentAlignment = Alignment.TopStart) {
                    // This state lives inside the puedeCrear branch, so it is discarded whenever
                    // the create button is removed.
                    var menuNuevo by remember { mutableStateOf(false) }
                    AppButton(
                        onClick = {
                            if (conConsumoInterno) {
                                menuNuevo = true
                            } else {
                                actions.nuevoGasto()
                            }
                        },
                        enabled = !state.isSubmitting,
                    ) {
                        AppText(text = "Nuevo")
                        // The dropdown arrow appears only when Nuevo opens a menu. In that case
                        // this matches the behaviour of the click handler above.
                        if (conConsumoInterno) {
                            Icon(AppIcons.arrowDropDown, contentDescription = null)
                        }
                    }
                    AppDropdownMenu(
                        expanded = menuNuevo,
                        onDismiss = { menuNuevo = false },
                        options = listOf(
                            AppMenuOption("Gasto de dinero", onClick = actions.nuevoGasto, icon = AppIcons.payments),
                            AppMenuOption("Consumo interno", onClick = actions.nuevoConsumoInterno, icon = AppIcons.inventory2),
                        ),
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(state: GastosUiState, actions: GastosActions) {
    val chips = chipsFiltrosActivos(state)
    // With no active filters the row is not composed, so it takes no vertical space.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    FlowRow(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        chips.forEach { chip ->
            Row(
                Modifier
                    .background(cs.primary.copy(alpha = 0.10f), RoundedCornerShape(6.dp))
                    .padding(top = 4.dp, end = 2.dp, bottom = 4.dp, start = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the chip text only opens the filter panel. Only the close icon removes a
                // filter.
                Box(
                    modifier = Modifier.clickable { actions.abrirFiltros() },
                ) {
                    AppText(chip, variant = AppTextVariant.Caption, color = cs.primary, maxLines = 1)
                }
                Spacer(Modifier.width(Dimens.spaceXSmall))
                // The 16.dp circle is the tap target for the 10.dp icon.
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .clickable(
                            role = Role.Button,
                            onClickLabel = "Quitar filtro $chip",
                            onClick = { actions.quitarFiltroPorEtiqueta(chip) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The description is null because the enclosing clickable already announces
                    // the removal label.
                    Icon(
                        AppIcons.Close,
                        contentDescription = null,
                        tint = cs.primary,
                        modifier = Modifier.size(10.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.Listado(
    state: GastosUiState,
    actions: GastosActions,
    puedeCrear: Boolean,
) {
    // Any open side panel switches rows to the compact layout.
    val compacta = state.panelMode != GastoPanelMode.NONE

    val contentPad = PaddingValues(horizontal = Dimens.spaceMedium)
    AppTabRow(
        tabs = GastoFiltroTab.entries,
        selected = state.filtroTab,
        title = { listadoTabTitle(it) },
        onSelect = actions.cambiarTab,
        contentPadding = contentPad,
    )

    FiltrosActivos(state, actions)

    // With data already loaded, an error is shown above the list instead of replacing it.
    state.error?.takeIf { state.cargado }?.let { mensaje ->
        val modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        ErrorSeccionView(mensaje = mensaje, onReintentar = actions.refresh, reintentando = state.isLoading, modifier = modifier)
    }

    val visibles = state.itemsVisibles
    // This is the full-screen error path, used only before anything has loaded. Once loaded, the
    // error banner above is used instead.
    if (!state.cargado && state.error != null) {
        ErrorStateView(title = state.error, onRetry = actions.refresh, modifier = Modifier.fillMaxSize())
        return
    }
    // The placeholder has one row per page slot and matches the column widths of the current
    // layout.
    if (!state.cargado) {
        ShimmerTabla(
            rowCount = state.pageSize,
            columnWidths = columnasShimmerGasto(compacta),
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    // This check must come before the visibles check. An empty page shows the page-level message
    // and offers filter removal or creation, not the search message.
    if (state.page.content.isEmpty()) {
        EmptyStateView(
            icon = AppIcons.ReceiptLong,
            title = emptyTitle(state),
            description = emptyDescription(state),
            actionLabel = when {
                // The label and the callback use the same conditions in the same order, so the
                // button always does what it says. A manual filter takes precedence over creating.
                hayFiltroManual(state) -> "Quitar filtros"
                puedeCrear -> "Registrar gasto"
                else -> null
            },
            onAction = when {
                hayFiltroManual(state) -> actions.limpiarFiltros
                puedeCrear -> actions.nuevoGasto
                else -> null
            },
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    // Here the page has rows but none are visible. The message quotes the trimmed search text and
    // offers no action.
    if (visibles.isEmpty()) {
        EmptyStateView(
            icon = AppIcons.ReceiptLong,
            title = "Sin resultados",
            description = "No hay gastos que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }

    // The weight lets the list take the remaining height so the paginator stays below it.
    RecargaListaBox(
        isRefreshing = state.isLoading,
        modifier = Modifier.weight(1f)
    ) {
        // Negative spacing makes adjacent rows overlap. With a 1.dp border width, compact rows
        // overlap by 1.dp and full rows by 2.dp.
        val itemSpacing = if (compacta) -Dimens.borderWidth else -(Dimens.borderWidth * 2)
        LazyColumn(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(itemSpacing),
            contentPadding = PaddingValues(
                start = Dimens.sidebarPaddingH,
                end = Dimens.sidebarPaddingH,
                bottom = Dimens.sidebarPaddingH,
            ),
        ) {
            // Keys must be unique. A repeated idExpense in visibles makes LazyColumn throw.
            items(visibles, key = { it.idExpense }) { gasto ->
                    RowGasto(
                        gasto = gasto,
                        compacta = compacta,
                        resaltado = state.selected?.idExpense == gasto.idExpense,
                        onClick = { actions.seleccionar(gasto) },
                        onEditar = { actions.editar(gasto) },
                        onAdjuntos = { actions.verAdjuntos(gasto) },
                    )
                }
        }
    }
    // Paginador.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            textoRango(state.page, "gastos"),
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            style = AppTheme.typography.labelMedium,
        )
        // The weight makes the paginator fill the row space left after the range text.
        AppPagination(
            pagina = state.page.number,
            totalPaginas = state.page.totalPages,
            cargando = state.isLoading,
            onCambiar = actions.cargarPagina,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Sample state for previews only. It covers both estados, a gasto with and without proveedor, and
 * both tipoPago values. totalElements = 3 matches the list size, so one page of size 20 holds
 * everything.
 */
private fun gastosEjemplo() =
    GastosUiState(
        pagina =
            PageResponse(
                contenido =
                    listOf(
                        GastoResumenResponse(
                            gastoId = 1L,
                            correlativo = 42L,
                            codigo = "GAS-20261020-000042",
                            tipoGastoNombre = "Operativos",
                            subcategoriaGastoNombre = "Energía eléctrica",
                            descripcion = "Pago de luz de octubre",
                            proveedorNombre = "EEGSA",
                            total = Decimal("845.50"),
                            tipoPago = "DINERO",
                            fechaGasto = "2026-10-20",
                            creadoEn = "2026-10-20T09:15:00",
                            estado = "REGISTRADO",
                            creadoPorUsuarioNombre = "Ana Morales",
                        ),
                        GastoResumenResponse(
                            gastoId = 2L,
                            correlativo = 41L,
                            codigo = "GAS-20261019-000041",
                            tipoGastoNombre = "Operativos",
                            subcategoriaGastoNombre = "Consumo de mercadería",
                            descripcion = "Refacción del personal",
                            proveedorNombre = null,
                            total = Decimal("36.00"),
                            tipoPago = "ESPECIE",
                            fechaGasto = "2026-10-19",
                            creadoEn = "2026-10-19T16:40:00",
                            estado = "REGISTRADO",
                            creadoPorUsuarioNombre = "Ana Morales",
                        ),
                        GastoResumenResponse(
                            gastoId = 3L,
                            correlativo = 40L,
                            codigo = "GAS-20261018-000040",
                            tipoGastoNombre = "Administrativos",
                            subcategoriaGastoNombre = "Papelería",
                            descripcion = "Hojas y tóner",
                            proveedorNombre = "Librería El Estudiante",
                            total = Decimal("210.00"),
                            tipoPago = "DINERO",
                            fechaGasto = "2026-10-18",
                            creadoEn = "2026-10-18T11:05:00",
                            estado = "ANULADO",
                            creadoPorUsuarioNombre = "Jorge Castillo",
                        ),
                    ),
                totalElements = 3L,
                totalPages = 1,
                size = 20,
                empty = false,
            ),
        canExport = true,
        hoy = LocalDate(2026, 10, 25),
        estadoFiltro = EstadoGasto.REGISTRADO,
        fechaDesde = "2026-10-01",
        fechaHasta = "2026-10-25",
        selectedGastoId = 1L,
        panelMode = GastoPanelMode.DETALLE,
        selectedGastoDetalle = gastoDetalleEjemplo(),
    )

/**
 * At 1280x800 the list and the side panel are laid out together.
 */
@Preview(name = "Gastos", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosPreview() = TiendaAppSaaSTheme {
    Surface(modifier = Modifier.fillMaxSize()) { GastosScreen(state = gastosEjemplo()) }
}

@Preview(name = "Gastos sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosSinPanelPreview() = TiendaAppSaaSTheme {
    Surface(modifier = Modifier.fillMaxSize()) {
        // Clearing the selection and switching to NUEVO shows the screen with the new-gasto form
        // and no row selected.
        GastosScreen(state = gastosEjemplo().copy(selectedGastoId = null, panelMode = GastoPanelMode.NUEVO))
    }
}

@Preview(name = "Gastos vacío", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosVacioPreview() = TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
    Surface(modifier = Modifier.fillMaxSize()) {
        GastosScreen(
            state = gastosEjemplo().copy(
                pagina = gastosEjemplo().pagina!!.copy(contenido = emptyList(), totalElements = 0L),
                canExport = false,
            ),
        )
    }
}

@Composable
private fun ColumnScope.GastosContentCard(state: GastosUiState, actions: GastosActions, puedeCrear: Boolean) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Listado(state, actions, puedeCrear)
    }
}

/**
 * Needs the BoxWithConstraints receiver so maxWidth can size the panel; 800dp gives 360dp before
 * the clamp.
 */
@Composable
private fun BoxWithConstraintsScope.GastosContentPanel(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: GastosUiState,
    actions: GastosActions,
    puedeCrear: Boolean,
) {
    // Side panel takes 45% of the available width, clamped to the detail panel limits.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the list card whatever width the panel and spacing leave, or the whole
        // row when the panel is closed.
        AppElevatedCard(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            content = { GastosContentCard(state, actions, puedeCrear) },
        )
        if (abierto) {
            // The panel must apply this modifier itself to get its width and full height.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

@Composable
private fun gastosContentBody(state: GastosUiState, actions: GastosActions, puedeExportar: Boolean, puedeCrear: Boolean, conConsumoInterno: Boolean, abierto: Boolean, panel: (@Composable RowScope.() -> Unit)?) {
    // Without permission nothing else renders, including the header and export banner.
    if (state.sinPermiso) {
        StateViewContent(icon = AppIcons.lock, iconTint = AppTheme.colorScheme.error, titulo = "Acceso restringido", mensaje = "No tienes el permiso necesario para ver los gastos.", modifier = Modifier.fillMaxSize())
        return
    }
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(
            start = Dimens.spaceExtraLarge,
            end = Dimens.spaceExtraLarge,
            bottom = Dimens.spaceExtraLarge
        ), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Header(state, actions, puedeExportar, puedeCrear, conConsumoInterno)
        state.aviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Error -> AppAvisoBanner(false, aviso.mensaje, actions.cerrarAvisoExportacion)
                is AvisoArchivo.Listo -> AppAvisoBanner(true, aviso.nombre, actions.cerrarAvisoExportacion, tituloOk = "Archivo listo")
            }
            // Inside the let, so the gap appears only when a banner is shown.
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        // Weight gives the list whatever height remains after the header and optional banner.
        BoxWithConstraints(modifier = Modifier
            .weight(1f)
            .fillMaxWidth()) {
            val ancho = maxWidth
            // Below AppBreakpoints.TABLA_MIN the list switches to cards that take the full width.
            val pago = if (ancho >= AppBreakpoints.TABLA_MIN) PagoTabla.TABLA else PagoTabla.TARJETAS
            val anchoTabla = when (pago) {
                // Table takes 70% of the width, capped at 900.dp, leaving the rest of the row for
                // the side panel. For example, 1200.dp gives 840.dp and 1400.dp gives 900.dp.
                PagoTabla.TABLA -> if (ancho * 0.7f < 900.dp) ancho * 0.7f else 900.dp
                PagoTabla.TARJETAS -> ancho
            }
            Row(modifier = Modifier.fillMaxSize()) {
                Box(modifier = Modifier
                    .width(anchoTabla)
                    .fillMaxSize()) {
                    // Branch order sets precedence: loading hides any error, an error hides the
                    // list, and the empty states apply only after both are clear.
                    when {
                        state.isLoading -> StateViewLoading(modifier = Modifier.fillMaxSize())
                        state.errorMessage != null -> {
                            StateViewError(mensaje = state.errorMessage, onReintentar = actions.cargarGastos, modifier = Modifier.fillMaxSize())
                        }

                        // With no filters active, an empty list means nothing is recorded yet. The
                        // call-to-action is passed as null when the user cannot create, which
                        // hides it.
                        state.items.isEmpty() && !state.hayFiltrosActivos -> BlankStateView(icon = AppIcons.receipt, titulo = "Aún no hay gastos registrados", mensaje = "Registra un gasto para llevar el control de tu operación.", ctaLabel = "Nuevo gasto", onCtaClick = actions.nuevoGasto.takeIf { puedeCrear }, modifier = Modifier.fillMaxSize())
                        // Reached only when filters are active, so the message points to clearing
                        // them.
                        state.items.isEmpty() -> {
                            StateViewEmpty(mensaje = "No hay gastos con los filtros aplicados. Limpia la búsqueda o ajusta otros filtros.", onLimpiarFiltros = if (state.hayFiltrosActivos) actions.limpiarFiltros else null, modifier = Modifier.fillMaxSize())
                        }

                        else -> {
                            when (pago) {
                                PagoTabla.TABLA -> {
                                    TablaPantalla(state, actions)
                                }

                                PagoTabla.TARJETAS -> {
                                    TarjetasGastos(state, actions)
                                }
                            }
                        }
                    }
                }
                // The panel renders only when it is both open and supplied.
                if (abierto) panel?.invoke(this)
            }
        }
    }
}

@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    AppIcon(icon = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun headerPageSizeButton(state: GastosUiState, menuPagina: MutableState<Boolean>) {
    AppToolbarButton({ menuPagina.value = true }, contentDescription = "Seleccionar cantidad por página", label = state.pageSize.toString(), mostrarDesplegable = true)
}

private fun headerNuevoClick(conConsumoInterno: Boolean, actions: GastosActions, menuNuevo: MutableState<Boolean>) {
    // With internal consumption, the button opens a type menu instead of creating a gasto
    // directly.
    if (conConsumoInterno) menuNuevo.value = true else actions.nuevoGasto()
}

@Composable
private fun RowScope.headerNuevoContent(conConsumoInterno: Boolean) {
    AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Nuevo gasto")
    // The dropdown arrow matches that menu behaviour and appears only when the menu exists.
    if (conConsumoInterno) AppIcon(icon = AppIcons.expandMore, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
}
