package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Caps how many sale lines an expanded row lists.
 */
private const val MAX_VENTAS_DETALLE = 5

private const val ASC_ACCION = "↑"

private const val DESC_ACCION = "↓"

private val PILL_HPAD = 6.dp
private val PILL_VPAD = 2.dp

/**
 * Fila de ítem de alerta con tap-to-expand, chevron y detalle animado.
 * Cuando [onClick] es null, la fila es estática sin chevron.
 */
@Composable
private fun FilaDesplegable(
    abierto: Boolean,
    descripcion: String,
    onClick: (() -> Unit)?,
    cabecera: @Composable RowScope.() -> Unit,
    detalle: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.desktopPointer(true).clickable(onClick = onClick) else Modifier)
            .padding(vertical = Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            cabecera()
            // The chevron is shown only for clickable rows, so a static row never suggests it can
            // expand.
            if (onClick != null) {
                AppIcon(
                    imageVector = if (abierto) AppIcons.expandLess else AppIcons.expandMore,
                    contentDescription = if (abierto) "Ocultar $descripcion" else "Ver $descripcion",
                    tint = AppTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The detail is composed only while abierto is true, and appears and disappears with an
        // animation.
        AnimatedVisibility(visible = abierto) {
            detalle()
        }
    }
}

@Composable
private fun VentasRestantes(lineas: Int, mostradas: Int) {
    val restantes = lineas - mostradas
    // Nothing is drawn when restantes is zero or negative. Exactly one remaining sale uses the
    // singular wording.
    if (restantes > 0) {
        AppText(
            text = if (restantes == 1) "y 1 venta más" else "y $restantes ventas más",
            modifier = Modifier.padding(start = 10.dp, top = 2.dp),
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun BajoCostoFila(prod: VentaBajoCostoProducto, abierto: Boolean, onClick: (() -> Unit)?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    FilaDesplegable(
        abierto = abierto,
        descripcion = "ventas",
        onClick = onClick,
        cabecera = {
            Column(modifier = Modifier.weight(1f)) {
                AppText(prod.nombreProducto, color = cs.onBackground, style = ty.bodyMedium.merge(TextStyle(fontWeight = FontWeight.SemiBold)))
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(modifier = Modifier.clip(AppTheme.shapes.pill).background(cs.error).padding(horizontal = PILL_HPAD, vertical = PILL_VPAD)) {
                    AppText(Money.format(prod.margenTotalPerdido), color = cs.onError, style = ty.labelMedium.merge(TextStyle(fontWeight = FontWeight.SemiBold)))
                }
                Spacer(modifier = Modifier.height(2.dp))
                AppText("a pérdida", color = cs.onError, style = ty.labelSmall.merge(TextStyle(fontWeight = FontWeight.Medium)))
            }
        },
        detalle = {
            Column(
                modifier = Modifier.padding(start = 10.dp, top = 4.dp, bottom = 2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // At most MAX_VENTAS_DETALLE sale lines are drawn. The rest are summarised by
                // VentasRestantes below.
                prod.ventas.take(MAX_VENTAS_DETALLE).forEach { v ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        AppIcon(imageVector = AppIcons.receipt, contentDescription = "Venta", tint = AppTheme.colorScheme.onSurfaceVariant)
                        AppText("x${v.cantidad}", color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.labelSmall.merge(TextStyle(fontWeight = FontWeight.Medium)))
                        AppText("→ ${Money.format(v.precioVenta)}", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelSmall)
                        // The arrow carries the sign and the amount is shown as an absolute value,
                        // so -12 shows "↓" followed by 12 formatted. A zero margin gets "↑".
                        AppText("Margen: ${if (v.margenLinea < 0) DESC_ACCION else ASC_ACCION} ${Money.format(v.margenLinea.abs())}", color = AppTheme.colorScheme.error, style = AppTheme.typography.labelSmall.merge(TextStyle(fontWeight = FontWeight.SemiBold)))
                    }
                }
                // The remainder is the total sale count minus the fixed cap, not the number of
                // rows drawn. For example, 8 sales gives "y 3 ventas más".
                VentasRestantes(prod.cantidadVentas, MAX_VENTAS_DETALLE)
            }
        },
    )
}
