package com.gartadex.TiendaAppSaaS.feature.combo.domain

/**
 * Etiquetas promocionales predefinidas, cada una con su valor y un label
 * para mostrar.
 */
enum class EtiquetaCombo(val valor: String, val label: String) {
    /**
     * fromValor matches valor exactly and case-sensitively, so "Navideno" resolves to null. label
     * is display text only.
     */
    NAVIDENO("navideno", "Combo navideño"),
    VERANO("verano", "Combo de verano"),
    CLASES("clases", "Regreso a clases"),
    AMOR("amor", "Día del amor"),
    MADRE("madre", "Día de la madre"),
    OFERTA("oferta", "Promoción especial");

    companion object {
        /** Resuelve un valor string a su equivalente en enum. Devuelve null
         *  si no es una etiqueta conocida. */
        fun fromValor(valor: String?): EtiquetaCombo? =
            if (valor == null) null else entries.firstOrNull { it.valor == valor }
    }
}
