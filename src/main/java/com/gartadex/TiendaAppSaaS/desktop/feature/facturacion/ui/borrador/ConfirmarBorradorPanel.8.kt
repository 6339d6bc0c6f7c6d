package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Contenido de una opcion de pago: icono y etiqueta, resaltada si esta seleccionada */
@Composable
private fun ColumnScope.SeccionPagoOption(
    icono: ImageVector,
    st:    ConfirmarBorradorUiState,
    tipo:  TipoPagoVenta,
    label: String
) = Column(
    modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
    verticalArrangement   = Arrangement.spacedBy(3.dp),
    horizontalAlignment   = Alignment.CenterHorizontally
) {
    // The icon has no content description because the label below it already names the option.
    AppIcon(icono, contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    // Only the option whose tipo equals st.tipoPago is bold. With distinct tipos, at most one
    // option is highlighted, and none is if tipoPago matches no option.
    AppText(label, style = AppTheme.typography.labelSmall,
        fontWeight = if (st.tipoPago == tipo) FontWeight.SemiBold else FontWeight.Normal)
}

// ── Helpers ───────────────────────────────────────────────────────────────────

/** Label del boton principal segun el estado */
@Composable
private fun RowScope.ConfirmarButtonLabel(
    st: ConfirmarBorradorUiState,
    cs: ColorScheme
) {
    // Branch order matters: isConfirmando is checked first, so the spinner wins even if
    // errorConfirmar is still true. The retry label shows only when no confirmation is running.
    when {
        st.isConfirmando -> {
            AppCircularProgressIndicator(
                modifier    = Modifier.size(18.dp),
                color       = cs.onPrimary,
                strokeWidth = Dimens.progressStroke
            )
            Spacer(Modifier.width(12.dp))
            AppText("Procesando…",
                fontWeight = FontWeight.Bold)
        }
        st.errorConfirmar -> {
            AppIcon(AppIcons.refresh, contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(10.dp))
            AppText("Reintentar",
                fontWeight = FontWeight.Bold)
        }
        else -> {
            AppIcon(AppIcons.shoppingCart, contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(10.dp))
            AppText(
                "Confirmar venta   ${st.total.enQ()}",
                fontWeight = FontWeight.Bold
            )
            // The keycap badge draws its colors from onPrimary, like the spinner, at reduced
            // alpha. This label only displays the shortcut and does no key handling.
            Spacer(Modifier.width(8.dp))
            // Quick-action badge — kbd-style keycap
            AppText(
                text  = "F12",
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.onPrimary.copy(alpha = 0.18f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color       = cs.onPrimary.copy(alpha = 0.85f),
                fontWeight  = FontWeight.Bold,
                style = AppTheme.typography.labelSmall,
            )
        }
    }
}

/** Label del boton del dialog de referencia vacia */
@Composable
private fun RowScope.DialogReferenciaVaciaLabel(
    referencia: String
) {
    // Blank means empty or whitespace-only, so a reference of spaces also shows "Confirmar sin
    // datos".
    AppText(
        if (referencia.isBlank()) "Confirmar sin datos" else "Confirmar"
    )
}
