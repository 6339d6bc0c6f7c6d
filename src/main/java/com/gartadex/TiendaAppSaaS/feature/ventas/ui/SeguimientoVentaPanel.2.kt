package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// -- Panel -----------------------------------------------------------------------------------

@Composable
fun SeguimientoVentaPanel(
    detalle: VentaDetalleResponse,
    isLoading: Boolean,
    isSubmitting: Boolean,
    error: String?,
    compartiendo: Boolean,
    puedeCompartir: Boolean,
    callbacks: SeguimientoCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs        = AppTheme.colorScheme
    val tipo      = TipoVenta.from(detalle.tipoVenta)
    val estado    = EstadoLogistico.from(detalle.estadoLogistico)
    // Tracking is shown only when both enums parse and the sale is neither DIRECTA nor NO_APLICA.
    // An unknown tipoVenta or estadoLogistico string therefore hides the progress bar and the
    // timeline.
    val conTracking = tipo != null && tipo != TipoVenta.DIRECTA && estado != null
            && estado != EstadoLogistico.NO_APLICA

    // Only CONFIRMADA counts as active. A null or unrecognised estadoVenta blocks every action
    // button below.
    val ventaActiva = EstadoVenta.from(detalle.estadoVenta) == EstadoVenta.CONFIRMADA

    // Solo se puede avanzar mientras el estado logístico no sea final
    val puedeAvanzar = ventaActiva && estado != null &&
            estado !in listOf(
        EstadoLogistico.ENTREGADO, EstadoLogistico.NO_ENTREGADO, EstadoLogistico.NO_APLICA
    )

    Column(modifier = modifier) {

        Row(
            modifier = Modifier.fillMaxWidth().padding(
                start = Dimens.spaceMedium, end = Dimens.spaceMedium,
                top = Dimens.spaceMedium, bottom = Dimens.spaceMedium,
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppTooltip("Volver (Esc)") {
                volverTooltipContent(callbacks, isSubmitting, cs)
            }

            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A null numeroDocumento falls back to the generic title.
                AppText(
                    text = detalle.numeroDocumento ?: "Seguimiento",
                    style = AppTheme.typography.labelMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                if (conTracking) BarraProgreso(tipo, estado)
            }

            // The share button is hidden entirely unless puedeCompartir is true. compartiendo only
            // affects its content.
            if (puedeCompartir) {
                AppTooltip("Compartir seguimiento") {
                    compartirTooltipContent(callbacks, compartiendo, cs)
                }
            }
        }

        if (isLoading) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        // weight(1f) gives this body the height left over between the header and the action
        // column, so the actions stay at the bottom while only the body scrolls.
        Column(
            modifier = Modifier
                .weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            ChipsDeEstado(detalle, estado)
            CardDatos(detalle)

            // requiereEntrega is nullable, so null counts as false. A blank address hides the box
            // even when delivery is required.
            if (detalle.requiereEntrega == true && !detalle.direccionEntrega.isNullOrBlank()) {
                InfoBox(
                    titulo     = "Direcci\u00f3n de entrega",
                    contenido  = detalle.direccionEntrega,
                    icono      = AppIcons.locationOn,
                    bg         = cs.primaryContainer,
                    labelColor = cs.primary,
                    textColor  = cs.onPrimaryContainer,
                    subtitulo  = if (!detalle.receptorNombre.isNullOrBlank()) "Receptor" else null,
                    subContenido = detalle.receptorNombre,
                )
            }
            if (!detalle.observacion.isNullOrBlank()) {
                InfoBox(
                    titulo = "Observaci\u00f3n", contenido = detalle.observacion,
                    icono = AppIcons.notes, bg = cs.surfaceVariant,
                    labelColor = cs.onSurfaceVariant, textColor = cs.onSurface,
                )
            }
            if (!detalle.motivoActualizacion.isNullOrBlank()) {
                // With a name the title becomes "Última modificación - Name". Without one the
                // suffix is dropped.
                InfoBox(
                    titulo = "\u00daltima modificaci\u00f3n" +
                            if (!detalle.actualizadoPorNombre.isNullOrBlank()) " - ${detalle.actualizadoPorNombre}" else "",
                    contenido = detalle.motivoActualizacion,
                    icono = AppIcons.edit, bg = cs.warningContainer,
                    labelColor = cs.onSurface, textColor = cs.onSurface,
                )
            }

            // This text also appears for an unknown tipo or estado, or for NO_APLICA, not only for
            // DIRECTA.
            if (!conTracking) {
                AppText(
                    "Venta directa — sin seguimiento log\u00edstico",
                    modifier = Modifier.padding(vertical = Dimens.spaceMedium),
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant.copy(alpha = 0.5f),
                )
            } else {
                Column {
                    val pasos = construirTimeline(detalle)
                    // Only the final step receives true.
                    pasos.forEachIndexed { idx, paso -> TimelineItem(paso, idx == pasos.lastIndex) }
                }
            }

            // Pie
            listOfNotNull(
                detalle.confirmadoPorNombre?.takeIf { it.isNotBlank() }?.let { "Confirmado por $it" },
                detalle.creadoPorNombre?.takeIf    { it.isNotBlank() }?.let { "Facturado por $it" },
            ).joinToString(" - ").takeIf { it.isNotBlank() }?.also {
                // If both names are null or blank, the list is empty, joinToString returns "" and
                // takeIf drops it, so no footer is drawn. With both present it reads "Confirmado
                // por X - Facturado por Y".
                AppText(it, Modifier.fillMaxWidth(), style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant.copy(alpha = 0.5f), textAlign = TextAlign.Center)
            }
        }

        // Acciones (si aplica)
        if (puedeAvanzar) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // The error only renders inside the action column, so it is invisible once
                // puedeAvanzar is false.
                if (error != null) {
                    AppText(error, style = AppTheme.typography.bodySmall, color = cs.error)
                }
                BotonesAccion(
                    estado = estado,
                    requiereEntrega = detalle.requiereEntrega == true,
                    isSubmitting = isSubmitting,
                    onAvanzar = callbacks.onAvanzar,
                    onNoEntregado = callbacks.onNoEntregado,
                )
            }
        }
    }
}
