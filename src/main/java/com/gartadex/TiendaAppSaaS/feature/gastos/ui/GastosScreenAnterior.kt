// Otra versión de GastosScreen (DataTableContainer, Permisos, GastoResponse), fuera del build:
// movida tal cual desde GastosScreen.kt; la pantalla que se construye es GastosScreenKt.kt.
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
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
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

/**
 * Builds the expense screen from state and permisos. It draws a header, then a paged and sortable
 * table over a full-size Box, with a blocking loading layer and a snackbar host on top. Each row
 * callback is passed only when the matching permission is granted; otherwise the table receives
 * null for it.
 */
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
    // Remembered across recompositions. The table's edit callback sets this flag and editando in
    // the same lambda, so both always change together.
    var modalFormOpen by remember { mutableStateOf(false) }
    // Holds the GastoResponse picked through the edit action. It stays null until a row is edited,
    // and nothing in this composable clears it again.
    var editando by remember { mutableStateOf<GastoResponse?>(null) }
    // Created once for this composition and handed to the SnackbarHost at the bottom of the Box,
    // so any message shown through it appears at the bottom center.
    val snackbarHost = remember { SnackbarHostState() }

    // Each flag asks permisos about the GASTOS module for one action. The flags are re-read on
    // every recomposition and decide which header buttons and row callbacks exist.
    val puedeCrear = permisos.puede(Modulo.GASTOS, Accion.CREAR)
    val puedeEditar = permisos.puede(Modulo.GASTOS, Accion.EDITAR)
    val puedeEliminar = permisos.puede(Modulo.GASTOS, Accion.ELIMINAR)
    val puedeVer = permisos.puede(Modulo.GASTOS, Accion.VER)
    val puedeExportar = permisos.puede(Modulo.GASTOS, Accion.EXPORTAR)

    // Keyed on empresaConfig alone. If only permisos changes while the config stays the same, the
    // remembered result is kept until empresaConfig itself changes.
    val conConsumoInterno = remember(empresaConfig) {
        EmpresaConfigCache.incluyeConsumoInterno(empresaConfig, permisos)
    }

    // Read from the session manager once, with no key. The value stays fixed for the life of this
    // composition even if the session reports another company later.
    val empresaId = remember { ServiceLocator.sessionManager.empresaId }
    // The column list is rebuilt only when the edit, delete or view flag or the company id
    // changes. For example, gaining edit permission re-runs the builder and appends the actions
    // column.
    val columns = remember(puedeEditar, puedeEliminar, puedeVer, empresaId) {
        buildGastosColumns(puedeEditar, puedeEliminar, puedeVer, empresaId)
    }

    // Box children draw in order, so the submit overlay and the snackbar host declared after the
    // column appear above the header and table.
    Box(modifier = modifier.fillMaxSize()) {
        // The header and table stack vertically. The table takes all remaining height through
        // weight(1f), which is only available inside this Column scope.
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = Dimens.spaceXLarge)) {
            // The header gets the export and create flags plus the internal-consumption setting,
            // so its buttons follow the same permission checks as the table.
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

        // While isSubmitting is true, a full-size Box is drawn after the column and covers the
        // header and table. It also takes the whole area the screen occupies.
        if (state.isSubmitting) {
            Box(
                modifier = Modifier.fillMaxSize(),
                // Capa de bloqueo durante el envío.
                contentAlignment = Alignment.Center,
            ) {
                // The spinner size is the large icon dimension scaled by 1.6. For example, if
                // iconSizeLarge were 24 dp, the spinner would be 38.4 dp.
                AppLoading(modifier = Modifier.size(Dimens.iconSizeLarge * 1.6f))
            }
        }

        // Declared last, so the snackbar draws above the submit overlay too. It is aligned to the
        // bottom center with a large inset.
        SnackbarHost(
            hostState = snackbarHost,
            modifier = Modifier.align(Alignment.BottomCenter).padding(Dimens.spaceLarge),
        )
    }
}


/**
 * Returns seven base columns in fixed display order. An actions column is appended when editing or
 * deleting is allowed. empresaId is only forwarded to the code cell, where it goes with the row's
 * attachments to AdjuntoAwareCodigo.
 */
private fun buildGastosColumns(
    puedeEditar: Boolean,
    puedeEliminar: Boolean,
    puedeVer: Boolean,
    empresaId: Int?,
): List<ColumnDef<GastoResponse>> {
    // List order is the left-to-right column order. Six columns set sortable to true; the status
    // column leaves it unset. A blank description shows as "-", and the total cell prefixes the
    // value's text with a dollar sign.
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
                    // The when is used as an expression over EstadoGasto with no else branch, so
                    // it must name every enum value. Adding a new status breaks compilation here
                    // until it gets colors. Each status uses its theme color at 0.12 alpha for the
                    // chip background and at full strength for the text.
                    EstadoGasto.REGISTRADO -> cs.successGreen.copy(alpha = 0.12f) to cs.successGreen
                    EstadoGasto.ANULADO -> cs.error.copy(alpha = 0.12f) to cs.error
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
    // A fixed widthEm for the actions column. Its cell lambda draws nothing itself.
    val accionesWidth = 81f
    // Either edit or delete permission is enough to append the actions column. For example,
    // delete-only access yields eight columns, and no edit or delete access returns the seven base
    // columns unchanged.
    return when {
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


/**
 * Builds a fresh preview state on every call. It holds one page of three summary rows: two
 * REGISTRADO and one ANULADO, one without a supplier, and one paid in kind. The page reports
 * totalElements 3, totalPages 1 and size 20. A status filter, a date range and a selected expense
 * in DETALLE panel mode are preset, with the detail taken from gastoDetalleEjemplo.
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
 * Renders the full sample on a 1280 by 800 canvas inside the app theme and a full-size Surface,
 * using a default GastosActions.
 */
@Preview(name = "Gastos", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosPreview() = TiendaAppSaaSTheme {
    Surface(modifier = Modifier.fillMaxSize()) { GastosScreen(state = gastosEjemplo(), actions = GastosActions()) }
}

/**
 * Reuses the sample but clears the selected expense and switches the panel mode to NUEVO, so the
 * screen shows without a selected detail.
 */
@Preview(name = "Gastos sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosSinPanelPreview() = TiendaAppSaaSTheme {
    Surface(modifier = Modifier.fillMaxSize()) {
        GastosScreen(state = gastosEjemplo().copy(selectedGastoId = null, panelMode = GastoPanelMode.NUEVO), actions = GastosActions())
    }
}

/**
 * Renders in the dark theme. It copies the sample page with an empty content list and
 * totalElements 0, and turns canExport off. The pagina!! assertion holds because gastosEjemplo
 * always fills pagina. Calling gastosEjemplo twice builds two independent samples, and only the
 * inner one's page is reused.
 */
@Preview(name = "Gastos vacío", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosVacioPreview() = TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
    Surface(modifier = Modifier.fillMaxSize()) {
        GastosScreen(
            state = gastosEjemplo().copy(
                pagina = gastosEjemplo().pagina!!.copy(contenido = emptyList(), totalElements = 0L),
                canExport = false,
            ),
            actions = GastosActions(),
        )
    }
}

