package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Fila de encabezado de la tabla de seguimiento, seguida de un divisor.
@Composable
private fun EncabezadoTabla(col: ColumnasTracking) {
    val estilo = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val color = AppTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // HORA has a fixed width, while the weighted columns split whatever width remains.
        AppText("HORA", modifier = Modifier.width(col.hora), color = color, style = estilo)
        AppText("N° DOC", modifier = Modifier.weight(col.documento), color = color, style = estilo)
        AppText("CLIENTE", modifier = Modifier.weight(col.cliente), color = color, style = estilo)
        // In compact mode the MODALIDAD and SEGUIMIENTO headers are dropped, and their weights no
        // longer take part in sharing the row width.
        if (!col.compacta) {
            AppText("MODALIDAD", modifier = Modifier.weight(col.modalidad), color = color, style = estilo)
            AppText("SEGUIMIENTO", modifier = Modifier.weight(col.avance), color = color, style = estilo)
        }
        AppText(
            "TOTAL",
            modifier = Modifier.weight(col.total),
            color = color,
            style = estilo,
            textAlign = TextAlign.End,
        )
        // The action column has no title, but its width is still reserved so the header spans the
        // same columns.
        Spacer(Modifier.width(col.accion))
    }
    // The divider is emitted after the Row, as a sibling in the caller's layout.
    AppDivider()
}
