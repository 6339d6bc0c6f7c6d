/*
 * Draws the catalog settings screen entirely from ProductoCatalogoAjustesUiState and sends every
 * click to a callback in ProductoCatalogoAjustesActions. Apart from scroll positions, it holds no
 * state of its own. Each dialog is drawn only while its state flag is true. Its buttons only call
 * actions, so a dialog stays on screen until a new state clears the flag.
 */
package com.gartadex.TiendaAppSaaS.desktop.configuracion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.EstadoDescargaImagenes
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.ProductoCatalogoAjustesActions
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.ProductoCatalogoAjustesUiState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton

/**
 * Configuración › Catálogo de productos: conteos del catálogo local, resincronización, recarga
 * completa (con confirmación), descarga de imágenes y lista de productos sin imagen.
 */
@Composable
fun ProductoCatalogoAjustesContent(state: ProductoCatalogoAjustesUiState, actions: ProductoCatalogoAjustesActions) {
    // Padding is applied after verticalScroll, so it sits inside the scrolled area and scrolls
    // away with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText("Catálogo de productos", style = AppTheme.typography.headlineSmall)
        AppElevatedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // The bar is drawn above the counters and does not replace them, so any earlier
                // estado stays visible while a load runs.
                if (state.cargando) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
                if (state.avisoSinServidor) AppText("Sin conexión con el servidor: se muestran los datos del equipo.")
                val e = state.estado
                // With a null estado the card shows only the bar, the messages and the buttons.
                if (e != null) {
                    AppKeyValueRow("Productos en el equipo", e.totalProductos.toString())
                    AppKeyValueRow("Imágenes al día", e.actualizados.toString())
                    AppKeyValueRow("Imágenes por descargar", e.sinDescarga.toString())
                    AppKeyValueRow("Sin imagen configurada", e.sinImagenConfigurada.toString())
                }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // Both reload buttons are disabled while cargando is true, so no second load
                    // can start from this screen. The no-image list button stays enabled.
                    AppTextActionButton("Actualizar", actions.onRecalcular, enabled = !state.cargando)
                    AppTextActionButton("Recarga completa", actions.onPedirRecarga, enabled = !state.cargando)
                    AppTextActionButton("Productos sin imagen", actions.onVerSinImagen)
                }
            }
        }
        AppElevatedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Imágenes del catálogo", style = AppTheme.typography.titleMedium)
                // This when is a statement over a sealed type, so adding a subtype to
                // EstadoDescargaImagenes requires a new branch here. The two data-carrying cases
                // use is checks; Fallida and Inactiva are matched by equality.
                when (val d = state.descarga) {
                    is EstadoDescargaImagenes.Descargando -> {
                        // For example, actual = 3 and total = 40 reads "Descargando 3 de 40".
                        AppText("Descargando ${d.actual} de ${d.total}")
                        AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        AppTextActionButton("Cancelar", actions.onCancelarDescarga)
                    }
                    is EstadoDescargaImagenes.Completada -> Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) takes the free width and pushes Cerrar to the right edge; the
                        // Fallida row uses the same layout.
                        AppText("Descarga completada: ${d.total} imágenes", Modifier.weight(1f))
                        AppTextActionButton("Cerrar", actions.onCerrarResultadoDescarga)
                    }
                    // Fallida carries no message, so only a fixed text is shown.
                    EstadoDescargaImagenes.Fallida -> Row(verticalAlignment = Alignment.CenterVertically) {
                        AppText("La descarga falló", Modifier.weight(1f), color = AppTheme.colorScheme.error)
                        AppTextActionButton("Cerrar", actions.onCerrarResultadoDescarga)
                    }
                    // Whether downloading is offered depends only on descargaDisponible, not on
                    // cargando.
                    EstadoDescargaImagenes.Inactiva -> AppTextActionButton(
                        "Descargar imágenes", actions.onDescargarImagenes, enabled = state.descargaDisponible,
                    )
                }
            }
        }
    }
    // Dismissing the dialog and pressing Cancelar both call onCancelarRecarga.
    if (state.mostrarConfirmarRecarga) {
        AppDialog(onDismissRequest = actions.onCancelarRecarga) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("¿Recargar todo el catálogo desde el servidor?", style = AppTheme.typography.titleMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppTextActionButton("Cancelar", actions.onCancelarRecarga)
                    // This button shares its label with the card's button, but it calls
                    // onConfirmarRecarga, not onRecalcular.
                    AppTextActionButton("Actualizar", actions.onConfirmarRecarga)
                }
            }
        }
    }
    if (state.mostrarSinImagen) {
        AppDialog(onDismissRequest = actions.onCerrarSinImagen) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // The count is the size of the list currently in state. While cargandoSinImagen is
                // true, it shows whatever list is already there.
                AppText("Productos sin imagen (${state.sinImagen.size})", style = AppTheme.typography.titleMedium)
                if (state.cargandoSinImagen) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                // The list is capped at 420.dp with its own scroll, so a long list scrolls inside
                // the dialog instead of stretching it.
                Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                    // Every row is composed at once (not lazily). Each shows the product name
                    // against codigoInterno.
                    state.sinImagen.forEach { p -> AppKeyValueRow(p.nombre, p.codigoInterno) }
                }
                // Cerrar and dismissing the dialog both call onCerrarSinImagen.
                AppTextActionButton("Cerrar", actions.onCerrarSinImagen)
            }
        }
    }
}
