package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse

/**
 * Estado reactivo de la pantalla de Fuentes de Dinero.
 * Cubre: listado, filtro, panel derecho (selector de panel), detalle, formulario,
 *        confirmación de desactivar, historial, movimientos, anulación y cierre diario.
 */
data class FuentesUiState(
    // ── Listado ──────────────────────────────────────────────────────────────
    val items: List<FuenteDineroComboResponse> = emptyList(),
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val sinPermiso: Boolean = false,
    val refrescando: Boolean = false,
    /** Filtro local sobre el listado ya cargado. */
    val busqueda: String = "",

    // ── Panel derecho ────────────────────────────────────────────────────────
    val selectedId: Long? = null,
    val panelMode: FuentePanelMode = FuentePanelMode.NONE,

    // ── Detalle completo ─────────────────────────────────────────────────────
    val detalle: FuenteDineroResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,

    // ── Formulario crear / editar ────────────────────────────────────────────
    val form: FuenteFormState = FuenteFormState(),
    val isLoadingEdicion: Boolean = false,
    val edicionError: String? = null,
    val isSubmitting: Boolean = false,
    val submitError: String? = null,

    // ── Cambio de estado y confirmación de desactivar ────────────────────────
    /** fuenteId cuyo estado se está cambiando. */
    val cambiandoEstadoId: Long? = null,
    val confirmarDesactivar: ConfirmarDesactivarState? = null,

    // ── Historial de movimientos ─────────────────────────────────────────────
    val historial: HistorialMovimientosState = HistorialMovimientosState(),

    // ── Formulario de movimiento ─────────────────────────────────────────────
    val movimientoForm: MovimientoFormState = MovimientoFormState(),
    val isSubmittingMovimiento: Boolean = false,
    val movimientoError: String? = null,
    /** Panel previo al formulario de movimiento. */
    val panelAnteriorMovimiento: FuentePanelMode = FuentePanelMode.DETALLE,

    // ── Anulación de movimiento ──────────────────────────────────────────────
    val anular: AnularMovimientoState? = null,

    // ── Cierre diario ────────────────────────────────────────────────────────
    val cierre: CierreDiarioState = CierreDiarioState(),
    /** Último cierre diario de la fuente seleccionada, si se conoce. */
    val cierreDia: CierreFuenteDiarioResponse? = null
) {
    /** Lista filtrada según [busqueda]. */
    val itemsFiltrados: List<FuenteDineroComboResponse>
        get() {
            // Trimmed and lowercased so surrounding spaces and letter case don't block a match: "
            // Caja " becomes "caja" and matches a nombre "CAJA CHICA". This getter recomputes on
            // every read and is not cached.
            val q = busqueda.trim().lowercase()
            // An empty or whitespace-only búsqueda returns the same items list unfiltered.
            if (q.isEmpty()) return items
            // A fuente stays if the query is a substring of any one of the three fields. filter
            // keeps the original order, and no match yields an empty list.
            return items.filter {
                // Kotlin's lowercase() is locale-invariant, so query and fields are folded by the
                // same rule.
                it.nombre.lowercase().contains(q) ||
                    it.codigo.lowercase().contains(q) ||
                    it.tipoFuente.lowercase().contains(q)
            }
        }
}

const val MAX_CODIGO = 30

const val MAX_NOMBRE = 100

const val MAX_DESCRIPCION = 500

// Up to three integer digits, optionally followed by up to two decimals.
val COMISION_REGEX = Regex("^\\d{0,3}(\\.\\d{0,2})?$")

internal fun validarComision(v: String): String? {
    val s = v.trim()
    // An empty field is not an error.
    if (s.isBlank()) return null
    // The pattern also matches a lone ".", which has no digits, so it is rejected separately.
    if (!COMISION_REGEX.matches(s) || s == ".") return "Valor no válido."
    val n = s.toDoubleOrNull() ?: return "Valor no válido."
    // The pattern admits values up to 999.99, so the 0–100 range is checked numerically.
    return if (n < 0 || n > 100) "Debe estar entre 0 y 100." else null
}

fun FuenteDineroResponse.toFormState(): FuenteFormState {
    val comision: Decimal? = porcentajeComision
    return FuenteFormState(
        codigo,
        nombre,
        TipoFuente.from(tipoFuente),
        descripcion ?: "",
        permiteIngresos ?: true,
        permiteEgresos ?: true,
        comision?.toString() ?: "0"
    )
}
