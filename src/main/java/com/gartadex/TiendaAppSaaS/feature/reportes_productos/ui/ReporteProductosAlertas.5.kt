package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen

/** Lado de la foto de producto en las alertas. */
private val FOTO_ALERTA_LADO = 48.dp

/** Foto del producto en una alerta, con un contenido alternativo construido a
 *  partir del nombre. */
@Composable
private fun FotoProductoAlerta(nombre: String, url: String) {
    val cs = AppTheme.colorScheme
    // If the image is unavailable, the fallback shows the initials of the first two
    // space-separated words, e.g. "café con leche" gives "CC". Repeated spaces yield empty words,
    // so "a  b" gives only "A", and an empty name shows nothing.
    com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota(
        url = url,
        altDescripcion = nombre,
        modifier = Modifier
            .size(FOTO_ALERTA_LADO)
            .clip(AppTheme.shapes.medium)
            .background(cs.secondaryContainer),
        variante = com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen.THUMB,
        fallback = {
            AppText(
                text = nombre.split(" ").take(2).map { it.take(1) }.joinToString("").uppercase(),
                style = AppTheme.typography.labelMedium,
                color = cs.onSecondaryContainer,
                maxLines = 1,
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
            )
        },
    )
}

/**
 * A cost datum with its label stacked above its value. When destacado is true, only the value
 * turns SemiBold.
 */
@Composable
private fun DatoCosto(etiqueta: String, valor: String, destacado: Boolean = false) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        AppText(
            text = etiqueta,
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
        // TNUM is merged over bodyMedium, so its set fields override the base style.
        AppText(
            text = valor,
            style = AppTheme.typography.bodyMedium.merge(TNUM),
            color = cs.onSurface,
            fontWeight = if (destacado) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
