package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

// ── Sub-panel: Botón confirmar ─────────────────────────────────────────────────

@Composable
private fun ConfirmarButton(
    st:          ConfirmarBorradorUiState,
    habilitado:  Boolean,
    onClick:     () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Box(
        Modifier.fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
    ) {
        AppButton(
            onClick  = onClick,
            // Stays clickable after a failed confirmation so the user can retry
            enabled  = habilitado || (st.errorConfirmar && !st.isConfirmando),
            isDanger = st.errorConfirmar,
            modifier = Modifier.fillMaxWidth(),
        ) {
            confirmarButtonContent(st, cs)
        }
    }
}

// ── Dialog: referencia bancaria vacía ─────────────────────────────────────────

@Composable
private fun DialogReferenciaVacia(
    referencia:    String,
    tipoPago:      TipoPagoVenta,
    onReferencia:  (String) -> Unit,
    onConfirmar:   () -> Unit,
    onDismiss:     () -> Unit,
) {
    // Only TARJETA asks for an authorization number; every other payment type asks for a bank
    // reference.
    val label = if (tipoPago == TipoPagoVenta.TARJETA) "Número de autorización"
    else                              "Referencia bancaria"
    // Remembered so the requester passed into the content stays the same across recompositions.
    val foco = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached to a node, so a failure is
    // swallowed and the dialog simply opens unfocused. Keyed on Unit, this runs once per showing.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    AppDialog(onDismiss = onDismiss, widthDp = 440.dp) {
        dialogReferenciaVaciaContent(referencia, onReferencia, foco, label, onDismiss, onConfirmar)
    }
}
