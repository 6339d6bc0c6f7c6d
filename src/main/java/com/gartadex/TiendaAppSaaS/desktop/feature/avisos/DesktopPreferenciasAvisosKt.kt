@file:JvmName("DesktopPreferenciasAvisosKt")

package com.gartadex.TiendaAppSaaS.desktop.feature.avisos

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.CopiaLocalAvisos
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.PreferenciasAvisos
import java.nio.file.Path
import org.koin.core.module.Module
import org.koin.dsl.module

/** Registra las preferencias de avisos y la copia local de avisos del escritorio. */
fun desktopAvisosModule(directorioServidor: Path): Module =
    module {
        // Uses its default path in the desktop settings directory, not directorioServidor.
        single<PreferenciasAvisos> { DesktopPreferenciasAvisos() }
        // The local copy is kept under directorioServidor.
        single<CopiaLocalAvisos> {
            DesktopCopiaLocalAvisos(directorioServidor.resolve("avisos_local.json"))
        }
    }
