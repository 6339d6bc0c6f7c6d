package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon_ww6aTOc
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText_ryoPdCg

// Barcode section of the presentation info: the principal code (if not blank) followed by the
// secondary codes, or a placeholder text when there are none.
@Composable
private fun presentacionCodigosContenido(
    columnScope: ColumnScope,
    presentacion: PresentacionProductoResponse,
    colorScheme: ColorScheme
) {
    // A null list is treated like an empty one.
    val secundarios = presentacion.listCodigosBarrasecundarios.orEmpty()
    // A blank principal code counts as missing, so it gets no row and does not keep the
    // placeholder from showing.
    val principal = presentacion.codigoBarras?.takeIf { it.isNotBlank() }

    // Not an early return: when both are missing the blocks below emit nothing, so only the
    // placeholder shows.
    if (principal == null && secundarios.isEmpty()) {
        AppText_ryoPdCg(
            text = "Sin códigos de barras registrados",
            style = AppTheme.typography.bodySmall,
            colorOverride = colorScheme.onSurfaceVariant
        )
    }

    principal?.let {
        CodigoFila_xqIIw2o(codigo = it, etiqueta = "Principal", destacado = true)
    }

    // Secondary rows keep list order. A null or blank variant description falls back to the
    // "Secundario" label.
    secundarios.forEach { cod ->
        CodigoFila_xqIIw2o(
            codigo = cod.codigoBarras,
            etiqueta = cod.descripcionVariante?.takeIf { it.isNotBlank() } ?: "Secundario",
            destacado = false,
            color = cod.colorHexadecimal.hexAColor()
        )
    }
}

// Right-aligned value of an info row, using tabular numbers; bold when "fuerte".
@Composable
private fun infoFilaTextoContenido(fuerte: Boolean, color: Color?, valor: String) {
    // Both sizes merge TNUM so digits line up across rows. A null color falls back to onSurface.
    AppText_ryoPdCg(
        text = valor,
        style = if (fuerte) AppTheme.typography.bodyMedium.merge(TNUM) else AppTheme.typography.bodySmall.merge(TNUM),
        fontWeight = if (fuerte) FontWeight.Bold else FontWeight.SemiBold,
        colorOverride = color ?: AppTheme.colorScheme.onSurface,
        textAlign = TextAlign.End
    )
}

// Eye icon that shows whether the item is visible or hidden.
@Composable
private fun visibilidadIcono(visible: Boolean, colorScheme: ColorScheme) {
    AppIcon_ww6aTOc(
        imageVector = if (visible) AppIcons.visibility else AppIcons.visibilityOff,
        contentDescription = if (visible) "Visible" else "Oculta",
        modifier = Modifier.size(16.dp),
        tint = if (visible) colorScheme.successGreen else colorScheme.onSurfaceVariant
    )
}
