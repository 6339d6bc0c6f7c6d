/*
 * Describes a label's size in millimetres with a display text, derives its width-to-height ratio,
 * and offers a fixed catalogue of presets plus a factory for custom sizes. Equality compares
 * dimensions, text and the flag together, so a custom size never equals a preset, even when the
 * millimetres match.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/** Dimensiones de etiqueta. */
data class TamanoEtiqueta(
    val anchoMm: Double,
    val altoMm: Double,
    val etiqueta: String,
    val esPersonalizado: Boolean = false
) {
    /**
     * Recomputed on every read as width over height: 50.8 / 25.4 gives 2.0 and 12 / 40 gives 0.3.
     * A zero height yields Infinity or NaN rather than throwing.
     */
    val aspecto: Float get() = (anchoMm / altoMm).toFloat()

    companion object {
        // ── Medidas en pulgadas ─────────────────────────────
        val DOS_POR_UNO       = TamanoEtiqueta(50.8,   25.4,  "2\" x 1\"")
        // Inch sizes are stored already converted at 25.4 mm per inch, so 1.5 inches becomes 38.1
        // mm.
        val UNO_MEDIO_POR_UNO = TamanoEtiqueta(38.1,   25.4,  "1.5\" x 1\"")
        val UNO_POR_MEDIO     = TamanoEtiqueta(25.4,   12.7,  "1\" x 0.5\"")

        // ── Medidas en milímetros ──
        val N_12x40       = TamanoEtiqueta(12.0,  40.0,  "12 x 40 mm")
        val N_12x30       = TamanoEtiqueta(12.0,  30.0,  "12 x 30 mm")
        val N_14x30       = TamanoEtiqueta(14.0,  30.0,  "14 x 30 mm")
        val N_15x30       = TamanoEtiqueta(15.0,  30.0,  "15 x 30 mm")
        val N_15x50       = TamanoEtiqueta(15.0,  50.0,  "15 x 50 mm")
        val N_30x15       = TamanoEtiqueta(30.0,  15.0,  "30 x 15 mm")
        val TREINTA_20MM  = TamanoEtiqueta(30.0,  20.0,  "30 x 20 mm")
        val N_30x25       = TamanoEtiqueta(30.0,  25.0,  "30 x 25 mm")
        val N_40x20       = TamanoEtiqueta(40.0,  20.0,  "40 x 20 mm")
        val CUARENTA_30MM = TamanoEtiqueta(40.0,  30.0,  "40 x 30 mm")
        val N_40x60       = TamanoEtiqueta(40.0,  60.0,  "40 x 60 mm")
        val N_40x70       = TamanoEtiqueta(40.0,  70.0,  "40 x 70 mm")
        val CINCUENTA_25MM= TamanoEtiqueta(50.0,  25.0,  "50 x 25 mm")
        val N_50x30       = TamanoEtiqueta(50.0,  30.0,  "50 x 30 mm")
        val N_50x50       = TamanoEtiqueta(50.0,  50.0,  "50 x 50 mm")
        val N_50x80       = TamanoEtiqueta(50.0,  80.0,  "50 x 80 mm")
        val GAFETE_50x74  = TamanoEtiqueta(50.0,  74.0,  "Gafete 50 x 74 mm")
        val N_70x80       = TamanoEtiqueta(70.0,  80.0,  "70 x 80 mm")

        // Lists all 21 presets in declaration order, inch sizes first; custom sizes are not
        // included.
        val PRESETS = listOf(
            DOS_POR_UNO, UNO_MEDIO_POR_UNO, UNO_POR_MEDIO,
            N_12x40, N_12x30, N_14x30, N_15x30, N_15x50,
            N_30x15, TREINTA_20MM, N_30x25, N_40x20, CUARENTA_30MM,
            N_40x60, N_40x70, CINCUENTA_25MM, N_50x30, N_50x50,
            N_50x80, GAFETE_50x74, N_70x80
        )

        fun personalizado(anchoMm: Double, altoMm: Double) =
            TamanoEtiqueta(anchoMm, altoMm, "Personalizado", esPersonalizado = true)
    }
}
