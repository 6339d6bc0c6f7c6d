package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card with the opening cash amount, the reconciliation strip against the last
// close and the breakdown of counted denominations.
@Composable
private fun MontoAperturaCard(
    form: AbrirCajaFormState,
    diferencia: Long?,
    dejadas: List<DetalleEfectivoItem>,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The comparison is recomputed only when the counted breakdown or the cash left at the last
    // close changes, not on every recomposition.
    val filas = remember(form.detalleEfectivoApertura, dejadas) {
        compararDenominaciones(form.detalleEfectivoApertura, dejadas)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            AppText("Efectivo inicial", color = cs.onSurfaceVariant, style = ty.labelMedium)
            // The !! assumes montoCents is set whenever yaContado is true; before counting, a
            // faded "Q 0.00" placeholder is shown instead.
            AppText(
                text = if (form.yaContado) "Q ${formatoCentavos(form.montoCents!!)}" else "Q 0.00",
                color = if (form.yaContado) cs.primary
                        else cs.onSurfaceVariant.copy(alpha = 0.35f),
                fontWeight = FontWeight.SemiBold,
                style = ty.headlineMedium.merge(TNUM),
            )
            form.montoError?.let {
                AppText(it, color = cs.error, style = ty.bodySmall)
            }
        }
        // The reconciliation strip appears only when a difference against the last close is
        // available.
        if (diferencia != null) {
            FranjaCuadre(
                diferencia = diferencia,
                subtitulo = "Contra lo que quedó al cerrar",
            )
        }
        // With no rows, the divider and breakdown section are omitted entirely.
        if (filas.isNotEmpty()) {
            AppDivider()
            Column(
                modifier = Modifier.fillMaxWidth().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Rows whose cantidad is zero are still listed below but left out of this count.
                val conteo = filas.count { it.cantidad > 0 }
                AppText(
                    text = "Desglose contado, $conteo denominaciones",
                    modifier = Modifier.padding(start = 6.dp, bottom = 4.dp),
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
                filas.forEach { FilaDesgloseContado(it) }
            }
        }
    }
}
