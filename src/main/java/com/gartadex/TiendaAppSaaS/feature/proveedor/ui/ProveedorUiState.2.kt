package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import kotlinx.datetime.LocalDate

/**
 * Every field has a default, so ProveedorUiState() is a complete starting state: an empty page,
 * nothing loaded, pageSize 10, panel mode NONE and all dialog fields null.
 */
internal data class ProveedorUiState(
    val page: PageResponse<ProveedorResumenResponse> = PageResponse(),
    val listaConsulta: Pair<ProveedorFiltroConsulta, Int>? = null,
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 10,
    val permisoDenegado: Boolean = false,
    val hoy: LocalDate = LocalDate(1970, 1, 1),

    // Filtros padre
    val busqueda: String = "",
    val busquedaAplicada: String = "",
    val filtroEstado: Boolean? = null,
    val filtroPermiteCredito: Boolean? = null,
    val filtroSoloConDeuda: Boolean? = null,
    val orden: ProveedorOrden? = null,
    val ascendente: Boolean = true,
    val mostrarFiltroAvanzado: Boolean = false,
    val filtroDraft: ProveedorFiltroDraft = ProveedorFiltroDraft(),

    // Panel
    val selectedId: Long? = null,
    val panelMode: ProveedorPanelMode = ProveedorPanelMode.NONE,
    val detalle: ProveedorDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,

    // Crear/editar
    val form: ProveedorFormState = ProveedorFormState(),
    val isLoadingEdicion: Boolean = false,
    val edicionError: String? = null,
    val isSubmitting: Boolean = false,
    val formError: String? = null,
    val subiendoImagen: Boolean = false,

    // Confirmaciones
    val eliminar: EliminarProveedorDialogState? = null,
    val eliminarFisico: ConfirmacionDialogState? = null,
    val contactoDialog: ContactoDialogState? = null,
    val eliminarContacto: ConfirmacionDialogState? = null,

    // Compras del proveedor
    val comprasPage: PageResponse<CompraResumenResponse> = PageResponse(),
    val isComprasLoading: Boolean = false,
    val comprasError: String? = null,
    val comprasCargadas: Boolean = false,
    val selectedCompraId: Long? = null,

    // Exportación de compras
    val isExportando: Boolean = false,
    val exportAviso: AvisoArchivo? = null,
) {
    // true maps to "asc" and false to "desc".
    fun direccionApi(): String = if (ascendente) "asc" else "desc"

    // Uses busquedaAplicada, not busqueda, so typed text reaches the query only once it is
    // applied. A blank or whitespace-only search becomes null and sends no search filter. dir is
    // set only when orden is non-null, so ascendente has no effect until a sort is chosen.
    fun consulta(): ProveedorFiltroConsulta = ProveedorFiltroConsulta(
        busqueda = busquedaAplicada.ifBlank { null },
        activo = filtroEstado,
        permiteCredito = filtroPermiteCredito,
        conDeuda = filtroSoloConDeuda,
        sort = orden?.apiValue,
        dir = if (orden != null) direccionApi() else null,
    )
}
