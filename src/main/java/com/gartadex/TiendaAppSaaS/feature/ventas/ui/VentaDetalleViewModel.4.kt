package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarEstadoLogisticoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VentaDetalleViewModel(

    private val repository: VentaRemoteRepository,

) : BaseViewModel() {

    private val _uiState: MutableStateFlow<VentaDetalleUiState> =
        MutableStateFlow(VentaDetalleUiState())

    /**
     * Channel() has no buffer, so send waits until a collector takes the event.
     */
    private val eventos: Channel<VentaDetalleEvento> = Channel()

    private fun actualizarLogistica(ventaId: Long, nuevo: EstadoLogistico) {

        // Ignores a second request while one is still in flight. The flag is set before the call
        // and only cleared in finally, so repeated taps send one update.
        if (_uiState.value.isSubmittingLogistica) return

        _uiState.update {

            it.copy(
                isSubmittingLogistica = true,
                mensajeError = null
            )

        }

        ejecutarOperacion(
            true,
            operacion =
                "actualizarEstadoLogistico",
            operation = {

                repository.actualizarEstadoLogistico(

                    ventaId,
                    ActualizarEstadoLogisticoRequest(
                        estadoLogistico = nuevo
                    )

                )

            },
            onSuccess = {

                if (_uiState.value.ventaId == ventaId) {

                    // Reloads only if the screen still shows this venta. The user may have opened
                    // another one before the reply arrived.
                    cargar(ventaId)

                }

                eventos.send(
                    VentaDetalleEvento.Actualizada
                )

            },
            onError = { e ->

                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {

                    // A plan-limit error also opens a dialog, besides the inline message.
                    mostrarDialogError(e)

                }

                if (_uiState.value.ventaId == ventaId) {

                    // The error is shown only for the same venta. A blank server message falls
                    // back to a fixed text.
                    _uiState.update {

                        it.copy(
                            mensajeError =
                                e.mensaje.ifBlank {

                                    "No se pudo actualizar el estado"

                                }
                        )

                    }

                }

            },
            finally = {

                _uiState.update {

                    it.copy(
                        isSubmittingLogistica = false
                    )

                }

            }
        )

    }

    /**
     * Returns null for ENTREGADO, for null and for any unlisted state, meaning there is no further
     * step.
     */
    private fun siguienteEstadoLogistico(
        estado: EstadoLogistico?,
        requiereEntrega: Boolean
    ): EstadoLogistico? {

        return when (estado) {

            EstadoLogistico.PEDIDO_RECIBIDO ->

                EstadoLogistico.EN_PREPARACION

            EstadoLogistico.EN_PREPARACION ->

                EstadoLogistico.LISTO

            // Without delivery, LISTO skips EN_ENTREGA and goes straight to ENTREGADO.
            EstadoLogistico.LISTO ->

                if (requiereEntrega) {

                    EstadoLogistico.EN_ENTREGA

                } else {

                    EstadoLogistico.ENTREGADO

                }

            EstadoLogistico.EN_ENTREGA ->

                EstadoLogistico.ENTREGADO

            else -> null

        }
    }
}
