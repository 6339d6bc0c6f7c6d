package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Sección con la plantilla de ticket activa. */
@Composable
private fun ValoresTicket(c: ConfiguracionTicketFormState) {
    Seccion { Dato("Plantilla activa", c.presetTicket.label) }
}

/** Fila reutilizable: etiqueta a la izquierda, switch a la derecha. */
@Composable
private fun SwitchFila(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label takes all width left over after the switch, which pushes the switch to the
        // right edge. It drops to half opacity when disabled.
        AppText(
            label,
            Modifier.weight(1f),
            color = AppTheme.colorScheme.onSurface.copy(alpha = if (enabled) 1f else 0.5f),
            style = AppTheme.typography.bodyMedium
        )
        // Unlike OpcionRadio, only the switch toggles here; tapping the label does nothing.
        AppSwitch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/** Fila reutilizable de radio button con etiqueta clicable. */
@Composable
private fun OpcionRadio(label: String, seleccionada: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // Clipping comes before the click and hover modifiers so their feedback stays inside the small
    // rounded shape. When disabled, no hover, pointer or click modifier is attached, so the row
    // ignores input entirely.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(
                if (enabled) Modifier.appHover().desktopPointer().clickable(onClick = onClick) else Modifier
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The whole row handles the click, so the radio button itself has no handler.
        AppRadioButton(selected = seleccionada, onClick = null, enabled = enabled)
        AppText(label, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.bodyMedium)
    }
}
