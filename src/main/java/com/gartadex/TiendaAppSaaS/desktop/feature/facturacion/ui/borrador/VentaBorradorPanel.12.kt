package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import java.math.BigDecimal

@Composable
private fun ResumenTotales(st: VentaBorradorUiState) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        FilaTotal("Subtotal", st.subtotal)
        // Discount and tax rows only appear when they carry a positive amount
        if (st.totalDescuento.signum() > 0) {
            FilaTotal("Descuento", st.totalDescuento, tachado = true, color = AppTheme.colorScheme.error)
        }
        if (st.totalImpuesto.signum() > 0) FilaTotal("Impuesto", st.totalImpuesto)
        AppDivider(modifier = Modifier.padding(vertical = 4.dp))
        FilaTotal("Total", st.total, true)
    }
}

/**
 * Received cash is always listed, even when zero. Only the change row is conditional.
 */
@Composable
private fun EfectivoTentativo(efectivo: java.math.BigDecimal, cambio: java.math.BigDecimal) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        FilaTotal("Efectivo recibido", efectivo)
        // Change appears only when positive, so a zero or negative value, such as cash below the
        // total, hides the row. signum() ignores scale, so 0.00 counts as zero, unlike
        // equals(BigDecimal.ZERO).
        if (cambio.signum() > 0) FilaTotal("Cambio", cambio)
        AppText("Tentativo — capturado por el vendedor, verifícalo al cobrar",
            Modifier.padding(top = 2.dp), AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelSmall)
    }
}
