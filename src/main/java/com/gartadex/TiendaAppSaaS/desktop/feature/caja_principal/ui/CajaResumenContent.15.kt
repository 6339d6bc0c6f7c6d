package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Header and saldo for the current turno. tieneApertura is passed separately and decides the
 * status text and whether the toggle is shown.
 */
@Composable
private fun ColumnScope.turnoSaldoCardContent(
    ty: Typography,
    cs: ColorScheme,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    tieneApertura: Boolean,
) {
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight pushes the spinner or refresh control to the right edge.
            AppText(
                "turno activo",
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            // While refreshing, the spinner takes the place of the refresh control, so a second
            // refresh cannot be started from here until the first ends.
            if (state.isRefreshing) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke,
                )
            } else {
                AppTooltip("Actualizar (F5)") {
                    refreshTooltipContent(acciones, cs)
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The weight gives the name column only the width left after the saldo column, so a
            // long caja name ellipsizes instead of pushing the amount aside.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // A null apertura, a null name and a blank name all fall back to "Caja".
                AppText(
                    text = state.apertura?.nombreCaja?.takeIf { it.isNotBlank() } ?: "Caja",
                    style = ty.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = if (tieneApertura) "Turno en curso" else "Sin turno activo",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.Top,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The show/hide toggle appears only when a turno is open. The saldo label
                    // still shows without one.
                    if (tieneApertura) {
                        AppTooltip(if (state.montosVisibles) "Ocultar montos" else "Mostrar montos") {
                            montosTooltipContent(acciones, state, cs)
                        }
                    }
                    AppText(
                        "saldo en caja",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // Spinner only on the first load, when there is no saldo yet. On a reload the last
                // known saldo stays on screen instead of flickering to a spinner.
                val cargandoSaldoTurno = state.isLoadingSaldoCaja && state.saldoCajaActual == null
                if (cargandoSaldoTurno) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = Dimens.progressStroke,
                    )
                } else {
                    // Sin dato → guion. Oculto → puntos. Visible → formato en quetzales.
                    val saldoMostrar =
                        state.saldoCajaActual?.let { v ->
                            if (!state.montosVisibles) "Q ••••" else v.enQ()
                        } ?: "—"
                    AppText(
                        saldoMostrar,
                        style = ty.headlineSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
