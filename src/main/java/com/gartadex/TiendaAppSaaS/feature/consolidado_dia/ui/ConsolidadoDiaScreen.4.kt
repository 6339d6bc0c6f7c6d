package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView

/**
 * Contenido dentro del [BoxWithConstraintsScope]: el ancho disponible decide si las
 * secciones se muestran en columnas. Muestra el skeleton, los estados de error o vacío,
 * o el reporte desplazable con el selector de sección.
 */
@Composable
private fun ConsolidadoDiaBoxContent(
    state: ConsolidadoDiaUiState,
    data: ConsolidadoDia?,
    actions: ConsolidadoDiaActions,
    boxScope: BoxWithConstraintsScope,
) {
    val maxWidth = boxScope.maxWidth
    // Only the summary, purchases and expenses sections use this flag. Shifts always render in a
    // single layout.
    val columnas = maxWidth >= Dimens.ReportColumnsBreakpoint
    val padding = Modifier.padding(
        start = Dimens.SpaceExtraLarge, end = Dimens.SpaceExtraLarge,
        bottom = Dimens.SpaceExtraLarge,
    )
    when {
        // Branch order matters. A loading skeleton appears only while no data exists, so a refresh
        // keeps the report on screen. An error takes the full screen only when there is no data;
        // otherwise it shows as a section banner.
        state.isLoading && data == null -> ConsolidadoSkeleton(padding)
        data == null && state.error != null -> ErrorStateView(
            message = state.error, onRetry = actions.recargar,
            isRetrying = state.isLoading, modifier = Modifier.fillMaxSize(),
        )
        data == null -> EmptyStateView(
            icon = AppIcons.Inbox, title = "Sin datos",
            subtitle = "Elige un día para ver su consolidado.",
            modifier = Modifier.fillMaxSize(),
        )
        // The day was loaded but has no shifts. This differs from the null case, which means no
        // day has been loaded yet.
        data.vacio -> EmptyStateView(
            icon = AppIcons.Inbox, title = "Nadie abrió caja este día",
            subtitle = "No hay turnos registrados el ${fechaCorta(data.fechaOperativa)}.",
            modifier = Modifier.fillMaxSize(),
        )
        else -> Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .then(padding),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        ) {
            // Error no bloqueante con datos previos
            state.error?.let { ErrorSeccionView(message = it, onRetry = actions.recargar, isRetrying = state.isLoading) }
            EstadoReporteBanner(data)
            // Selector de sección (un botón por sección)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                SeccionConsolidado.entries.forEach { s ->
                    val onClick = remember(actions, s) { { actions.cambiarSeccion(s) } }
                    AppToolbarButton(
                        text = s.label,
                        onClick = onClick,
                        contentDescription = s.label,
                        selected = state.seccion == s,
                    )
                }
            }
            // This `when` is exhaustive over the enum, so adding a new section entry will not
            // compile until it gets a branch here. The buttons above come from `entries`, in
            // declaration order.
            when (state.seccion) {
                SeccionConsolidado.RESUMEN -> SeccionResumen(data, columnas)
                SeccionConsolidado.COMPRAS -> SeccionCompras(data, columnas)
                SeccionConsolidado.GASTOS  -> SeccionGastos(data, columnas)
                SeccionConsolidado.TURNOS  -> SeccionTurnos(data)
            }
        }
    }
}
