package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.favoritoAmarillo
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.principalEstrella
import com.gartadex.TiendaAppSaaS.core.util.formatCantidadFraccion
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Helpers for the presentation cards: the row that gives each cell the same
// height, the card icons, the options button, the unit and conversion data,
// the barcode badges and the percentage tag.

// Measures every cell at the column width, then measures them again with the
// height of the tallest one and places them side by side.
private fun SubcomposeMeasureScope.medirFilaAlturaIgual(
    columnas: Int,
    gap: Dp,
    contenido: @Composable () -> Unit,
    c: Constraints
): MeasureResult {
    val gapPx = gap.roundToPx()
    // Integer division drops the remainder, so the row can end a few pixels short of maxWidth:
    // 1000 px, 3 columns, 16 px gap gives (1000 - 32) / 3 = 322. The result is clamped to 0 when
    // the gaps alone exceed the width. columnas must be at least 1.
    val ancho = ((c.maxWidth - gapPx * (columnas - 1)) / columnas).coerceAtLeast(0)
    val libre = Constraints(minWidth = ancho, maxWidth = ancho)
    // The first pass fixes only the width, so each cell reports its natural height. With no cells
    // the row is 0 tall.
    val alto = subcompose("medir", contenido).maxOfOrNull { it.measure(libre).height } ?: 0
    // The second pass needs its own slot key because a slot can be subcomposed only once per
    // measure. Every cell is forced to the tallest height so their bottoms line up.
    val fijas = subcompose("final", contenido).map { it.measure(Constraints.fixed(ancho, alto)) }
    return layout(c.maxWidth, alto) {
        fijas.forEachIndexed { i, t -> t.place(i * (ancho + gapPx), 0) }
    }
}

@Composable
private fun IconoPrincipal(cs: ColorScheme) {
    AppIcon(AppIcons.StarFilled, "Principal", Modifier.size(16.dp), cs.principalEstrella)
}

@Composable
private fun IconoFavorito(cs: ColorScheme) {
    AppIcon(AppIcons.Star, "Favorito", Modifier.size(16.dp), cs.favoritoAmarillo)
}

@Composable
private fun IconoOpciones(cs: ColorScheme) {
    AppIcon(AppIcons.MoreVert, "Opciones", Modifier.size(18.dp), cs.onSurfaceVariant)
}

@Composable
private fun BotonOpcionesPresentacion(menu: MutableState<Boolean>, cs: ColorScheme) {
    AppIconButton({ menu.value = true }, Modifier.size(28.dp)) {
        IconoOpciones(cs)
    }
}

@Composable
private fun FlowRowScope.DatosPresentacion(unidad: String, p: PresentacionProductoResponse) {
    DatoPresentacion(AppIcons.Straighten, unidad)
    DatoPresentacion(AppIcons.Inventory2, "\u00d7 " + formatCantidadFraccion(p.factorConversion))
    DatoPresentacion(AppIcons.ShoppingCart, "M\u00edn. " + formatCantidadFraccion(p.cantidadMinimaVenta))
}

// Shows at most three barcodes and a "+n" counter for the rest.
@Composable
private fun FlowRowScope.CodigosPresentacion(
    codigos: List<Triple<String, String, Color>>,
    ty: Typography,
    cs: ColorScheme
) {
    codigos.take(3).forEach { (codigo, variante, color) ->
        CodigoBarrasPildora(codigo, variante, color)
    }
    // With five codes, three pills are shown and the counter reads "+2".
    if (codigos.size > 3) {
        AppText(
            "+" + (codigos.size - 3),
            Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
            cs.onSurfaceVariant,
            style = ty.labelSmall
        )
    }
}

@Composable
private fun EtiquetaPorcentaje(pct: Double, color: Color) {
    // The background is the same color at 12% alpha behind full-color text.
    SubtleTag(pct.porcentaje(), color.copy(alpha = 0.12f), color)
}
