package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun ConfirmarPagoCompraDialog(
    form: PagoCompraFormState,
    saldoCents: Long,
    proveedor: String,
    dialog: ConfirmarPagoDialogState,
    callbacks: CompraPagosCallbacks,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A missing amount counts as zero, so a zero balance alone makes this read as a cancellation.
    val brutoCents = form.montoBrutoCents ?: 0L
    // A payment that settles the whole balance counts as a cancellation
    val esCancelacion = form.tipoPagoCompra == "CANCELACION" || saldoCents - brutoCents == 0L
    val descuentoCents = form.descuentoFinancieroCents ?: 0L
    // Only the gross amount is taken off here, so the discount does not change it. A saldo of
    // 10000 and monto of 4000 give 6000, and overpaying gives a negative value.
    val saldoDespues = saldoCents - brutoCents
    val bloqueadoAbono = form.abonoDejaSoloRedondeo(saldoCents)
    val enviando = dialog.isSubmitting
    // The dialog cannot be dismissed while the payment is being submitted
    val onDismiss = remember(enviando, callbacks) {
        {
            if (!enviando) {
                callbacks.onCerrarConfirmar()
            }
        }
    }
    AppDialog(onDismiss, Modifier, 460.dp, !enviando, !enviando) {
        // Cents become two decimals by dividing by 100.0, so 12345 shows as "123.45". The
        // separator follows the default locale and may be a comma.
        val fmt = { cents: Long -> "%.2f".format(cents / 100.0) }
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            TituloSeccion(if (esCancelacion) "Confirmar cancelación" else "Confirmar abono")
            AppText(proveedor, style = ty.bodyMedium, color = cs.onSurface)
            EtiquetaValor("Saldo", fmt(saldoCents))
            EtiquetaValor("Monto", fmt(brutoCents))
            // A discount row shows for any nonzero value, including a negative one.
            if (descuentoCents != 0L) {
                EtiquetaValor("Descuento", fmt(descuentoCents))
            }
            EtiquetaValor("Saldo después", fmt(saldoDespues))
            if (bloqueadoAbono) {
                AppText("El abono deja solo un saldo de redondeo", style = ty.bodySmall, color = cs.error)
            }
            TextButton(onClick = callbacks.onCerrarConfirmar, enabled = !enviando) {
                AppText("Cancelar")
            }
        }
    }
}

@Composable
private fun TituloSeccion(texto: String) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            texto,
            style = AppTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onSurface
        )
        AppDivider()
    }
}

@Composable
fun EtiquetaValor(rotulo: String, valor: String) {
    val cs = AppTheme.colorScheme
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
        AppText(rotulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        AppText(valor, style = AppTheme.typography.bodySmall.merge(TNUM), fontWeight = FontWeight.SemiBold, color = cs.onSurface)
    }
}
