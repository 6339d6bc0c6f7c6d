/*
 * Keeps composable lambdas as single shared instances; the last one renders ClienteHubContent from
 * sample client data with nothing in its actions slot.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClienteSection

// Shared composable lambdas used by ClienteHubContent and its preview.
internal object `ComposableSingletons$ClienteHubContentKt` {
    internal val `lambda$-1912969488`: @Composable (Modifier) -> Unit = {}

    internal val `lambda$1076659427`: @Composable (Modifier) -> Unit = {}

    /**
     * The body is empty, so the hub rendered below shows no actions.
     */
    internal val `lambda$-1478645678`: @Composable (Modifier) -> Unit = {}

    /**
     * Both unnamed callbacks do nothing.
     */
    internal val `lambda$-1672604553`: @Composable () -> Unit = {
        ClienteHubContent(
            clienteDetalleEjemplo(),
            ClienteSection.METRICAS,
            {},
            {},
            acciones = `lambda$-1478645678`
        )
    }
}
