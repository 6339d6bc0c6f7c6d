package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Header of the "transfers to other sources" section of the movement table,
// followed by a divider.
@Composable
private fun encabezadoTransferencias(cs: ColorScheme, ty: Typography) {
    // The surface tint is 60% opaque, so the content behind the header shows through.
    Row(
        modifier              = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerHigh.copy(alpha = 0.6f))
            .padding(horizontal = Dimens.spaceLarge, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // A 7dp marker in the badge shape, filled with the secondary color.
        Box(
            modifier = Modifier
                .size(7.dp)
                .clip(AppTheme.badgeShape)
                .background(cs.secondary)
        )
        AppText(
            text  = "Transferencias a otras fuentes",
            style = ty.labelSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
    // Emitted after the Row, not inside it, so it sits below the header in the caller's layout.
    AppDivider()
}

/**
 * Keys each movement by its id, so two movements that share an id get the same key.
 */
private val claveMovimiento: (MovimientoFuenteResponse) -> Any = { it.id }
/**
 * Declared once at top level, so every caller gets the same lambda instance rather than a new one
 * on each recomposition. It hands the movement to the receiver's onVerMovimiento.
 */
private val alVerMovimiento: CajaResumenAcciones.(MovimientoFuenteResponse) -> Unit =
    { accioneMovimiento -> onVerMovimiento(accioneMovimiento) }

// The receiver is the id of the selected movement, or null when none is selected.
private val esSeleccionado: Long?.(MovimientoFuenteResponse) -> Boolean =
    { this != null && it.id == this }

// ── Helper: botón cerrar detalle ──────────────────────────────────────────────

@Composable
private fun botonCerrar(onCerrar: () -> Unit, cs: ColorScheme) {
    AppIconButton(onClick = onCerrar) {
        AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}
