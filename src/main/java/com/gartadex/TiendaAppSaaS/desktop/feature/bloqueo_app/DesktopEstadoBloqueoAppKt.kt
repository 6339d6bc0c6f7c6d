/*
 * Builds a Koin module that binds one shared EstadoBloqueoApp, backed by bloqueo_app.properties
 * inside the given directory.
 */
@file:JvmName("DesktopEstadoBloqueoAppKt")

package com.gartadex.TiendaAppSaaS.desktop.feature.bloqueo_app

import com.gartadex.TiendaAppSaaS.core.preferences.EstadoBloqueoApp
import java.nio.file.Path
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Registra [EstadoBloqueoApp] sobre `bloqueo_app.properties` dentro de
 * [directorioServidor].
 */
fun desktopBloqueoAppModule(
    directorioServidor: Path
): Module = module {

    // As a single, every injection of EstadoBloqueoApp gets this same instance and so the same
    // file.
    single<EstadoBloqueoApp> {
        DesktopEstadoBloqueoApp(
            path = directorioServidor.resolve("bloqueo_app.properties")
        )
    }
}
