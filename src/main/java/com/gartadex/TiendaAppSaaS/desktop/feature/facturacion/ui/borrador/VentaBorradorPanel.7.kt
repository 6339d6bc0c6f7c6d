package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Seccion plegable con los campos de observacion y comentario.
@Composable
private fun SeccionNotas(
    observacion: String,
    onObservacion: (String) -> Unit,
    comentario: String,
    onComentario: (String) -> Unit,
    habilitado: Boolean
) {
    val cs = AppTheme.colorScheme
    // Whitespace-only text counts as empty, so it neither opens the section nor keeps it open at
    // first composition.
    val tieneContenido = observacion.isNotBlank() || comentario.isNotBlank()
    // Empieza abierta si ya hay texto y se abre sola en cuanto lo tenga.
    var expandido by remember { mutableStateOf(tieneContenido) }
    // Keyed on tieneContenido, so this fires only when it flips. It only ever opens the section.
    // If the user collapses it while text exists, it stays collapsed until both fields go blank
    // and text is typed again.
    LaunchedEffect(tieneContenido) { if (tieneContenido) expandido = true }

    Column {
        // Shared by appHover and clickable so the hover effect tracks this row's pointer state.
        // With indication null, appHover is the only visual feedback.
        val interaction = remember { MutableInteractionSource() }
        Row(
            Modifier.fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .appHover(interactionSource = interaction)
                .clickable(
                    interactionSource = interaction,
                    indication = null
                ) { expandido = !expandido }
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                "Observaciones / notas (opcional)",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant
            )
            // contentDescription is null because the adjacent label already describes the row.
            AppIcon(
                if (expandido) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = null,
                tint = cs.onSurfaceVariant,
                modifier = Modifier.size(18.dp)
            )
        }
        // The header toggle ignores habilitado, so the fields can still be shown read-only when
        // disabled.
        AnimatedVisibility(expandido) {
            Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                AppTextField(
                    value = observacion,
                    onValueChange = onObservacion,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Ej. Pago pendiente, entrega el lunes",
                    enabled = habilitado,
                    singleLine = false,
                    minLines = 2,
                    maxLines = 3
                )
                AppTextField(
                    value = comentario,
                    onValueChange = onComentario,
                    modifier = Modifier.fillMaxWidth(),
                    label = "Comentario caja / soporte interno",
                    placeholder = "Solo para el equipo; no se imprime en el ticket ni en la factura",
                    enabled = habilitado,
                    singleLine = false,
                    minLines = 2,
                    maxLines = 3
                )
            }
        }
    }
}
