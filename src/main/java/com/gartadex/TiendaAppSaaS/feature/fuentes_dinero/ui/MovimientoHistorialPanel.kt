package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

import kotlinx.datetime.LocalDate

/**
 * Lower-case short month names, January first. A month number n maps to index n - 1.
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
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    val h = state.historial

    // "desde" o "hasta": campo cuya fecha se elige (null = sin picker)
    var eligiendo by remember { mutableStateOf<String?>(null) }
    var menuExportar by remember { mutableStateOf(false) }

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
                AppIconButton(
                    onClick = callbacks.onVolverModulo,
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
            AppIcon(
                imageVector = AppIcons.history,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colorScheme.primary,
            )
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Historial de movimientos",
                    color = colorScheme.onSurface,
                    style = typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                AppText(
                    text = "${h.total} registro(s)",
                    color = colorScheme.onSurfaceVariant,
                    style = typography.bodySmall,
                )
            }
            // Filtro solo en la barra.
            AppToolbarButton(
                texto = if (h.origenes.isEmpty()) "Filtro" else "Filtro (${h.origenes.size})",
                icon = AppIcons.filterList,
                contentDescription = "Filtrar historial",
                selected = h.origenes.isNotEmpty(),
                onClick = callbacks.onAbrirFiltro,
            )
            // El menú de exportar se ancla a su botón.
            Box {
                // Disabled while an export is running, so no second export can be started from
                // this button.
                AppToolbarButton(
                    icon = AppIcons.fileDownload,
                    contentDescription = "Exportar",
                    esPrimario = true,
                    habilitado = !h.isExportando,
                    onClick = { menuExportar = true },
                )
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
            if (puedeNuevo) {
                AppButton(
                    onClick = callbacks.onNuevo,
                ) {
                    AppText(text = "Nuevo movimiento")
                }
            }
        }

        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // The chips report which date field was tapped, and that choice opens the date dialog
            // below.
            resumenChips(h, callbacks) { campo -> eligiendo = campo }
        }

        // Chips de los orígenes filtrados.
        if (h.origenes.isNotEmpty()) {
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                chipsOrigen(h, callbacks, colorScheme, typography)
            }
        }

        Spacer(Modifier.height(Dimens.spaceMedium))

        // The bar appears only when data is already on screen. A first load is shown by the
        // shimmer instead.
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
            h.exportAviso?.let { aviso ->
                when (aviso) {
                    is AvisoArchivo.Listo -> AppAvisoBanner(
                        tipo = true,
                        mensaje = aviso.nombre,
                        onCerrar = callbacks.onCerrarAvisoExportacion,
                        titulo = "Archivo listo",
                    )
                    is AvisoArchivo.Error -> AppAvisoBanner(
                        tipo = false,
                        mensaje = aviso.mensaje,
                        onCerrar = callbacks.onCerrarAvisoExportacion,
                    )
                }
            }
            // After data has loaded, an error appears as a section banner above the list that was
            // already shown, not in place of it.
            if (h.cargado && h.error != null) {
                ErrorSeccionView(
                    mensaje = h.error,
                    onReintentar = callbacks.onReintentar,
                    reintentando = h.isLoading,
                )
            }
        }

        when {
            // Order matters. A first-load error is shown full screen only while no retry is
            // running. During a retry, the next branch shows the shimmer instead.
            !h.cargado && h.error != null && !h.isLoading -> ErrorStateView(
                mensaje = h.error,
                onReintentar = callbacks.onReintentar,
                modifier = Modifier.fillMaxSize(),
            )
            // Skeleton placeholders are shown only until the first load finishes. Later reloads
            // keep the list and show the progress bar above it.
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
            // The empty state's action reloads through the same retry callback used for errors.
            h.movimientos.isEmpty() -> EmptyStateView(
                icon = AppIcons.history,
                titulo = "Sin movimientos en este período",
                descripcion = "",
                actionText = "Recargar",
                onAction = callbacks.onReintentar,
                modifier = Modifier.fillMaxSize(),
            )
            else -> {
                // Remembered inside this branch, so the scroll position is discarded whenever
                // another branch shows instead, such as the empty state or the first-load shimmer.
                val listState = rememberLazyListState()
                // Pide la siguiente página al acercarse al final de la lista.
                val cargarMas by remember {
                    derivedStateOf {
                        val info = listState.layoutInfo
                        val ultimo = info.visibleItemsInfo.lastOrNull()?.index ?: 0
                        // True once the last visible item is within the final three. For example,
                        // with 20 items the last index is 19, so reaching index 17 triggers it.
                        // With no visible items the index counts as 0, so a list of three or fewer
                        // items asks for more right away.
                        info.totalItemsCount > 0 && ultimo >= info.totalItemsCount - 3
                    }
                }
                // Keyed on the list size as well as the flag. If a new page arrives while the user
                // is still near the end, the flag stays true, and the size change alone restarts
                // the effect to request another page. Without this key, loading would stall until
                // the user scrolled away and back.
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
                    listContent(h, puedeAnular, callbacks)
                }
            }
        }
    }

    // Diálogo de fecha.
    eligiendo?.let { campoSeleccionado ->
        val actual =
            runCatching {
                // Only "desde" reads h.desde. Any other value reads h.hasta. If the text does not
                // parse as a date, the picker opens on hoy.
                LocalDate.parse(
                    if (campoSeleccionado == "desde")
                        h.desde
                    else
                        h.hasta
                )
            }.getOrNull() ?: hoy
        // Declared after the Column so the dialog is composed only while a field is being chosen.
        AppDatePickerDialog(
            actual = actual,
            hoy = hoy,
            onDismiss = { eligiendo = null },
            onSelect = { fecha ->
                fechaSeleccionada(campoSeleccionado, callbacks, fecha)
                eligiendo = null
            },
        )
    }
}
