package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

// Content of the tool card: lists the fiscal tools and separates them with
// dividers indented past the row icon.
@Composable
private fun ColumnScope.HerramientasCardContent(
    onVerDocumentos: () -> Unit,
    onVerCompras: () -> Unit,
    onCertificarLote: () -> Unit
) {
    // Padding wraps the whole list, so only the first and last rows get the extra vertical space.
    Column(modifier = Modifier.padding(vertical = Dimens.spaceSmall)) {
        FilaHerramienta(
            icono = AppIcons.receiptLong,
            titulo = "Documentos FEL",
            descripcion = "Facturas vigentes, emitidas y anuladas",
            onClick = onVerDocumentos
        )
        // The 64.dp inset is a literal rather than a Dimens value, so both divider calls must be
        // changed together.
        AppDivider(modifier = Modifier.padding(start = 64.dp))
        FilaHerramienta(
            icono = AppIcons.shoppingCart,
            titulo = "Compras con factura",
            descripcion = "Facturas de proveedores y su crédito fiscal",
            onClick = onVerCompras
        )
        AppDivider(modifier = Modifier.padding(start = 64.dp))
        // Dividers sit only between rows, so a tool added after this one needs its own divider
        // before it.
        FilaHerramienta(
            icono = AppIcons.factCheck,
            titulo = "Certificar por lote",
            descripcion = "Facturá tus ventas pendientes en grupo o individual",
            onClick = onCertificarLote
        )
    }
}
