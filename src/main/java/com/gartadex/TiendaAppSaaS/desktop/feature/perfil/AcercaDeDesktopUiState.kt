/*
 * Immutable snapshot of the about screen: installed version, update-check status, the accepted
 * published config, device info, and whether opening the download failed.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.perfil

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfo
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.ConfiguracionActualizacionDesktop

data class AcercaDeDesktopUiState(
    val versionInstalada: String = "1.4.0",
    val estado: EstadoVersionApp = EstadoVersionApp.VERIFICANDO,
    val publicada: ConfiguracionActualizacionDesktop? = null,
    val equipo: DeviceInfo? = null,
    val errorApertura: Boolean = false,
)
