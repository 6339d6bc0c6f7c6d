package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.limpiarNumeroPegado

@Composable
private fun NotaInternaCard(nota: String, onEditar: (() -> Unit)?) {
    val c = AppTheme.colorScheme
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(c.warningContainer),
    ) {
        // With an edit action, the end padding grows to 52.dp so the text does not run under the
        // edit icon laid over the top end corner.
        AppText(
            text = nota,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 18.dp, top = Dimens.spaceLarge,
                    end = if (onEditar != null) 52.dp else 18.dp, bottom = Dimens.spaceLarge,
                ),
            color = c.onSurface,
            style = AppTheme.typography.bodyLarge,
        )
        if (onEditar != null) {
            AppTooltip("Editar nota interna") {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(Dimens.spaceSmall)
                        .clip(AppTheme.shapes.small)
                        .desktopPointer()
                        .clickable(onClick = onEditar),
                ) {
                    AppIcon(AppIcons.edit, "Editar", Modifier.size(Dimens.smallIconSize), c.onSurface)
                }
            }
        }
    }
}

@Composable
private fun AgregarNotaInternaBoton(onClick: () -> Unit) {
    // Borde punteado
    val c = AppTheme.colorScheme
    // Read here because the drawBehind lambda is not composable and cannot reach AppTheme.
    val borderColor = c.outlineVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .drawBehind {
                // Dash lengths, corner radius and stroke width are in pixels, not dp: 8 drawn, 6
                // skipped.
                drawRoundRect(
                    color = borderColor,
                    cornerRadius = CornerRadius(12f),
                    style = Stroke(
                        width = 1f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f), 0f),
                    ),
                )
            }
            .appHover().desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text beside it already labels the row.
        AppIcon(AppIcons.add, null, Modifier.size(Dimens.smallIconSize), c.onSurfaceVariant)
        AppText("Agregar nota interna", color = c.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
    }
}

/**
 * Returns null when neither the trimmed text nor limpiarNumeroPegado(v) matches.
 */
private fun decimalHasta(v: String, decimales: Int): String? {
    // Devuelve el texto si es un número con como mucho `decimales` cifras decimales
    fun valida(t: String): String? {
        // Empty input matches. With decimales = 2, "12.", ".5" and "3.14" pass and "1.234" fails.
        // With decimales <= 0, only digits pass.
        val patron = if (decimales > 0) Regex("\\d*(\\.\\d{0,$decimales})?") else Regex("\\d*")
        return t.takeIf { patron.matches(it) }
    }
    // The untouched v goes to limpiarNumeroPegado, and only when the trimmed text fails.
    return valida(v.trim())
        ?: valida(limpiarNumeroPegado(v))
}
