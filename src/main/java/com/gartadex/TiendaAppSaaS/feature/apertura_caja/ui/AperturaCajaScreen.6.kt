package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDateTime
import kotlin.math.abs

@Composable
private fun DetalleTurno(apertura: AperturaCajaResponse, ahora: LocalDateTime) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The match is exact and case-sensitive. Any other state, including null, is drawn as paused.
    val abierta = apertura.estadoApertura == "ABIERTA"

    // Converted to cents once, then shared by both tiles. A negative value uses the error color;
    // zero or positive uses primary.
    val diferenciaCent = aCentavos(apertura.diferenciaInicial)
    val difColor = if (diferenciaCent < 0) cs.error else cs.primary

    // Banner de estado
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(if (abierta) cs.primary else cs.tertiary)
            .padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            if (abierta) AppIcons.playCircle else AppIcons.pauseCircle, null,
            Modifier.size(28.dp),
            if (abierta) cs.onPrimary else cs.onTertiary,
        )
        Column(Modifier.weight(1f)) {
            AppText(
                if (abierta) "En operación" else "Pausada",
                color = if (abierta) cs.onPrimary else cs.onTertiary,
                fontWeight = FontWeight.Bold,
                style = ty.titleMedium,
            )
            // A blank elapsed-time string falls back to a dash, so the line never renders empty.
            AppText(
                tiempoActivo(apertura.fechaHoraApertura, ahora).ifBlank { "—" },
                color = (if (abierta) cs.onPrimary else cs.onTertiary).copy(alpha = 0.8f),
                style = ty.bodySmall,
            )
        }
    }

    AppText(
        "RESUMEN DE APERTURA", color = cs.onSurfaceVariant,
        style = ty.labelSmall, fontWeight = FontWeight.Medium,
    )

    // Métricas
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // The chip carries the sign separately and formats the absolute value, so a difference of
        // -150 cents shows "−" followed by the formatted 150. A zero difference gets "+".
        StatTile(
            label = "Monto declarado",
            valor = "Q ${formatoCentavos(aCentavos(apertura.montoInicialDeclarado))}",
            pie = "Fondo con el que abriste la caja",
            modifier = Modifier.weight(1f),
            chip = (if (diferenciaCent >= 0) "+" else "−") +
                formatoCentavos(abs(diferenciaCent)),
            chipColor = difColor,
        )
        StatTile(
            label = "Monto esperado",
            valor = "Q ${formatoCentavos(aCentavos(apertura.montoInicialEsperado))}",
            pie = "Según los movimientos del turno",
            modifier = Modifier.weight(1f),
        )
    }

    // Unlike the chip above, this value passes the signed cents straight to formatoCentavos.
    StatTile(
        label = "Diferencia",
        valor = "Q ${formatoCentavos(diferenciaCent)}",
        pie = "Declarado vs. esperado",
        modifier = Modifier.fillMaxWidth(),
        chip = when {
            // The chip label follows the sign: positive is a surplus, negative is a shortfall, and
            // exactly zero is balanced.
            diferenciaCent > 0 -> "Sobrante"
            diferenciaCent < 0 -> "Faltante"
            else -> "Cuadrado"
        },
        chipColor = difColor,
    )

    // Detalles de sesión
    AppText(
        "DETALLES DE SESIÓN", color = cs.onSurfaceVariant,
        style = ty.labelSmall, fontWeight = FontWeight.Medium,
    )
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow),
    ) {
        // A missing cashier name shows a dash instead of an empty value.
        FilaSesion(AppIcons.person, "Cajero", apertura.nombreCajero ?: "—")
        AppDivider()
        FilaSesion(AppIcons.schedule, "Apertura", formatFechaLarga(apertura.fechaHoraApertura))
        // The row appears only for non-null, non-blank notes. Its divider is inside the same
        // block, so the list never ends in a dangling divider.
        apertura.observacionesApertura?.takeIf { it.isNotBlank() }?.let {
            AppDivider()
            FilaSesion(AppIcons.notes, "Observaciones", it)
        }
    }
}

@Composable
private fun StatTile(
    label: String,
    valor: String,
    pie: String,
    modifier: Modifier = Modifier,
    chip: String? = null,
    chipColor: Color? = null,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The caller's modifier is applied first, so its weight or fillMaxWidth sizes the tile. Clip,
    // background and padding then act inside that size.
    Column(
        Modifier
            .then(modifier)
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        AppText(label, color = cs.onSurfaceVariant, style = ty.labelMedium, maxLines = 1)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the value take the leftover width and be cut to one line, so the
            // chip keeps its full size.
            AppText(
                valor, Modifier.weight(1f),
                style = ty.titleLarge.copy(fontWeight = FontWeight.Bold),
                maxLines = 1,
            )
            // The chip needs both text and color. The spacer is inside the check, so a tile
            // without a chip has no trailing gap.
            if (chip != null && chipColor != null) {
                Spacer(Modifier.width(Dimens.spaceXSmall))
                Box(
                    Modifier
                        .clip(AppTheme.shapes.small)
                        .background(chipColor.copy(alpha = 0.15f))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                ) {
                    AppText(chip, color = chipColor, style = ty.labelSmall, maxLines = 1)
                }
            }
        }
        AppText(pie, color = cs.onSurfaceVariant, style = ty.bodySmall, maxLines = 2)
    }
}

@Composable
private fun FilaSesion(icono: ImageVector, label: String, valor: String) {
    val cs = AppTheme.colorScheme
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(icono, null, Modifier.size(18.dp), cs.onSurfaceVariant)
        Column(Modifier.weight(1f)) {
            AppText(label, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
            AppText(valor, style = AppTheme.typography.bodyMedium, maxLines = 2)
        }
    }
}
