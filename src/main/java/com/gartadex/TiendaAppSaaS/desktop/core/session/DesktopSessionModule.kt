/*
 * Registers, as Koin singletons, a DesktopTokenStorage bound to the given session path and a
 * DesktopDeviceInfo, serving the shared session interfaces.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.session

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.TokenStorage
import java.nio.file.Path
import org.koin.core.module.Module
import org.koin.dsl.module

fun desktopSessionModule(sessionPath: Path): Module = module {
    single<TokenStorage> { DesktopTokenStorage(sessionPath) }
    single<DeviceInfoProvider> { DesktopDeviceInfo() }
}
