package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class AperturaCajaViewModel(
    private val repository: AperturaCajaRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(AperturaCajaUiState())
    private var aperturaGeneracion: Int = 0
    private var panelAlVolver: Boolean = false

    private var supervisionAlVolver: Long? = null

    private var cajaPrincipalDisponible: Boolean = false

    private fun cargarPreparacion(cajaId: Long) {
        _uiState.update { it.copy(cargandoPreparacion = true, errorCarga = null) }
        ejecutarOperacion(
            false,
            clave = "preparacionApertura",
            operacion = { repository.prepararApertura(cajaId) },
            alExito = { preparacion -> _uiState.update { it.copy(preparacion = preparacion) } },
            alError = { e ->
                _uiState.update {
                    // Stale preparacion is dropped on error; a blank message falls back to the
                    // default text.
                    it.copy(
                        preparacion = null,
                        errorCarga = e.mensaje.ifBlank { "No se pudieron cargar los datos de la caja." }
                    )
                }
            },
            alFinal = { _uiState.update { it.copy(cargandoPreparacion = false) } }
        )
    }

    /*
      Vuelve a la seleccion de estaciones; si venia de la caja principal o de
      supervision, recarga las cajas en silencio. Desde la caja principal vuelve a
      supervision si se entro desde ahi; si no, y no se entro por el panel, limpia la
      apertura seleccionada e incrementa aperturaGeneracion.
     */
    fun volverAEstaciones() {
        // Navigation is ignored while a submit is in flight.
        if (_uiState.value.isSubmitting) return
        val estabaEnPrincipal = _uiState.value.pantalla == MiCajaPantalla.CAJA_PRINCIPAL

        // Si se entro a la caja principal desde supervision, vuelve ahi.
        val supervisionAVolver = supervisionAlVolver.takeIf { estabaEnPrincipal }
        // Cleared on every exit, so a supervision return target never outlives one back
        // navigation.
        supervisionAlVolver = null
        if (supervisionAVolver != null) {
            _uiState.update { it.copy(pantalla = MiCajaPantalla.SUPERVISION, cajaDeSupervisionId = supervisionAVolver) }
            return
        }

        // Read before the update below, which sets pantalla to ESTACIONES and would otherwise hide
        // where we came from.
        val encendioCargaCajas = estabaEnPrincipal || _uiState.value.pantalla == MiCajaPantalla.SUPERVISION
        // Same condition as the field resets below: leaving the caja principal not entered through
        // the panel drops the selected apertura and bumps the generation together.
        if (estabaEnPrincipal && !panelAlVolver) aperturaGeneracion++
        _uiState.update {
            it.copy(
                pantalla = MiCajaPantalla.ESTACIONES,
                cajaSeleccionadaId = if (estabaEnPrincipal && !panelAlVolver) null else it.cajaSeleccionadaId,
                aperturaActiva = if (estabaEnPrincipal && !panelAlVolver) null else it.aperturaActiva,
                errorApertura = if (estabaEnPrincipal && !panelAlVolver) null else it.errorApertura,
                isLoadingApertura = if (estabaEnPrincipal && !panelAlVolver) false else it.isLoadingApertura,
                cajaDeSupervisionId = null,
                confirmandoForzarLimpieza = false
            )
        }
        if (encendioCargaCajas) loadCajas(silencioso = true)
    }

    /*
      Indica si hay caja principal disponible.
     */
    fun getCajaPrincipalDisponible(): Boolean = cajaPrincipalDisponible

    fun setCajaPrincipalDisponible(cajaPrincipalDisponible: Boolean) {
        this.cajaPrincipalDisponible = cajaPrincipalDisponible
    }

    /*
      Entra a la caja principal si esta disponible y hay una apertura activa.
     */
    fun entrarCaja() {
        if (!cajaPrincipalDisponible || _uiState.value.aperturaActiva == null) return
        // Entering through the panel keeps the selection on the next return to estaciones.
        panelAlVolver = true
        // Entering this way drops any supervision return, so back goes to estaciones.
        supervisionAlVolver = null
        _uiState.update { it.copy(pantalla = MiCajaPantalla.CAJA_PRINCIPAL) }
    }

}
