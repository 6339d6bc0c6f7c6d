/*
 * Holds the base address of the remote API as a compile-time constant.
 */
package com.gartadex.TiendaAppSaaS.core.config

object AppConfig {
    const val API_BASE_URL = "https://tienda-api.example/api/"
}
