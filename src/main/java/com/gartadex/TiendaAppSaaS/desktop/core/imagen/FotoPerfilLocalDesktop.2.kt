package com.gartadex.TiendaAppSaaS.desktop.core.imagen

import com.gartadex.TiendaAppSaaS.core.imagen.FotoPerfilLocal
import java.nio.file.Path
import org.koin.core.module.Module
import org.koin.dsl.module

/** Carpeta fotos_perfil/ dentro de directorioServidor. */
fun desktopFotoPerfilModule(directorioServidor: Path): Module = module {
    // Single instance, so every consumer shares one photo folder under directorioServidor.
    single<FotoPerfilLocal> {
        FotoPerfilLocalDesktop(directorioServidor.resolve("fotos_perfil"))
    }
}
