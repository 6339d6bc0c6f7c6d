package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Resumen de la compra: subtotal, descuento, impuesto, total estimado y,
// si existe, la diferencia contra el documento.
@Composable
private fun CompraItemsResumen(
    form: CompraFormState,
    revision: RevisionCuadre? = null,
) {
    val colors = AppTheme.colorScheme

    val lineas = form.lineasFinancieras
    // Unparseable or missing quantity or cost counts as 0, so that line adds nothing. Example: "3"
    // × "2.50" gives 7.50.
    val subtotal = lineas.sumOf { (numeroOrNull(it.cantidad) ?: 0.0) * (numeroOrNull(it.costoPresentacion) ?: 0.0) }
    // Cents become currency units; null counts as 0, e.g. 1250 gives 12.50.
    val descuento = lineas.sumOf { (it.descuentoComercialCents ?: 0L) / 100.0 }
    val impuesto = lineas.sumOf { (it.impuestoCents ?: 0L) / 100.0 }
    // Example: 100.00 - 12.50 + 16.00 gives 103.50. An empty line list makes every total 0.
    val totalEstimado = subtotal - descuento + impuesto

    // Bloque plano de totales.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        FilaKV("Subtotal", qMoneda(subtotal))
        // These rows appear only for positive values, but zero or negative amounts still enter the
        // total.
        if (descuento > 0) FilaKV("Descuento", "-${qMoneda(descuento)}", color = colors.error)
        if (impuesto > 0) FilaKV("Impuesto", qMoneda(impuesto))

        AppDivider()
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = "Total estimado",
                style = AppTheme.typography.labelMedium,
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            AppText(
                text = qMoneda(totalEstimado),
                style = AppTheme.typography.titleSmall.merge(TNUM),
                color = colors.primary,
                fontWeight = FontWeight.Bold,
            )
        }

        // Diferencia documento vs total calculado, solo cuando el formulario la trae.
        form.diferenciaDocumentoCents?.let { DiferenciaDocumentoFila(it, revisionCuadre = revision) }
    }
}
