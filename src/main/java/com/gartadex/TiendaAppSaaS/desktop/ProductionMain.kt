package com.gartadex.TiendaAppSaaS.desktop

import com.gartadex.TiendaAppSaaS.desktop.config.DesktopEnvironment

/** Build de PRODUCCIÓN. */
fun main() {
    // Carpeta de datos propia de esta build.
    System.setProperty("mitienda.carpetaDatos", "MiTienda")
    // The property is set before launchDesktop so anything that reads it at startup already sees
    // it.
    launchDesktop(DesktopEnvironment.Production)
}
