package com.gartadex.TiendaAppSaaS.feature.auth.domain

/** Cómo terminó un cierre de sesión. */
enum class ResultadoCierreSesion {
    /** El servidor confirmó el cierre. */
    CONFIRMADO,
    /** No se obtuvo confirmación del servidor. */
    SIN_CONFIRMAR,
}
