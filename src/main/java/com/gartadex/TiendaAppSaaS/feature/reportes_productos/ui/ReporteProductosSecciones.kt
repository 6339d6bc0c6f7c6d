package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoKpis
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

// Cifras tabulares para que los números se alineen en columnas.
val TNUM = TextStyle(fontFeatureSettings = "tnum")

// Porcentaje redondeado a entero; "—" si no hay valor.
internal fun Decimal?.pctEntero() = this?.let { "${it.toFixed(0)}%" } ?: "—"
// Cantidad tal como la formatea `Decimal.toString()`.
internal fun Decimal.formatCantidad(): String = toString()

// ===========================================================================
// KPIs (hero utilidad + Motor/Fuga lado a lado + Concentración con pareto)
// ===========================================================================

@Composable
internal fun KpisBloque(
    kpis: ProductoKpis,
    scatter: List<ScatterPunto>,
    onProductoClick: (Long) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        // Hero ancho completo
        HeroUtilidadCard(kpis = kpis)

        // Motor + Fuga lado a lado, misma altura (Row con IntrinsicSize.Min)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1f on both cards splits the width left after the spacing evenly between them.
            MotorCard(
                motor = kpis.motor,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                onProductoClick = onProductoClick,
            )
            FugaCard(
                fuga = kpis.fuga,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                onProductoClick = onProductoClick,
            )
        }

        // Concentración con pareto debajo
        ConcentracionCard(
            concentracionPct = kpis.concentracionTop5Pct,
            scatter = scatter,
        )
    }
}

// ===========================================================================
// Hero: Utilidad Total Estimada
// ===========================================================================

@Composable
private fun HeroUtilidadCard(kpis: ProductoKpis) {
    val cs = AppTheme.colorScheme
    val typography = AppTheme.typography

    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(Dimens.spaceXxLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "Utilidad total estimada",
                    style = typography.labelMedium,
                    color = cs.primary,
                )
                Spacer(Modifier.width(Dimens.spaceMedium))
            }

            // The hero figure is shown with no decimals.
            UtilidadDisplay(
                value = kpis.utilidadTotalNeta,
                color = cs.primary,
                decimals = 0,
                style = typography.displayLarge,
            )

            val margenColor =
                when {
                    kpis.margenGlobal == null -> cs.onSurfaceVariant
                    // The null case is handled first so signum only runs on a present value. Zero
                    // margin stays in the primary color, and only a negative margin turns to the
                    // error color.
                    kpis.margenGlobal.signum() < 0 -> cs.error
                    else -> cs.primary
                }
            AppDecimalText(
                value = kpis.margenGlobal,
                suffix = " margen global (netos)",
                style = typography.bodyLarge,
                color = margenColor,
                fontWeight = FontWeight.SemiBold,
            )

            // This gap adds to the column's own spacedBy spacing, separating the return rate from
            // the margin line.
            Spacer(Modifier.height(Dimens.spaceXSmall))

            // A null return rate shows "—" instead of a percentage.
            Text(
                text = "Devoluciones ${kpis.tasaDevolucionGlobal.pctEntero()}",
                style = typography.bodySmall,
                color = cs.onSurfaceVariant,
            )
        }
    }
}

// ===========================================================================
// Utilidades numéricas
// ===========================================================================

private val MARGEN_PISO_PLAUSIBLE = Decimal("-100")
/**
 * True only when this is strictly below otro, judged by the sign of the difference. Equal values
 * give false.
 */
private fun Decimal.menorQue(otro: Decimal): Boolean = minus(otro).signum() < 0

// Conversión segura a Float: pasa por Double y devuelve 0f si el texto no es
// numérico o el valor queda fuera del rango de Float.
private fun Decimal.grafica(): Float {
    // Any text that does not parse as a number is drawn as 0f rather than throwing.
    val d = toString().toDoubleOrNull() ?: return 0f
    val f = d.toFloat()
    // A Double beyond Float range becomes Infinity after toFloat (for example 1e39), and NaN fails
    // every comparison. This check sends both to 0f, so a chart only receives finite values.
    return if (kotlin.math.abs(f) <= Float.MAX_VALUE) f else 0f
}
