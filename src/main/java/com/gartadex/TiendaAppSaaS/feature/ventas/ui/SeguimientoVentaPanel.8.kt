package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// One step of the timeline: a dot with its icon, the line to the next step,
// and the step's label, date, user and note.
@Composable
private fun TimelineItem(paso: PasoTimeline, esUltimo: Boolean) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val pendiente = paso.estadoPaso == EstadoPaso.Pendiente

    // A completed step is a filled dot, an active step is hollow with a primary ring, and a
    // pending step is a muted grey dot.
    val dotBg = when (paso.estadoPaso) {
        EstadoPaso.Completado -> cs.primary
        EstadoPaso.Activo -> cs.surface
        EstadoPaso.Pendiente -> cs.surfaceVariant
    }
    val dotBorde = when (paso.estadoPaso) {
        EstadoPaso.Pendiente -> cs.outlineVariant
        else -> cs.primary
    }
    val iconTint = when (paso.estadoPaso) {
        EstadoPaso.Completado -> cs.onPrimary
        EstadoPaso.Activo -> cs.primary
        // Pending steps dim the icon and secondary text to 40% alpha.
        EstadoPaso.Pendiente -> cs.onSurfaceVariant.copy(alpha = 0.4f)
    }
    val subColor = if (pendiente) cs.onSurfaceVariant.copy(alpha = 0.4f) else cs.onSurfaceVariant

    // IntrinsicSize.Max gives the row the height of its taller column, so the left column's
    // fillMaxHeight and the connector's weight can stretch to match the text beside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .width(32.dp)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Nodo
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(AppTheme.shapes.extraLarge)
                    .background(dotBg)
                    .border(
                        width = if (paso.estadoPaso == EstadoPaso.Activo) 2.5.dp else 2.dp,
                        color = dotBorde,
                        shape = AppTheme.shapes.extraLarge
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no content description; the step's label next to it carries the
                // text.
                AppIcon(
                    imageVector = estadoLogisticoIcono(paso.estado),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = iconTint
                )
            }
            // Linea de conexion
            if (!esUltimo) {
                // The connector takes whatever height is left below the dot, reaching through the
                // bottom padding to the next step's dot. The last step has no connector.
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .weight(1f)
                        .background(
                            if (paso.estadoPaso == EstadoPaso.Completado) {
                                // The segment after a step turns primary only once that step is
                                // completed. Active and pending steps lead into an outline-colored
                                // line.
                                cs.primary
                            } else {
                                cs.outlineVariant
                            }
                        )
                )
            }
        }

        Spacer(modifier = Modifier.width(Dimens.spaceLarge))

        // The 10dp bottom gap separates steps and is bridged by the connector. The last step has
        // no gap, so the timeline ends flush.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 0.dp,
                    top = Dimens.spaceSmall,
                    end = 0.dp,
                    bottom = if (esUltimo) 0.dp else 10.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = paso.label,
                color = if (pendiente) subColor else cs.onSurface,
                fontWeight = FontWeight.Medium,
                style = ty.bodyMedium
            )
            // With no date, neither the date nor the user is shown.
            paso.fecha?.let { fecha ->
                AppText(
                    text = formatearFecha(fecha),
                    color = subColor,
                    style = ty.labelSmall
                )
                // The user is only shown together with a date
                paso.usuario?.takeIf { it.isNotBlank() }?.let { usuario ->
                    AppText(
                        text = usuario,
                        color = cs.onSurfaceVariant.copy(alpha = 0.4f),
                        style = ty.labelSmall
                    )
                }
            }
            // A null or blank note shows nothing.
            paso.nota?.takeIf { it.isNotBlank() }?.let { nota ->
                AppText(
                    text = nota,
                    color = subColor,
                    style = ty.bodySmall
                )
            }
        }
    }
}
