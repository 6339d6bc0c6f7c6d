package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.FiltroImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.roundToInt

/** Miniatura de la imagen con cada filtro aplicado; el filtro actual queda resaltado. */
@Composable
private fun FlowRowScope.FiltrosEnFila(
    actual: FiltroImagen, habilitado: Boolean, onFiltro: (FiltroImagen) -> Unit, img: ImageBitmap, cs: ColorScheme,
) {
    // Each pass calls remember, so the cached values are tied to this loop's position and depend
    // on a fixed order of entries.
    FiltroImagen.entries.forEach { filtro ->
        val seleccionado = filtro == actual
        // Keyed by filtro, so each thumbnail's ColorFilter is built once instead of on every
        // recomposition.
        val colorFilter = remember(filtro) { ColorFilter.colorMatrix(ColorMatrix(filtro.matrizBase())) }
        // The same source feeds appHover and clickable; indication is null, so no default ripple
        // is drawn.
        val interaccion = remember { MutableInteractionSource() }
        Column(
            modifier = Modifier
                .clip(AppTheme.shapes.medium)
                .appHover(habilitado, interaccion)
                .clickable(interactionSource = interaccion, indication = null, enabled = habilitado, role = Role.RadioButton) { onFiltro(filtro) }
                .padding(Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Every thumbnail draws the same img; the filter is applied only at draw time through
            // colorFilter.
            Image(
                img, contentDescription = filtro.etiqueta,
                modifier = Modifier
                    .size(72.dp)
                    .clip(AppTheme.shapes.medium)
                    .border(
                        if (seleccionado) 2.dp else 1.dp,
                        if (seleccionado) cs.primary else appDividerColor,
                        AppTheme.shapes.medium,
                    ),
                contentScale = ContentScale.Crop, colorFilter = colorFilter,
                filterQuality = FilterQuality.Medium,
            )
            // The label follows the border's colour, so the selected filter is marked twice.
            AppText(filtro.etiqueta, color = if (seleccionado) cs.primary else cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
        }
    }
}

/** Deslizador con el valor a la derecha. */
@Composable
private fun RowScope.FilaDeslizador(valor: Float, onCambio: (Float) -> Unit, habilitado: Boolean, cs: ColorScheme) {
    // Values are rounded to whole steps in [-100, 100]. For example, 12.6 is reported as 13.
    AppSlider(
        valor = valor,
        onCambio = { onCambio(it.roundToInt().toFloat()) },
        rango = -100f..100f,
        enabled = habilitado,
        modifier = Modifier.weight(1f),
    )
    // Only positive values get a "+" sign; negatives keep their own "-" and zero shows "0". The
    // fixed 40dp width keeps the slider steady from "0" to "+100".
    AppText(
        if (valor > 0f) "+${valor.roundToInt()}" else valor.roundToInt().toString(),
        style = AppTheme.typography.labelMedium,
        color = cs.onSurfaceVariant,
        textAlign = TextAlign.End,
        modifier = Modifier.width(40.dp),
    )
}

/** Etiqueta de un tamaño de salida. */
private fun etiquetaEscala(escala: EscalaSalida): String = escala.etiqueta

/**
 * Píxeles de lado de la imagen resultante: el menor entre el lado actual y el
 * tope de [EscalaSalida], si lo tiene.
 */
private fun etiquetaLado(ladoActual: Int, escala: EscalaSalida): String {
    // Never enlarges the image. With maxLado 1080, a side of 3000 gives 1080 and a side of 800
    // stays 800; a null maxLado keeps the current side.
    val lado = escala.maxLado?.let { minOf(it, ladoActual) } ?: ladoActual
    return "$lado px"
}
