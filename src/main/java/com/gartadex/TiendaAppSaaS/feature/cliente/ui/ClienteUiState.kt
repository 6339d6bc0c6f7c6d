/*
 * Holds the whole customer screen state as one immutable data class that the view model replaces
 * through copy. It also maps a loaded detail to the edit form, where absent text becomes an empty
 * string and coordinates become their string form. busqueda is the text being typed and
 * busquedaAplicada is what the list was loaded with. filtroDraft is the editable copy behind the
 * filter dialog, while the filtro fields hold what was applied. listaConsulta records the query
 * and page size of the page shown, so a failed reload can tell whether that page still matches.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteCreditoResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClienteSection
import com.gartadex.TiendaAppSaaS.feature.cliente.model.TipoCliente
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo

// region extension
fun ClienteDetalleResponse.toFormState() = ClienteFormState(
    nombres = nombres,
    apellidos = apellidos ?: "",
    nombreNegocio = nombreNegocio ?: "",
    tipoCliente = TipoCliente.from(tipoCliente),
    nit = nit ?: "",
    cui = cui ?: "",
    telefono = telefono ?: "",
    correo = correo ?: "",
    direccion = direccion ?: "",
    latitud = latitud?.toString() ?: "",
    longitud = longitud?.toString() ?: "",
    observacion = observacion ?: "",
    segmentoUbicacionId = segmentoUbicacionId,
    nombreSegmentoUbicacion = nombreSegmentoUbicacion,
    colorHexSegmentoUbicacion = colorHexSegmentoUbicacion
)
// endregion

data class ClienteUiState(
    val page: PageResponse<ClienteResumenResponse> = PageResponse(),
    val listaConsulta: Pair<ClienteFiltroConsulta, Int>? = null,
    val listaCargada: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 10,
    val permisoDenegado: Boolean = false,
    val busqueda: String = "",
    val busquedaAplicada: String = "",
    val filtroSoloActivos: Boolean? = null,
    val filtroPermiteCredito: Boolean? = null,
    val filtroSoloConDeuda: Boolean? = null,
    val filtroSegmentoUbicacionId: Long? = null,
    val orden: ClienteOrden? = null,
    val ascendente: Boolean = true,
    val filtroAvanzadoAbierto: Boolean = false,
    val filtroDraft: ClienteFiltroDraft = ClienteFiltroDraft(),
    val segmentosDisponibles: List<SegmentoUbicacionComboResponse> = emptyList(),
    val selectedId: Long? = null,
    val panelMode: ClientePanelMode = ClientePanelMode.NONE,
    val detalle: ClienteDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,
    val form: ClienteFormState = ClienteFormState(),
    val isLoadingEdicion: Boolean = false,
    val edicionError: String? = null,
    val isSubmitting: Boolean = false,
    val formError: String? = null,
    val credito: ClienteCreditoResponse? = null,
    val isCreditoLoading: Boolean = false,
    val creditoError: String? = null,
    val creditoForm: ClienteCreditoFormState = ClienteCreditoFormState(),
    val isSubmittingCredito: Boolean = false,
    val creditoOperacionError: String? = null,
    val eliminar: EliminarClienteDialogState? = null,
    val isExportando: Boolean = false,
    val aviso: AvisoArchivo? = null,
    val hubClienteId: Long? = null,
    val hubSeccion: ClienteSection = ClienteSection.VENTAS,
    val hubDesdeOtroModulo: Boolean = false,
) {
    // Maps the flag to the API words: true gives "asc" and false gives "desc". With orden null the
    // query carries neither the field nor the direction.
    fun direccionApi(): String = if (ascendente) "asc" else "desc"

    // The sort direction is only sent when a sort field is selected.
    fun consulta(): ClienteFiltroConsulta = ClienteFiltroConsulta(
        q = busquedaAplicada.ifBlank { null },
        soloActivos = filtroSoloActivos,
        permiteCredito = filtroPermiteCredito,
        conDeuda = filtroSoloConDeuda,
        segmentoUbicacionId = filtroSegmentoUbicacionId,
        orden = orden?.apiValue,
        direccion = orden?.let { direccionApi() },
    )
}
