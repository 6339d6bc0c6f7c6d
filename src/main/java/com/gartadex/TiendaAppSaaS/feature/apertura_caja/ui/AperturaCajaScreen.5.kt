package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

@Composable
private fun TurnoActivoPanel(state: AperturaCajaUiState, viewModel: AperturaCajaViewModel) {
    val cs = AppTheme.colorScheme
    val apertura = state.aperturaActiva

    // Encabezado
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceMedium,
                top = Dimens.spaceLarge,
                bottom = Dimens.spaceMedium,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = apertura?.nombreCaja
                    ?: state.cajas.find { it.id == state.cajaSeleccionadaId }?.nombre
                    ?: "Turno",
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
                maxLines = 1,
            )
            apertura?.numeroTurno?.let { nro ->
                AppText(
                    text = "Turno #$nro",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
        AppToolbarButton(
            text = "Recargar",
            icon = AppIcons.refresh,
            enabled = !state.isLoadingApertura,
            onClick = viewModel::recargarApertura,
        )
        AppTooltip(tooltip = "Cerrar (Esc)") {
            AppIconButton(
                onClick = {},
                icon = AppIcons.close,
                tint = cs.onSurfaceVariant,
            )
        }
    }

    when {
        // The bar only appears while an opening is already on screen. With no opening, the
        // full-screen loading view below covers that case.
        apertura != null && state.isLoadingApertura ->
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }

    when {
        // Order matters here. An error wins over loading when there is no opening to show, so a
        // failed reload that is still retrying shows the error view.
        apertura == null && state.errorApertura != null ->
            ErrorStateView(
                message = state.errorApertura,
                onRetry = viewModel::recargarApertura,
                modifier = Modifier.fillMaxSize(),
            )

        apertura == null && state.isLoadingApertura ->
            LoadingStateView(modifier = Modifier.fillMaxSize())

        apertura == null ->
            StateViewContent(
                icon = AppIcons.pauseCircle,
                iconTint = cs.onSurfaceVariant,
                title = "Sin turno activo",
                description = "Esta caja no tiene un turno en curso.",
                modifier = Modifier.fillMaxSize(),
            )

        else -> {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = Dimens.spaceExtraLarge,
                        end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceExtraLarge,
                    ),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // With an opening present, an error is shown inline above the last known data
                // instead of replacing it.
                state.errorApertura?.let { error ->
                    ErrorSeccionView(
                        error,
                        viewModel::recargarApertura,
                        state.isLoadingApertura,
                    )
                }
                DetalleTurno(apertura = apertura, ahora = viewModel.ahora())
                AccionesTurno(
                    apertura = apertura,
                    enviando = state.isSubmitting,
                    viewModel = viewModel,
                )
            }
        }
    }
}

/**
 * Returns "" when there is no opening date or it cannot be parsed.
 */
private fun tiempoActivo(fechaApertura: String?, ahora: LocalDateTime): String {
    if (fechaApertura == null) return ""
    val inicio = kotlin.runCatching {
        // Only the first 19 characters are parsed, the "yyyy-MM-ddTHH:mm:ss" part, so fractional
        // seconds or an offset after them are ignored. Unparseable text yields "" instead of an
        // exception.
        LocalDateTime.parse(fechaApertura.take(19))
    }.getOrNull() ?: return ""
    // Both times are read as UTC, so the result is the plain wall-clock difference. A start later
    // than "ahora" gives a negative count, which falls into "Recién abierta".
    val minutos = ahora.toInstant(TimeZone.UTC)
        .minus(inicio.toInstant(TimeZone.UTC))
        .inWholeMinutes
    return when {
        minutos < 1 -> "Recién abierta"
        // Under an hour shows minutes only. From 60 up it splits into hours and minutes, e.g. 135
        // gives "2h 15m activo".
        minutos < 60 -> "${minutos}m activo"
        else -> "${minutos / 60}h ${minutos % 60}m activo"
    }
}
