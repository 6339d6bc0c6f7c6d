package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

import org.koin.core.context.GlobalContext

/**
 * Mantiene la comprobación de versiones mientras hay una sesión abierta: [iniciar] al entrar,
 * [detener] al salir. El ViewModel vive aquí y no en el host, así la comprobación cada 30 minutos
 * y la versión descartada se conservan aunque el host salga de la composición.
 */
object ActualizacionDesktopRunner {
    private var actual: ActualizacionDesktopViewModel? = null

    /** Comprobación de la sesión en curso; se crea desde Koin al primer uso. */
    @Synchronized
    fun viewModel(): ActualizacionDesktopViewModel =
        actual ?: GlobalContext.get().get<ActualizacionDesktopViewModel>().also { actual = it }

    @Synchronized
    fun iniciar() {
        viewModel()
    }

    @Synchronized
    fun detener() {
        actual?.close()
        actual = null
    }
}
