package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * destacado only changes the amount color to primary; the rest of the card looks the same.
 */
@Composable
private fun Indicador(titulo: String, monto: Decimal, nota: String, icono: ImageVector, modifier: Modifier,
                      destacado: Boolean = false) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            // Ícono + título
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The icon has no content description because the title beside it carries the
                // meaning.
                Icon(icono, null, Modifier.size(18.dp), tint = cs.onSurfaceVariant)
                AppText(titulo, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
            Spacer(Modifier.height(8.dp))
            // Monto numérico (con cifras tabulares)
            AppText(fmt(monto),
                Modifier.fillMaxWidth(),
                if (destacado) cs.primary else cs.onSurface,
                style = AppTheme.typography.titleMedium.merge(TNUM),
                minLines = 1)
            Spacer(Modifier.height(4.dp))
            // Nota
            AppText(nota, color = cs.outline, style = AppTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun Tarjeta(titulo: String? = null,
                    icono: ImageVector = AppIcons.info,
                    fondo: Color? = null,
                    elevada: Boolean = false,
                    contenido: @Composable ColumnScope.() -> Unit) {
    val cs = AppTheme.colorScheme
    // Contenido común; el contenedor (tarjeta elevada o fondo recortado) lo decide el llamador vía el modifier
    val cuerpo: @Composable (Modifier) -> Unit = { m ->
        Column(m.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = {
            if (titulo != null) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(icono, null, Modifier.size(18.dp), tint = cs.onSurfaceVariant)
                    AppText(titulo, style = AppTheme.typography.titleSmall)
                }
            }
            contenido()
        })
    }
    // The elevated card already fills the width, so the body gets a bare Modifier, and fondo is
    // ignored in that case. Otherwise clip comes before background so the fill follows the large
    // shape, falling back to surfaceContainerLow when fondo is null.
    if (elevada) AppElevatedCard(Modifier.fillMaxWidth()) { cuerpo(Modifier) }
    else cuerpo(Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
        .background(fondo ?: cs.surfaceContainerLow))
}

@Composable
private fun Campo(etiqueta: String, valor: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top) {
        // Equal weights split the row in half, so a long label or value wraps within its own half
        // instead of pushing the other aside.
        AppText(etiqueta, Modifier.weight(1f), AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.bodySmall)
        // Blank values, including whitespace-only ones, show "No disponible" instead of an empty
        // cell.
        AppText(valor.ifBlank { "No disponible" }, Modifier.weight(1f),
            AppTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End, style = AppTheme.typography.bodySmall.merge(TNUM))
    }
}
