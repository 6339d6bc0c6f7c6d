package com.gartadex.TiendaAppSaaS.feature.notificaciones.domain

/** Severidad/estilo visual de una notificación, mapeado desde `tipoNotificacionCode`. */
enum class TipoNotificacion {
    INFO, ADVERTENCIA, ALERTA, EXITO, COMUNICADO;

    companion object {
        /**
         * Matching is exact and case-sensitive; null or unknown codes fall back to INFO.
         */
        fun desde(valor: String?): TipoNotificacion =
            entries.firstOrNull { it.name == valor } ?: INFO
    }
}
