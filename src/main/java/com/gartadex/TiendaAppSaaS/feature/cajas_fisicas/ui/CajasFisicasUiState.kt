/*
 * Holds the whole state of the physical cash registers screen as one immutable data class. It
 * covers the list and search, the selection and panel mode, the detail, the history tab, the open
 * shift, the edit form with money sources, device replacement confirmation and report export, each
 * with its own loading and error fields. estadosResolucionPara returns the resolutions allowed
 * from a given state: PENDIENTE_REVISION gives three options, JUSTIFICADA gives only the two
 * ASUMIDA ones, and any other state, including null, gives an empty list.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo

// Estados de resolución disponibles según el estado actual.
fun estadosResolucionPara(estadoActual: String?): List<Pair<String, String>> =
    when (estadoActual) {
        "PENDIENTE_REVISION" -> listOf(
            "JUSTIFICADA"     to "Justificada",
            "ASUMIDA_CAJERO"  to "La asume el cajero",
            "ASUMIDA_EMPRESA" to "La asume la empresa"
        )
        "JUSTIFICADA" -> listOf(
            "ASUMIDA_CAJERO"  to "La asume el cajero",
            "ASUMIDA_EMPRESA" to "La asume la empresa"
        )
        else -> emptyList()
    }

const val MIN_JUSTIFICACION = 10

const val MAX_JUSTIFICACION = 1000

/**
 * Every field has a default, so CajasFisicasUiState() is an empty state that has not loaded yet,
 * and single fields change through copy.
 */
data class CajasFisicasUiState(
    // Listado
    val items: List<CajaFisicaListResponse> = emptyList(),
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val permisoDenegado: Boolean = false,
    val busqueda: String = "",

    // Selección + panel
    val selectedId: Long? = null,
    val panelMode: CajaFisicaPanelMode = CajaFisicaPanelMode.NONE,

    // Detalle
    val detalle: CajaFisicaResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,

    // Tab "Historial"
    val historial: List<AperturaCajaResponse> = emptyList(),
    val historialCargado: Boolean = false,
    val isHistorialLoading: Boolean = false,
    val historialError: String? = null,

    // Turno abierto en la caja
    val turno: TurnoDetalleState? = null,

    // Formulario
    val form: CajaFisicaFormState = CajaFisicaFormState(),
    val original: CajaFisicaResponse? = null,
    val fuentesEfectivo: List<FuenteDineroComboResponse> = emptyList(),
    val fuentesBanco: List<FuenteDineroComboResponse> = emptyList(),
    val isLoadingFuentes: Boolean = false,
    val isLoadingEdicion: Boolean = false,
    val edicionError: String? = null,

    val isSubmitting: Boolean = false,
    val formError: String? = null,

    // Confirmación de reemplazo de dispositivo
    val confirmarReemplazo: Boolean = false,

    // Reporte de aperturas y cierres
    val mostrarReporte: Boolean = false,
    val isGenerandoReporte: Boolean = false,
    val reporteError: String? = null,
    val exportAviso: AvisoArchivo? = null,
) {
    /**
     * This is a getter, not a stored field, so every read filters the full list again.
     */
    val itemsFiltrados: List<CajaFisicaListResponse>
        get() {
            // Trimming and lowercasing the query lets "  ABC " match a code "abc-01". A blank or
            // whitespace-only query returns items unfiltered.
            val q = busqueda.trim().lowercase()
            if (q.isEmpty()) return items
            return items.filter {
                // A row matches when the query is a substring of its name, code, estado or
                // modoDispositivo. A null estado is compared as an empty string, and a null
                // modoDispositivo never matches.
                it.nombre.lowercase().contains(q) ||
                    it.codigo.lowercase().contains(q) ||
                    (it.estado ?: "").lowercase().contains(q) ||
                    (it.modoDispositivo?.lowercase()?.contains(q) == true)
            }
        }
}
