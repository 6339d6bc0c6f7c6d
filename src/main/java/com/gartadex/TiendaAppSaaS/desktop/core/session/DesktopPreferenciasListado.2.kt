package com.gartadex.TiendaAppSaaS.desktop.core.session

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import org.koin.dsl.module

/**
 * Módulo Koin que registra la implementación Desktop de las preferencias de listado.
 */
val desktopListadosModule = module {
    // Registered as a single instance, so every consumer shares one preferences object.
    single<PreferenciasListado> { DesktopPreferenciasListado() }
}
