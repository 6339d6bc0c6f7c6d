package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Shows the sellable presentations of a product. A null list means nothing is loaded yet, which is
 * distinct from a loaded list with nothing sellable.
 */
@Composable
fun PreciosVentaResumen(
    presentaciones: List<PresentacionProductoResponse>?,
    isLoading:      Boolean,
    error:          String?,
    onReintentar:   () -> Unit
) {
    val cs = AppTheme.colorScheme

    Column(
        modifier            = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        SeccionEncabezado(
            icono    = AppIcons.sell,
            titulo   = "Precios de venta",
            subtitulo = "Presentaciones disponibles para vender"
        )

        when {
            // An error is shown only while no list is held. Once presentations are present, a
            // later error leaves the existing list on screen.
            presentaciones == null && error != null ->
                ErrorSeccionView(error, onReintentar, isLoading)

            // The fixed 72 dp box keeps the section height stable whether or not the spinner is
            // showing.
            presentaciones == null ->
                Box(Modifier.fillMaxWidth().height(72.dp), Alignment.Center) {
                    if (isLoading) AppCircularProgressIndicator(Modifier.size(22.dp))
                }

            else -> {
                // Principal primero, luego favoritos, luego por precio ascendente.
                val ventas = presentaciones
                    .filter { it.tipoPresentacion.equals("VENTA", ignoreCase = true) && it.activo && (it.precioVenta?.signum() ?: 0) > 0 }
                    .sortedWith(
                        compareByDescending<PresentacionProductoResponse> { it.esPrincipal }
                            .thenByDescending { it.precioFavorito == true }
                            .thenBy { it.precioVenta?.toString()?.toDoubleOrNull() ?: 0.0 }
                    )

                // Reached both for an empty list and when every entry is dropped for not being
                // VENTA, being inactive, or lacking a positive price.
                if (ventas.isEmpty()) {
                    AppText(
                        "Este producto no tiene presentaciones de venta con precio.",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = Dimens.spaceMedium)
                    )
                } else {
                    // Cards follow the sort order: principal first, then favourites, then lowest
                    // price.
                    ventas.forEach { PrecioVentaCard(it) }
                }
            }
        }
    }
}
