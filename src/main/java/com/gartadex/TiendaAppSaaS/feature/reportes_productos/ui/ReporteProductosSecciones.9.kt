package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerLine

// Estilo tabular (números alineados verticalmente).
private val TNUM = TextStyle(fontFeatureSettings = "tnum")

/**
 * Chip de alerta: muestra el valor (o un shimmer mientras carga, o un guion si
 * falla o no hay valor) y debajo su etiqueta. Solo es clicable cuando hay valor
 * y acción.
 */
@Composable
private fun AlertaChip(
    label: String,
    valor: ValorAlerta?,
    modifier: Modifier,
    onClick: (() -> Unit)?,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Cargando and Fallo count as non-null here, so a chip with an action stays clickable while
    // loading or after failing; only a null value or a missing onClick disables it.
    val activa = valor != null && onClick != null
    val containerColor = cs.surfaceVariant.copy(alpha = if (activa) 0.5f else 0.25f)

    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(containerColor)
            .then(
                if (activa) Modifier.desktopPointer(true).clickable(onClick = onClick!!)
                else Modifier
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // null is matched as its own branch, which keeps this when exhaustive over the nullable
        // type.
        when (valor) {
            is ValorAlerta.Listo -> AppText(
                text = valor.texto,
                style = ty.headlineSmall.merge(TNUM),
                color = valor.color,
                fontWeight = FontWeight.Bold,
            )
            // A fixed 32dp box holds the chip's height while the shimmer shows.
            ValorAlerta.Cargando -> Box(
                modifier = Modifier.height(32.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                ShimmerLine(height = 32.dp)
            }
            // Failure and absence render the same dimmed dash.
            ValorAlerta.Fallo,
            null -> AppText(
                "—",
                style = ty.headlineSmall,
                color = cs.onSurfaceVariant.copy(alpha = 0.5f),
                fontWeight = FontWeight.Bold,
            )
        }
        // The label dims only for a null value, not for Cargando or Fallo.
        AppText(
            text = label,
            style = ty.labelSmall,
            color = cs.onSurfaceVariant.copy(alpha = if (valor == null) 0.6f else 1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
