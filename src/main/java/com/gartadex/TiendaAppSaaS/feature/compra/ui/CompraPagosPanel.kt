package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSimpleOutlinedTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Lays out the purchase header, the scrollable payment sections, the payment form and the dialogs.
// Nothing is shown unless the loaded detail belongs to the selected purchase.
@Composable
fun CompraPagosPanel(
    state: CompraUiState,
    puedePagar: Boolean,
    puedeAnular: Boolean,
    callbacks: CompraPagosCallbacks,
    modifier: Modifier = Modifier,
    puedeEditar: Boolean = false,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Returns with nothing drawn while no detail is loaded.
    val detalle = state.detalle ?: return
    // A detail left over from a previous selection is never drawn, so its payments cannot be shown
    // or acted on under another purchase.
    if (state.selectedId == null || detalle.id != state.selectedId) {
        return
    }

    val form = state.pagoForm
    val saldo = detalle.saldoPendiente
    // While a payment confirmation is submitting, closing, adding an adjustment and registering
    // are all disabled, so the panel cannot change under the request.
    val bloqueado = state.confirmarPago?.isSubmitting == true
    // The form shows only for an applied purchase with a balance above zero and with pay
    // permission. A zero or negative balance hides it, along with the adjustment button and the
    // footer.
    val mostrarFormulario = detalle.estadoCompra == "APLICADA" && saldo.signum() > 0 && puedePagar

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The weight pushes the close button to the end of the header row.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "Pagos de compra",
                    color = cs.onSurface,
                    style = ty.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
                ) {
                    EtiquetaValor(
                        rotulo = "Total",
                        valor = detalle.total.formatCurrencyWithSymbol()
                    )
                    EtiquetaValor(
                        rotulo = "Saldo",
                        valor = saldo.formatCurrencyWithSymbol()
                    )
                }
            }
            AppTooltip(text = "Volver al detalle (Esc)") {
                AppIconButton(
                    icon = AppIcons.close,
                    contentDescription = "Cerrar",
                    onClick = callbacks.onCerrar,
                    enabled = !bloqueado
                )
            }
        }

        // The current detail stays on screen while a reload runs, with the bar shown above it.
        if (state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // The weight makes this scrollable area take the height left after the header, so the
        // footer below stays visible however long the history gets.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceExtraLarge,
                    bottom = Dimens.spaceExtraLarge * 2,
                ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            ResumenPagoCompra(detalle = detalle)

            if (mostrarFormulario) {
                if (puedeEditar) {
                    AppOutlinedButton(
                        onClick = callbacks.onAgregarAjuste,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !bloqueado
                    ) {
                        AppIcon(AppIcons.add, contentDescription = null)
                        Spacer(Modifier.width(Dimens.spaceSmall))
                        AppText("Agregar ajuste del proveedor")
                    }
                } else {
                    // Without edit permission, a blocked-style button is still shown and still
                    // receives the adjustment callback.
                    AccionBloqueadaBoton(
                        texto = "Agregar ajuste del proveedor",
                        icon = AppIcons.add,
                        onClick = callbacks.onAgregarAjuste,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            TituloSeccion("Historial de pagos")
            if (detalle.pagos.isEmpty()) {
                AppText("Sin pagos registrados.", style = ty.bodySmall, color = cs.onSurfaceVariant)
            } else {
                detalle.pagos.forEach { pago ->
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        PagoResumen(pago)
                        // Only payments in "APLICADO" state can be voided, so payments in any
                        // other state get no button even with permission.
                        if (puedeAnular && pago.estadoPagoCompra == "APLICADO") {
                            AppTextButton(
                                onClick = { callbacks.onAnular(pago.id) },
                                modifier = Modifier.align(Alignment.End)
                            ) { AppText("Anular") }
                        }
                    }
                }
            }

            if (mostrarFormulario) {
                TituloSeccion("Registrar pago")
                FormularioPago(form, saldo, bloqueado, callbacks)
            }
        }

        // The footer sits outside the scroll area, so Close and Register stay reachable without
        // scrolling.
        if (mostrarFormulario) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.spaceExtraLarge,
                        vertical = Dimens.spaceMedium,
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                AppTextButton(onClick = callbacks.onCerrar, enabled = !bloqueado) {
                    AppText("Cerrar")
                }
                // The amount is in cents, and a null amount counts as 0. Registering needs a
                // positive amount and complete sources, besides not submitting.
                AppButton(
                    onClick = callbacks.onRegistrar,
                    enabled = !bloqueado &&
                        (form.montoBrutoCents ?: 0L) > 0L &&
                        form.fuentesCompletas,
                ) {
                    AppText("Registrar pago")
                }
            }
        }
    }

    // Dialogs are drawn after the panel and depend only on their own state, not on whether the
    // form is visible. The balance is passed in cents to match the form amounts.
    state.confirmarPago?.let { dialog ->
        ConfirmarPagoCompraDialog(
            form = form,
            saldoCents = saldo.aCentavos(),
            proveedor = detalle.nombreProveedor,
            dialog = dialog,
            callbacks = callbacks,
        )
    }

    state.anularPago?.let { dialog ->
        AccionCompraDialog(
            titulo = "Anular pago",
            accion = "Anular",
            isSubmitting = dialog.isSubmitting,
            error = dialog.error,
            onConfirm = callbacks.onConfirmarAnular,
            onDismiss = callbacks.onCerrarAnular,
            accionDestructiva = true,
        ) {
            AppText("Se revertirá el efecto contable y de caja del pago.")
            AppText(
                dialog.pago.montoBruto.formatCurrencyWithSymbol(),
                fontWeight = FontWeight.SemiBold
            )
            AppSimpleOutlinedTextField(
                value = dialog.motivo,
                onValueChange = callbacks.onMotivoAnulacionChange,
                modifier = Modifier.fillMaxWidth(),
                label = "Motivo *",
                isError = dialog.error != null,
                singleLine = false,
                minLines = 3,
            )
        }
    }
}
