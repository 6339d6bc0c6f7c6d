package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import kotlinx.datetime.LocalDateTime

@Composable
private fun EstadoTurnoChip(turno: ConsolidadoTurno) {
    val cs = AppTheme.colorScheme
    // The badge depends only on cerrado, never on the opening or closing timestamps.
    if (turno.cerrado) {
        EstadoBadge("Cerrado", cs.successGreen, cs.successGreenContainer)
    } else {
        EstadoBadge("Abierto", cs.warningAccent, cs.warningContainer)
    }
}

/** "apertura a cierre"; "—" sin apertura y "en curso" si sigue abierto. */
private fun horario(turno: ConsolidadoTurno): String {
    val apertura = turno.fechaHoraApertura?.let { hora(it) } ?: "—"
    // The closing text depends only on fechaHoraCierre, not on cerrado. With both times null the
    // result is "— a en curso".
    val cierre = turno.fechaHoraCierre?.let { hora(it) } ?: "en curso"
    return "$apertura a $cierre"
}
