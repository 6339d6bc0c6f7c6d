package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun SeccionEmpresa(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The caller's modifier goes on the card only; the inner column starts from a fresh Modifier
    // so it is not applied twice.
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Cabecera de la sección: icono en "tile" + título + subtítulo
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(cs.primaryContainer)
                        .padding(8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is decorative; the title beside it carries the meaning for screen
                    // readers.
                    Icon(icono, contentDescription = null, tint = cs.primary)
                }
                // The weight makes the text take the space left after the icon tile, so long
                // titles wrap instead of pushing past the card.
                Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                    AppText(
                        text = titulo.uppercase(),
                        style = AppTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.primary,
                        letterSpacing = 0.8.sp,
                    )
                    AppText(
                        text = subtitulo,
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // The content runs in the column's scope, so it stacks below the header.
            content()
        }
    }
}

/** Un renglón de dato dentro de una sección (rótulo arriba, valor abajo). */
@Composable
private fun DatoEmpresa(
    rotulo: String,
    valor: String?,
    vacio: String = "—",
    accion: (@Composable () -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weight lets the label and value take only the width that the trailing action leaves;
        // without an action they fill the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = rotulo,
                style = AppTheme.typography.labelMedium,
                color = cs.onSurfaceVariant,
            )
            // A null, empty or whitespace-only value shows the placeholder, so "  " renders as "—"
            // rather than an invisible line.
            val texto = valor?.takeIf { it.isNotBlank() } ?: vacio
            // This must match the check above, so the placeholder is always drawn in normal weight
            // and muted color, and real values in semibold.
            val esVacio = valor.isNullOrBlank()
            AppText(
                text = texto,
                style = AppTheme.typography.bodyLarge,
                fontWeight = if (esVacio) FontWeight.Normal else FontWeight.SemiBold,
                color = if (esVacio) cs.onSurfaceVariant else cs.onSurface,
            )
        }
        if (accion != null) {
            accion()
        }
    }
}
