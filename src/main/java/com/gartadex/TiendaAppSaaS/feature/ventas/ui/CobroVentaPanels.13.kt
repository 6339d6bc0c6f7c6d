package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws one payment source item: an initial badge, its name and status, and a tag.
@Composable
private fun ColumnScope.fuenteAbonoItemContent(
    cs: ColorScheme,
    fuente: FuenteCobroItemResponse,
    ty: Typography,
    disabled: Boolean
) {
    Row(
        modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.tertiaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // An empty name shows "?". Char.uppercase() returns a String, so some letters (such as
            // 'ß') become two characters.
            val inicial = fuente.nombre.firstOrNull()?.uppercase() ?: "?"
            AppText(text = inicial, style = ty.titleMedium, color = cs.onTertiaryContainer, weight = FontWeight.Bold)
        }
        // Weight 1f gives this column only the width left over, so a long name ellipsizes instead
        // of pushing the tag off the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(fuente.nombre, style = ty.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val subtitulo = when {
                // An operative cash box with an active session but no cashier name shows no
                // subtitle; this branch matches first, so it never falls through to "Sin sesión
                // activa".
                fuente.esCajaOperativa && fuente.sesionActiva -> fuente.cajeroNombre?.let { "Cajero: $it" }
                fuente.esCajaOperativa                        -> "Sin sesión activa"
                else                                          -> null
            }
            // A disabled source shows its subtitle in the error color; with no subtitle, nothing
            // signals the disabled state.
            subtitulo?.let {
                AppText(
                    text = it,
                    style = ty.bodySmall,
                    color = if (disabled) cs.error
                            else cs.onSurfaceVariant
                )
            }
        }
        SubtleTag(fuente.tipoFuente.tipoFuenteLabel(), cs.surfaceVariant, cs.onSurfaceVariant)
    }
}
