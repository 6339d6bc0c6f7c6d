package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Destino de un deep link que abre un detalle: [abrirDeepLink] deja pendiente el link con
 * referenciaId; aquí la ruta que lo resuelve lo abre con [abrir] y lo limpia.
 */
@Composable
internal fun <T> AbrirDetalleDeLink(
    deepLink: MutableStateFlow<PendingDeepLink?>,
    ruta: String,
    vm: T,
    abrir: (T, Long, PendingDeepLink) -> Unit,
) {
    val link by deepLink.collectAsState()
    LaunchedEffect(link) {
        val pendiente = link ?: return@LaunchedEffect
        val id = pendiente.referenciaId ?: return@LaunchedEffect
        if (DeepLinkResolver.resolver(pendiente)?.ruta != ruta) return@LaunchedEffect
        abrir(vm, id, pendiente)
        deepLink.value = null
    }
}
