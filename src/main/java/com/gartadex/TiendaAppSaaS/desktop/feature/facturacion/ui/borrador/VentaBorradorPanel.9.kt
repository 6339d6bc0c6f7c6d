package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.AvisoBox
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.DateField
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.InfoCreditoPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.enQ
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.fechaVisible
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws the credit and due-date notices of the draft sale panel for the selected
// payment method (only for ABONADO and CREDITO).

@Composable
private fun CfgPanelBorrador(
    st: VentaBorradorUiState,
    habilitado: Boolean,
    onFecha: (String) -> Unit
) {
    val cs = AppTheme.colorScheme
    // Other payment methods draw nothing at all, including the due-date field.
    if (st.tipoPagoSeleccionado != MetodoPago.ABONADO && st.tipoPagoSeleccionado != MetodoPago.CREDITO)
        return
    val info = st.clienteInfoPago
    // Converts the total to cents so it can be compared with saldoDisponible, which the checks
    // below treat as cents. For example, 12.50 becomes 1250. Any digits past the second decimal
    // are dropped.
    val totalCents = st.total.movePointRight(2).toLong()
    // Falls back to an empty amount when there is no client info or balance.
    val disponible = info?.saldoDisponible?.let { enQ(it) } ?: ""

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {

        if (st.tipoPagoSeleccionado == MetodoPago.ABONADO) {
            // For ABONADO, the over-limit warning appears only when credit is actually usable. It
            // is advisory and does not block the sale.
            if (info != null && info.permiteCredito && !info.bloqueado && !info.sinLineaCredito) {
                if (totalCents > info.saldoDisponible)
                    AvisoBox(
                        "El total supera el crédito disponible del cliente ($disponible). Si el abono no cubre lo suficiente, no podrás cobrar a crédito.",
                        getWarningContainer(cs), getWarningAccent(cs), AppIcons.warning
                    )
            }
        } else {

            // Only the first matching notice is shown. The checks run in this order: no credit, no
            // credit line, blocked, then total over available. A blocked client never gets the
            // over-limit warning.
            if (info != null && !info.permiteCredito)
                AvisoBox(
                    "Este cliente no tiene crédito habilitado. Selecciona otro método.",
                    cs.errorContainer, cs.error, AppIcons.info
                )
            else if (info != null && info.sinLineaCredito)
                AvisoBox(
                    "Sin límite de crédito configurado. Selecciona otro método.",
                    cs.errorContainer, cs.error, AppIcons.info
                )
            else if (info != null && info.bloqueado)
                AvisoBox(
                    "El crédito de este cliente está bloqueado.",
                    cs.errorContainer, cs.error, AppIcons.info
                )
            else if (info != null && totalCents > info.saldoDisponible)
                AvisoBox(
                    "El total supera el crédito disponible del cliente ($disponible). Puedes continuar; se validará al cobrar.",
                    getWarningContainer(cs), getWarningAccent(cs), AppIcons.warning
                )
        }

        // Shown once a client is selected, even while info is still loading or null.
        if (st.clienteId != null)
            InfoCreditoPanel(info = info, cargando = st.cargandoClienteInfo)

        if (habilitado) {
            DateField(
                value        = st.fechaVencimiento,
                label        = "Vencimiento",
                onValueChange = onFecha,
                isError      = st.errorFechaVencimiento
            )
        } else {
            // Read-only view when editing is disabled, with a placeholder for a blank date.
            AppText(
                text = "Vencimiento: ${fechaVisible(st.fechaVencimiento).ifBlank { "Sin fecha seleccionada" }}",
                style = AppTheme.typography.bodyMedium
            )
        }
    }
}
