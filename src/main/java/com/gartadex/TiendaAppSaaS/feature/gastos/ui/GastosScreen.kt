package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import java.util.UUID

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
