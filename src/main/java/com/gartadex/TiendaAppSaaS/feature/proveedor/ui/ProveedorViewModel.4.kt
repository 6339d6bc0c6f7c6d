package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.Uuid

class ProveedorViewModel(
    private val repository: ProveedorRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())

    // Clave de idempotencia reutilizada entre reintentos hasta que la creación tenga éxito.
    private var crearKey: String? = null

    // =====================================================================
    // Crear / editar (formulario)
    // =====================================================================

    private fun guardarCrear(form: ProveedorFormState) {
        // Created on the first attempt only. A failed call leaves it set, so the next submit
        // reuses the same key even if the form was edited in between.
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }
        // Blank optional fields go as null, not empty strings. The credit and invoice flags go as
        // true or null, never false. The credit limit is sent only when credit is allowed. A
        // non-numeric diasCredito becomes null, and empty day lists become null.
        val req = CrearProveedorRequest(
            nombre = form.nombre.trim(),
            razonSocial = form.razonSocial.ifBlank { null },
            nombreComercial = form.nombreComercial.ifBlank { null },
            nit = form.nit.ifBlank { null },
            telefonoPrincipal = form.telefono.ifBlank { null },
            telefonoSecundario = form.telefonoSecundario.ifBlank { null },
            correoContacto = form.correo.ifBlank { null },
            direccion = form.direccion.ifBlank { null },
            latitud = form.latitud.aDecimal(),
            longitud = form.longitud.aDecimal(),
            permiteCompraCredito = if (form.permiteCredito) true else null,
            limiteCreditoLempiras = if (form.permiteCredito)
                form.limiteCreditoCents?.let(::centavosADecimal) else null,
            diasCredito = form.diasCredito.toIntOrNull(),
            diasVisita = form.diasVisita.takeIf { it.isNotEmpty() }?.sorted(),
            visitaFrecuencia = form.visitaFrecuencia.ifBlank { null },
            horaVisita = form.horaVisita.ifBlank { null },
            diasEntrega = form.diasEntrega.takeIf { it.isNotEmpty() }?.sorted(),
            entregaFrecuencia = form.entregaFrecuencia.ifBlank { null },
            horaEntrega = form.horaEntrega.ifBlank { null },
            tagsBusqueda = form.tagsBusqueda.ifBlank { null },
            observaciones = form.observacion.ifBlank { null },
            emiteFactura = if (form.emiteFactura) true else null,
            regimenFiscalDefault = form.regimenFiscal.name,
            agenteRetencionIva = form.agenteRetencionIvaEfectivo
        )
        // onFinally clears guardando again, so it is also reset when the call fails.
        _uiState.update { it.copy(guardando = true, formError = null) }
        ejecutarOperacion(
            true,
            operacionKey = "crearProveedor",
            onSuccess = { nuevo ->
                crearKey = null
                _uiState.update {
                    // The form is reset only after success, so a failed save keeps the user's
                    // input.
                    it.copy(
                        proveedorSeleccionadoId = nuevo.id,
                        panel = ProveedorPanelMode.DETALLE,
                        form = ProveedorFormState(),
                        guardando = false
                    )
                }
                avisar(OverlayMessages.proveedorCreado())
                cargarDetalle(nuevo.id, false)
                // Recargar el listado para que aparezca el nuevo proveedor.
                cargar(_uiState.value.page.number)
            },
            errorPolicy = { errorAlGuardar(it, "No se pudo crear el proveedor") },
            onFinally = { _uiState.update { it.copy(guardando = false) } },
            block = { repository.crearProveedor(key, req) }
        )
    }

}
