package com.gartadex.TiendaAppSaaS.core.viewmodel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Cuenta global de escrituras (operaciones con anti doble-click) en curso en
 * cualquier ViewModel. El cambio de empresa espera a que llegue a cero.
 */
object EscriturasEnCurso {

    private val _cuenta = MutableStateFlow(0)
    val cuenta: StateFlow<Int> = _cuenta.asStateFlow()

    fun iniciar() {
        _cuenta.update { it + 1 }
    }

    fun terminar() {
        _cuenta.update { it - 1 }
    }
}
