package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme

/**
 * Ajusta el scroll para que el item [index] de esta lista quede visible, considerando
 * solo si está cortado por abajo o por arriba: si cabe entero y ya está a la vista,
 * el scroll no se mueve.
 *
 * [reservaArriba] píxeles del tope del viewport que no cuentan como zona visible.
 *
 * Si el item no está entre los visibles y va después del primero, se lleva al borde
 * inferior usando el tamaño del último visible como estimación; si no, se lleva al tope.
 */
suspend fun LazyListState.mostrarItem(index: Int, reservaArriba: Int = 0) {
    val info = layoutInfo
    val visibles = info.visibleItemsInfo
    val topeVisible = info.viewportStartOffset + reservaArriba
    // Bottom padding is excluded, so an item lying under it counts as cut off.
    val baseVisible = info.viewportEndOffset - info.afterContentPadding
    val destino = visibles.firstOrNull { it.index == index }
    when {
        destino == null -> {
            val primero = visibles.firstOrNull()
            if (primero != null && index >= primero.index) {
                // Negative offset puts the item's top at baseVisible minus the last visible's
                // size, so an item of that size ends flush with the bottom. With base 1000 and
                // size 120, the offset is -880. The coercion keeps the offset from going positive.
                animateScrollToItem(index, -(baseVisible - visibles.last().size).coerceAtLeast(0))
            } else {
                animateScrollToItem(index, -reservaArriba)
            }
        }
        // Checked before the bottom edge, so an item taller than the visible zone is aligned to
        // the top. A negative delta scrolls back; offset 40 against tope 100 scrolls by -60.
        destino.offset < topeVisible -> animateScrollBy((destino.offset - topeVisible).toFloat())
        destino.offset + destino.size > baseVisible ->
            animateScrollBy((destino.offset + destino.size - baseVisible).toFloat())
    }
}

/** Igual que la versión de [LazyListState], pero para grillas y sin reserva arriba. */
suspend fun LazyGridState.mostrarItem(index: Int) {
    val info = layoutInfo
    val visibles = info.visibleItemsInfo
    val topeVisible = info.viewportStartOffset
    val baseVisible = info.viewportEndOffset - info.afterContentPadding
    val destino = visibles.firstOrNull { it.index == index }
    when {
        destino == null -> {
            val primero = visibles.firstOrNull()
            if (primero != null && index >= primero.index) {
                animateScrollToItem(index, -(baseVisible - visibles.last().size.height).coerceAtLeast(0))
            } else {
                animateScrollToItem(index)
            }
        }
        // Only the y axis is read.
        destino.offset.y < topeVisible -> animateScrollBy((destino.offset.y - topeVisible).toFloat())
        destino.offset.y + destino.size.height > baseVisible ->
            animateScrollBy((destino.offset.y + destino.size.height - baseVisible).toFloat())
    }
}

/**
 * Resalte de fila enfocada/seleccionada. [enfocada] dibuja un borde de acento;
 * [elegida] da un fondo tenue de acento.
 */
@Composable
fun Modifier.filaSelector(enfocada: Boolean, elegida: Boolean): Modifier {
    val cs = AppTheme.colorScheme
    val forma = AppTheme.shapes.medium
    // Clipping first makes the fill follow the shape.
    return this
        .clip(forma)
        .background(if (elegida) cs.primary.copy(alpha = 0.12f) else Color.Transparent)
        .then(if (enfocada) Modifier.border(1.5.dp, cs.primary, forma) else Modifier)
}
