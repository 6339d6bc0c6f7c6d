/*
 * Holds the immutable screen state for the transfers list, side panel, create form and the void
 * and edit dialogs, plus views derived from the loaded page. Search filtering, selection lookup
 * and the form-mode check all read the current page and panel mode. Top-level constants cap text
 * lengths, and helpers test the active status and build a responsible person's display name.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode

data class TransferenciasUiState(
    val page: PageResponse<TransferenciaResumenResponse> = PageResponse(),
    val isLoading: Boolean = false,
    val cargado: Boolean = false,
    val error: String? = null,
    val permisoDenegado: Boolean = false,
    val filtro: TransferenciaFiltroTab = TransferenciaFiltroTab.TODAS,
    val pageSize: Int = 20,
    val listaConsulta: Pair<String?, Int>? = null,
    val busqueda: String = "",

    val bodegas: List<BodegaResumenResponse> = emptyList(),
    val bodegasLoading: Boolean = false,
    val bodegasError: String? = null,

    val selectedId: Long? = null,
    val panelMode: TransferenciaPanelMode = TransferenciaPanelMode.NONE,

    val detalle: TransferenciaDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,

    val form: TransferenciaFormState = TransferenciaFormState(),
    val isSubmitting: Boolean = false,
    val formError: String? = null,

    val anular: AnularTransferenciaState? = null,
    val editar: EditarMetadatosState? = null,

    val thumbs: Map<Long, String> = emptyMap(),
) {
    /**
     * Search only filters rows already on the loaded page, matching on the code or either
     * warehouse name, ignoring case; for example busqueda " CEN " becomes "cen" and keeps a row
     * whose origin is "Central". A blank search returns the page unchanged.
     */
    val itemsVisibles: List<TransferenciaResumenResponse>
        get() {
            val q = busqueda.trim().lowercase()
            return if (q.isEmpty()) page.content
            else page.content.filter {
                it.codigo.lowercase().contains(q) ||
                    it.bodegaOrigenNombre?.lowercase()?.contains(q) == true ||
                    it.bodegaDestinoNombre?.lowercase()?.contains(q) == true
            }
        }

    /**
     * Null when nothing is selected or the selected id is not on the current page.
     */
    val itemSeleccionado: TransferenciaResumenResponse?
        get() = page.content.firstOrNull { it.id == selectedId }

    val enFormulario: Boolean
        get() = panelMode == TransferenciaPanelMode.CREAR ||
            panelMode == TransferenciaPanelMode.SELECCION_PRODUCTO
}

const val MAX_MOTIVO_TRASLADO = 40

const val MAX_REFERENCIA_EXTERNA = 80

const val MAX_OBSERVACION_TRASLADO = 255

/**
 * The JvmName keeps this function's JVM signature from clashing with the String extension below,
 * since both compile to a static method taking one String.
 */
@JvmName("esTransferenciaActivaEstado")
fun esTransferenciaActiva(estado: String): Boolean = estado.esTransferenciaActiva()

fun String.esTransferenciaActiva(): Boolean {
    // Matching ignores case, so "activa" also counts as active.
    return equals("ACTIVA", ignoreCase = true)
}

// Falls back to the creator id when the responsible person has no name.
fun TransferenciaResumenResponse.nombreResponsable(): String =
    listOfNotNull(responsableNombres, responsableApellidos)
        .joinToString(" ") { it.trim() }
        .trim()
        .ifBlank { "#$creadoPor" }
