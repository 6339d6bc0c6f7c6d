package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

import org.koin.dsl.module

/**
 * Aviso de versión nueva: el repositorio usa el cliente HTTP general; cada sesión toma un
 * ViewModel nuevo (ActualizacionDesktopRunner lo crea al entrar y lo cierra al salir).
 */
val actualizacionDesktopModule = module {
    single { ActualizacionDesktopRepository(get()) }
    factory { ActualizacionDesktopViewModel(get()) }
}
