package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProveedorViewModel(
    private val repository: ProveedorRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())

    /** Arma la request con los datos del formulario (campos en blanco → null) y actualiza el proveedor [id]. */
    private fun guardarEditar(id: Long, form: ProveedorFormState) {
        // nombre is only trimmed and never nulled. Other text fields go out untrimmed unless
        // blank, a diasCredito that doesn't parse as Int becomes null, and day lists are sorted so
        // their order doesn't depend on the form.
        val request = ActualizarProveedorRequest(
            nombre = form.nombre.trim(),
            razonSocial = form.razonSocial.ifBlank { null },
            nombreComercial = form.nombreComercial.ifBlank { null },
            nit = form.nit.ifBlank { null },
            telefono = form.telefono.ifBlank { null },
            telefonoSecundario = form.telefonoSecundario.ifBlank { null },
            correo = form.correo.ifBlank { null },
            direccion = form.direccion.ifBlank { null },
            latitud = form.latitud.aDecimal(),
            longitud = form.longitud.aDecimal(),
            permiteCredito = form.permiteCredito,
            limiteCredito = if (form.permiteCredito) {
                // With credit enabled but no limit entered, zero is sent rather than null.
                form.limiteCreditoCents?.let { centavosADecimal(it) } ?: Decimal.ZERO
            } else {
                // Turning credit off always sends zero, dropping any limit still held in the form.
                Decimal.ZERO
            },
            diasCredito = form.diasCredito.toIntOrNull(),
            diasVisita = form.diasVisita.sorted(),
            visitaFrecuencia = form.visitaFrecuencia.ifBlank { null },
            horaVisita = form.horaVisita.ifBlank { null },
            diasEntrega = form.diasEntrega.sorted(),
            entregaFrecuencia = form.entregaFrecuencia.ifBlank { null },
            horaEntrega = form.horaEntrega.ifBlank { null },
            tagsBusqueda = form.tagsBusqueda.ifBlank { null },
            observacion = form.observacion.ifBlank { null },
            emiteFactura = form.emiteFactura,
            regimenFiscal = form.regimenFiscal.name,
            agenteRetencionIva = form.agenteRetencionIvaEfectivo,
        )
        // guardando is cleared in both onExito and onFinally, so it drops on error too.
        _uiState.update {
            it.copy(guardando = true, error = null)
        }
        // Detail reloads only if [id] is still selected when the call returns, and the list
        // reloads whatever page is current then.
        ejecutarOperacion(
            exigeSede = true,
            nombreOperacion = "actualizarProveedor",
            onExito = {
                _uiState.update { it.copy(form = null, modoPanel = ProveedorPanelMode.DETALLE, guardando = false) }
                avisar(OverlayMessages.proveedorActualizado())
                if (_uiState.value.selectedId == id) cargarDetalle(id, true)
                cargar(_uiState.value.page.number)
            },
            onError = { errorAlGuardar(it, "No se pudo actualizar el proveedor") },
            onFinally = { _uiState.update { it.copy(guardando = false) } },
        ) { repository.actualizarProveedor(id, request) }
    }
}
