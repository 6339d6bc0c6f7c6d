package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.letraColumna
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// Draws one column card: its letter, its header, its sample values and the usage note when one applies.
@Composable
private fun TarjetaColumna(
    indice: Int,
    encabezado: String,
    muestras: List<String>,
    uso: CampoImportacion?,
    elegida: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Remembered so the same source survives recomposition. It is shared with clickable so the
    // hover modifier sees the card's own interactions, and indication is null so clickable draws
    // no ripple of its own.
    val interaction = remember { MutableInteractionSource() }
    // Clip comes first so the tinted background and hover effect stay inside the rounded shape.
    // The border is added only for the chosen card, and unselected cards get a plain Modifier.
    Column(
        modifier = Modifier
            .clip(AppTheme.shapes.medium)
            .background(
                if (elegida) cs.primary.copy(alpha = 0.06f) else cs.surfaceContainerLow,
            )
            .then(
                if (elegida) Modifier.border(1.5.dp, cs.primary, AppTheme.shapes.medium)
                else Modifier,
            )
            .appHover(interaction = interaction, shape = AppTheme.shapes.medium)
            .clickable(
                interactionSource = interaction,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            ),
    ) {
        // Encabezado de la tarjeta: solo la letra de la columna.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp)
                .background(
                    if (elegida) cs.primary.copy(alpha = 0.12f)
                    else cs.surfaceContainerHigh,
                ),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = letraColumna(indice),
                style = ty.labelMedium,
                fontWeight = FontWeight.Bold,
                color = if (elegida) cs.primary else cs.onSurfaceVariant,
            )
        }

        Column(
            modifier = Modifier.padding(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // A blank header shows a muted placeholder instead of an empty line. Every text here
            // is capped at one ellipsized line, and the samples always fill three rows, so cards
            // keep one height.
            AppText(
                text = encabezado.ifBlank { "(sin título)" },
                style = ty.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = if (encabezado.isBlank()) cs.onSurfaceVariant else cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Tres valores de muestra; si no hay ninguno, la primera fila dice "Sin datos".
            repeat(3) { i ->
                AppText(
                    text = muestras.getOrNull(i) ?: if (i == 0) "Sin datos" else "",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The warning line appears only when the column is already mapped to a field, and
            // names that field's titulo.
            if (uso != null) {
                Spacer(Modifier.height(2.dp))
                AppText(
                    text = "Usada en ${uso.titulo}",
                    style = ty.labelSmall,
                    fontWeight = FontWeight.Medium,
                    color = cs.warningAccent,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
