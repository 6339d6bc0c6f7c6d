package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingSeguimientoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Stepper that draws the logistic steps as coloured bars and, under them,
 * a short label and time for each step.
 */
@Composable
private fun StepperTracking(
    pasos: List<EstadoLogistico>,
    actual: EstadoLogistico?,
    seguimiento: List<VentaTrackingSeguimientoResponse>,
    sobreSeleccion: Boolean
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Barra de progreso segmentada
        Row(
            Modifier.fillMaxWidth().height(6.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each step gets one equal-width segment (weight 1f), so n steps split the bar into n
            // parts with 2.dp gaps between them. If pasos is empty, the 6.dp row draws nothing.
            pasos.forEach { paso ->
                val estado = estadoDelPaso(paso, actual, pasos)
                // When sobreSeleccion is true, completed and pending segments switch to
                // translucent primary tones instead of primaryContainer and surfaceVariant. The
                // active segment is always solid primary.
                val color = when (estado) {
                    PasoEstado.COMPLETADO -> if (sobreSeleccion) cs.primary.copy(alpha = 0.5f) else cs.primaryContainer
                    PasoEstado.ACTIVO     -> cs.primary
                    PasoEstado.PENDIENTE  -> if (sobreSeleccion) cs.onPrimaryContainer.copy(alpha = 0.15f) else cs.surfaceVariant
                }
                Box(
                    Modifier.weight(1f).fillMaxHeight()
                        .clip(AppTheme.shapes.extraSmall)
                        .background(color)
                )
            }
        }
        // Etiquetas bajo cada segmento
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            // This row must keep the same 2.dp spacing, weight and step order as the bar row, so
            // each label sits under its own segment.
            pasos.forEach { paso ->
                val estado = estadoDelPaso(paso, actual, pasos)
                val labelColor = when (estado) {
                    PasoEstado.COMPLETADO -> cs.secondary
                    PasoEstado.ACTIVO     -> cs.primary
                    PasoEstado.PENDIENTE  -> cs.onSurfaceVariant
                }
                // Each label is held to one line inside its segment's width, so long text is cut
                // off rather than wrapped.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    AppText(
                        etiquetaPasoCorto(paso),
                        style = ty.labelSmall,
                        color = labelColor,
                        fontWeight = if (estado == PasoEstado.PENDIENTE) FontWeight.Normal else FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                    // Pending steps show their time at half opacity. Every other step uses full
                    // onSurfaceVariant.
                    AppText(
                        horaDelPaso(seguimiento, paso),
                        style = ty.labelSmall,
                        color = if (estado == PasoEstado.PENDIENTE) cs.onSurfaceVariant.copy(alpha = 0.5f) else cs.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
