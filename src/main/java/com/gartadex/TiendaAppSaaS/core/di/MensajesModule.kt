package com.gartadex.TiendaAppSaaS.core.di

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import org.koin.dsl.module

/**
 * Koin keeps one shared UiMessageBus, built on first injection rather than at startup.
 */
val mensajesModule = module {
    // Nunca necesita ser arrancado in-line, se invoca a consumo
    single(createdAtStart = false) { UiMessageBus() }
}
