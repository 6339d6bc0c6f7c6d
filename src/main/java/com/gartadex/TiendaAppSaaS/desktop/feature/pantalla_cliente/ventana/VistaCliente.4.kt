package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getItemActualizado
import com.gartadex.TiendaAppSaaS.core.designsystem.getItemNuevo
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.MonedaPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

/**
 * Fila de un ítem de la pantalla del cliente.
 *
 * Cuando la línea está marcada, su fondo se anima a [getItemNuevo] si es
 * nueva o a [getItemActualizado] si fue actualizada. Sin marca vuelve a
 * `surface`, con una transición más lenta.
 */
@Composable
internal fun Linea(
    linea: LineaPantalla,
    moneda: MonedaPantalla,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    e: Escala,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The null case comes first so that marca is smart-cast to non-null in the branches below. A
    // mark that is not nueva counts as updated.
    val colorMarca = when {
        marca == null -> cs.surface
        marca.nueva -> cs.getItemNuevo()
        else -> cs.getItemActualizado()
    }
    // A mark fades in over 200 ms, so a new or updated row shows at once. Clearing the mark fades
    // back to surface over 600 ms. The label only names this animation for tooling.
    val fondo by animateColorAsState(colorMarca,
        tween(if (marca != null) 200 else 600), label = "linea_marca",
    )

    AppSurface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppTheme.shapes.large,
        color = fondo,
    ) {
        lineaContenido(e, linea, urlDeImagen, moneda, ty, cs)
    }
}

@Composable
private fun Miniatura(
    linea: LineaPantalla,
    urlDeImagen: (String) -> String,
    e: Escala,
) {
    val cs = AppTheme.colorScheme
    // The background is drawn after clip, so the surfaceContainerHigh fill behind the thumbnail
    // also has the medium shape's corners.
    Box(
        modifier = Modifier
            .size(e.d(96))
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        // When linea.imagen is null, url is null and urlDeImagen is never called.
        AppImagenRemota(
            url = linea.imagen?.let(urlDeImagen),
            descripcion = linea.nombre,
            variante = VarianteImagen.THUMB,
            modifier = Modifier.fillMaxSize(),
        ) { miniaturaImagen(linea, e, cs) }
    }
}

/**
 * Panel de totales.
 *
 * Mientras se cobra usa `primary` de fondo y `onPrimary` para el texto;
 * si no, `surface` y `onSurface`.
 */
@Composable
private fun PanelTotal(
    estado: EstadoPantalla,
    cobrando: Boolean,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    e: Escala,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    val fondo = if (cobrando) cs.primary else cs.surface
    val contenido = if (cobrando) cs.onPrimary else cs.onSurface
    // While charging, the dim tone is onPrimary at 80% opacity, so secondary text still contrasts
    // with the primary background.
    val tenue = if (cobrando) cs.onPrimary.copy(alpha = 0.8f) else cs.onSurfaceVariant
    val totales = estado.totales

    AppSurface(
        modifier = modifier,
        shape = AppTheme.shapes.large,
        color = fondo,
        contentColor = contenido,
    ) {
        panelTotalContenido(e, ty, tenue, totales, estado, contenido, cobrando, marca, urlDeImagen, cs)
    }
}
