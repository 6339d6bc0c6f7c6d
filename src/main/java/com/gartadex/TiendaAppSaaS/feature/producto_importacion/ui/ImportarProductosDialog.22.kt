package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.EstadoFila
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Fila con el ícono y el texto del estado de una fila revisada. */
@Composable
private fun EstadoTexto(fila: FilaRevisada, modifier: Modifier) {
    val cs = AppTheme.colorScheme
    // As an expression, this when must cover every EstadoFila value, so a new state won't compile
    // until it gets an icon, color and text.
    val (icono, color, texto) = when (fila.estado) {
        EstadoFila.LISTA -> Triple(AppIcons.CheckCircle, cs.successGreen, "Lista")
        // Warnings ["a", "b"] show as "a. b"; an empty list leaves only the icon.
        EstadoFila.AVISO -> Triple(AppIcons.Warning, cs.warningAccent, fila.avisos.joinToString(". "))
        EstadoFila.ERROR -> Triple(AppIcons.ErrorOutline, cs.dangerRed, fila.errores.joinToString(". "))
        EstadoFila.EXCLUIDA -> Triple(AppIcons.RemoveCircleOutline, cs.onSurfaceVariant, "Excluida")
    }
    Row(modifier, Arrangement.spacedBy(6.dp), Alignment.CenterVertically) {
        // The text beside the icon already states the status, so the icon needs no description.
        AppIcon(imageVector = icono, contentDescription = null, modifier = Modifier.size(16.dp), tint = color)
        // The text takes all width left after the 16 dp icon and 6 dp gap.
        AppText(
            text = texto, modifier = Modifier.weight(1f),
            color = if (fila.estado == EstadoFila.LISTA) cs.onSurfaceVariant else cs.onSurface,
            style = AppTheme.typography.bodySmall,
        )
    }
}
