/*
 * Composable lambdas for ProductoCatalogoAjustesContent: two text labels with a RowScope receiver,
 * and three sample renders. Each render pairs a sample ProductoCatalogoAjustesUiState with a
 * default ProductoCatalogoAjustesActions.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * The RowScope receiver lets this label fill a row-style content slot.
 */
internal val textoCancelar: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}

internal val textoActualizar: @Composable RowScope.() -> Unit = {
    AppText("Actualizar")
}

/**
 * Sample with a download in progress, 42 of 168 images.
 */
internal val vistaPreviaDescargando: @Composable () -> Unit = {
    ProductoCatalogoAjustesContent(
        state = ProductoCatalogoAjustesUiState(
            false,
            estado = estadoEjemplo,
            descarga = EstadoDescargaImagenes.Descargando(
                actual = 42,
                total = 168,
            ),
        ),
        actions = ProductoCatalogoAjustesActions(),
    )
}

/**
 * Sample with a download completed for 168 images, puedeEditar set to true, and two sample entries
 * in sinImagen.
 */
internal val vistaPreviaCompletada: @Composable () -> Unit = {
    ProductoCatalogoAjustesContent(
        state = ProductoCatalogoAjustesUiState(
            false,
            estado = estadoEjemplo,
            descarga = EstadoDescargaImagenes.Completada(total = 168),
            puedeEditar = true,
            sinImagen = listOf(
                ProductoSinImagenUi(1L, "ABA-001", "Azúcar blanca 5 lb"),
                ProductoSinImagenUi(2L, "LIM-014", "Cloro galón"),
            ),
        ),
        actions = ProductoCatalogoAjustesActions(),
    )
}

/**
 * Only the sync progress is given. Every other field keeps its default.
 */
internal val vistaPreviaIntervalo: @Composable () -> Unit = {
    ProductoCatalogoAjustesContent(
        state = ProductoCatalogoAjustesUiState(
            false,
            progresoSync = 350 to 1284,
        ),
        actions = ProductoCatalogoAjustesActions(),
    )
}
