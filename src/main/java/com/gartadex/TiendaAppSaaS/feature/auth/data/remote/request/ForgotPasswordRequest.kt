/*
 * Request body carrying the email for a password reset.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequest(
    val email: String
)
