/*
 * Holds two composable lambdas that each draw InicioContent inside a fixed-size Box with sample
 * data: one with only a name and a single route, one with permissions, routes and notices filled
 * in.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosUiState
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.avisosEjemplo

internal val lambda212225767: @Composable () -> Unit = {
    Box(Modifier.size(1100.dp, 700.dp)) {
        // Both callbacks are empty, so nothing happens when they are triggered.
        InicioContent(InicioUiState("Ana"), setOf("notificaciones"), {  }, {  })
    }
}

internal val lambda381574309: @Composable () -> Unit = {
    Box(Modifier.size(1600.dp, 900.dp)) {
        // Unlike the first lambda, this passes avisos by name and uses a larger 1600 by 900 dp
        // area.
        InicioContent(InicioUiState("Marvin", permisosPreview), rutasPreview, {  }, {  }, avisos = AvisosUiState(avisosEjemplo()))
    }
}
