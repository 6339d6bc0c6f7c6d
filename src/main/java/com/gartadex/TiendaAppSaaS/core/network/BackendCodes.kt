package com.gartadex.TiendaAppSaaS.core.network

// Codigos de error de negocio que devuelve el backend en `codigo`.
object BackendCodes {

    /**
     * Each constant must equal the exact string the backend sends in codigo.
     */
    const val PLAN_LIMIT_EXCEEDED = "PLAN_LIMIT_EXCEEDED"
    const val IDEMPOTENCY_DUPLICATE = "IDEMPOTENCY_DUPLICATE"
    const val MULTIPLES_EMPRESAS = "MULTIPLES_EMPRESAS"

    const val DUPLICADO_SYNC = "DUPLICADO_SYNC"

    /** La empresa esta fuera de su horario. */
    const val FUERA_DE_HORARIO = "FUERA_DE_HORARIO"
}
