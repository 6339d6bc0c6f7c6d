package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.dinero
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

// Lists each resale level with its cost, resale price, margin and profit; the level with the
// highest total profit is highlighted when there is more than one.
@Composable
private fun ReventaNiveles(nombrePresentacion: String, niveles: List<NivelReventa>) {
    val cs = AppTheme.colorScheme
    // Null only when the list is empty, in which case the loop below draws nothing.
    val mejorTotal = niveles.maxOfOrNull { it.gananciaTotal }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .border(1.dp, appDividerColor, AppTheme.shapes.large)
            .padding(14.dp),
    ) {
        niveles.forEachIndexed { i, n ->
            val ultimo = i == niveles.lastIndex
            // Float-style tolerance: totals within 0.001 of the maximum count as best, so ties all
            // get highlighted (12.0 and 11.9995 both do). A single level is never marked best,
            // since there is nothing to compare.
            val mejor = mejorTotal != null && niveles.size > 1 && n.gananciaTotal >= mejorTotal - 0.001

            // IntrinsicSize.Min gives the row a definite height, so the icon column's
            // fillMaxHeight and the connector's weight can stretch to match the text column.
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                Column(Modifier.fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        Modifier.size(26.dp).clip(CircleShape).background(cs.primary.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center,
                    ) { AppIcon(AppIcons.inventory2, contentDescription = null, Modifier.size(14.dp), tint = cs.primary) }
                    if (!ultimo) {
                        // Vertical connector line that fills whatever height is left under the
                        // icon, linking it to the next level. It is omitted on the last level so
                        // the line doesn't dangle.
                        Box(Modifier.weight(1f).width(2.dp).padding(vertical = 2.dp).background(appDividerColor))
                    }
                }

                Spacer(Modifier.width(Dimens.spaceMedium))

                // The 14.dp bottom gap separates levels, and the connector spans it. The last
                // level drops it so the card's own padding isn't doubled.
                Column(Modifier.weight(1f).padding(bottom = if (ultimo) 0.dp else 14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // A whole (unsplit) level shows the presentation name instead of its
                            // own name.
                            AppText(
                                if (n.esEntera) "$nombrePresentacion (entera)" else n.nombre,
                                color = cs.onSurface,
                                style = AppTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                            AppText(
                                if (n.esEntera) "Sin partir" else "${n.porPresentacion} por $nombrePresentacion",
                                color = cs.onSurfaceVariant,
                                style = AppTheme.typography.labelSmall,
                            )
                        }
                        AppText(
                            "${pct(n.margenPct)} margen",
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(cs.successGreen.copy(alpha = 0.14f))
                                .padding(horizontal = Dimens.spaceMedium, vertical = 3.dp),
                            color = cs.successGreen,
                            style = AppTheme.typography.labelSmall,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        MiniCifra(Modifier.weight(1f), "Le cuesta", dinero(n.costoCliente), cs.onSurfaceVariant)
                        MiniCifra(Modifier.weight(1f), "La revende a", dinero(n.precioReventa), cs.onSurface, true)
                        // When this level is best, the label, colour and emphasis all switch
                        // together.
                        MiniCifra(
                            Modifier.weight(1f),
                            if (mejor) "Gana (mejor)" else "Gana por $nombrePresentacion",
                            dinero(n.gananciaTotal),
                            if (mejor) cs.successGreen else cs.onSurface,
                            mejor,
                        )
                    }
                }
            }
        }
    }
}
