package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Resultado del cálculo de plantilla: cuántas etiquetas caben en una hoja y cuántas hojas
 * imprimir. Lo calcula [EtiquetaLayoutCalculadora].
 */
@StabilityInferred(parameters = 1)
data class EtiquetaLayout(
    /** Etiquetas por fila en la hoja. */
    val columnas: Int,
    /** Filas de etiquetas por hoja. */
    val filas: Int,
    /** Etiquetas por hoja (= columnas × filas). */
    val porHoja: Int,
    /** Hojas necesarias para imprimir la cantidad pedida. */
    val paginas: Int,
)
