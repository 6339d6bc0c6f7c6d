package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.colorDesdeHex

@Composable
private fun FranjaFila(etiqueta: String, inicio: String, fin: String) {
    val cs = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(
            icono = AppIcons.accessTime,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = cs.onSurfaceVariant,
        )
        AppText(
            text = etiqueta,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
        val ini = hora12(inicio)
        val f = hora12(fin)
        Box(
            modifier = Modifier
                .clip(AppTheme.shapes.small)
                .background(cs.secondaryContainer.copy(alpha = 0.6f))
                .padding(horizontal = Dimens.spaceMedium, vertical = 4.dp),
        ) {
            AppText(
                text = if (ini != null && f != null) "${ini} – ${f}" else "—",
                style = AppTheme.typography.labelSmall,
                color = cs.onSecondaryContainer,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}


/**
 * Campo de solo lectura del color de marca.
 */
@Composable
private fun ColorTemaReadOnlyField(colorSeed: String?) {
    val cs = AppTheme.colorScheme
    val color = colorDesdeHex(colorSeed)

    SeccionEmpresa(
        icono = AppIcons.palette,
        titulo = "Personalización",
        subtitulo = "Color de marca de la empresa",
    ) {
        ColorTemaReadOnlyFieldContent(cs, color, this)
    }
}

/**
 * Convierte una hora "HH:mm[:ss]" a formato de 12 horas ("h:mm AM/PM").
 * Devuelve null si la hora no se puede interpretar.
 */
fun hora12(hora: String?): String? {
    if (hora == null) return null
    val p = hora.split(":")
    // A missing or non-numeric hour makes the whole value unreadable, so null is returned instead
    // of a partial time.
    val h = p.getOrNull(0)?.toIntOrNull() ?: return null
    // Seconds are dropped: "07:00:00" keeps only "00" as minutes. A value with no minutes, such as
    // "7", gets "00".
    val m = p.getOrNull(1)?.take(2) ?: "00"
    // Midnight becomes 12 and noon stays 12, so "00:30" gives "12:30 AM" and "12:00" gives "12:00
    // PM". Hours above 23 pass through unchanged.
    val h12 = when {
        h == 0 -> 12
        h <= 12 -> h
        h <= 23 -> h - 12
        else -> h
    }
    // The AM/PM suffix comes from the 24-hour value, not from h12, so "19:00:00" gives "7:00 PM".
    val am = h < 12
    return "$h12:$m ${if (am) "AM" else "PM"}"
}


@Preview(name = "Empresa - información", widthDp = 1200, heightDp = 760)
@Composable
private fun EmpresaInfoPreview() {
    TiendaAppSaaSTheme {
        EmpresaInfoPreviewContent(
            perfil = EmpresaPerfilResponse(
                id                  = 1L,
                nombre              = "Ferretería El Martillo",
                nit                 = "1234567-8",
                razonSocial         = "El Martillo, S.A.",
                direccion           = "6a. avenida 10-20, zona 1",
                telefono            = "5555-1234",
                email               = "ventas@ferreteria.example",
                regimenImpuesto     = "GENERAL",
                idioma              = "es",
                zonaHoraria         = "America/Guatemala",
                codigoEmpresa       = "MARTILLO26",
                planId              = 2L,
                colorSeed           = "#2E7D32FF",
                horarioActivo       = true,
                horaAperturaSistema = "07:00:00",
                horaCierreSistema   = "19:00:00",
                diasOperacion       = listOf(1, 2, 3, 4, 5, 6),
                limiteUsuariosPlan  = 10,
                limiteProductosPlan = 120,
            ),
        )
    }
}
