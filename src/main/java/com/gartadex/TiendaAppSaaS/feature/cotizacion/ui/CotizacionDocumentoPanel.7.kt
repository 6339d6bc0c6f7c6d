package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Panel de la vista previa **como documento**: membrete, referencia destacada, bloque informativo
 * con colores y una tabla sin bordes externos.
 *
 * Se divide así:
 *   - [CotizacionDocumentoPanel]: orquesta en el orden del formato (membrete → referencia →
 *     info + QR → tabla → totales → notas → pie), con la guía de margen incluida.
 *   - [HeaderDocumento], [ReferenciaDocumento], [BloqueInformacion], [CeldaInformacion],
 *     [PorcionQrDocumento], [FilaTablaDocumento], [TotalesDocumento], [PiePagina]: cada uno una
 *     porción del documento, todas con capas independientes del ViewModel (sólo reciben datos).
 */
@Composable
fun CotizacionDocumentoPanel(
    state: CotizacionDetalleState,
    @Suppress("UNUSED_PARAMETER") onPlantillaClick: () -> Unit,
    onGuardarLogo: (String) -> Unit,
) {
    val cot = state.cotizacion
    // Without a detalle the whole panel renders nothing, not even the header.
    val detalle = state.detalle ?: return
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The last argument only tells the header whether a QR URL exists.
        HeaderDocumento(cot, detalle, onGuardarLogo, state.qrCotizacionUrl != null)
        AvisoCierre(state.estado, detalle)
        ReferenciaDocumento(cot, state.nombreVendedor)
        // IntrinsicSize.Min bounds the row to its tallest child, so the QR column's fillMaxHeight
        // matches the info block instead of taking all available height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .drawBehind { guiaMargen() },
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            BloqueInformacion(Modifier.weight(1f), cot, state.cliente)
            // The QR column is fixed at 74dp; the info block's weight takes the remaining width.
            PorcionQrDocumento(state, Modifier.width(74.dp).fillMaxHeight())
        }
        GuiaMargen {
            TablaDetalles(detalle = detalle, modo = TablaDetallesMode.DOCUMENTO)
        }
        TotalesDocumento(detalle)
        GuiaMargen { NotasDocumento(detalle) }
        PiePagina()
    }
}

/** Aviso de cierre: sólo si la cotización está anulada o convertida en venta. */
@Composable
private fun AvisoCierre(estado: EstadoCotizacion, detalle: CotizacionDetalleResponse) {
    val cs = AppTheme.colorScheme
    val anulada = estado == EstadoCotizacion.ANULADA
    // Any state other than ANULADA or CONVERTIDA renders no notice.
    if (!anulada && estado != EstadoCotizacion.CONVERTIDA) return
    // Anulada → colores de error; Convertida → verde de éxito.
    val fondo = if (anulada) cs.errorContainer else cs.successGreenContainer
    val acento = if (anulada) cs.error else cs.successGreen
    // Si está anulada, el motivo se muestra sin los prefijos "Anulada. " y "Motivo: ".
    val motivo = detalle.motivoActualizacion
        ?.takeIf { it.isNotBlank() }
        ?.let { if (anulada) it.removePrefix("Anulada. ").removePrefix("Motivo: ") else it }
    val quien = detalle.actualizadoPorNombre?.takeIf { it.isNotBlank() }
    val cuando = detalle.fechaActualizacion?.let { fechaCotizacion(it) }
    // Joins whichever parts exist. Both give "por X el Y", only the date gives "el Y", and neither
    // gives an empty string.
    val autoria = listOfNotNull(quien?.let { "por $it" }, cuando?.let { "el $it" }).joinToString(" ")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // No content description, because the title text below already states the status.
        AppIcon(
            resId = if (anulada) AppIcons.block else AppIcons.checkCircle,
            contentDescription = null,
            tint = acento,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(
                text = if (anulada) "Cotización anulada" else "Cotización convertida en venta",
                style = AppTheme.typography.labelLarge,
                color = acento,
                fontWeight = FontWeight.SemiBold,
            )
            // "Anulada. " must be stripped before "Motivo: ". Otherwise a stored "Anulada. Motivo:
            // x" would end as "Motivo: x" and display as "Motivo: Motivo: x". In the right order
            // it shows "Motivo: x".
            if (motivo != null) {
                AppText(
                    text = if (anulada) "Motivo: $motivo" else motivo,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurface,
                )
            }
            // An empty autoria drops the line rather than showing a bare "Anulada" or
            // "Convertida".
            if (autoria.isNotEmpty()) {
                AppText(
                    text = if (anulada) "Anulada $autoria" else "Convertida $autoria",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}
