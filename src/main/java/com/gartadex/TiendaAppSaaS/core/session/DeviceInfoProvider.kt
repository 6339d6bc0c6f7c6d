package com.gartadex.TiendaAppSaaS.core.session

/**
 * Proveedor de información del dispositivo.
 */
interface DeviceInfoProvider {
    /** Construye el DeviceInfo, o null si no hay. */
    suspend fun getDeviceInfo(): DeviceInfo?
}
