package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.feature.pos.domain.EventoCaja

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

/**
 * Vigila los eventos de la caja que se está cerrando y refresca el resumen
 * del cierre vía [AperturaCajaViewModel.refrescarResumenCierre].
 */
class EscucharCajaParaCierreCollector(
    val conectadoAntes: Ref.BooleanRef,
    val viewModel: AperturaCajaViewModel,
    val recarga: Ref.ObjectRef<Job?>,
) : FlowCollector<EventoCaja> {
    override suspend fun emit(value: EventoCaja) {
        when (value) {
            EventoCaja.Conectado -> {
                // Sólo se refresca en las reconexiones, no en la primera conexión.
                if (conectadoAntes.element) {
                    viewModel.refrescarResumenCierre()
                }
                // Set after the check, so the first Conectado only arms the flag and later ones
                // trigger a refresh.
                conectadoAntes.element = true
            }

            is EventoCaja.Cambio -> {
                // Tags outside TAGS_SALDO_CIERRE never trigger a refresh.
                if (value.tag !in AperturaCajaViewModel.TAGS_SALDO_CIERRE) return
                val cajaId = viewModel.cierreCajaId
                // Acepta el cambio si viene de nuestra caja o si falta alguno de
                // los dos ids. Debounce: varios eventos seguidos colapsan en un
                // solo refresco tardío.
                if (value.cajaId != null && cajaId != null && value.cajaId != cajaId) return
                // Each matching event restarts the wait: events at 0, 300 and 600 ms give one
                // refresh at 1400 ms.
                recarga.element?.cancel()
                // Launched in viewModelScope so the delayed refresh outlives this emit call.
                recarga.element = viewModel.viewModelScope.launch {
                    delay(DEBOUNCE_ESPEJO_MS)
                    viewModel.refrescarResumenCierre()
                }
            }

            else -> {}
        }
    }

    companion object {
        const val DEBOUNCE_ESPEJO_MS = 800L
    }
}
