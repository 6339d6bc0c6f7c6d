package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun ColumnScope.ConteoAperturaContent(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    saldoCents: Long?
) {
    ConteoEfectivoPanel(
        titulo = "Contar efectivo inicial",
        conteo = state.conteoApertura,
        onCambiarCantidad = viewModel::cambiarCantidadApertura,
        onLimpiar = viewModel::limpiarConteoApertura,
        onEditar = viewModel::editarDenominacion,
        modifier = Modifier.fillMaxSize(),
        // Without the system balance the panel shows no comparison.
        saldoSistemaCents = if (state.errorPreApertura == null) saldoCents else null,
        labelEfectivoDeclarado = "Abrir con Q 0.00 (caja vacía)",
        enabled = !state.isSubmitting
    )
}

@Composable
private fun FormAbrirCajaBackButton(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    colorScheme: ColorScheme
) {
    // Going back is blocked during submission so the screen can't be left while the opening is in
    // flight.
    AppIconButton(
        onClick = viewModel::onVolver,
        enabled = !state.isSubmitting
    ) {
        AppIcon(
            imageVector = AppIcons.arrowBack,
            contentDescription = "Volver",
            tint = colorScheme.onSurface
        )
    }
}

@Composable
private fun FormAbrirCajaSubmitContent(
    state: AperturaCajaUiState,
    colorScheme: ColorScheme
) {
    // While submitting, a small spinner replaces the icon and label, keeping the button's content
    // compact.
    if (state.isSubmitting) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = colorScheme.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
    } else {
        AppIcon(
            imageVector = AppIcons.lockOpen,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        Spacer(modifier = Modifier.width(6.dp))
        AppText("Abrir turno")
    }
}

@Composable
private fun RowScope.FilaDesgloseContadoContent(
    descuadra: Boolean,
    delta: Int,
    acento: Color,
    fila: FilaComparada
) {
    // Rows that match add nothing here. Only a mismatched row shows its delta and the quantity
    // left.
    if (descuadra) {
        Spacer(Modifier.width(Dimens.spaceSmall))
        // Negatives use the typographic minus sign with the absolute value, so delta = -3 shows
        // "−3" and delta = 2 shows "+2".
        val deltaTexto = if (delta > 0) "+$delta" else "−${-delta}"
        AppText(
            deltaTexto,
            style = AppTheme.typography.labelSmall,
            color = acento,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.width(6.dp))
        AppText(
            "dejaron ${fila.cantidadDejada}",
            style = AppTheme.typography.labelSmall,
            color = acento.copy(alpha = 0.75f)
        )
    }
}
