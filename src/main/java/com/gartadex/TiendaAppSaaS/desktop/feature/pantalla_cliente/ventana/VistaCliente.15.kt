package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getItemActualizado
import com.gartadex.TiendaAppSaaS.core.designsystem.getItemNuevo
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Lays out the last product added or updated on the customer screen: its badge, image, name,
// presentation, quantity and subtotal. The pair holds the line and whether it was updated.
@Composable
private fun ContenidoUltimoProducto(
    e: Escala,
    cs: ColorScheme,
    ty: Typography,
    urlDeImagen: (String) -> String?,
    estado: EstadoPantalla,
    pair: Pair<LineaPantalla, Boolean>,
) {
    val actual = pair.first
    val esActualizada = pair.second
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(e.d(16), Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label and badge colour follow the same flag, so an updated line never shows the
        // new-item colour.
        val etiqueta = if (esActualizada) "Artículo actualizado" else "Último artículo agregado"
        val fondo = if (esActualizada) getItemActualizado(cs) else getItemNuevo(cs)

        AppText(
            text = etiqueta,
            modifier = Modifier
                .clip(AppTheme.badgeShape)
                .background(fondo)
                .padding(horizontal = e.d(20), vertical = e.d(6)),
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = ty.titleLarge.tam(e, 26),
        )

        // weight with fill = false lets the square image shrink into whatever height the texts
        // leave, so the badge, name and amounts stay on screen; it never grows past 340 scaled
        // units.
        Box(
            modifier = Modifier
                .weight(weight = 1f, fill = false)
                .sizeIn(maxWidth = e.d(340), maxHeight = e.d(340))
                .aspectRatio(1f)
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            // With no image key the URL is null, and urlDeImagen may also return null; either way
            // the placeholder built from the line is drawn instead.
            AppImagenRemota(
                url = actual.imagen?.let(urlDeImagen),
                descripcion = actual.nombre,
                modifier = Modifier.fillMaxSize(),
                placeholder = {
                    PlaceholderUltimoProducto(actual, ty, e, cs)
                },
            )
        }

        // Long names wrap to two lines, then end in an ellipsis, so the column height stays
        // bounded.
        AppText(
            text = actual.nombre,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = ty.headlineMedium.tam(e, 36),
        )

        // With no presentation this text is left out entirely, and spacedBy leaves no empty gap in
        // its place.
        actual.presentacion?.let { presentacion ->
            AppText(
                text = presentacion,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.titleLarge.tam(e, 26),
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(e.d(24)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The left side shows quantity × unit price in the screen's currency. The emphasized
            // amount on the right is the line's own subtotal field, not a product computed here.
            AppText(
                text = "${textoCantidad(actual)} × ${formatoMonto(actual.precioUnitario, estado.moneda)}",
                color = cs.onSurfaceVariant,
                maxLines = 1,
                style = ty.titleLarge.tam(e, 30),
            )
            AppText(
                text = formatoMonto(actual.subtotal, estado.moneda),
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = ty.headlineMedium.tam(e, 40),
            )
        }
    }
}
