package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Choosing a source also clears the error shown for that source.
private fun onFuenteEfectivoElegida(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit, id: Long) {
    update { it.copy(fuenteEfectivoId = id, errorFuenteEfectivo = null) }
}

// Turning a method off drops its source; turning it on keeps the one already chosen.
private fun togglePermiteTarjeta(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit) {
    update {
        // Inside copy, it still holds the old state, so it.permiteTarjeta true means the method is
        // being switched off and its source is dropped.
        it.copy(
            permiteTarjeta = !it.permiteTarjeta,
            fuenteTarjetaId = if (it.permiteTarjeta) null else it.fuenteTarjetaId,
            errorFuenteTarjeta = null,
        )
    }
}

/**
 * Choosing a card source also clears the card source error.
 */
private fun onFuenteTarjetaElegida(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit, id: Long) {
    update { it.copy(fuenteTarjetaId = id, errorFuenteTarjeta = null) }
}

/**
 * Follows the same rule as the card toggle: switching off drops the chosen source.
 */
private fun togglePermiteTransferencia(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit) {
    update {
        it.copy(
            permiteTransferencia = !it.permiteTransferencia,
            fuenteTransferenciaId = if (it.permiteTransferencia) null else it.fuenteTransferenciaId,
            errorFuenteTransferencia = null,
        )
    }
}

private fun onFuenteTransferenciaElegida(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit, id: Long) {
    update { it.copy(fuenteTransferenciaId = id, errorFuenteTransferencia = null) }
}

// The switch only signals a toggle; its new value is not used.
private fun onMetodoPagoCheckedChange(onChange: () -> Unit, checked: Boolean) {
    onChange()
}

/**
 * A null contentDescription makes accessibility services skip the icon, so the field's own label
 * has to carry its meaning.
 */
@Composable
private fun CampoIcono(icono: ImageVector) {
    AppIcon(
        imageVector = icono,
        contentDescription = null,
        tint = AppTheme.colorScheme.onSurfaceVariant,
    )
}
