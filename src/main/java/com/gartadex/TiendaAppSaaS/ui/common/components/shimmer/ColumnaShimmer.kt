package com.gartadex.TiendaAppSaaS.ui.common.components.shimmer

import androidx.compose.ui.unit.Dp

// Una columna de la fila-plantilla reproduce un segmento del grid de la tabla real: peso (comparte el
// espacio sobrante, como un TableCell de weight) o ancho fijo. `vacia` = la columna es un espaciador
// sin bloque, para que la plantilla repita la geometría exacta del grid y los bloques no queden corridos.
sealed interface ColumnaShimmer {
    data class Peso(val valor: Float) : ColumnaShimmer
    /**
     * Only fixed-width columns can be empty spacers; a Peso column has no vacia flag.
     */
    data class Ancho(val valor: Dp, val vacia: Boolean = false) : ColumnaShimmer
}
