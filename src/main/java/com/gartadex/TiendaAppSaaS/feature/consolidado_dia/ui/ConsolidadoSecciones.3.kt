package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun FilaTurno(turno: ConsolidadoTurno) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Helper de celda: weight de la columna + estilo de la celda.
    val celda: @Composable RowScope.(String, Int) -> Unit = { texto, i ->
        AppText(
            text = texto,
            style = ty.bodySmall.merge(TNUM),
            color = cs.onSurface,
            textAlign = TextAlign.End,
            maxLines = 1, // números siempre en una línea
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(PESOS_TURNOS[i]),
        )
    }
    val monto: (Decimal) -> String = remember(turno) { { it: Decimal -> it.formatPesosPresentacion() } }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // Each cell takes its weight from PESOS_TURNOS by column position, indices 0 to 8, so the
        // array needs at least nine entries in this order.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Falls back to the cash-opening id when the shift has no number.
            celda("#${turno.numeroTurno ?: turno.aperturaCajaId}", 0)
            celda(turno.cajaNombre, 1)
            // Nombre del cajero sin recortar: se permite envolver a 2 líneas
            // en vez de cortarse.
            AppText(
                text = turno.cajeroNombre,
                style = ty.bodySmall,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(PESOS_TURNOS[2]),
            )
            celda(horario(turno), 3)
            celda(monto(turno.montoInicialDeclarado), 4)
            celda(monto(turno.montoCierreCalculado), 5)
            celda(monto(turno.montoCierreDeclarado), 6)
            // The difference is colored by its sign only once the shift is closed; an open shift
            // shows it in the neutral color.
            AppText(
                text = monto(turno.diferenciaCierre),
                style = ty.bodySmall.merge(TNUM),
                color = if (turno.cerrado) turno.diferenciaCierre.colorSegunSigno()
                else cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                maxLines = 1, // números siempre en una línea
                modifier = Modifier.weight(PESOS_TURNOS[7]),
            )
            // Estado al final de la fila (columna chip).
            Box(modifier = Modifier.weight(PESOS_TURNOS[8])) {
                EstadoTurnoChip(turno)
            }
        }
        // A closed shift joins only its non-null status, quoted justification and resolver with "
        // | "; if all three are null the result is an empty string.
        val detalle = if (turno.cerrado) listOfNotNull(
            turno.diferenciaEstado,
            turno.diferenciaJustificacion?.let { "\"$it\"" },
            turno.diferenciaResueltaPor?.let { "Resolvió $it" },
        ).joinToString(" | ") else "Turno abierto — sus ventas no suman a los totales del día."
        // Skips the detail line when a closed shift has nothing to show, so no empty text row is
        // added.
        if (detalle.isNotBlank()) {
            AppText(
                text = detalle,
                style = ty.bodySmall,
                color = if (turno.cerrado) cs.onSurfaceVariant else cs.warningAccent,
            )
        }
    }
    // Placed outside the padded Column, so the divider spans the full row width.
    AppDivider()
}
