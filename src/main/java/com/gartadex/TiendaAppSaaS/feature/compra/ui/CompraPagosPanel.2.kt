package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior

/**
 * Every input and action is disabled while bloqueado is true.
 */
@Composable
private fun FormularioPago(
    form: PagoCompraFormState,
    saldo: Decimal,
    bloqueado: Boolean,
    callbacks: CompraPagosCallbacks,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Exact match on the type code. Any other spelling is treated as a non-cancellation payment.
    val esCancelacion = form.tipoPagoCompra == "CANCELACION"

    // Solo pedimos foco en el monto cuando el usuario elige el tipo ABONO.
    val montoFocus = remember { FocusRequester() }
    // The flag resets to false after each request, so picking Abono again changes the effect key
    // and moves the focus again. runCatching absorbs the exception requestFocus throws when the
    // requester is not yet attached to a node.
    var pedirFocoMontoLadoAAbono by remember { mutableStateOf(false) }
    LaunchedEffect(pedirFocoMontoLadoAAbono) {
        if (pedirFocoMontoLadoAAbono) {
            runCatching { montoFocus.requestFocus() }
            pedirFocoMontoLadoAAbono = false
        }
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        // Codes missing from TIPOS_PAGO_COMPRA show their raw code instead of a label.
        val etiquetaTipo = TIPOS_PAGO_COMPRA.firstOrNull { it.first == form.tipoPagoCompra }?.second ?: form.tipoPagoCompra
        // Choosing Abono notifies the callback first and then requests focus. Ajuste is listed and
        // marked selected when current, but it cannot be picked from the menu.
        CampoDesplegable(
            etiqueta = "Tipo de pago",
            valor = etiquetaTipo,
            icono = AppIcons.Payments,
            habilitado = !bloqueado,
            opciones = TIPOS_PAGO_COMPRA.map { (codigo, label) ->
                AppMenuOption(
                    label = label,
                    onClick = {
                        callbacks.onTipo(codigo)
                        if (codigo == "ABONO") pedirFocoMontoLadoAAbono = true
                    },
                    selected = codigo == form.tipoPagoCompra,
                    enabled = codigo != "AJUSTE",
                )
            },
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // Monto bruto y descuento financiero en la misma fila.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                horizontalAlignment = Alignment.Start,
            ) {
                // montoFocus is attached here, so choosing Abono moves the focus to this field.
                // For CANCELACION the field is read-only, not disabled, so the amount stays
                // visible but cannot be edited. Clearing it sets null, which is why later checks
                // use ?: 0L.
                AppMoneyField(
                    valueCents = form.montoBrutoCents,
                    onValueCentsChange = { callbacks.onMontoBruto(it) },
                    label = "Monto bruto *",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(montoFocus),
                    enabled = !bloqueado,
                    readOnly = esCancelacion,
                    isError = form.montoError != null,
                    supportingText = form.montoError,
                    clearBehavior = ClearBehavior.SET_NULL,
                    textAlign = TextAlign.End,
                )
                if (esCancelacion) {
                    AppText(
                        text = "Salda el saldo completo. Para pagar una parte, elige Abono.",
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
            }
            AppMoneyField(
                valueCents = form.descuentoFinancieroCents,
                onValueCentsChange = { callbacks.onDescuento(it) },
                label = "Descuento financiero (opcional)",
                modifier = Modifier.weight(1f),
                enabled = !bloqueado,
                clearBehavior = ClearBehavior.SET_NULL,
                textAlign = TextAlign.End,
            )
        }

        // Neto a desembolsar. Se muestra destacado solo si hay monto bruto.
        if ((form.montoBrutoCents ?: 0L) > 0L) {
            FilaDestacada(
                rotulo = "Monto neto a desembolsar",
                valor = centavosADecimal(form.montoNetoCents).formatCurrencyWithSymbol(),
                fondo = cs.primaryContainer.copy(alpha = 0.5f),
                color = cs.onPrimaryContainer,
            )
        }

        // Desglose por medio de pago.
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = "Fuentes de pago *",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = ty.labelLarge,
            )
            AppTextButton(
                onClick = callbacks.onAgregarFuente,
                enabled = !bloqueado,
            ) {
                AppText(text = "Agregar fuente")
            }
        }
        // Dividers go between source lines only, never before the first. multiple is true once
        // there is more than one line.
        form.fuentes.forEachIndexed { indice, linea ->
            if (indice > 0) AppDivider()
            FuentePagoFila(
                linea = linea,
                bloqueado = bloqueado,
                multiple = form.fuentes.size > 1,
                callbacks = callbacks,
            )
        }
        // The sum of sources and any rounding note appear only when both the gross amount and the
        // sum are positive. An empty or zero gross amount hides them.
        if ((form.montoBrutoCents ?: 0L) > 0L && form.sumaFuentesCents > 0L) {
            FilaDestacada(
                rotulo = "Suma de fuentes",
                valor = centavosADecimal(form.sumaFuentesCents).formatCurrencyWithSymbol(),
                fondo = cs.surfaceVariant.copy(alpha = 0.5f),
                color = cs.onSurfaceVariant,
            )
            // A rounding message takes precedence over the rounding summary. RedondeoResumen
            // appears only when there is no message and redondeoCents is non-zero.
            form.redondeoMensaje?.let { msg ->
                AppText(
                    text = msg,
                    color = cs.error,
                    style = ty.labelSmall,
                )
            } ?: run {
                if (form.redondeoCents != 0L) {
                    // A null gross amount reaches this point as 0, but the guard above already
                    // requires it to be positive.
                    RedondeoResumen(
                        redondeoCents = form.redondeoCents,
                        montoBrutoCents = form.montoBrutoCents ?: 0L,
                        sumaFuentesCents = form.sumaFuentesCents,
                    )
                }
            }
        }

        AppTextField(
            value = form.referenciaExterna,
            onValueChange = { callbacks.onReferencia(it) },
            modifier = Modifier.fillMaxWidth(),
            label = "Referencia externa (opcional)",
            leadingIcon = {
                Icon(
                    imageVector = AppIcons.Payments,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                )
            },
            enabled = !bloqueado,
        )
        // The counter shows the current length against 300.
        AppTextField(
            value = form.observacion,
            onValueChange = { callbacks.onObservacion(it) },
            modifier = Modifier.fillMaxWidth(),
            label = "Observación (opcional)",
            supportingText = "${form.observacion.length}/300",
            leadingIcon = {
                Icon(
                    imageVector = AppIcons.Payments,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                )
            },
            enabled = !bloqueado,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
        )
    }
}
