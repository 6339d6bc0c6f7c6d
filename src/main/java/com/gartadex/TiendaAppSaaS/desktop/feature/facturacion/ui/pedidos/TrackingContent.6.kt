package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

@Composable
private fun FilaTracking(
    item: VentaTrackingResponse,
    col: ColumnasTracking,
    seleccionada: Boolean,
    enfocada: Boolean,
    avanzando: Boolean,
    onAvanzar: () -> Unit,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // appHover and clickable share this one source, so hover and press come from the same state;
    // remember keeps it across recompositions.
    val interaction = remember { MutableInteractionSource() }

    val tipo = TipoVenta.from(item.tipoVenta)
    val estadoVenta = EstadoVenta.from(item.estadoVenta)
    val estadoLog = EstadoLogistico.from(item.estadoLogistico)
    val pasos = pasosDelStepper(tipo)
    // Null when the current logistic state has no further step for this sale type.
    val siguiente = siguienteEstadoTracking(tipo, estadoLog)

    val colorTexto = if (seleccionada) cs.onPrimaryContainer else cs.onSurface
    val colorSub = if (seleccionada) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (seleccionada) cs.primaryContainer else Color.Transparent)
            .then(if (enfocada) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = true }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Hora.
        AppText(
            text = horaTracking(item.fechaCreacion),
            color = colorSub,
            maxLines = 1,
            style = ty.labelSmall.copy(fontFeatureSettings = "tnum"),
            modifier = Modifier.width(col.hora).padding(end = Dimens.spaceMedium),
        )

        // Documento — número legible + tipo de despacho.
        Column(
            modifier = Modifier.weight(col.documento).padding(end = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Ícono por tipo de despacho.
                val iconoTipo = when (tipo) {
                    // Any other type, including ones this when does not list, falls back to the
                    // storefront icon.
                    TipoVenta.DOMICILIO -> AppIcons.localShipping
                    TipoVenta.ENCARGO -> AppIcons.schedule
                    else -> AppIcons.storefront
                }
                // Decorative icon; the document text next to it carries the meaning.
                AppIcon(
                    icon = iconoTipo,
                    contentDescription = null,
                    tint = if (seleccionada) cs.onPrimaryContainer else cs.primary,
                    modifier = Modifier.size(16.dp),
                )
                // weight(1f, fill = false) lets a long number shrink and ellipsize without pushing
                // the icon out, and without stretching short numbers.
                AppText(
                    text = item.numeroDocumento ?: "#${item.numeroInterno}",
                    color = colorTexto,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                    style = ty.bodySmall,
                )
            }
            // En estrecho, el estado va en la celda (no se pierde la columna oculta).
            if (col.compacta) {
                // Here logistics counts whenever the sale type has steps, unlike the wide layout,
                // which passes false and shows logistics only through the stepper.
                TextoEstado(
                    estadoVenta = estadoVenta,
                    conLogistica = pasos.isNotEmpty(),
                    estadoLogistico = estadoLog,
                    neutro = colorSub,
                )
            }
        }

        // Cliente + referencia, si la hay.
        Column(
            modifier = Modifier.weight(col.cliente).padding(end = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            AppText(
                text = item.nombreCliente ?: "Consumidor final",
                color = colorTexto,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall,
            )
            // A null or blank reference adds no second line, so the row keeps its single-line
            // height.
            item.nombreReferencia?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    color = colorSub,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ty.labelSmall,
                )
            }
        }

        // In compact layout the modalidad and avance columns are not emitted at all; the state is
        // shown inside the documento cell instead.
        if (!col.compacta) {
            // Modalidad.
            Box(modifier = Modifier.weight(col.modalidad), contentAlignment = Alignment.CenterStart) {
                ChipModalidad(item.modalidadPago)
            }

            // Avance logístico: stepper si la venta está confirmada y tiene pasos; una venta no
            // confirmada muestra su estado comercial.
            Box(
                modifier = Modifier.weight(col.avance).padding(end = Dimens.spaceLarge),
                contentAlignment = Alignment.CenterStart,
            ) {
                // A confirmed sale with no stepper steps leaves this cell empty; its weight still
                // reserves the column so rows stay aligned.
                when {
                    estadoVenta == EstadoVenta.CONFIRMADA && pasos.isNotEmpty() -> {
                        StepperTracking(pasos, estadoLog, item.seguimiento, seleccionada)
                    }
                    estadoVenta == EstadoVenta.CONFIRMADA -> Unit
                    else -> TextoEstado(
                        estadoVenta = estadoVenta,
                        conLogistica = false,
                        estadoLogistico = estadoLog,
                        neutro = colorSub,
                    )
                }
            }
        }

        // Total.
        AppText(
            text = formatCurrencyWithSymbol(item.total),
            modifier = Modifier.weight(col.total),
            color = colorTexto,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = ty.labelSmall.copy(fontFeatureSettings = "tnum"),
        )

        // Acción única: avanzar el siguiente paso logístico permitido.
        Box(
            modifier = Modifier.width(col.accion),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // The button appears only for a confirmed sale the response marks as advanceable and
            // that has a next state; otherwise the fixed-width box stays empty to keep the total
            // column aligned.
            if (estadoVenta == EstadoVenta.CONFIRMADA && item.puedeAvanzarLogistica && siguiente != null) {
                // While an advance is pending the button is replaced by the spinner, so it cannot
                // be pressed again until avanzando turns false.
                if (avanzando) {
                    AppCircularProgressIndicator()
                } else {
                    AppOutlinedButton(
                        onClick = onAvanzar,
                    ) {
                        AppIcon(
                            icon = iconoLogistico(siguiente),
                            modifier = Modifier.size(Dimens.iconSizeSmall),
                        )
                        Spacer(Modifier.width(Dimens.spaceSmall))
                        AppText(siguiente.etiqueta, style = ty.labelMedium, maxLines = 1)
                    }
                }
            }
        }
    }
    // The divider sits outside the Row, so each row emits its own separator below it.
    AppDivider()
}
