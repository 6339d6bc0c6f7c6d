package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.ceil
import kotlin.math.roundToLong

@Composable
private fun PillEtapa(texto: String, destacada: Boolean) {
    val c = AppTheme.colorScheme
    // Highlighted pills get a 12 % primary tint; the rest use the neutral container colour.
    Box(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(
                if (destacada) c.primary.copy(alpha = 0.12f) else c.surfaceContainerHigh,
            )
            .padding(horizontal = 7.dp, vertical = 3.dp),
    ) {
        AppText(
            texto,
            color = if (destacada) c.primary else c.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun FilaIcono(icono: ImageVector, texto: String) {
    val c = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Null content description, since the text beside the icon carries the meaning.
        AppIcon(icono, null, modifier = Modifier.size(16.dp), tint = c.onSurfaceVariant)
        AppText(
            texto,
            color = c.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}

/** Costo × margen → precio sugerido, redondeado hacia arriba al paso del tipo de redondeo. */
private fun precioSugerido(costo: Double, margenPct: Int, tipo: TipoRedondeo): Double {
    // Con margen de 100 % o más no se aplica el margen (evita dividir por cero o por negativo).
    val crudo = if (margenPct >= 100) costo else costo / (1.0 - margenPct / 100.0)
    // Margin is a share of the price, so cost 10 at 20 % gives 10 / 0.8 = 12.5. Rounding only goes
    // up, to a multiple of tipo.paso: a step of 1.0 turns 12.5 into 13.0.
    return ceil(crudo / tipo.paso) * tipo.paso
}

private fun quetzales(v: Double): String {
    // Works in whole cents so both decimals come from integer math. padStart keeps 5 cents as
    // "05", so 12.5 prints as "Q12.50".
    val c = (v * 100).roundToLong()
    return "Q${c / 100}.${(c % 100).toString().padStart(2, '0')}"
}

@Preview(name = "Ventas - escenas", widthDp = 420, heightDp = 1200)
@Composable
private fun VentasPreviewPreview() {
    // Renders the preview with a default form state.
    TiendaAppSaaSTheme { VentasPreview(ConfiguracionVentasFormState()) }
}
