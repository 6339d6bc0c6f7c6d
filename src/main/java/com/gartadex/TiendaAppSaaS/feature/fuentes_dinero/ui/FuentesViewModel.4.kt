package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.ActualizarFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.CrearFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * kotlin.uuid.Uuid requires this opt-in.
 */
@OptIn(ExperimentalUuidApi::class)
class FuentesViewModel(
    private val repository: FuenteDineroRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FuentesUiState())

    // Clave de idempotencia de la creación en curso; se reutiliza en reintentos hasta que se cree.
    private var crearKey: String? = null

    private fun guardarCrear(form: FuenteFormState) {
        if (!puedeCrear) return

        // Without a type nothing is sent and isSaving is left untouched.
        val tipo = form.tipoFuente ?: return

        // The key is cleared only on success, so a retry after a failed or interrupted attempt
        // sends the same key and the server can recognise it as the same creation.
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }

        // Blank descriptions go as null; a commission is sent only for BANCO sources with POS
        // commission enabled.
        val request = CrearFuenteDineroRequest(
            codigo = form.codigo.trim(),
            nombre = form.nombre.trim(),
            tipoFuente = tipo.name,
            permiteIngresos = form.permiteIngresos,
            permiteEgresos = form.permiteEgresos,
            descripcion = form.descripcion.trim().ifBlank { null },
            porcentajeComision = if (tipo == TipoFuente.BANCO && form.aplicaComisionPos)
                aComision(form.porcentajeComision) else null
        )

        // onFinalizacion resets isSaving on both success and error paths.
        _uiState.update { it.copy(isSaving = true, saveError = null) }

        ejecutarOperacion(
            onLoading = true,
            nombreOperacion = "crearFuente",
            operacion = { repository.crearFuente(key, request) },
            onExito = { id ->
                crearKey = null
                _uiState.update {
                    // Resetting crearForm means the next creation starts from an empty form.
                    it.copy(
                        isSaving = false,
                        panelMode = FuentePanelMode.DETALLE,
                        selectedId = id,
                        crearForm = FuenteFormState()
                    )
                }
                avisar(OverlayMessages.fuenteCreada())
                // Abrir el detalle recién creado y refrescar la lista.
                if (puedeVerDetalle) cargarDetalle(id, conservar = false)
                cargar()
            },
            onError = { e -> errorAlGuardar(e, "No se pudo crear la fuente.") },
            onFinalizacion = { _uiState.update { it.copy(isSaving = false) } }
        )
    }

    private fun guardarEditar(id: Long, form: FuenteFormState) {
        if (!puedeEditar) return

        // The code and type are not part of the update request; only the fields below are sent.
        val request = ActualizarFuenteDineroRequest(
            nombre = form.nombre.trim(),
            permiteIngresos = form.permiteIngresos,
            permiteEgresos = form.permiteEgresos,
            descripcion = form.descripcion.trim().ifBlank { null },
            porcentajeComision = if (form.tipoFuente == TipoFuente.BANCO)
                aComision(form.porcentajeComision) else null
        )

        _uiState.update { it.copy(isSaving = true, saveError = null) }

        ejecutarOperacion(
            onLoading = true,
            nombreOperacion = "actualizarFuente",
            operacion = { repository.actualizarFuente(id, request) },
            onExito = {
                _uiState.update {
                    // selectedId is kept, so the detail is reloaded only if this source is still
                    // the one selected.
                    it.copy(isSaving = false, panelMode = FuentePanelMode.DETALLE)
                }
                avisar(OverlayMessages.fuenteActualizada())
                val selected = _uiState.value.selectedId
                if (selected == id && puedeVerDetalle) cargarDetalle(id, conservar = true)
                cargar()
            },
            onError = { e -> errorAlGuardar(e, "No se pudo actualizar la fuente.") },
            onFinalizacion = { _uiState.update { it.copy(isSaving = false) } }
        )
    }
}
