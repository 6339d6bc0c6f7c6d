package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption

// Fila de `columnas` celdas separadas por `gap` en la que todas las celdas
// toman la misma altura; se mide con `SubcomposeLayout` a todo el ancho.
@Composable
private fun FilaAlturaIgual(
    columnas: Int,
    gap: Dp,
    contenido: @Composable () -> Unit,
) {
    SubcomposeLayout(Modifier.fillMaxWidth()) { constraints ->
        medirFilaAlturaIgual(gap, columnas, contenido, this, constraints)
    }
}

/**
 * Tarjeta de una presentación. El margen de las presentaciones de VENTA se
 * calcula contra el costo de referencia.
 */
@Composable
private fun PresentacionTarjeta(
    p: PresentacionProductoResponse,
    elegida: Boolean,
    costoReferencia: Decimal?,
    acciones: List<AppMenuOption>,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = AppTheme.colorScheme
    val t = AppTheme.typography
    val tipo = p.tipoPresentacion.uppercase()
    // The type is uppercased first, so "venta" or "Venta" also count as a sale.
    val esVenta = tipo == "VENTA"
    // Only VENTA presentations get a margin; every other type passes null, so no margin is shown
    // for them.
    val margen = if (esVenta) margenDe(p.precioVenta, costoReferencia, p.factorConversion) else null
    // Oferta válida: flag activo y precio positivo.
    val oferta = p.precioOferta?.takeIf { p.activoOferta == true && it.signum() > 0 }

    // Unidad con su abreviatura para diferenciar la magnitud (p. ej. "Kilogramo (Kg)"
    // vs "Bandeja (Bdj.)"). Si la abreviatura coincide con el nombre, no la repetimos.
    val abbrev = p.unidadAbreviatura?.takeIf { it.isNotBlank() }
    // The comparison is case-sensitive, so "Kg" next to the name "kg" is still shown.
    val unidad = if (abbrev != null && abbrev != p.unidadNombre) "${p.unidadNombre} ($abbrev)" else p.unidadNombre

    // Todos los códigos de barras de la presentación: el principal y los
    // secundarios, cada uno con su etiqueta y color de variante.
    val codigos = buildList<Triple<String?, String?, Color?>> {
        // The main code is added only when it is non-blank and always goes first. Secondary codes
        // are added as they come, with no blank check on the code itself.
        p.codigoBarras?.takeIf { it.isNotBlank() }?.let { add(Triple(it, null, null)) }
        // A null secondary list is treated as empty.
        p.listCodigosBarrasecundarios.orEmpty().forEach {
            add(
                Triple(
                    it.codigoBarras,
                    it.descripcionVariante?.takeIf { d -> d.isNotBlank() },
                    hexAColor(it.colorHexadecimal)
                )
            )
        }
    }
    // Atenúa el contenido si la presentación está inactiva.
    val contentAlpha = if (p.activo) 1f else 0.55f

    // The selection border is appended after the caller's modifier and uses the card's own shape,
    // so it follows the rounded corners.
    val press = modifier.then(if (elegida) Modifier.border(2.dp, c.primary, AppTheme.shapes.large) else Modifier)
    AppElevatedCard(
        press,
        onClick = onClick,
        shape = AppTheme.shapes.large,
    ) {
        contenidoPresentacionTarjeta(p, c, contentAlpha, codigos, t, tipo, acciones, unidad, margen, esVenta, oferta, this)
    }
}

/** Punto de color de la etiqueta de una variante (círculo lleno). */
@Composable
private fun ColorVariantePunto(color: Color, tamano: Dp) {
    // Clipping comes before the background so the fill stays circular.
    Box(
        modifier = Modifier
            .size(tamano)
            .clip(CircleShape)
            .background(color)
            .border(1.dp, AppTheme.colorScheme.onSurface.copy(alpha = 0.15f), CircleShape)
    )
}
