package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Icon shown in the header of a collapsible section.
@Composable
private fun IconoSeccion(
    icono: ImageVector,
    acento: Color,
) {
    // A null content description marks the icon as decorative for accessibility services.
    AppIcon(
        imageVector = icono,
        contentDescription = null,
        tint = acento,
    )
}

// Body of a collapsible section: the list of sales, each with an optional "view" action.
@Composable
private fun AnimatedVisibilityScope.ListaVentasSeccion(
    ventas: List<CandidatoConsolidacion>,
    onVer: ((String) -> Unit)?,
) {
    Column {
        AppDivider()
        // Rows here are display-only: never checked and with no toggle handler. Remember keyed on
        // callback and sale reuses the same lambda across recompositions. A null onVer leaves
        // every row without the view action.
        ventas.forEach { venta ->
            VentaLoteRow(
                venta = venta,
                checked = false,
                onCheckedChange = null,
                onVer = onVer?.let { cb -> remember(cb, venta) { { cb(venta.ventaId) } } },
            )
        }
        Spacer(Modifier.height(Dimens.spaceSmall))
    }
}
