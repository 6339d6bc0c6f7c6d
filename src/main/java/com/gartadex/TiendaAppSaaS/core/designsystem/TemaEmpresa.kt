package com.gartadex.TiendaAppSaaS.core.designsystem

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Color de empresa **en vivo** para previsualizar un `colorSeed` sin
 * persistirlo.
 */
object TemaEmpresa {

    /** @param colorSeed seed del color de la empresa, o null. */
    data class Aplicado(val colorSeed: String?)

    /**
     * Process-wide: the last previsualizar or limpiar call wins for every collector.
     */
    private val _color = MutableStateFlow<Aplicado?>(null)

    /** `null` = sin previsualizacion activa. */
    val color: StateFlow<Aplicado?> = _color.asStateFlow()

    /** Aplica un color en vivo a partir del seed. */
    fun previsualizar(colorSeed: String?) {
        /**
         * A null seed still produces a non-null Aplicado, unlike limpiar.
         */
        _color.value = Aplicado(colorSeed)
    }

    /** Suelta la previsualizacion. */
    fun limpiar() {
        _color.value = null
    }
}
