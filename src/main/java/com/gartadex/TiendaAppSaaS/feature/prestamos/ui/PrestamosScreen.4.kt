package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse

// Lays out the three summary cards (owed to me, owed by me, net balance) in a row.
@Composable
private fun PrestamoKpisRow(
    kpis: PrestamoKpisResponse?,
    compacto: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            if (compacto) Dimens.spaceMedium else Dimens.spaceLarge
        ),
        verticalAlignment = Alignment.Top
    ) {
        // Null kpis or a missing balance gives 0, so an absent or zero balance counts as in favor.
        val netoAFavor = (kpis?.balanceNeto?.signum() ?: 0) >= 0
        // Compact mode drops the sub text. Without kpis, full mode still reads "0 préstamo(s)
        // activo(s)".
        KpiCard(
            Modifier.weight(1f),
            if (compacto) "Me deben" else "Me deben (por cobrar)",
            kpis?.totalPorCobrar,
            if (compacto) null else "${kpis?.conteoCobrar ?: 0} préstamo(s) activo(s)",
            compacto
        )
        KpiCard(
            Modifier.weight(1f),
            if (compacto) "Yo debo" else "Yo debo (por pagar)",
            kpis?.totalPorPagar,
            if (compacto) null else "${kpis?.conteoPagar ?: 0} préstamo(s) activo(s)",
            compacto
        )
        // Without kpis the sub text is null, so no direction is shown even though netoAFavor is
        // true.
        KpiCard(
            Modifier.weight(1f),
            if (compacto) "Balance" else "Balance neto",
            // In full mode the net balance is shown as a positive amount; the sub text tells its direction.
            if (compacto) kpis?.balanceNeto else (kpis?.balanceNeto?.let {
                // For example, a balance of -150 is shown as 150 with "en contra", while 0 or a
                // positive balance passes through unchanged.
                if (netoAFavor) it else Decimal.ZERO - it
            }),
            if (compacto) null else kpis?.let { if (netoAFavor) "a tu favor" else "en contra" },
            compacto
        )
    }
}
