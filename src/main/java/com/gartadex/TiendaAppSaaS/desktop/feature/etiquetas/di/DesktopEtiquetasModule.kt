/*
 * Builds a Koin module that includes the label template bindings and registers the desktop
 * implementation of ImpresionEtiquetas, writing under the given server directory.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.di

import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.ImpresionEtiquetasDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.feature.etiquetas.di.etiquetaPlantillaModule
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.ImpresionEtiquetas

import java.nio.file.Path

import org.koin.core.module.Module
import org.koin.dsl.module

fun desktopEtiquetasModule(directorioServidor: Path): Module = module {
    includes(etiquetaPlantillaModule)

    // Only one instance exists per Koin context, and Koin fails when resolving it unless another
    // loaded module defines EtiquetadoraDesktop.
    single<ImpresionEtiquetas> {
        ImpresionEtiquetasDesktop(
            get<EtiquetadoraDesktop>(),
            directorioServidor.resolve("etiquetas"),
        )
    }
}
