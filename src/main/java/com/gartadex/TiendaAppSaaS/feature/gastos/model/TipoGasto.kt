/*
 * Separates money expenses from in-kind ones and parses raw text leniently.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.model

/**
 * Naturaleza del gasto.
 */
enum class TipoGasto {
    DINERO,
    ESPECIE;

    val esEspecie: Boolean get() = this == ESPECIE

    companion object {
        /**
         * Trims and uppercases first, so " especie " gives ESPECIE; null or any other value gives
         * DINERO.
         */
        fun from(raw: String?): TipoGasto =
            when (raw?.trim()?.uppercase()) {
                ESPECIE.name -> ESPECIE
                else -> DINERO
            }
    }
}
