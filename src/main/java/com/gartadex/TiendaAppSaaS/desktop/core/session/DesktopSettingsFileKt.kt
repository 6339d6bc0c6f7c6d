@file:JvmName("DesktopSettingsFileKt")

package com.gartadex.TiendaAppSaaS.desktop.core.session

import java.nio.file.Path

const val PROPIEDAD_CARPETA_DATOS = "mitienda.carpetaDatos"

const val CARPETA_DATOS_DESARROLLO = "MiTienda-Dev"

// Carpeta de datos según el sistema operativo; el nombre puede cambiarse con la propiedad del sistema.
fun desktopSettingsDirectory(): Path {
    val os = System.getProperty("os.name").lowercase()
    val home = System.getProperty("user.home")
    // A blank property value counts as unset and falls back to the default name.
    val carpeta = System.getProperty(PROPIEDAD_CARPETA_DATOS)?.takeIf { it.isNotBlank() }
        ?: "MiTienda"
    return when {
        // Without LOCALAPPDATA, Windows falls back to the user's home directory.
        os.startsWith("windows") -> Path.of(System.getenv("LOCALAPPDATA") ?: home, carpeta)
        os.contains("mac") -> Path.of(home, "Library", "Application Support", carpeta)
        else -> Path.of(home, ".config", carpeta)
    }
}
