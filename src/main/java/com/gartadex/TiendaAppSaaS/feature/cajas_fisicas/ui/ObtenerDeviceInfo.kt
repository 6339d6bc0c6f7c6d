package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider

// Obtiene la información del equipo actual desde el provider.
private suspend fun obtenerDeviceInfo(
    deviceInfoProvider: DeviceInfoProvider,
) = deviceInfoProvider.getDeviceInfo()
