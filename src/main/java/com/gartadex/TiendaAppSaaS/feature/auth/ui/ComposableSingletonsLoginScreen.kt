/*
 * Holds a fixed composable lambda that renders LoginForm with sample state, no-op callbacks and an
 * update notice.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.runtime.Composable

/**
 * Lambdas composables reutilizables de LoginScreen.kt.
 */
object `ComposableSingletons$LoginScreenKt` {
    /**
     * Four empty lambdas fill the callback parameters by position. ActualizacionLogin carries a
     * version string and a download address.
     */
    internal val `lambda$_1572199800`: @Composable () -> Unit = {
        LoginForm(
            state = LoginUiState("usuario@ejemplo.com"),
            {},
            {},
            {},
            {},
            actualizacion =
                ActualizacionLogin(
                    "1.1.0",
                    "https://descargas.example/#descargar",
                ),
        )
    }
}
