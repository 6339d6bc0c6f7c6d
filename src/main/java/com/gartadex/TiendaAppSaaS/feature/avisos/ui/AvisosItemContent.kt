/*
 * Renders one staggered-grid cell. The invoke operator takes the index the grid passes in, looks
 * up that Aviso, derives its flags from the shared UI state, and hands them with per-item
 * callbacks to AvisoCard.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

import kotlinx.datetime.LocalDate

internal class AvisosItemContent(
    private val items: List<Aviso>,
    private val state: AvisosUiState,
    private val hoy: LocalDate,
    private val acciones: AvisosAcciones,
) {
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        val aviso = items[index]
        val esNueva = state.esNueva(aviso)
        val puedeGestionar = aviso.puedeGestionar(state.miUsuarioEmpresaId, state.esMando)
        // Interaction is allowed only while no submission is in progress.
        val puedeInteractuar = !state.isSubmitting
        // Keying remember on acciones and aviso keeps the same callback instances across
        // recompositions until either changes, so AvisoCard is not handed new lambdas every time.
        val onRealizar = remember(acciones, aviso) { { acciones.onRealizar(aviso) } }
        val onMarcarLeido = remember(acciones, aviso) { { acciones.onMarcarLeido(aviso) } }
        val onEditar = remember(acciones, aviso) { { acciones.onEditar(aviso) } }
        val onPedirEliminar = remember(acciones, aviso) { { acciones.onPedirEliminar(aviso) } }
        AvisoCard(
            aviso = aviso,
            esNueva = esNueva,
            puedeGestionar = puedeGestionar,
            hoy = hoy,
            puedeInteractuar = puedeInteractuar,
            onRealizar = onRealizar,
            onMarcarLeido = onMarcarLeido,
            onEditar = onEditar,
            onPedirEliminar = onPedirEliminar,
            modifier = Modifier.fillMaxWidth(),
            tilt = tiltDe(aviso.id),
            elevation = 4.dp,
        )
    }
}
