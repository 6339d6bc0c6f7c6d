package com.gartadex.TiendaAppSaaS.ui.common.components.shimmer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

import kotlin.math.ceil
import kotlin.math.floor

// Ancho (fracción de la celda) de las líneas de contenido. Son FIJOS, no
// aleatorios; se rotan por fila/celda.
private val ANCHOS_LINEA = floatArrayOf(0.85f, 0.6f, 0.75f, 0.5f, 0.7f)

// Alto de una línea placeholder.
private val ALTO_LINEA = 10.dp

// Esqueleto de tabla de datos: un header (fondo `surfaceContainerLow`, alto
// `Dimens.controlHeight`) sobre filas con líneas en shimmer, separados por
// `AppDivider`.
@Composable
fun ShimmerTabla(
    filasMaximas: Int = 0,
    columnas: List<ColumnaShimmer>,
    modifier: Modifier = Modifier,
    inicio: InicioFilaShimmer = InicioFilaShimmer.NINGUNO,
    altoFila: Dp = Dimens.skeletonTablaFilaHeight,
) {
    // A single brush is shared by every placeholder, so the sweep moves across all of them in
    // step.
    val brush = shimmerBrush()

    // Counted as the height each divider adds when estimating how many rows fit.
    val separador = DividerDefaults.Thickness

    // En contenedores ACOTADOS muestra las filas que quepan en el alto (como
    // máximo `filasMaximas`); sin alto acotado muestra `filasMaximas`.
    BoxWithConstraints(modifier = modifier.clipToBounds()) {
        // Forces at least 1 row even when filasMaximas is zero or negative. Without it,
        // coerceIn(1, filasMax) below would throw because the minimum would exceed the maximum.
        val filasMax = filasMaximas.coerceAtLeast(1)
        val cuantas = if (!constraints.hasBoundedHeight) {
            filasMax
        } else {
            // Alto sobrante tras el header y su divisor: cada fila ocupa su alto
            // más un divisor `separador`.
            val sobrante = maxHeight - Dimens.controlHeight - separador
            // ceil also counts a row that only partly fits, and clipToBounds cuts it off. For
            // example, with 400dp of height, a 48dp header, 1dp dividers and 56dp rows, (400 - 48
            // - 1) / 57 = 6.16, which gives 7 rows. If the header alone overflows, the quotient is
            // zero or negative and is raised to 1.
            val anteriores = ceil(sobrante / (altoFila + separador)).toInt()
            anteriores.coerceIn(1, filasMax)
        }

        // Scroll deshabilitado: las filas no se comprimen y lo que sobresale lo
        // recorta `clipToBounds`.
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState(), enabled = false)) {
            // Header: fondo y altura del header de la tabla, con una línea por columna.
            FilaShimmer(
                modifier = Modifier
                    .height(Dimens.controlHeight)
                    .background(MaterialTheme.colorScheme.surfaceContainerLow),
                inicio = inicio,
            ) {
                columnas.forEachIndexed { i, columna ->
                    Celda(columna = columna) {
                        // Header widths alternate between 0.45 and 0.55 across columns.
                        Linea(brush, 0.45f + 0.1f * (i % 2))
                    }
                }
            }
            AppDivider()

            repeat(cuantas) { fila ->
                FilaShimmer(
                    modifier = Modifier.height(altoFila),
                    inicio = inicio,
                    brush = brush,
                ) {
                    columnas.forEachIndexed { i, columna ->
                        Celda(columna = columna) {
                            // Adding the row index to the column index rotates the widths, so
                            // neighbouring rows and columns differ. The pattern repeats every 5
                            // rows.
                            val ancho = ANCHOS_LINEA[(fila + i) % ANCHOS_LINEA.size]
                            if (i == 0) {
                                // Primera columna: dos líneas apiladas (principal +
                                // secundaria, al 0.6 de su ancho).
                                Column(
                                    verticalArrangement = Arrangement.spacedBy(6.dp),
                                ) {
                                    Linea(brush, ancho)
                                    Linea(brush, ancho * 0.6f)
                                }
                            } else {
                                // Non-first columns are shorter. For example, a width of 0.85
                                // becomes 0.68.
                                Linea(brush, ancho * 0.8f)
                            }
                        }
                    }
                }
                // A divider follows every row, including the last, which matches the per-row
                // divider in the height estimate.
                AppDivider()
            }
        }
    }
}

// Esqueleto de galería sobre un GRID adaptativo: tarjetas de alto `altoCelda`
// con un cuadro de imagen y dos líneas de texto.
@Composable
fun ShimmerGaleria(
    maximo: Int,
    anchoMinimoCelda: Dp,
    altoCelda: Dp,
    modifier: Modifier = Modifier,
) {
    val brush = shimmerBrush()
    val separacion = Dimens.spaceMedium

    // En un contenedor ACOTADO muestra las celdas que quepan (como máximo
    // `maximo`); sin alto acotado muestra `maximo`.
    BoxWithConstraints(modifier = modifier.clipToBounds()) {
        // Keeps at least one card when maximo is zero or negative.
        val total = maximo.coerceAtLeast(1)
        val celdas = if (!constraints.hasBoundedHeight) {
            total
        } else {
            // Estimates the column count the same way the adaptive grid packs cells. For example,
            // 360dp wide with 16dp spacing and a 100dp minimum gives floor(344 / 116) = 2 columns.
            val columnas = floor((maxWidth - separacion) / (anchoMinimoCelda + separacion)).toInt().coerceAtLeast(1)
            // ceil counts a partly visible last row, which gets clipped. For example, 600dp high
            // with 180dp cells gives ceil(584 / 196) = 3 rows.
            val filas = ceil((maxHeight - separacion) / (altoCelda + separacion)).toInt().coerceAtLeast(1)
            (columnas * filas).coerceAtMost(total)
        }

        LazyVerticalGrid(
            columns = GridCells.Adaptive(anchoMinimoCelda),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(separacion),
            verticalArrangement = Arrangement.spacedBy(separacion),
            horizontalArrangement = Arrangement.spacedBy(separacion),
            userScrollEnabled = false,
        ) {
            // Scrolling is off, so only these cards are ever laid out. A count above what fits is
            // simply clipped.
            items(celdas) { i ->
                // Tarjeta: imagen arriba y bloque de texto (dos líneas) debajo.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(altoCelda)
                        .clip(MaterialTheme.shapes.large)
                        .background(MaterialTheme.colorScheme.surfaceContainerLow),
                ) {
                    // Cuadro de la imagen: ocupa el alto que deja el bloque de texto.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .background(brush),
                    )
                    Column(
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Varies the title width from card to card. The second line stays at a
                        // fixed 0.5.
                        Linea(brush, ANCHOS_LINEA[i % ANCHOS_LINEA.size])
                        Linea(brush, 0.5f)
                    }
                }
            }
        }
    }
}

// Fila con shimmer cuyo inicio lo fija `inicio`:
//   * NINGUNO    → padding horizontal `spaceLarge`, sin elemento inicial.
//   * MINIATURA  → padding sólo a la derecha; la fila arranca con una caja de
//                  `productoMiniaturaColumnWidth` con el cuadro gris centrado.
//   * AVATAR     → padding horizontal `spaceLarge`; la fila arranca con un
//                  círculo `skeletonAvatarSize` + `spaceMedium`.
// Sin `brush` (header) la miniatura queda vacía y el avatar sólo reserva su ancho.
// Las celdas se pintan en el RowScope de la fila.
@Composable
private fun FilaShimmer(
    modifier: Modifier,
    inicio: InicioFilaShimmer,
    brush: Brush? = null,
    celdas: @Composable RowScope.() -> Unit,
) {
    // MINIATURA drops the start padding, so the thumbnail column starts flush at the edge.
    val padding = if (inicio == InicioFilaShimmer.MINIATURA) {
        Modifier.padding(end = Dimens.spaceLarge)
    } else {
        Modifier.padding(horizontal = Dimens.spaceLarge)
    }
    Row(
        modifier = modifier.fillMaxWidth().then(padding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        when (inicio) {
            InicioFilaShimmer.NINGUNO -> Unit

            InicioFilaShimmer.MINIATURA -> Box(
                modifier = Modifier.width(Dimens.productoMiniaturaColumnWidth),
                contentAlignment = Alignment.Center,
            ) {
                // The header passes no brush, so the box stays empty but keeps header cells
                // aligned with the rows.
                if (brush != null) {
                    Box(
                        modifier = Modifier
                            .size(Dimens.productoMiniaturaSize)
                            .clip(MaterialTheme.shapes.small)
                            .background(brush),
                    )
                }
            }

            InicioFilaShimmer.AVATAR -> {
                if (brush != null) {
                    Box(
                        modifier = Modifier
                            .size(Dimens.skeletonAvatarSize)
                            .clip(CircleShape)
                            .background(brush),
                    )
                } else {
                    // Reserves the avatar's width so header cells line up with the row cells
                    // below.
                    Spacer(Modifier.width(Dimens.skeletonAvatarSize))
                }
                Spacer(Modifier.width(Dimens.spaceMedium))
            }
        }
        celdas()
    }
}

// Celda de TABLA: aplica el peso o ancho de la pseudo-columna y el trailing
// `spaceMedium`. `vacia = true` reserva el hueco y no pinta nada.
@Composable
private fun RowScope.Celda(
    columna: ColumnaShimmer,
    contenido: @Composable () -> Unit,
) {
    // This when is used as an expression, so it must cover every ColumnaShimmer kind. Adding a new
    // kind will not compile until it is handled here.
    val modificador = when (columna) {
        is ColumnaShimmer.Peso -> Modifier.weight(columna.valor)
        is ColumnaShimmer.Ancho -> Modifier.width(columna.valor)
    }
    Box(
        modifier = modificador.padding(end = Dimens.spaceMedium),
    ) {
        // Only an Ancho column can be empty. A Peso column always draws its content.
        if (columna !is ColumnaShimmer.Ancho || !columna.vacia) {
            contenido()
        }
    }
}

// Una línea placeholder: rectángulo con shape.small pintado con el brush
// compartido (no anima por sí solo: el brush ya barre).
@Composable
private fun Linea(brush: Brush, fraccion: Float) {
    // The fraction applies to the width of the enclosing cell. Clipping before background makes
    // the fill take the rounded shape.
    Box(
        modifier = Modifier
            .fillMaxWidth(fraccion)
            .height(ALTO_LINEA)
            .clip(MaterialTheme.shapes.small)
            .background(brush),
    )
}
