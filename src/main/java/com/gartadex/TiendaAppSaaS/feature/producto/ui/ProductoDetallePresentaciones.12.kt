package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCodigoBarrasPreview
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.modulosCodigoBarras

// Fila de un código: etiqueta con punto de color opcional y, debajo, la figura del
// código de barras o, si no se puede dibujar, el código como texto.
@Composable
private fun CodigoFila(
    codigo: String,
    etiqueta: String,
    destacado: Boolean,
    color: Color? = null,
) {
    val cs = AppTheme.colorScheme
    // Dibujamos el código como figura siempre que sea un código válido; si no se puede
    // codificar, se muestra como texto plano.
    val dibujable = remember(codigo) { modulosCodigoBarras(codigo.trim()) != null }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Etiqueta encima, alineada a la izquierda.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Si la variante tiene Color, mostramos su punto de color junto a la etiqueta.
            if (color != null) ColorVariantePunto(color, 10.dp)
            // Weight and color follow different rules. A color dot alone makes the label SemiBold,
            // but only destacado switches its color to primary.
            AppText(
                text = etiqueta,
                style = AppTheme.typography.labelSmall,
                fontWeight = if (destacado || color != null) FontWeight.SemiBold else FontWeight.Normal,
                color = if (destacado) cs.primary else cs.onSurfaceVariant,
            )
        }
        // dibujable is recomputed only when codigo changes. The check trims surrounding whitespace
        // before encoding, and a null result from modulosCodigoBarras sends the row to the text
        // fallback below.
        if (dibujable) {
            // Figura del código con borde.
            AppCodigoBarrasPreview(
                codigo = codigo,
                modifier = Modifier.border(1.dp, AppDividerColor, AppTheme.shapes.large),
            )
        } else {
            // Fallback for a code that cannot be encoded. A highlighted row gets a primary tint at
            // 10% opacity; otherwise it uses the plain surface color.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.small)
                    .background(if (destacado) cs.primary.copy(alpha = 0.10f) else cs.surface)
                    .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Monospace gives every character the same width, so codes of equal length line up
                // across rows.
                AppText(
                    text = codigo,
                    style = AppTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    color = cs.onSurface,
                    // Ocupa el ancho restante de la fila.
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
