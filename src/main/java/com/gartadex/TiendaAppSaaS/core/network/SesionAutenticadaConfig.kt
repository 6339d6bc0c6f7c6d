package com.gartadex.TiendaAppSaaS.core.network

/**
 * Configuración del plugin de sesión autenticada.
 */
class SesionAutenticadaConfig {
    /**
     * Both must be assigned before use; reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authenticator: RefreshAuthenticator
    lateinit var baseUrl: String
}
