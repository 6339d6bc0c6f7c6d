package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.empleados.domain.EmpleadoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.esConsumidorFinal
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.toContraparte
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class PrestamosViewModel(
    private val repository: PrestamoRepository,
    private val clienteRepository: ClienteRepository,
    private val empleadoRepository: EmpleadoRepository,
    private val usuarioRepository: UsuarioRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PrestamosUiState())

    private suspend fun obtenerContrapartes(tipo: ContraparteTipo): List<ContraparteUiModel> =
        when (tipo) {
            ContraparteTipo.PERSONA ->
                repository.listarPersonas().map { p -> p.toContraparte() }
            ContraparteTipo.CLIENTE ->
                clienteRepository.cargarPosLista()
                    .filterNot { it.esConsumidorFinal() }
                    .map { c -> c.toContraparte() }
            ContraparteTipo.EMPLEADO ->
                empleadoRepository.listar().map { e -> e.toContraparte() }
            ContraparteTipo.USUARIO ->
                usuarioRepository.listarUsuarios().map { u -> u.toContraparte() }
        }

    fun refrescarContrapartes() {
        // Forces a reload of whichever tab is currently shown.
        cargarContrapartes(_uiState.value.contraparteTab, forzar = true)
    }

    fun abrirDialogContraparte() {
        val form = _uiState.value.form
        // When the loan type is PAGAR the picker always opens on the PERSONA tab, ignoring the
        // form's current contraparteTipo.
        val tipoInicial = if (form.tipo == TipoPrestamo.PAGAR) ContraparteTipo.PERSONA else form.contraparteTipo
        _uiState.update {
            it.copy(
                personaNuevaError = null,
                selectorContraparteVisible = true,
                selectorContraparteTarget = SelectorContraparteTarget.FORM,
                contraparteTab = tipoInicial
            )
        }
        // Opening the picker always forces a reload of the initial tab.
        cargarContrapartes(tipoInicial, forzar = true)
    }

    fun abrirDialogContraparteFiltro() {
        // With no counterpart type in the filter draft, the picker starts on PERSONA.
        val tipoInicial = _uiState.value.filtroDraft.contraparteTipo ?: ContraparteTipo.PERSONA
        _uiState.update {
            it.copy(
                personaNuevaError = null,
                selectorContraparteVisible = true,
                selectorContraparteTarget = SelectorContraparteTarget.FILTRO,
                contraparteTab = tipoInicial
            )
        }
        cargarContrapartes(tipoInicial, forzar = true)
    }

    fun cerrarDialogContraparte() {
        // While a new person is being created the dialog stays open; the close request is ignored.
        if (_uiState.value.isCreandoPersona) return
        _uiState.update { state ->
            state.copy(
                personaNuevaError = null,
                selectorContraparteVisible = false
            )
        }
    }

    fun setContraparteTab(tipo: ContraparteTipo) {
        // Re-selecting the tab already shown does nothing, so no reload is triggered.
        if (_uiState.value.contraparteTab == tipo) return
        _uiState.update { it.copy(contraparteTab = tipo) }
        cargarContrapartes(tipo)
    }

    fun seleccionarContraparte(item: ContraparteUiModel) {
        _uiState.update { state ->
            when (state.selectorContraparteTarget) {
                SelectorContraparteTarget.FORM -> {
                    val form = state.form
                    state.copy(
                        selectorContraparteVisible = false,
                        formError = null,
                        form = form.copy(
                            contraparteTipo = item.tipo,
                            contraparteId = item.id,
                            contraparteNombre = item.nombre,
                            contraparteIdentificacion = item.subtitulo.orEmpty(),
                            contraparteError = null
                        )
                    )
                }
                // Filter selection sets only type, id and name; form errors are left untouched.
                SelectorContraparteTarget.FILTRO -> {
                    state.copy(
                        selectorContraparteVisible = false,
                        filtroDraft = state.filtroDraft.copy(
                            contraparteTipo = item.tipo,
                            contraparteId = item.id,
                            contraparteNombre = item.nombre
                        )
                    )
                }
            }
        }
    }

}
