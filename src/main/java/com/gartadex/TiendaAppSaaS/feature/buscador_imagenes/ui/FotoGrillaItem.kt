package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain.ImagenCarpeta

/** Adapta una [FotoCard] a una celda de la grilla: pasa su foto, si es la seleccionada,
 *  si tiene el cursor y el nombre de su carpeta cuando hay varias. El lambda de elección
 *  se recuerda por celda (`remember`) según [onElegir], el índice y la foto. */
private class FotoGrillaItem(
    private val items: List<ImagenCarpeta>,
    private val state: BuscadorImagenesUiState,
    private val nav: NavegacionGrilla,
    private val cargarMiniatura: (ImagenCarpeta, Int) -> Unit,
    private val onElegir: (Int, ImagenCarpeta) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val imagen = items[index]
        // Keyed on onElegir, index and the photo, so FotoCard gets the same lambda across
        // recompositions, and a cell whose index now holds a different photo never reports the old
        // one.
        val elegir = remember(onElegir, index, imagen) { { onElegir(index, imagen) } }
        // Selection matches by ruta, not by instance; the folder tag appears only with more than
        // one folder.
        FotoCard(
            imagen = imagen,
            seleccionada = state.seleccionada?.ruta == imagen.ruta,
            cursorDpad = nav.cursor == index,
            palabras = state.palabras,
            nombreCarpeta = if (state.carpetas.size > 1) state.nombreCarpeta(imagen.carpetaRuta) else null,
            cargarMiniatura = cargarMiniatura,
            onElegir = elegir,
        )
    }
}
