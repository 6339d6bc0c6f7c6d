/*
 * Serializable login payload: credentials, optional device info sent under the JSON key
 * deviceInfo, an optional company id and an optional schedule-access flag.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    @SerialName("deviceInfo") val device: DeviceInfo?,
    val empresaId: Long? = null,
    val solicitarAccesoHorario: Boolean? = null
) {
    /**
     * Replaces the generated data-class text, so logging this request never prints the email or
     * password.
     */
    override fun toString(): String {
        return "LoginRequest(credenciales=[redactadas])"
    }
}
