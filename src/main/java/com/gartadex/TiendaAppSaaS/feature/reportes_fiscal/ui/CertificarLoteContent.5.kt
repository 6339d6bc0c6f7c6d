package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

// A composable selector that shows the chosen day between two toolbar buttons
// that step back and forward one day.

@Composable
private fun SelectorDiaLote(
    fecha: LocalDate,
    hoy: LocalDate,
    habilitado: Boolean,
    onFecha: (LocalDate) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Solo ultimos 5 dias: se puede retroceder hasta 5 dias y avanzar hasta hoy.
    val minimo = hoy.minus(5, DateTimeUnit.DAY)
    // Strict comparisons keep the range inclusive at both ends. With hoy on the 10th, minimo is
    // the 5th, so days 5 through 10 are reachable. A fecha already before minimo can only step
    // forward.
    val puedeAtras = habilitado && fecha > minimo
    val puedeAdelante = habilitado && fecha < hoy
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        SeccionLabelFiscal("Día")
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant.copy(alpha = 0.5f))
                .padding(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppToolbarButton(
                icon = AppIcons.chevronLeft,
                contentDescription = "Día anterior",
                onClick = { onFecha(fecha.minus(1, DateTimeUnit.DAY)) },
                enabled = puedeAtras,
            )
            // Weight 1f gives the label all the width between the buttons, so its text stays
            // centred. When disabled, it is shown in the muted colour.
            AppText(
                text = etiquetaDia(fecha, hoy),
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                color = if (habilitado) cs.onSurface else cs.onSurfaceVariant,
            )
            AppToolbarButton(
                icon = AppIcons.chevronRight,
                contentDescription = "Día siguiente",
                onClick = { onFecha(fecha.plus(1, DateTimeUnit.DAY)) },
                enabled = puedeAdelante,
            )
        }
    }
}
