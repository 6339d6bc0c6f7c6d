package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PagoViewModel(
    private val uiMessageBus: UiMessageBus?
) : BaseViewModel() {

    internal val _uiState = MutableStateFlow(PagoUiState())

    private var posLista: List<ClienteAutoCompletarResponse> = emptyList()

    fun setBusquedaCliente(q: String) {
        _uiState.update { it.copy(busquedaTexto = q) }
        // The typed text is kept, but a blank query shows no suggestions.
        if (q.isBlank()) {
            _uiState.update { it.copy(sugerenciasClientes = emptyList()) }
            return
        }
        // Only the letters count, so "C.F." or "c f" also look up the consumidor final
        val buscaCF = q.filter { it.isLetter() }.equals("CF", ignoreCase = true)
        // With "cf", stored customers whose fields contain "cf" are still listed below the
        // Consumidor Final row.
        val tokens = if (buscaCF) {
            listOf("cf")
        } else {
            // Example: "  Ana  Lopez " becomes ["ana", "lopez"], and both tokens must match.
            q.trim().lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
        }
        // A customer matches when every token appears in one of its searchable fields
        val resultados = posLista.filter { c ->
            tokens.all { token ->
                c.nombreCompleto.lowercase().contains(token) ||
                    c.nombreNegocio?.lowercase()?.contains(token) == true ||
                    c.nit?.lowercase()?.contains(token) == true ||
                    c.telefono?.contains(token) == true ||
                    c.nombreSegmentoUbicacion?.lowercase()?.contains(token) == true
            }
        }.take(30)
        val filaCF = if (buscaCF) {
            listOf(
                ClienteSugerenciaUiModel(
                    id = 0L,
                    nombreCompleto = "Consumidor Final",
                    nombreNegocio = null,
                    nit = "CF",
                    tipoCliente = "CONTADO",
                    esConsumidorFinal = true
                )
            )
        } else {
            emptyList()
        }
        // The Consumidor Final row always comes first, so the list holds at most 31 entries: that
        // row plus up to 30 matches.
        _uiState.update { state ->
            state.copy(
                sugerenciasClientes = filaCF + resultados.map { r ->
                    ClienteSugerenciaUiModel(
                        id = r.id,
                        nombreCompleto = r.nombreCompleto,
                        nombreNegocio = r.nombreNegocio,
                        nit = r.nit,
                        tipoCliente = r.tipoCliente ?: "",
                        telefono = r.telefono,
                        correo = r.correo,
                        segmento = r.nombreSegmentoUbicacion
                    )
                }
            )
        }
    }

    fun seleccionarClienteDesdeAutocompletar(sugerencia: ClienteSugerenciaUiModel) {
        // The consumidor final takes its own path and skips the customer fields below.
        if (sugerencia.esConsumidorFinal) {
            seleccionarCF()
            return
        }
        val sinCredito = sugerencia.tipoCliente == "CONTADO"
        _uiState.update {
            it.copy(
                clienteSeleccionadoId = sugerencia.id,
                busquedaTexto = "",
                clienteSeleccionadoNombre = sugerencia.nombreCompleto,
                clienteSeleccionadoNit = sugerencia.nit ?: "",
                clienteSeleccionadoTipo = sugerencia.tipoCliente,
                clienteSeleccionadoSegmento = sugerencia.segmento,
                clienteSeleccionadoTelefono = sugerencia.telefono ?: "",
                clienteSeleccionadoCorreo = sugerencia.correo ?: "",
                tieneClienteSeleccionado = true,
                clienteSeleccionadoEsCF = false,
                esBuscandoClientes = false,
                sugerenciasClientes = emptyList(),
                infoPagoCliente = null,
                clienteSinCredito = sinCredito
            )
        }
        // Read after the update so the current payment method is used.
        val metodo = _uiState.value.metodoPago
        // Credit info is fetched only for customers with credit and a chosen non-CONTADO method;
        // otherwise infoPagoCliente stays null from the update above.
        if (!sinCredito && metodo != null && metodo != MetodoPago.CONTADO) {
            cargarInfoPagoCliente(sugerencia.id)
        }
    }

    fun setTipoDocumento(tipo: TipoDocumento) {
        // Restrictions are read from the copy that already carries the new type, so the old type's
        // rules never keep a method the new type forbids.
        _uiState.update { st ->
            val conNuevoTipo = st.copy(tipoDocumento = tipo, errorDocumento = null)
            // A payment method the new document type does not allow is cleared
            conNuevoTipo.copy(
                metodoPago = if (conNuevoTipo.metodosRestringidos.contains(st.metodoPago)) null else st.metodoPago
            )
        }
    }

    /**
     * Does nothing when no message bus was given.
     */
    fun fcBloqueadoPorGuardarLocal() {
        uiMessageBus?.emit(
            OverlayMessages.advertencia(
                "Factura Contable",
                "Factura Contable no está disponible en modo Guardar en local"
            )
        )
    }
}
