package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

/** Enums tolerantes: un valor desconocido no rompe el parseo (cae en DESCONOCIDO). */
enum class EstadoSuscripcion {
    TRIAL, ACTIVA, GRACIA, VENCIDA, SUSPENDIDA, CANCELADA, DESCONOCIDO;

    companion object {
        fun from(raw: String?) = entries.firstOrNull {
            // Input is upper-cased first, so "activa" matches ACTIVA; anything unmatched gives
            // DESCONOCIDO.
            it.name == raw?.uppercase() && it != DESCONOCIDO
        } ?: DESCONOCIDO
    }
}
