package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState

// Devuelve el par (elegir, pegar): cada acción recibe el destino de la foto y
// usa siempre los callbacks más recientes.
@Composable
private fun rememberOrigenFoto(callbacks: FotosCallbacks): Pair<(DestinoFoto) -> Unit, (DestinoFoto) -> Unit> {
    val scope = rememberCoroutineScope()
    // The State object stays the same across recompositions while its value follows the latest
    // callbacks, so these lambdas are built once yet never call stale ones.
    val cbDelegate = rememberUpdatedState(callbacks)
    val elegir: (DestinoFoto) -> Unit = remember(scope, cbDelegate) { { destino: DestinoFoto -> rememberOrigenFotoElegir(scope, cbDelegate, destino) } }
    val pegar: (DestinoFoto) -> Unit = remember(scope, cbDelegate) { { destino: DestinoFoto -> rememberOrigenFotoPegar(scope, cbDelegate, destino) } }
    return elegir to pegar
}

private const val ESPACIOS_GALERIA = 3
private const val MAX_DESCRIPCION_FOTO = 60
