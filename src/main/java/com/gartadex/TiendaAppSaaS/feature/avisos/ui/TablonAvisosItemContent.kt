/*
 * Renders one row of a lazy list of Aviso values. It takes the Aviso at the given index, derives
 * its flags from the shared AvisosUiState and today's date, and passes them with four remembered
 * action objects to AvisoCard, wrapped in a Box with the absorberToques modifier.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import kotlinx.datetime.LocalDate

internal class TablonAvisosItemContent(
    private val items: List<Aviso>,
    private val state: AvisosUiState,
    private val hoy: LocalDate,
    private val acciones: AvisosAcciones,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val aviso = items[index]

        // 2. ABSORBEMOS los toques para la card
        Box(modifier = Modifier.absorberToques(), contentAlignment = Alignment.TopStart) {
            val esNueva = state.esNueva(aviso)
            val puedeGestionar = aviso.puedeGestionar(state.miUsuarioEmpresaId, state.esMando)
            val date = hoy
            // habilitado is false while isSubmitting is true.
            val habilitado = !state.isSubmitting

            // Acciones de la card, recordadas por acciones y aviso
            val onAccion1 = remember(acciones, aviso) { RealizarAvisoAccion(acciones, aviso) }
            val onAccion2 = remember(acciones, aviso) { MarcarLeidoAccion(acciones, aviso) }
            val onAccion3 = remember(acciones, aviso) { EditarAvisoAccion(acciones, aviso) }
            val onAccion4 = remember(acciones, aviso) { PedirEliminarAvisoAccion(acciones, aviso) }

            AvisoCard(
                aviso,
                esNueva,
                puedeGestionar,
                date,
                habilitado,
                onAccion1,
                onAccion2,
                onAccion3,
                onAccion4
            )
        }
    }
}
