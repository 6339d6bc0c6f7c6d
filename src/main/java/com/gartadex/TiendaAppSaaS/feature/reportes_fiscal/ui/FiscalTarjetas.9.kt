package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A row with an info icon and a short note on how the figures are calculated,
// worded according to the tax affiliation.
@Composable
fun NotaCalculo(afiliacion: AfiliacionIva, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // Null content description leaves the icon decorative, so the text alone carries the note.
        // The 2dp top padding nudges the icon down beside the text's first line, since the row
        // aligns to the top.
        AppIcon(AppIcons.info, null, Modifier.size(16.dp).padding(top = 2.dp), tint = cs.onSurfaceVariant)
        // Only PEQUENO_CONTRIBUYENTE gets the flat 5% wording; every other affiliation falls to
        // the general-regime text that covers both sales and purchase IVA, so a new enum value
        // lands there too.
        val texto = if (afiliacion == AfiliacionIva.PEQUENO_CONTRIBUYENTE) {
            "Facturado: facturas FEL vigentes por fecha de emisión (solo producción), por el 5% de pequeño " +
                "contribuyente. Es una estimación; la declaración final la confirma tu contador."
        } else {
            "IVA ventas: facturas FEL vigentes por fecha de emisión (solo producción). IVA compras: facturas de " +
                "proveedores de régimen general por fecha de la factura. Es una estimación; la declaración final la " +
                "confirma tu contador."
        }
        AppText(texto, color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
    }
}
