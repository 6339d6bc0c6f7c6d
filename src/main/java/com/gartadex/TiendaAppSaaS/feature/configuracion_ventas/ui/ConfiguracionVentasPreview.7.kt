package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Shows how a repeated item ends up in the ticket for the chosen behaviour. */
@Composable
private fun EscenaDuplicado(c: ComportamientoItemDuplicado) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        when (c) {
            // 2 × 12 = 24, which matches the fixed total used in the checkout mock.
            ComportamientoItemDuplicado.INCREMENTAR -> FilaMock("Gaseosa 600 ml", "2 × ${quetzales(12.0)}", quetzales(24.0))
            ComportamientoItemDuplicado.NUEVA_LINEA -> {
                // Two separate rows at 1 × 12 (12 each) rather than one row, so the sum still
                // reads 24.
                repeat(2) { FilaMock("Gaseosa 600 ml", "1 × ${quetzales(12.0)}", quetzales(12.0)) }
            }
        }
        AppText(
            text = when (c) {
                ComportamientoItemDuplicado.INCREMENTAR -> "Una sola línea con la cantidad sumada"
                ComportamientoItemDuplicado.NUEVA_LINEA -> "Dos líneas: cada una admite su propio precio o descuento"
            },
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** Mock of the checkout form: prefilled fields and the order of the two action buttons. */
@Composable
private fun EscenaCobro(autorellenarEfectivo: Boolean, autoSeleccionarCF: Boolean, guardarLocalPrincipal: Boolean) {
    // Fixed at 24.0 to match the duplicate-item example.
    val total = 24.0
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The third argument is true exactly when the field shows no prefilled value.
        CampoMock("Cliente", if (autoSeleccionarCF) "Consumidor Final" else "Sin seleccionar", !autoSeleccionarCF)
        CampoMock("Efectivo recibido", if (autorellenarEfectivo) quetzales(total) else "—", !autorellenarEfectivo)
        Spacer(Modifier.height(2.dp))
        // Whichever branch runs, the first button drawn is the one marked principal, so the flag
        // swaps both the order and the emphasis.
        if (guardarLocalPrincipal) {
            BotonMock("Guardar en local", AppIcons.save, principal = true)
            BotonMock("Procesar pago", AppIcons.payments, principal = false)
        } else {
            BotonMock("Procesar pago", AppIcons.payments, principal = true)
            BotonMock("Guardar en local", AppIcons.save, principal = false)
        }
    }
}
