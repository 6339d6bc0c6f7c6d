package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Shows one device as up to three single-line rows. Each row is cut with an ellipsis, so long
 * values never wrap.
 */
@Composable
private fun DatosDispositivo(
    nombre: String?,
    tipo: String?,
    os: String?,
    ip: String?,
    ciudad: String?,
    pais: String?,
    modifier: Modifier
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Una sola línea de "tipo, SO".
    val deviceLine = listOfNotNull(
        tipo?.takeIf { it.isNotBlank() },
        os?.takeIf { it.isNotBlank() },
    ).joinToString(", ").takeIf { it.isNotBlank() }
    // Blank parts are dropped, so no stray comma appears.
    val locationText = listOfNotNull(
        ciudad?.takeIf { it.isNotBlank() },
        pais?.takeIf { it.isNotBlank() },
    ).joinToString(", ").takeIf { it.isNotBlank() }
    // IP and location are separated by three spaces. With ciudad null and pais "Perú", the row
    // reads "Perú". With no IP and no location, the result is null and the row is left out.
    val networkLine = listOfNotNull(
        ip?.takeIf { it.isNotBlank() }?.let { "IP: $it" },
        locationText,
    ).joinToString("   ").takeIf { it.isNotBlank() }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null or blank name falls back to the fixed label.
        AppText(
            nombre?.takeIf { it.isNotBlank() } ?: "Dispositivo desconocido",
            style = ty.titleSmall,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        deviceLine?.let {
            AppText(
                it,
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        networkLine?.let {
            AppText(
                it,
                style = ty.labelSmall,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
