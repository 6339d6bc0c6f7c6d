package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import kotlin.math.roundToLong

/** Fila de un nivel de subdivisión: número · cantidad · unidad · quitar. */
@Composable
private fun NivelSubdivision(
    index: Int,
    item: SubdivisionItem,
    enabled: Boolean,
    onUnidad: () -> Unit,
    onCantidad: (Int) -> Unit,
    onQuitar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Borrador local de la cantidad; se reinicia cuando cambia item.cantidad.
    var cantidadDraft by remember(item.cantidad) { mutableStateOf(item.cantidad.toString()) }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surface)
            .padding(horizontal = Dimens.spaceSmall, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Nivel = su posición en la jerarquía (empieza en 1).
        Box(
            Modifier.size(22.dp).clip(CircleShape).background(cs.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // index is zero-based, so the badge shows it plus one.
            AppText((index + 1).toString(), style = AppTheme.typography.labelSmall, color = cs.onPrimaryContainer, fontWeight = FontWeight.Bold)
        }
        // Cantidad.
        AppTextField(
            value = cantidadDraft,
            onValueChange = { v ->
                val s = v.trim()
                cantidadDraft = s.filter { c -> c.isDigit() }
                if (s.isBlank()) onCantidad(0) else s.toIntOrNull()?.let { onCantidad(it) }
            },
            modifier = Modifier.width(84.dp),
            enabled = enabled, singleLine = false, textAlign = TextAlign.Center,
        )
        // Unidad: tarjeta clicable que llama a onUnidad.
        Row(
            Modifier
                .weight(1f)
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onUnidad)
                .padding(horizontal = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A blank name means no unit has been chosen yet, so the card shows a placeholder in
            // the muted color.
            val vacio = item.nombre.isBlank()
            AppText(
                if (vacio) "Seleccionar" else item.nombre,
                style = AppTheme.typography.bodySmall,
                color = if (vacio) cs.onSurfaceVariant else cs.onSurface,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The icon has no content description.
            AppIcon(AppIcons.straighten, null, Modifier.size(14.dp), tint = cs.onSurfaceVariant)
        }
        // Quitar nivel, con tooltip.
        AppTooltip("Quitar nivel") {
            // Removal is blocked along with the rest of the row when enabled is false.
            AppIconButton(onClick = onQuitar, enabled = enabled) {
                AppIcon(AppIcons.delete, null, Modifier.size(16.dp), tint = cs.error)
            }
        }
    }
}

/** Monto en quetzales con 2 decimales ("Q0.00"). */
private fun dinero(v: Double): String = "Q" + (v * 100).roundToLong().formatoCentavos()

/** Margen con 1 decimal quitando el ".0" si es entero ("25", "12.5"). */
private fun fmtMargen(v: Double): String {
    // Rounds to one decimal by scaling by 10: 12.46 → 124.6 → 125 → 12.5. roundToLong throws on
    // NaN.
    val r = (v * 10).roundToLong() / 10.0
    // A whole value such as 25.0 equals its Long conversion and prints as "25"; otherwise
    // Double.toString keeps the decimal, as in "12.5".
    return if (r == r.toLong().toDouble()) r.toLong().toString() else r.toString()
}

/** Costo redondeado a 6 decimales; los enteros se muestran con ".00" ("0.00", "1.25"). */
private fun fmtCosto(v: Double): String {
    // Scales by a million to keep six decimals: 1.2500004 → 1250000 → 1.25. NaN throws here as
    // well.
    val r = (v * 1_000_000).roundToLong() / 1_000_000.0
    val s = r.toString()
    // Only a whole value gains ".00" ("2.0" → "2.00"); fractional values keep their own digits, so
    // 1.5 stays "1.5" rather than "1.50".
    return if (s.endsWith(".0")) s.dropLast(2) + ".00" else s
}
