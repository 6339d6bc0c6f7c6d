package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain

import kotlinx.coroutines.flow.Flow

/**
 * Indica si hay subidas al servidor corriendo.
 */
interface SubidasEnCurso {
    /** `true` mientras corre alguna subida. */
    val corriendo: Flow<Boolean>
}
