/*
 * Koin module for the credential designer, built around the given server directory. The API
 * service, repository and QR cipher are singletons; the repository gets the directory plus two
 * resolved dependencies. The view model is a factory, so each resolution creates a new instance.
 * Two of its dependencies use getOrNull, so creation still succeeds when those are not registered.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.di

import com.gartadex.TiendaAppSaaS.desktop.core.crypto.CifradoCredencialQrDesktop
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.CredencialPlantillaRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote.PlantillaCredencialApiService
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui.CredencialDisenadorViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CifradoCredencialQr
import java.nio.file.Path
import org.koin.core.module.Module
import org.koin.dsl.module

/** Diseñador de credenciales: plantillas en el API y archivos locales bajo [directorioServidor]; cifrado del QR de la credencial. */
fun desktopCredencialModule(directorioServidor: Path): Module = module {
    single { PlantillaCredencialApiService(get()) }
    single { CredencialPlantillaRepository(directorioServidor, get(), get()) }
    factory { CredencialDisenadorViewModel(get(), getOrNull(), getOrNull(), directorioServidor) }
    single<CifradoCredencialQr> { CifradoCredencialQrDesktop() }
}
