package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.OrigenMovimiento
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun colorMovimiento(m: MovimientoFuenteResponse): Color {
    val tipo = TipoMovimiento.from(m.tipoMovimiento)
    // A type that TipoMovimiento.from cannot resolve returns null and falls into the error color,
    // the same as a negative movement.
    return if (tipo?.esPositivo == true) AppTheme.colorScheme.successGreen
    else AppTheme.colorScheme.error
}

private fun montoMovimiento(m: MovimientoFuenteResponse, conSimbolo: Boolean): String {
    val tipo = TipoMovimiento.from(m.tipoMovimiento)
    // Unknown types get "-" as well, so the sign always matches colorMovimiento. The sign goes
    // before the formatted amount, so "+" is followed by the currency symbol when conSimbolo is
    // true.
    val signo = if (tipo?.esPositivo == true) "+" else "-"
    val fmt = if (conSimbolo) m.monto.formatCurrencyWithSymbol() else sinSimbolo(m.monto)
    return "$signo$fmt"
}

@Composable
private fun MovimientoDetalle(m: MovimientoFuenteResponse, onCerrar: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val color = colorMovimiento(m)

    Column(Modifier.fillMaxSize().padding(Dimens.spaceLarge)) {
        // Header con acción cerrar
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative icon with no content description, because the title next to it carries
            // the meaning.
            AppIcon(
                imageVector = AppIcons.swapHoriz,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
            AppText("Detalle de movimiento", Modifier.weight(1f), style = ty.titleMedium, fontWeight = FontWeight.SemiBold)
            AppTooltip(tooltip = "Cerrar (Esc)") {
                IconButton(onClick = onCerrar, modifier = Modifier.size(36.dp)) {
                    AppIcon(AppIcons.close, "Volver a resumen", Modifier.size(18.dp), cs.onSurfaceVariant)
                }
            }
        }

        Spacer(Modifier.height(Dimens.spaceLarge))

        // weight(1f) gives this column the height left after the header and makes only it scroll,
        // so the close button stays in view.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // Tipo + monto destacados
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                AppText(montoMovimiento(m, true), style = ty.headlineMedium, color = color, fontWeight = FontWeight.Bold)
                // An unrecognized type shows its raw code instead of a blank label.
                AppText(TipoMovimiento.from(m.tipoMovimiento)?.etiqueta ?: m.tipoMovimiento, style = ty.labelSmall, color = color.copy(alpha = 0.8f))
            }

            // Saldos — 2 columnas (label arriba, valor abajo)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                listOf(
                    "Saldo anterior" to m.saldoAnterior,
                    "Saldo resultante" to m.saldoResultante
                ).forEachIndexed { i, (lbl, valor) ->
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(AppTheme.shapes.large)
                            .background(cs.surfaceContainerLow)
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        AppText(lbl, style = ty.labelSmall, color = cs.onSurfaceVariant)
                        AppText(
                            valor.formatCurrencyWithSymbol(), style = ty.bodyMedium,
                            color = if (i == 1) color else cs.onSurface,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }

            // Metadatos del movimiento
            Column(verticalArrangement = Arrangement.Top) {
                // Optional fields are left out when null rather than shown empty. Estado is always
                // listed.
                m.numeroMovimiento?.let { FilaDetalle("Documento", it) }
                m.descripcion?.let { FilaDetalle("Descripción", it) }
                m.observacion?.let { FilaDetalle("Observación", it) }
                m.origenTipo?.let { origen ->
                    FilaDetalle("Origen", OrigenMovimiento.from(origen)?.etiqueta ?: origen)
                }
                FilaDetalle("Estado", m.estado)
                // This row appears only for reversions. Other movements show no Nota.
                if (m.esReversion) FilaDetalle("Nota", "Este movimiento es una reversión")
                m.numeroMovimientoRelacionado?.let { FilaDetalle("Mov. relacionado", it) }
            }
        }
    }
}
