package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

/**
 * Extends ColumnScope so the list area can take Modifier.weight(1f) and fill the height left over
 * by the section error and the count line.
 */
@Composable
private fun ColumnScope.Listado(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
) {
    // Error de sección con la lista ya cargada: reintentar.
    if (state.cargado && state.error != null) {
        // Drawn in addition to the when below, so the retry banner sits above the still-visible
        // list. The spinner follows isLoading, which is the same flag that drives the list
        // overlay.
        ErrorSeccionView(
            error = state.error,
            onReintentar = actions.refresh,
            reintentando = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }

    // Any open side panel narrows the table. The shimmer takes its column count from the same
    // flag, so the placeholder matches the layout that replaces it.
    val compacta = state.panelMode != FuentePanelMode.NONE
    val filtrados = state.itemsFiltrados

    // Branch order matters. Both error checks depend on cargado, so a failed refresh over loaded
    // data keeps the list and shows only the section error above. state.items is checked before
    // filtrados so that an empty backend list offers "Registrar fuente" instead of a "Sin
    // resultados" message.
    when {
        // Primera carga sin datos: error completo o shimmer.
        !state.cargado && state.error != null -> ErrorStateView(
            error = state.error,
            onRetry = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )

        !state.cargado -> ShimmerTabla(
            filas = 10,
            columnas = columnasShimmerFuente(compacta),
            modifier = Modifier.fillMaxSize(),
            inicioAvatar = InicioFilaShimmer.AVATAR,
        )

        // Empty real del backend.
        state.items.isEmpty() -> EmptyStateView(
            icono = AppIcons.accountBalanceWallet,
            titulo = "No hay fuentes registradas",
            subtitulo = "Registra una fuente para gestionar cajas, bancos o bóvedas.",
            accionEtiqueta = if (permisos.crear) "Registrar fuente" else null,
            onAccion = if (permisos.crear) actions.nuevaFuente else null,
            modifier = Modifier.fillMaxSize(),
        )

        // Filtro deja la lista visible vacía.
        filtrados.isEmpty() -> EmptyStateView(
            icono = AppIcons.accountBalanceWallet,
            titulo = "Sin resultados",
            subtitulo = "No hay fuentes que coincidan con \"${state.busqueda.trim()}\".",
            accionEtiqueta = "Limpiar búsqueda",
            onAccion = actions.limpiarBusqueda,
            modifier = Modifier.fillMaxSize(),
        )

        else -> {
            // Overlay "actualizando" mientras refresh sobre datos visibles.
            RecargaListaBox(
                actualizando = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                // totalItems is the unfiltered count, while items is the filtered list. With 4
                // loaded fuentes and a search matching 1, the list gets 1 item and totalItems = 4.
                ListadoFuentes(
                    items = filtrados,
                    seleccionado = state.seleccionadoId,
                    compacta = compacta,
                    puedeDetalle = permisos.detalle,
                    puedeDesactivar = permisos.desactivar,
                    disponiblesAulaExportar = state.disponiblesAulaExportar,
                    totalItems = state.items.size,
                    totalPages = state.totalPages,
                    currentPage = state.currentPage,
                    cargandoPagina = state.isLoading,
                    vistaDetalle = state.vistaDetalle,
                    columnOrder = state.tableSettings.columnOrder,
                    columnVisibility = state.tableSettings.columnVisibility,
                    onSeleccionar = actions.seleccionar,
                    onDesactivar = actions.solicitarDesactivar,
                    onExportarAulaDinero = actions.exportarAulaDinero,
                    onGoPage = actions.goPage,
                    onColumnOrderChange = actions.columnOrderChange,
                    onColumVisibilitiyChange = actions.columnVisibilitiyChange,
                )
            }

            // Counts every loaded fuente, not only the ones matching the search.
            AppText(
                text = "${state.items.size} fuentes registradas",
                style = AppTheme.typography.labelMedium,
                color = AppTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            )
        }
    }
}

/**
 * Confirmation dialog for deactivating a fuente. While enviando is true, back press, outside click
 * and both buttons are all blocked, so the request cannot be abandoned or sent twice.
 */
@Composable
private fun DesactivarFuenteDialog(
    state: ConfirmarDesactivarState,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // A blank name falls back to "esta fuente". Otherwise the name is quoted, e.g. "Caja
    // principal" gives: Marca "Caja principal" como inactiva.
    val objetivo = if (state.nombre.isBlank()) "esta fuente" else "\"${state.nombre}\""
    // Mientras se envía, el diálogo no se puede cerrar.
    AppDialog(
        onDismissRequest = remember(enviando, onDismiss) { { if (!enviando) onDismiss() } },
        dismissOnBackPress = !enviando,
        dismissOnClickOutside = !enviando,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceXS2)) {
            Text(
                text = "Desactivar fuente",
                style = AppTheme.typography.titleMedium,
                color = cs.onSurface,
            )
            Text(
                text = "Marca $objetivo como inactiva.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
            )
            Text(
                text = "La fuente dejará de aplicarse a movimientos y ventas.",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
            )
            // The extra warning appears only when the fuente has an active bank account, since
            // deactivating it deactivates that account too.
            if (state.esBancariaActiva) {
                Text(
                    text = "También se desactivará su cuenta bancaria activa.",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceXS2, Alignment.End),
            ) {
                // Calls onDismiss directly, without the enviando guard, so the disabled state is
                // what keeps it from firing during a send.
                TextButton(onClick = onDismiss, enabled = !enviando) {
                    Text(text = "Cancelar")
                }
                // Uses the error colours to mark the action as destructive.
                Button(
                    onClick = onConfirmar,
                    enabled = !enviando,
                    colors = ButtonDefaults.buttonColors(containerColor = cs.error, contentColor = cs.onError),
                ) {
                    Text(text = "Desactivar")
                }
            }
        }
    }
}

// ----------------------------------------------------------------------------------------------
// Helpers
// ----------------------------------------------------------------------------------------------

private fun fuentesEjemplo(): FuentesUiState {
    // Sample data for the previews only. Arguments are positional, so they must follow
    // FuenteDineroComboResponse's parameter order.
    val items = listOf(
        FuenteDineroComboResponse(1, "BANCO_BI", "Banco Industrial", "BANCO", Decimal("45820.50"), true, true, false, true),
        FuenteDineroComboResponse(2, "CAJA_PRINCIPAL", "Caja principal", "CAJA_OPERATIVA", Decimal("1250.00"), true, true, true, true, true, "CAJA-01", "Mostrador"),
        FuenteDineroComboResponse(3, "BOVEDA_GENERAL", "Bóveda general", "BOVEDA", Decimal("98000.00"), true, true, false, true),
        FuenteDineroComboResponse(4, "FONDO_EMERGENCIA", "Fondo de emergencia", "FONDO", Decimal.ZERO, true, false, false, true),
    )
    // seleccionadoId 1 matches the first sample item, and the DETALLE panel makes the table render
    // in compact mode.
    return FuentesUiState(
        items = items,
        cargado = true,
        seleccionadoId = 1L,
        panelMode = FuentePanelMode.DETALLE,
        detalle = fuenteDetalleEjemplo(),
    )
}

@Preview(name = "Fuentes de dinero", widthDp = 1280, heightDp = 800)
@Composable
private fun FuentesPreview() = TiendaAppSaaSTheme {
    AppCard(containerColor = AppTheme.colorScheme.surface) {
        FuentesContenido(
            state = fuentesEjemplo(),
            onSeleccionar = {},
            onCambiarBusqueda = {},
            onNuevaFuente = {},
            onRefresh = {},
            onErrorDismiss = {},
            onGuardar = {},
            onCancelarPanel = {},
            onErrorInlineDismiss = {},
            onAbrirAulaDinero = {},
            onAbrirCaja = {},
            onAbrirAjusteInicial = {},
            onCerrarSesion = {},
            onLimpiarUltimaAfectada = {},
            onAbrirMovimiento = {},
            onCrearCajaFisica = { _, _, _ -> },
            onDesactivarFuente = {},
        )
    }
}

/**
 * Same data with no panel and no detalle, in the dark theme, to preview the full-width table.
 */
@Preview(name = "Fuentes de dinero sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun FuentesSinPanelPreview() = TiendaAppSaaSTheme(ThemeMode.DARK) {
    AppCard(containerColor = AppTheme.colorScheme.surface) {
        FuentesContenido(
            state = fuentesEjemplo().copy(panelMode = FuentePanelMode.NONE, detalle = null),
            onSeleccionar = {},
            onCambiarBusqueda = {},
            onNuevaFuente = {},
            onRefresh = {},
            onErrorDismiss = {},
            onGuardar = {},
            onCancelarPanel = {},
            onErrorInlineDismiss = {},
            onAbrirAulaDinero = {},
            onAbrirCaja = {},
            onAbrirAjusteInicial = {},
            onCerrarSesion = {},
            onLimpiarUltimaAfectada = {},
            onAbrirMovimiento = {},
            onCrearCajaFisica = { _, _, _ -> },
            onDesactivarFuente = {},
        )
    }
}
