package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlin.random.Random

class CombosViewModel(
    private val sessionManager: SessionManager,
    private val productoSync: ProductoSyncRepository?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(CombosUiState())

    // --- Búsqueda de productos del selector ---
    private var selectorSincronizado = false
    private var busquedaJob: Job? = null

    fun setTipo(tipo: ComboTipo) {
        val f = _uiState.value.form
        // The type is fixed while editing, and picking the same type skips the update.
        if (f.isEditing || f.tipo == tipo) return
        updateForm { it.copy(tipo = tipo) }
    }
    fun toggleCodigoAuto(auto: Boolean) = updateForm {
        it.copy(
            generandoCodigoInterno = auto,
            codigoInterno = if (auto) "" else it.codigoInterno,
        )
    }
    fun updateCodigoInterno(v: String) = updateForm {
        it.copy(codigoInterno = v.uppercase())
    }

    fun proponerCodigoInterno() {
        // Initials of the first two words, or "CMB" if the name is blank. "Combo Familiar" gives
        // "CF" + "0427" = "CF0427".
        val base = _uiState.value.form.nombre.trim().split(" ").filter { it.isNotBlank() }
            .take(2).joinToString("") { it.take(1).uppercase() }.ifBlank { "CMB" }
        // 0..9999 padded to four digits, so codes are not guaranteed unique.
        val sufijo = Random.nextInt(10000).toString().padStart(4, '0')
        updateForm { it.copy(codigoInterno = "$base$sufijo") }
    }

    fun updateNombre(v: String) = updateForm { it.copy(nombre = v) }
    fun updateNombreFacturacion(v: String) = updateForm { it.copy(nombreFacturacion = v) }
    fun updateDescripcion(v: String) = updateForm { it.copy(descripcion = v) }
    fun updateCodigoBarras(v: String) = updateForm { it.copy(codigoBarras = v) }

    fun updatePrecioVentaCents(cents: Long?) = updateForm { it.copy(precioVentaCents = cents) }
    fun updateCantidadMinimaVenta(v: String) = updateForm { it.copy(cantidadMinimaVenta = v) }

    fun updatePrecioDescuentoCents(cents: Long?) = updateForm { it.copy(precioDescuentoCents = cents) }
    fun togglePermitirDescuento() = updateForm { it.copy(permitirDescuento = !it.permitirDescuento) }


    fun seleccionarEtiqueta(valor: String?) = updateForm {
        it.copy(
            etiquetaSeleccionada = valor,
            etiquetaPresentacion = valor ?: "",
            selectorEtiquetasExpandido = false,
        )
    }

    /** Genera un código de barras provisional EDITABLE tipo EAN-13 (13 dígitos). */
    fun generarBarras() = updateForm {
        val codigo = buildString {
            repeat(12) { append(Random.nextInt(10)) }   // 12 dígitos libres + 1 de verificación
            // Inside buildString, indices and this[i] read the builder, which holds exactly the 12
            // random digits at this point.
            val impares = indices.filter { i -> i % 2 == 0 }.sumOf { i -> this[i].digitToInt() }
            val pares = indices.filter { i -> i % 2 == 1 }.sumOf { i -> this[i].digitToInt() } * 3
            // EAN-13 check digit: even indices weigh 1, odd weigh 3, and the outer % 10 turns 10
            // into 0. For 400638133393: 14 + 29*3 = 101, so (10 - 1) % 10 = 9.
            val dig = (10 - (impares + pares) % 10) % 10
            append(dig)
        }
        it.copy(codigoBarras = codigo)
    }

    fun abrirCalendario(campo: String?) = updateForm { it.copy(calendarioVisibleCampo = campo) }
    fun updateFechaInicio(v: String?) = updateForm {
        val fin = it.fechaFin
        // The end date is dropped when it falls before the new start. Strings compare character by
        // character, so this orders dates only when both use the same fixed-width, year-first
        // format.
        val limpiarFin = v != null && fin != null && fin < v
        it.copy(fechaInicio = v, fechaFin = if (limpiarFin) null else fin)
    }
    fun updateFechaFin(v: String?) = updateForm { it.copy(fechaFin = v) }

    /** Propone una imagen para encuadrar. */
    fun proponerImagen(bytes: ByteArray) = updateForm { it.copy(imagenPorEncuadrar = bytes) }

    /** Aviso cuando se intenta pegar una imagen sin que el portapapeles tenga una. */
    fun avisarSinImagenCopiada() = avisar(
        OverlayMessages.errorOperacion(
            "No hay una imagen copiada. Copia una imagen o un archivo de imagen e intenta de nuevo."
        )
    )

    /** Hoy según la zona horaria de la empresa. */
    fun hoy(): LocalDate {
        val tz = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
        return ahoraEmpresa(tz).date
    }

    fun cancelarEncuadre() = updateForm { it.copy(imagenPorEncuadrar = null) }

    /** Confirma el encuadre y solo entonces fija la imagen en el formulario. */
    fun aceptarEncuadre(fondoArgb: Int?, giro: Int, encuadre: Encuadre) = updateForm {
        // If no image is pending, this sets imagenBytes to null.
        it.copy(
            imagenBytes = it.imagenPorEncuadrar,
            imagenPorEncuadrar = null,
            fondoArgb = fondoArgb,
            giro = giro,
            encuadre = encuadre,
        )
    }

    fun quitarImagenSeleccionada() = updateForm { it.copy(imagenBytes = null) }

    // --- Unidad de medida del combo ---
    fun abrirSelectorUnidad() = updateForm { it.copy(selectorUnidadVisible = true) }
    fun cerrarSelectorUnidad() = updateForm { it.copy(selectorUnidadVisible = false) }
    fun seleccionarUnidad(u: UnidadMedidaComboResponse) = updateForm {
        it.copy(unidad = u, selectorUnidadVisible = false)
    }

    // --- Selector de productos del combo ---

    /**
     * Abre el selector de productos, carga los resultados locales de la consulta
     * actual y sincroniza los productos la primera vez que se abre.
     */
    fun abrirSelectorProducto() {
        if (productoSync == null) return
        updateForm { it.copy(selectorProductoVisible = true) }
        viewModelScope.launch {
            // This load is not kept in busquedaJob, so closing the selector or typing does not
            // cancel it.
            _uiState.update { it.copy(selectorResultados = buscarLocal(it.selectorQuery)) }
        }
        // The flag is set before refreshing, so reopening never starts a second sync, even while
        // the first is still running.
        if (!selectorSincronizado) {
            selectorSincronizado = true
            refrescarProductosSelector()
        }
    }

    fun cerrarSelectorProducto() {
        // Cancels a pending search so it cannot write results after the selector closes.
        busquedaJob?.cancel()
        updateForm { it.copy(selectorProductoVisible = false) }
    }

    fun buscarProductosSelector(query: String) {
        // Each keystroke cancels the previous pending search, so only the last query typed within
        // 200 ms runs. The query is stored at once so the field tracks typing.
        busquedaJob?.cancel()
        _uiState.update { it.copy(selectorQuery = query) }
        busquedaJob = viewModelScope.launch {
            // Espera breve antes de buscar para no lanzar una búsqueda por cada tecla
            delay(200L)
            _uiState.update { it.copy(selectorResultados = buscarLocal(query)) }
        }
    }
}
