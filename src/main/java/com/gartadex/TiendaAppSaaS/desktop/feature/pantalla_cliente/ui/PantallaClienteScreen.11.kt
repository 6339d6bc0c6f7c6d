package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Una fila por monitor: nombre, resolución, si es el principal y si la pantalla cliente está ahí. */
@Composable
private fun FilaMonitor(m: MonitorUi, activo: Boolean, onElegir: (String) -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppSelectableCard(
        selected = m.elegido,
        onClick = { onElegir(m.id) },
    ) {
        Row(
            modifier = Modifier.padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                AppIcons.DesktopWindows,
                null,
                modifier = Modifier.size(22.dp),
                tint = when {
                    // La ventana principal de la app se muestra atenuada
                    m.ventanaPrincipal -> cs.onSurfaceVariant.copy(alpha = 0.5f)
                    // The main window is checked first, so it stays dimmed even when it is also
                    // the chosen monitor.
                    m.elegido -> cs.onPrimaryContainer
                    else -> cs.onSurfaceVariant
                },
            )
            // The weight lets the text take only the width left over, so the trailing label is
            // never pushed out and long names end in an ellipsis instead.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                AppText(
                    texto = m.nombre,
                    color = if (m.ventanaPrincipal) cs.onSurfaceVariant else cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.bodyMedium,
                )
                // Null parts are dropped, so with no resolution and a non-primary monitor the line
                // is empty. Otherwise the parts are joined with three spaces.
                AppText(
                    texto = listOfNotNull(
                        m.resolucion,
                        if (m.principal) "Principal del sistema" else null,
                    ).joinToString("   "),
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }
            when {
                // Only one label is shown, and the order sets which wins: the app's own window
                // outranks the choice, and "En uso" needs both the choice and activo.
                m.ventanaPrincipal -> EtiquetaTexto("Ventana de MiTienda")
                m.elegido && activo -> EtiquetaTexto("En uso")
                m.elegido -> EtiquetaTexto("Elegido")
            }
        }
    }
}

/**
 * Labels are kept to one line so the row height does not change with the label text.
 */
@Composable
private fun EtiquetaTexto(texto: String) {
    val cs = AppTheme.colorScheme
    AppText(
        texto = texto,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
        maxLines = 1,
    )
}
