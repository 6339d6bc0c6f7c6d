package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoCard
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.SectionLabel

// Payment-method section of the draft sale panel: a label followed by the method
// cards, which are split into two columns when the section is enabled and shown
// as a single selected card when it is not.
@Composable
private fun SeccionMetodoPago(
    seleccionado: MetodoPago,
    habilitado: Boolean,
    onSelect: (MetodoPago) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
        SectionLabel("Método de pago", AppIcons.Payments)
        if (habilitado) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights keep both columns the same width even though this one holds three
                // cards and the other two.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
                    // These two lists fix both the order and which methods are offered; a
                    // MetodoPago value missing from both never appears here.
                    listOf(MetodoPago.CONTADO, MetodoPago.TARJETA, MetodoPago.TRANSFERENCIA).forEach { m ->
                        MetodoCard(m, seleccionado == m, false) { onSelect(m) }
                    }
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
                    listOf(MetodoPago.ABONADO, MetodoPago.CREDITO).forEach { m ->
                        MetodoCard(m, seleccionado == m, false) { onSelect(m) }
                    }
                }
            }
        } else {
            // When disabled, only the current method is shown, always drawn as selected, and its
            // click handler does nothing, so the choice cannot change.
            MetodoCard(seleccionado, true, false) { }
        }
    }
}
