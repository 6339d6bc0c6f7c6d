package com.gartadex.TiendaAppSaaS.core.di

import com.gartadex.TiendaAppSaaS.core.network.HttpClientFactory
import com.gartadex.TiendaAppSaaS.core.network.HttpClientProfile
import com.gartadex.TiendaAppSaaS.core.network.RefreshApiService
import com.gartadex.TiendaAppSaaS.core.network.RefreshAuthenticator
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.SesionFinalizada
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.session.SessionManagerImpl

import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.dsl.onClose

val networkModule: Module = networkModule("https://api.shop.example/api/")

/**
 * Módulo de red compartido: sesión, preferencias de autenticación y los clientes HTTP
 * (refresh, general y SSE) construidos sobre [baseUrl].
 */
fun networkModule(baseUrl: String): Module = module {

    // One instance is shared by AuthPreferences and SessionManagerImpl.
    single { SesionFinalizada() }

    single { AuthPreferences(storage = get(), sesionFinalizada = get()) }

    // Se crea al arrancar Koin y se cierra junto con el módulo.
    single<SessionManager>(createdAtStart = true) {
        SessionManagerImpl(
            preferences = get(),
            sesionFinalizada = get()
        )
    }.onClose { (it as? SessionManagerImpl)?.close() }

    // Cliente dedicado a las llamadas de refresh, sin authenticator.
    single(named("http_refresh")) {
        HttpClientFactory.create(HttpClientProfile.REFRESH, baseUrl)
    }.onClose { it?.close() }
    // The qualifier is required: this client has no authenticator, so refresh calls never re-enter
    // RefreshAuthenticator.
    single { RefreshApiService(client = get(named("http_refresh"))) }

    single {
        RefreshAuthenticator(
            authApi = get(),
            preferences = get(),
            deviceInfo = get()
        )
    }

    single {
        // Resolves the same RefreshAuthenticator single that the SSE client uses.
        HttpClientFactory.create(baseUrl = baseUrl, refreshAuthenticator = get())
    }.onClose { it?.close() }

    // Cliente SSE con el perfil [HttpClientProfile.SSE] y el mismo [RefreshAuthenticator]
    // que el cliente general.
    single(named("http_sse")) {
        HttpClientFactory.create(
            profile = HttpClientProfile.SSE,
            baseUrl = baseUrl,
            refreshAuthenticator = get()
        )
    }.onClose { it?.close() }
}

/**
 * Arranca Koin con el módulo de red para [baseUrl], el módulo de mensajes y
 * los [platformModules] de cada plataforma, en ese orden.
 */
fun initKoin(platformModules: Array<Module>, baseUrl: String = "https://api.shop.example/api/"): KoinApplication =
    startKoin {
        // The token storage and the device info provider are not declared here, so mensajesModule
        // or platformModules must provide them; because SessionManager is created at start, a gap
        // in its chain fails inside startKoin.
        modules(listOf(networkModule(baseUrl), mensajesModule) + platformModules)
    }
