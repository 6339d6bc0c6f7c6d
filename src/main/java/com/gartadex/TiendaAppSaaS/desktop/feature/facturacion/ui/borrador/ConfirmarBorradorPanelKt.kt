/*
 * Two composables draw the payment-confirmation panel from a ConfirmarBorradorUiState. TotalHeader
 * only displays values. SeccionPago also sends each user edit back through a
 * ConfirmarBorradorAcciones callback and calls onSubmit when Enter is pressed in the cash field.
 * Apart from a remembered FocusRequester, neither composable keeps state of its own: every
 * selection, amount and warning is read from the state, so the screen changes only after the
 * actions update that state and recomposition runs.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.AvisoBox
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.FilaMonto
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.SectionLabel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior

// Draws the total header of the confirmation panel: the total amount, the client name,
// the payment method and the item count.
@Composable
internal fun TotalHeader(st: ConfirmarBorradorUiState) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography

    // The modifier order matters here. clip comes before background so the fill follows the
    // rounded large shape, and padding comes last so the content sits inside the coloured area
    // rather than pushing the fill inward.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colors.primaryContainer)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppText(
            text = "TOTAL A COBRAR",
            style = type.labelSmall,
            color = colors.onPrimaryContainer.copy(alpha = 0.65f),
        )
        AppText(
            text = st.total.enQ(),
            style = type.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = colors.onPrimaryContainer,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    imageVector = AppIcons.person,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = colors.onPrimaryContainer.copy(alpha = 0.7f),
                )
                // With one line and an ellipsis, a long client name is cut short instead of
                // wrapping and growing the header's height.
                AppText(
                    text = st.clienteNombre,
                    style = type.labelSmall,
                    color = colors.onPrimaryContainer.copy(alpha = 0.8f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // This when is used as an expression with no else branch, so adding a ModalidadPago
            // value will not compile until a label for it is added here.
            val modLabel = when (st.modalidadPago) {
                ModalidadPago.CONTADO -> "Contado"
                ModalidadPago.ABONADO -> "Abonado"
                ModalidadPago.CREDITO -> "Crédito"
            }
            AppText(
                text = modLabel,
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(colors.onPrimaryContainer.copy(alpha = 0.15f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                style = type.labelSmall,
                color = colors.onPrimaryContainer,
            )
        }

        // This counts entries in st.lineas, whatever each entry holds. A count of 1 reads "1
        // artículo", while 0 or 3 read "0 artículos" or "3 artículos".
        val articulos = st.lineas.size
        AppText(
            text = "$articulos ${if (articulos == 1) "artículo" else "artículos"}",
            style = type.labelSmall,
            color = colors.onPrimaryContainer.copy(alpha = 0.6f),
        )
    }
}

/**
 * Sección de pago del panel: selector del método de pago, campos de monto
 * según el tipo de pago y la línea de error.
 */
@Composable
internal fun SeccionPago(
    st: ConfirmarBorradorUiState,
    acciones: ConfirmarBorradorAcciones,
    onSubmit: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // remember keeps the same FocusRequester across recompositions, so the effect below and the
    // cash field's focusRequester modifier share one instance.
    val efectivoFoco = remember { FocusRequester() }
    // The key is st.tipoPago, so the effect runs on first composition and again only when the
    // payment type changes. Switching to EFECTIVO moves the cursor into the cash field.
    // runCatching absorbs the exception requestFocus throws if the requester is not yet attached
    // to a placed node.
    LaunchedEffect(st.tipoPago) {
        if (st.tipoPago == TipoPagoVenta.EFECTIVO) {
            runCatching { efectivoFoco.requestFocus() }
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionLabel("Método de pago", AppIcons.payments)

        // Selección de tipo de pago
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // One card is drawn per TipoPagoVenta entry, in the enum's declaration order. Each
            // card has weight(1f), so the row's width is split equally among them.
            TipoPagoVenta.entries.forEach { tipo ->
                val (icono, label) = when (tipo) {
                    TipoPagoVenta.EFECTIVO      -> AppIcons.payments       to "Efectivo"
                    TipoPagoVenta.TARJETA       -> AppIcons.creditCard     to "Tarjeta"
                    TipoPagoVenta.TRANSFERENCIA -> AppIcons.accountBalance to "Transfer."
                }
                // The card does not change its selection itself. A click only calls
                // acciones.onTipoPago, and the highlight moves once the state's tipoPago changes.
                AppSelectableCard(
                    selected = st.tipoPago == tipo,
                    onClick  = { acciones.onTipoPago(tipo) },
                    modifier = Modifier.weight(1f),
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        modifier            = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    ) {
                        Icon(
                            imageVector        = icono,
                            contentDescription = null,
                            tint               = if (st.tipoPago == tipo) AppTheme.colorScheme.primary else AppTheme.colorScheme.onSurfaceVariant,
                            modifier           = Modifier.size(Dimens.iconMedium),
                        )
                        AppText(
                            text       = label,
                            style      = AppTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium),
                            color      = if (st.tipoPago == tipo) AppTheme.colorScheme.primary else AppTheme.colorScheme.onSurfaceVariant,
                            textAlign  = TextAlign.Center,
                            maxLines   = 1,
                            overflow   = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }

        // Monto del abono si modalidad = ABONADO
        if (st.modalidadPago == ModalidadPago.ABONADO) {
            // This field appears only for the ABONADO modality. The warning text depends only on
            // st.advertenciaCobrarExcesivo, which is worked out outside this composable.
            AppMoneyField(
                cents               = st.montoCobrarCents,
                onCentsChange            = acciones.onMontoCobrar,
                label                    = "Monto del abono",
                modifier                 = Modifier.fillMaxWidth(),
                supportingText           = if (st.advertenciaCobrarExcesivo)
                    "El monto supera el doble del total. ¿Es correcto?" else null,
                clearBehavior            = ClearBehavior.SET_NULL,
                textAlign                = TextAlign.End,
            )
        }

        // Campos según el método de pago
        when (st.tipoPago) {
            // Cash is the only payment type that shows a received-amount field, a change row, and
            // the Enter-to-submit shortcut.
            TipoPagoVenta.EFECTIVO -> {
                AppMoneyField(
                    cents    = st.montoRecibidoCents,
                    onCentsChange = acciones.onMontoRecibido,
                    label         = "Efectivo recibido",
                    modifier      = Modifier
                        .fillMaxWidth()
                        .focusRequester(efectivoFoco)
                        .onPreviewKeyEvent { ev ->
                            if (
                                ev.type == KeyEventType.KeyDown && ev.key == Key.Enter
                            ) {
                                onSubmit(); true
                            } else false
                        },
                    isError          = st.advertenciaMontoInsuficiente,
                    supportingText = if (st.advertenciaMontoInsuficiente)
                        "El efectivo recibido no cubre el monto a cobrar" else null,
                    clearBehavior  = ClearBehavior.SET_NULL,
                    textAlign      = TextAlign.End,
                )

                // Cambio a devolver
                if (st.cambio.signum() > 0) {
                    FilaMonto(
                        label = "Cambio a devolver",
                        valor = st.cambio.enQ(),
                        valorColor = cs.successGreen,
                    )
                    // This warning sits inside the positive-change branch, so it cannot appear
                    // when there is no change to return, even if the flag is set.
                    if (st.advertenciaMontoExcesivo) {
                        AvisoBox(
                            texto  = "Monto muy alto, supera el doble a cobrar. ¿Verificaste los ceros?",
                            fondo  = cs.warningContainer,
                            acento = cs.warningAccent,
                            icono  = AppIcons.warning,
                        )
                    }
                }
            }
            // TARJETA and TRANSFERENCIA both bind st.referencia and acciones.onReferencia.
            // Whatever the state holds for referencia appears under either label, and only the
            // label and the icon differ.
            TipoPagoVenta.TARJETA -> {
                AppTextField(
                    value         = st.referencia,
                    onValueChange = acciones.onReferencia,
                    modifier      = Modifier.fillMaxWidth(),
                    label         = "Número de autorización",
                    leadingIcon   = { Icon(AppIcons.creditCard, contentDescription = null) },
                )
            }
            TipoPagoVenta.TRANSFERENCIA -> {
                AppTextField(
                    value         = st.referencia,
                    onValueChange = acciones.onReferencia,
                    modifier      = Modifier.fillMaxWidth(),
                    label         = "Referencia bancaria",
                    leadingIcon   = { Icon(AppIcons.accountBalance, contentDescription = null) },
                )
            }
        }

        // The error line is drawn only when errorPago is non-null, and it sits after every payment
        // field regardless of the chosen type.
        st.errorPago?.let {
            AppText(
                text  = it,
                style = AppTheme.typography.labelSmall,
                color = cs.error,
            )
        }
    }
}
