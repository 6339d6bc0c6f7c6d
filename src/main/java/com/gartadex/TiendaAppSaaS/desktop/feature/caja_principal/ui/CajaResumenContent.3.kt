package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton

@Composable
private fun TurnoSaldoCard(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Open means an apertura exists whose estadoApertura is anything but "CERRADA". A null
    // apertura counts as not open.
    val tieneApertura = state.apertura?.let { it.estadoApertura != "CERRADA" } == true
    AppElevatedCard(modifier = modifier) {
        Column(modifier = Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Header: [punto+nombre | Flex(1)] ──── [botón historial]
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                if (tieneApertura) {
                    Text(
                        "•  ${state.razonSocial}  ·  ${state.nombreCaja}",
                        style = ty.bodyMedium,
                        color = cs.textSecondary,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    // The weighted spacer takes the name's place so the Historial button stays at
                    // the end of the row.
                    Spacer(Modifier.weight(1f))
                }
                // Historial stays enabled whether or not an apertura is open.
                AppTonalButton(
                    onClick = acciones.onShowHistorial,
                    modifier = Modifier.height(Dimens.buttonHeightSmall),
                    enabled = true,
                ) {
                    // The icon has no contentDescription because the text label next to it already
                    // names the action.
                    Icon(AppIcons.accessTime, contentDescription = null)
                    Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                    Text("Historial")
                }
            }
            // This check reads state.tieneApertura, not the local flag computed above.
            if (state.tieneApertura) {
                val conf = state.config
                Text(
                    "Resguardo: mín ${conf.minCaja.formatPriceClp()}  ·  máx ${conf.maxCaja.formatPriceClp()}",
                    style = ty.labelMedium, color = cs.textSecondary,
                )
            }
        }
    }
}


@Composable
private fun CerrarCajaCard(
    tieneApertura: Boolean,
    onCerrarCaja: () -> Unit,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppSurface(
        modifier = modifier,
        shape = AppTheme.shapes.large,
        color = cs.primary,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight pushes the Cerrar button to the end of the row.
            Text(
                "Cerrar caja",
                style = ty.titleMedium,
                color = cs.onPrimary,
                modifier = Modifier.weight(1f),
            )
            // Closing is possible only while tieneApertura is true.
            AppTonalButton(
                onClick = onCerrarCaja,
                modifier = Modifier,
                enabled = tieneApertura,
            ) {
                Text("Cerrar")
            }
        }
    }
}

// ── Acciones rápidas ──────────────────────────────────────────────────────────

@Composable
private fun AccionesRow(
    state: CajaResumenUiState,
    consumoDisponible: Boolean,
    onAccion: (AccionCaja) -> Unit,
) {
    // Null unless the open detail is an Accion, in which case no button is shown filled.
    val accionActiva = (state.detalle as? DetalleResumen.Accion)?.accion
    // List order is the left-to-right button order. Consumo appears only when consumoDisponible,
    // so the row holds 3 or 4 buttons that split the width equally through weight(1f).
    val opciones = buildList {
        add(Triple(AccionCaja.GASTO, AppIcons.receiptLong, "Gasto"))
        if (consumoDisponible) add(Triple(AccionCaja.CONSUMO_INTERNO, AppIcons.inventory2, "Consumo"))
        add(Triple(AccionCaja.MOVIMIENTO, AppIcons.swapHoriz, "Movimiento"))
        add(Triple(AccionCaja.TRANSFERENCIA, AppIcons.syncAlt, "Transferir"))
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        opciones.forEach { (opcion, icono, label) ->
            val contenido: @Composable RowScope.() -> Unit = {
                Icon(icono, contentDescription = null)
                Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                Text(label)
            }
            // The action whose detail is currently open is shown as a filled button
            if (opcion == accionActiva) {
                // Both branches share the same onClick and enabled flag, so all actions are
                // disabled while there is no apertura.
                AppButton(onClick = { onAccion(opcion) }, modifier = Modifier.weight(1f), enabled = state.tieneApertura, content = contenido)
            } else {
                AppTonalButton(onClick = { onAccion(opcion) }, modifier = Modifier.weight(1f), enabled = state.tieneApertura, content = contenido)
            }
        }
    }
}
