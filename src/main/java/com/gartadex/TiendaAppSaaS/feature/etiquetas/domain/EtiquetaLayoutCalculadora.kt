package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

import androidx.compose.runtime.internal.StabilityInferred
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

/**
 * Calcula la plantilla de impresión: cuántas etiquetas de tamaño T caben en la hoja S,
 * descontando los márgenes. Métrica común: milímetros — la hoja y la etiqueta vienen en mm,
 * así la regla es independiente del renderizador.
 *
 * Dominio puro, sin Android.
 */
@StabilityInferred(parameters = 1)
object EtiquetaLayoutCalculadora {

    /**
     * Métrica por UNIDAD base de una [TamanoEtiqueta] (ancho × alto en mm). Delega en la
     * sobrecarga por unidades desnudas para que tamaños preset y geometrías personalizadas
     * compartan la misma lógica de encaje.
     */
    fun calcular(hoja: TamanoHoja, etiqueta: TamanoEtiqueta, cantidad: Int): EtiquetaLayout =
        calcular(hoja, etiqueta.anchoMm, etiqueta.altoMm, cantidad)

    /**
     * Calcula el layout para etiquetas de [anchoMm] × [altoMm] (mm) que se imprimirán
     * [cantidad] veces sobre la hoja [hoja]. Reglas:
     *
     * - columnas = floor((anchoUtil + esp) / (anchoEtiqueta + esp)), con esp = [espacioMm],
     *   y de forma análoga filas; nunca menores a 0.
     * - porHoja = columnas × filas.
     * - páginas = ceil(cantidad / porHoja); 0 hojas si la cantidad es 0 o una dimensión no cabe.
     */
    fun calcular(
        hoja: TamanoHoja,
        anchoMm: Double,
        altoMm: Double,
        cantidad: Int,
    ): EtiquetaLayout {
        // The margin is taken off both sides of each dimension.
        val util = hoja.anchoMm - 2 * hoja.margenMm
        val alto = hoja.altoMm - 2 * hoja.margenMm

        val columnas = cantidadPorDimension(util, anchoMm)
        val filas = cantidadPorDimension(alto, altoMm)
        val porHoja = columnas * filas
        val paginas =
            if (porHoja <= 0) {
                0
            } else {
                // Negative quantities count as 0, giving 0 pages.
                ceil(max(0, cantidad) / porHoja.toDouble()).toInt()
            }
        return EtiquetaLayout(
            columnas = columnas,
            filas = filas,
            porHoja = porHoja,
            paginas = paginas,
        )
    }
    private fun cantidadPorDimension(
        disponibleMm: Double,
        tamanoMm: Double,
    ): Int {
        // A non-positive size, or a label larger than the space, gives 0, which drives porHoja and
        // paginas to 0.
        if (tamanoMm <= 0.0 || disponibleMm < tamanoMm) return 0
        val paso = tamanoMm + ESPACIO_MM
        // One extra gap is added because n labels need only n-1 gaps. For example, 100 mm for 30
        // mm labels gives floor(102 / 32) = 3, using 94 mm.
        return max(0, floor((disponibleMm + ESPACIO_MM) / paso).toInt())
    }

    /** Separación mínima entre etiquetas (mm). */
    fun espacioMm(): Double = ESPACIO_MM

    /** Separación mínima entre etiquetas (mm). */
    private const val ESPACIO_MM: Double = 2.0
}
