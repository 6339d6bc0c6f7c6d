package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Progress bar of the logistics states: one segment per state of the sale type's
 * sequence and a short label under each segment. Draws nothing when the sequence is empty.
 */
@Composable
private fun BarraProgreso(tipoVenta: TipoVenta, estado: EstadoLogistico) {
    val cs = AppTheme.colorScheme
    val secuencia = secuenciaEstados(tipoVenta)
    if (secuencia.isEmpty()) return
    // indexOf gives -1 when the state is not in this sale type's sequence. Clamping to 0 then
    // shows the first state as current rather than leaving every segment unfilled.
    val actual = secuencia.indexOf(estado).coerceAtLeast(0)

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top
        ) {
            secuencia.forEachIndexed { index, _ ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(5.dp)
                        .clip(AppTheme.shapes.small)
                        .background(
                            color = when {
                                // Segments before the current state are solid and the current one
                                // is faded. With four states and the state at index 2, segments 0
                                // and 1 are solid, 2 is at 40% alpha and 3 takes the outline
                                // color.
                                index < actual  -> cs.primary
                                index == actual -> cs.primary.copy(alpha = 0.4f)
                                else -> cs.outlineVariant
                            }
                        )
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Labels use <= actual, so the current state's label is highlighted together with the
            // earlier ones, while its segment above stays faded.
            secuencia.forEachIndexed { index, e ->
                AppText(
                    text = estadoLogisticoLabelCorto(e),
                    modifier = Modifier.weight(1f),
                    color = if (index <= actual) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.4f),
                    fontWeight = if (index <= actual) FontWeight.Medium else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.labelSmall
                )
            }
        }
    }
}
