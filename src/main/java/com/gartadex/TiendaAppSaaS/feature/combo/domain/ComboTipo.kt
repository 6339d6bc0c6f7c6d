package com.gartadex.TiendaAppSaaS.feature.combo.domain

/**
 * Tipo de caja de productos: **CERRADO** o **ABIERTO**.
 * [Companion.desde] resuelve el nombre sin distinguir mayúsculas; si no coincide, usa CERRADO.
 */
enum class ComboTipo {
    CERRADO, ABIERTO;

    companion object {
        /**
         * A null valor also yields CERRADO, so callers never get null back.
         */
        fun desde(valor: String?): ComboTipo =
            entries.firstOrNull { it.name.equals(valor, ignoreCase = true) } ?: CERRADO
    }
}
