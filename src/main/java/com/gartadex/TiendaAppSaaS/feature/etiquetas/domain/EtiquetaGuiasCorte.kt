package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

import androidx.compose.runtime.internal.StabilityInferred
import kotlin.math.ceil
import kotlin.math.max

/**
 * Líneas de guía de corte de una hoja de etiquetas: una malla que recorre los márgenes de las
 * etiquetas colocadas, para recortar la hoja con precisión.
 *
 * Las líneas se recortan a las celdas ocupadas: si la última fila tiene menos celdas, las
 * verticales de las columnas vacías terminan una fila antes y la horizontal inferior solo
 * cubre las celdas colocadas.
 *
 * Algoritmo: se barren por separado las líneas verticales (borde izquierdo, entre columnas,
 * borde derecho) y las horizontales (arriba del primer renglón, entre renglones, abajo del
 * último); cada línea llega hasta la celda adyacente más lejana.
 */
@StabilityInferred(parameters = 1)
object EtiquetaGuiasCorte {

    /** Segmento rectilíneo de una guía de corte. */
    data class Segmento(val x1: Float, val y1: Float, val x2: Float, val y2: Float)

    /**
     * Calcula los segmentos de guía para [colocadas] etiquetas distribuidas en [columnas] columnas
     * (fila-major). Devuelve líneas rectilíneas (horizontales/verticales) que enmarcan cada celda.
     *
     * @param margin margen uniforme de la hoja.
     * @param labelW ancho de la etiqueta.
     * @param labelH alto de la etiqueta.
     * @param espacio espacio uniforme entre etiquetas.
     * @param columnas columnas del layout.
     * @param colocadas etiquetas realmente colocadas.
     */
    fun lineas(
        margin: Float, labelW: Float, labelH: Float, espacio: Float, columnas: Int, colocadas: Int,
    ): List<Segmento> {
        /**
         * A zero column count would divide by zero below, and with nothing placed there is nothing
         * to frame.
         */
        if (columnas <= 0 || colocadas <= 0) return emptyList()
        /**
         * Cells fill row by row. For example, 7 labels in 3 columns give 3 rows with 1 label in
         * the last row, so the last row always holds between 1 and columnas labels.
         */
        val filasUsadas = ceil(colocadas.toDouble() / columnas).toInt()
        // Columnas en la última fila (puede ser menor que `columnas`).
        val colsUltimaFila = colocadas - (filasUsadas - 1) * columnas
        val segs = ArrayList<Segmento>()

        // --- Verticales: para cada línea de columna, celdas [top, bottom] ---
        // (incluye los bordes izquierdo/derecho = extremos del bloque).
        for (ci in 0..columnas) {
            val x = when (ci) {
                // The outer edges sit on the label border, while the inner lines sit in the middle
                // of the gap.
                0 -> colX(margin, labelW, espacio, 0)                                  // borde izquierdo
                columnas -> colX(margin, labelW, espacio, columnas - 1) + labelW        // borde derecho
                else -> colX(margin, labelW, espacio, ci - 1) + labelW + espacio / 2f   // línea entre columnas
            }
            // celdas adyacentes a esta línea: izquierda (ci-1) y derecha (ci); 0 si quedan fuera de rango
            val izqFilas = if (ci - 1 in 0 until columnas) filasEnCol(colsUltimaFila, filasUsadas, ci - 1) else 0
            val derFilas = if (ci in 0 until columnas) filasEnCol(colsUltimaFila, filasUsadas, ci) else 0
            // The longer neighbour wins, so the line between a full and a cut column reaches the
            // bottom of the full one. With 7 labels in 3 columns, the line at ci=1 spans 3 rows
            // and the one at ci=2 spans only 2.
            val filasMax = max(izqFilas, derFilas)
            // With a single partial row, columns past the last label have 0 rows on both sides and
            // get no line.
            if (filasMax > 0) {
                // Any column with a nonzero count has row 0 filled, so every drawn vertical starts
                // at the first row.
                val top = rowY(margin, labelH, espacio, 0)
                val bottom = rowY(margin, labelH, espacio, filasMax - 1) + labelH
                segs += Segmento(x, top, x, bottom)
            }
        }

        // --- Horizontales: para cada línea de fila, celdas [left, right] ---
        for (ri in 0..filasUsadas) {
            val y = when (ri) {
                0 -> rowY(margin, labelH, espacio, 0)                                   // borde superior
                filasUsadas -> rowY(margin, labelH, espacio, filasUsadas - 1) + labelH   // borde inferior
                else -> rowY(margin, labelH, espacio, ri - 1) + labelH + espacio / 2f    // línea entre filas
            }
            // celdas adyacentes: arriba (ri-1) y abajo (ri); 0 si quedan fuera de rango
            val arrCols = if (ri - 1 in 0 until filasUsadas) colsEnFila(filasUsadas, columnas, colsUltimaFila, ri - 1) else 0
            val abaCols = if (ri in 0 until filasUsadas) colsEnFila(filasUsadas, columnas, colsUltimaFila, ri) else 0
            // The bottom edge spans only the cells of the last row, and a line between a full and
            // a short row spans the full one.
            val colsMax = max(arrCols, abaCols)
            if (colsMax > 0) {
                val x1 = colX(margin, labelW, espacio, 0)
                val x2 = colX(margin, labelW, espacio, colsMax - 1) + labelW
                segs += Segmento(x1, y, x2, y)
            }
        }
        return segs
    }

    private fun colX(margin: Float, labelW: Float, espacio: Float, c: Int) = margin + c * (labelW + espacio)
    private fun rowY(margin: Float, labelH: Float, espacio: Float, r: Int) = margin + r * (labelH + espacio)

    /**
     * Only the last row can be short.
     */
    private fun colsEnFila(filasUsadas: Int, columnas: Int, colsUltimaFila: Int, r: Int): Int =
        if (r < filasUsadas - 1) columnas else colsUltimaFila

    /** Filas que ocupa la columna [c]: las columnas llenas llegan a la última fila, las recortadas no. */
    private fun filasEnCol(colsUltimaFila: Int, filasUsadas: Int, c: Int): Int =
        if (c < colsUltimaFila) filasUsadas else filasUsadas - 1
}
