package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Cash-opening screen: the tabular denomination row and the form preview.
// Used here, declared elsewhere in this file:
//   fun FormAbrirCaja(form: AbrirCajaFormState, state: AperturaCajaUiState, saldoCents: Long?, viewModel: AperturaCajaViewModel)

// One denomination line: "Q value × count [extra]" on the left, subtotal on the right.
@Composable
fun FilaDenominacionTabular(
    cents: Long,
    cantidad: Int,
    subtotalCents: Long,
    modifier: Modifier = Modifier,
    extra: @Composable RowScope.() -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    val estilo = AppTheme.typography.bodySmall.merge(TNUM)
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weight(1f) makes this inner row fill the space the subtotal leaves, so each subtotal
        // ends at the right edge.
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // Fixed widths here and on the count keep the "×", the count and the extra slot at the
            // same x on every row, whatever the value's length.
            AppText(
                text = "Q " + formatoCentavos(cents),
                modifier = Modifier.width(80.dp),
                color = cs.onSurface,
                style = estilo,
            )
            AppText(
                text = "×",
                color = cs.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 6.dp),
                style = estilo,
            )
            AppText(text = cantidad.toString(), modifier = Modifier.width(32.dp), color = cs.onSurface, style = estilo)
            extra()
        }
        // The subtotal gets no weight or width, so it takes its natural width and is measured
        // before the weighted row.
        AppText(
            text = "Q " + formatoCentavos(subtotalCents),
            color = cs.onSurface,
            fontWeight = FontWeight.Medium,
            style = estilo,
        )
    }
}

// ── Preview ───────────────────────────────────────────────────────────────────

@Preview(name = "Abrir turno", widthDp = 720, heightDp = 760)
@Composable
private fun FormAbrirPreview() {
    TiendaAppSaaSTheme {
        FormAbrirCaja(
            form = AbrirCajaFormState(
                monedas = listOf(
                    ConteoMonedero(1000, cantidad = 6),
                    ConteoMonedero(500, cantidad = 4),
                    ConteoMonedero(200, cantidad = 10),
                    ConteoMonedero(100, cantidad = 20),
                ),
            ),
            state = AperturaCajaUiState(
                billetes = listOf(20000, 10000, 5000, 2000, 1000, 500, 200).map {
                    // Each of the seven denominations gets a count of 5, so the bill counts add up
                    // to 5 × 38700 = 193500 cents.
                    ConteoBilletero(it, cantidad = 5)
                },
            ),
            saldoCents = 45200L,
            viewModel = AperturaCajaViewModel(previewDataSource()),
        )
    }
}
