/*
 * Serializable refresh-token payload with optional device info; both fields have defaults, so it
 * can be built with no arguments.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfo
import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String = "",
    val deviceInfo: DeviceInfo? = null
) {
    /**
     * Keeps the refresh token out of logs and string output.
     */
    override fun toString(): String {
        return "RefreshTokenRequest(refreshToken=[redactado])"
    }
}
