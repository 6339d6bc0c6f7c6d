package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// One permission: its code and description on the left, its state chip and label on the right.
@Composable
private fun PermisoRow(
    permiso: PermisoResponse,
    estado: EstadoPermiso,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the text take all width left over, so the chip column keeps its own
        // size and stays at the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // Underscores are shown as spaces, so a code like "A_B" reads "A B".
            AppText(
                permiso.codigo.replace('_', ' '),
                style = AppTheme.typography.bodySmall,
                color = cs.onSurface,
                fontWeight = FontWeight.Medium,
            )
            // A blank description adds no second line, so no empty row is left under the code.
            if (permiso.descripcion.isNotBlank()) {
                AppText(permiso.descripcion, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            PermisoChip(estado, enabled, onToggle)
            // Any state other than these three shows the chip with no label under it.
            val sub = when (estado) {
                EstadoPermiso.CONCEDIDO -> "Concedido"
                EstadoPermiso.REVOCADO -> "Revocado"
                EstadoPermiso.POR_ROL -> "Por rol"
                else -> null
            }
            if (sub != null) AppText(sub, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
        }
    }
}
