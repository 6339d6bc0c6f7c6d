package com.gartadex.TiendaAppSaaS.core.session

import kotlinx.serialization.Serializable

/**
 * Información del dispositivo.
 */
@Serializable
data class DeviceInfo(
    val uuid: String?,
    val os: String?,
    val browser: String?,
    val deviceType: String?,
    val deviceName: String?
)
