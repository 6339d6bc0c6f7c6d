package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** `fontFeatureSettings = "tnum"`: cifras tabulares para alinear los importes. */
private val TNUM_FISCAL = TextStyle(fontFeatureSettings = "tnum")

/**
 * Leyenda de IVA: punto de color `9×9` + rótulo (labelMedium, onSurfaceVariant)
 * y, debajo, el valor (titleMedium SemiBold, una línea con elipsis, con `tnum`).
 * `modifier` lo aporta el llamador.
 */
@Composable
fun LeyendaIva(
    color: Color,
    rotulo: String,
    valor: String,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // clip comes before background so the colour fills only the shape.
            Box(
                Modifier.size(9.dp).clip(AppTheme.shapes.extraSmall).background(color),
            )
            AppText(
                text = rotulo,
                style = AppTheme.typography.labelMedium,
                color = colorScheme.onSurfaceVariant,
            )
        }
        // The single line with ellipsis cuts a long value instead of wrapping it. The card's main
        // value has no such limit.
        AppText(
            text = valor,
            style = AppTheme.typography.titleMedium.merge(TNUM_FISCAL),
            color = colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Tarjeta de métrica: título con punto de color [punto], valor grande con
 * cifras tabulares, meta izquierda/derecha opcionales y contenido [extra]
 * al final.
 */
@Composable
private fun MetricaCard(
    titulo: String,
    punto: Color,
    valor: String,
    // Sin valor por defecto: el llamador declara ambas; null quita esa zona.
    metaIzq: Pair<String, String>?,
    metaDer: Pair<String, String>?,
    modifier: Modifier = Modifier,
    // null = tarjeta no interactiva.
    onClick: (() -> Unit)? = null,
    /** Contenido adicional tras las meta. Default vacío. */
    extra: @Composable ColumnScope.() -> Unit = {},
) {
    val colorScheme = AppTheme.colorScheme
    val t = AppTheme.typography
    // fillMaxWidth is applied after the caller's modifier, so the card always takes the full width
    // the caller allows.
    AppElevatedCard(
        modifier = modifier.fillMaxWidth(),
        onClick = onClick,
    ) {
        Column(Modifier.padding(16.dp)) {
            // Título + punto con el color de la métrica.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(10.dp)
                        .clip(AppTheme.shapes.extraSmall)
                        .background(punto),
                )
                // This 6dp gap matches the spacedBy(6.dp) in LeyendaIva.
                androidx.compose.foundation.layout.Spacer(Modifier.width(6.dp))
                AppText(
                    text = titulo,
                    style = t.labelMedium,
                    color = colorScheme.onSurfaceVariant,
                )
            }
            androidx.compose.foundation.layout.Spacer(Modifier.height(4.dp))
            // Valor: numérico tabular (alineación limpia en matrices), sin cambiar tamaño.
            AppText(
                text = valor,
                style = t.headlineMedium.merge(TNUM_FISCAL),
                color = colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )

            // The outer Row is always composed. With both metas null it has no children.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cada meta es condicional; si faltan ambas no se dibuja la fila.
                if (metaIzq != null || metaDer != null) {
                    // This inner Row is composed even when metaIzq is null. It then has no
                    // children and takes no width.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each Pair is shown as its two strings joined by one space: Pair("+5%",
                        // "vs mes") reads "+5% vs mes".
                        metaIzq?.let { (texto, detalle) ->
                            AppText(text = "$texto $detalle", style = t.labelSmall, color = colorScheme.onSurfaceVariant)
                        }
                    }
                    metaDer?.let { (texto, detalle) ->
                        if (metaIzq == null) {
                            // weight(1f) takes all the width left in the outer Row, so metaDer
                            // ends up at the right edge. With metaIzq present there is no spacer,
                            // and metaDer follows the left group directly.
                            Spacer(Modifier.weight(1f))
                        }
                        AppText(text = "$texto $detalle", style = t.labelSmall, color = colorScheme.onSurfaceVariant)
                    }
                }
            }
            // extra runs inside the padded Column with its ColumnScope receiver, so its content
            // stacks below the meta row.
            extra()
        }
    }
}
