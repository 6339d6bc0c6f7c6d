package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse

// BoxWithConstraints content that lays out the product identity fields in a row
// when there is enough width, and in a column otherwise.
@Composable
private fun CentroContenido(
    producto: ProductoDetalleBasicoResponse,
    scope: androidx.compose.foundation.layout.BoxWithConstraintsScope
) {
    // The comparison is inclusive, so a width exactly at the threshold still gets the single
    // three-field row.
    if (scope.maxWidth >= Dimens.productoIdentidadFilaMinWidth) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top
        ) {
            CampoLectura(
                valor = producto.codigoInterno,
                label = "Código interno",
                icono = AppIcons.qrCode2,
                modifier = Modifier.weight(1f)
            )
            // Weights 1:2:1 split the width left after the two gaps, so the billing name gets
            // half. For example, 424dp wide with 24dp of gaps gives 100/200/100.
            CampoLectura(
                valor = producto.nombreFacturacion ?: "No especificado",
                label = "Nombre facturación",
                icono = AppIcons.receipt,
                modifier = Modifier.weight(2f)
            )
            CampoLectura(
                valor = producto.ubicacion ?: "N/D",
                label = "Ubicación",
                icono = AppIcons.place,
                modifier = Modifier.weight(1f)
            )
        }
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.Start
        ) {
            // In the narrow layout the two short fields stay paired, and the billing name, the
            // longest value, takes its own full-width line below.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top
            ) {
                CampoLectura(
                    valor = producto.codigoInterno,
                    label = "Código interno",
                    icono = AppIcons.qrCode2,
                    modifier = Modifier.weight(1f)
                )
                CampoLectura(
                    valor = producto.ubicacion ?: "N/D",
                    label = "Ubicación",
                    icono = AppIcons.place,
                    modifier = Modifier.weight(1f)
                )
            }
            // These null fallbacks repeat the wide branch so the shown text does not change when
            // the width crosses the threshold.
            CampoLectura(
                valor = producto.nombreFacturacion ?: "No especificado",
                label = "Nombre facturación",
                icono = AppIcons.receipt,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
