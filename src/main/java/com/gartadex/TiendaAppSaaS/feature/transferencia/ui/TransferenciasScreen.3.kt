package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango

/**
 * This is a ColumnScope extension so the list box can take weight(1f) and fill the height left
 * over by the tabs, the error section and the pagination row.
 */
@Composable
private fun ColumnScope.Listado(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    puedeCrear: Boolean
) {
    // Con un panel abierto la tabla se muestra compacta.
    val compacta = state.panelMode != TransferenciaPanelMode.NONE

    // Pestañas de filtro.
    AppTabRow(
        tabs = TransferenciaFiltroTab.entries,
        selected = state.filtro,
        label = { it.label },
        onSelect = actions.cambiarFiltro,
        contentPadding = PaddingValues(horizontal = Dimens.spaceMedium)
    )

    // Error de recarga con datos ya cargados en pantalla.
    if (state.cargado && state.error != null) {
        // Shown only once data has loaded, so a failed refresh keeps the current rows visible
        // under the error. It never appears together with the full-screen error, since that branch
        // requires cargado to be false.
        ErrorSeccionView(
            motivo = state.error,
            onReintentar = actions.refresh,
            cargando = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        )
    }
    // Read once so the emptiness check and the table use the same list.
    val visibles = state.itemsVisibles
    // Branch order matters. An error without data wins over the skeleton, and an empty page is
    // checked before an empty filtered list. Otherwise a store with no transfers would show "Sin
    // resultados" instead of the create prompt.
    when {
        // Error de carga sin datos: reintentar.
        !state.cargado && state.error != null -> ErrorStateView(
            motivo = state.error,
            onReintentar = actions.refresh,
            modifier = Modifier.fillMaxSize()
        )
        // Esqueleto proporcionado a las columnas visibles en el modo actual del panel.
        !state.cargado -> ShimmerTabla(
            filas = state.pageSize,
            columnas = columnasShimmerTransferencia(compacta),
            modifier = Modifier.fillMaxSize(),
            inicioFila = InicioFilaShimmer.AVATAR
        )
        // This tests the page, not the visible items, so it means nothing is registered at all.
        // Without create permission, both the action text and the handler are null.
        state.page.content.isEmpty() -> EmptyStateView(
            icono = AppIcons.swapHoriz,
            titulo = "Sin transferencias",
            mensaje = "Aún no se han registrado transferencias entre bodegas.",
            accionTexto = if (puedeCrear) "Nueva transferencia" else null,
            onAccion = if (puedeCrear) actions.nuevaTransferencia else null,
            modifier = Modifier.fillMaxSize()
        )
        // Hay datos pero ninguno coincide con la búsqueda.
        visibles.isEmpty() -> EmptyStateView(
            icono = AppIcons.swapHoriz,
            titulo = "Sin resultados",
            mensaje = "No hay transferencias que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize()
        )
        else -> {
            // Indicador de recarga sobre la lista visible.
            RecargaListaBox(
                cargando = state.isLoading,
                modifier = Modifier.weight(1f)
            ) {
                TransferenciasTabla(
                    items = visibles,
                    compacta = compacta,
                    seleccionadaId = state.transferenciaId,
                    onSeleccionar = actions.verDetalle
                )
            }

            // Rango mostrado y paginación.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text = state.page.textoRango("transferencias"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                // Only the pagination is weighted, so the range text keeps its natural single-line
                // width and the pagination takes the remaining space.
                AppPagination(
                    page = state.page.number,
                    totalPages = state.page.totalPages,
                    cargando = state.isLoading,
                    onGoto = actions.cargarPagina,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Sample state with DETALLE and transferenciaId 1, so the default preview opens with the detail
 * panel on the selected row.
 */
fun transferenciasEstadoEjemplo(): TransferenciasUiState {
    val transferencias = transferenciasEjemplo()
    return TransferenciasUiState(
        page = PageResponse(transferencias, 2L, 1, size = 20, empty = false),
        cargado = true,
        transferenciaId = 1L,
        panelMode = TransferenciaPanelMode.DETALLE,
        detalle = transferenciaDetalleEjemplo()
    )
}

/** Vista completa (preview) con datos cargados y panel de detalle abierto. */
@Preview(name = "Transferencias", widthDp = 1280, heightDp = 800)
@Composable
private fun TransferenciasPreview() {
    TiendaAppSaaSTheme {
        TransferenciasScreen(uiState = transferenciasEstadoEjemplo(), onEvent = {})
    }
}

/** Vista sin panel abierto (preview). */
@Preview(name = "Transferencias sin panel oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun TransferenciasSinPanelPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // panelMode and detalle are cleared together so no detail is held while the panel is
        // closed.
        TransferenciasScreen(uiState = transferenciasEstadoEjemplo().copy(panelMode = TransferenciaPanelMode.NONE, detalle = null), onEvent = {})
    }
}

/** Vista vacía (preview). */
@Preview(name = "Transferencias vacío", widthDp = 1280, heightDp = 600)
@Composable
private fun TransferenciasVaciasPreview() {
    TiendaAppSaaSTheme {
        // cargado = true skips the skeleton, so the default page reaches the empty-state branches.
        TransferenciasScreen(uiState = TransferenciasUiState(cargado = true, pageSize = 8), onEvent = {})
    }
}
