package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * Tamaño físico de la credencial en milímetros.
 * Las dimensiones se almacenan en mm y se muestran en cm (1 cm = 10 mm).
 *
 * CR80 (tarjeta de crédito): 54 × 85.6 mm (vertical) / 85.6 × 54 mm (horizontal).
 */
@Serializable
data class TamanoCredencial(
    val anchoMm: Double,
    val altoMm: Double,
    val etiqueta: String,
    val esPersonalizado: Boolean = false,
) {
    /** Relación de aspecto (ancho / alto). */
    val aspecto: Float get() = (anchoMm / altoMm).toFloat()

    /** true si la altura es mayor o igual al ancho (tarjeta vertical). */
    val esVertical: Boolean get() = altoMm >= anchoMm

    /** Dimensión en cm con un decimal como máximo, ej. "5.4 × 8.6 cm". */
    val dimensionCm: String get() = "${cm(anchoMm)} × ${cm(altoMm)} cm"

    companion object {
        /**
         * The horizontal preset swaps width and height, so only esVertical and aspecto (0.63
         * versus 1.59) tell them apart.
         */
        val CR80_VERTICAL = TamanoCredencial(54.0, 85.6, "CR80 vertical")
        val CR80_HORIZONTAL = TamanoCredencial(85.6, 54.0, "CR80 horizontal")
        val GAFETE_VERTICAL = TamanoCredencial(60.0, 90.0, "Gafete")

        val PRESETS = listOf(CR80_VERTICAL, CR80_HORIZONTAL, GAFETE_VERTICAL)

        /** Convierte mm a cm omitiendo el decimal cuando el valor es entero. */
        fun cm(mm: Double): String {
            val v = mm / 10.0
            // Whole-centimetre values drop the decimal: 60 mm gives "6", while 85.6 mm gives 8.56,
            // printed as "8.6". Locale.US keeps a dot as the separator.
            return if (v == v.toLong().toDouble()) v.toLong().toString()
            else String.format(Locale.US, "%.1f", v)
        }

        /**
         * Always labelled "Personalizado" and flagged custom, whatever the dimensions.
         */
        fun personalizado(anchoMm: Double, altoMm: Double) =
            TamanoCredencial(anchoMm, altoMm, "Personalizado", esPersonalizado = true)
    }
}
