package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import com.gartadex.TiendaAppSaaS.feature.producto.ui.generarEan13
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import java.util.Locale

class CombosViewModel : BaseViewModel() {

    // Un surtido exige niveles completos; un combo fijo, precio y al menos
    // dos componentes con presentación.
    private fun esFormValido(f: ComboFormState): Boolean {
        // An assortment passes without its own unidadMedidaId; a fixed combo needs one.
        val baseOk = f.nombreError == null && f.unidadError == null &&
            f.nombre.isNotBlank() &&
            (f.esSurtido || f.unidadMedidaId != null)
        // An assortment returns here, so the price and components below are never checked for it.
        if (f.esSurtido) {
            if (!baseOk || f.nivelesError != null || f.niveles.isEmpty()) return false
            // Every level must be complete. A missing tope or price counts as 0 and fails, so null
            // and zero are rejected alike. A level also needs both unit ids and at least one
            // figure.
            return f.niveles.all { n ->
                n.nombreUnidadMedidaId != null &&
                    n.unidadRepartoId != null &&
                    (n.topeCantidad ?: 0.0) > 0.0 &&
                    (n.precioVentaCents ?: 0L) > 0L &&
                    n.figuras.isNotEmpty()
            }
        }
        if (!baseOk || f.precioError != null || f.componentesError != null) return false
        // A null price counts as 0 and is rejected, the same as an explicit 0.
        if ((f.precioVentaCents ?: 0L) <= 0L) return false
        // With fewer than two components it is not a combo, even if every other field is valid.
        if (f.componentes.size < 2) return false
        return f.componentes.all { it.presentacionId != null }
    }

    // Etiqueta de la unidad con ese id, o "" si no está en la lista.
    private fun etiquetaUnidad(unidades: List<UnidadMedidaComboResponse>, id: Long?): String =
        unidades.firstOrNull { it.id == id }?.let(::labelUnidad) ?: ""

    // ── Helpers de estado del formulario ──────────────────────────────────────

    private fun reintentarEdicionEstado(it: ComboFormState): ComboFormState =
        it.copy(cargandoEdicion = true, errorEdicion = null)

    // Al pasar a ABIERTO se descartan componentes y precio y se arranca con un
    // nivel vacío; al volver a fijo se descartan los niveles.
    private fun setTipoEstado(tipo: ComboTipo, it: ComboFormState): ComboFormState =
        if (tipo == ComboTipo.ABIERTO) {
            // The first empty level takes the combo's current unit id and label, which may still
            // be null.
            it.copy(
                tipo = tipo,
                precioVentaCents = null,
                componentes = emptyList(),
                niveles = listOf(nivelVacio(it.unidadMedidaId, it.unidadMedidaLabel)),
                selectorProductoAbierto = false,
                precioError = null,
                componentesError = null
            )
        } else {
            // Only the levels are dropped here. The price and components were already cleared when
            // switching to ABIERTO, so the fixed combo starts without them.
            it.copy(
                tipo = tipo,
                niveles = emptyList(),
                selectorProductoAbierto = false,
                nivelSelectorProducto = null,
                nivelesError = null
            )
        }

    /**
     * Turning auto on clears the typed code. Turning it off keeps whatever is there.
     */
    private fun toggleCodigoAutoEstado(auto: Boolean, it: ComboFormState): ComboFormState =
        it.copy(codigoInterno = if (auto) "" else it.codigoInterno, codigoAutomatico = auto)

    private fun updateCodigoInternoEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(codigoInterno = v)

    // Primeras tres letras de una palabra, en mayúsculas, para armar el código.
    private fun siglaCodigo(it: String): CharSequence = it.take(3).uppercase(Locale.ROOT)

    /**
     * For example, base "COM" and suffix "001" give "COM-001".
     */
    private fun proponerCodigoInternoEstado(base: String, sufijo: String, it: ComboFormState): ComboFormState =
        it.copy(codigoInterno = "$base-$sufijo")

    private fun updateNombreEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(nombre = v, nombreError = null)

    private fun updateNombreFacturacionEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(nombreFacturacion = v)

    /**
     * The description is capped at 500 characters. A 600-character paste keeps only the first 500.
     */
    private fun updateDescripcionEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(descripcion = v.take(500))

    // Solo se conservan los dígitos del código de barras.
    private fun updateCodigoBarrasEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(codigoBarras = v.filter { c -> c.isDigit() })

    /**
     * A new price clears the earlier price error so it can be checked again.
     */
    private fun updatePrecioVentaCentsEstado(cents: Long?, it: ComboFormState): ComboFormState =
        it.copy(precioVentaCents = cents, precioError = null)

    private fun updateCantidadMinimaVentaEstado(v: String, it: ComboFormState): ComboFormState =
        it.copy(cantidadMinimaVentaInput = v)

    private fun updatePrecioDescuentoCentsEstado(cents: Long?, it: ComboFormState): ComboFormState =
        it.copy(precioDescuentoCents = cents)

    private fun togglePermitirDescuentoEstado(it: ComboFormState): ComboFormState =
        it.copy(permitirDescuento = !it.permitirDescuento)

    private fun seleccionarEtiquetaEstado(valor: String?, it: ComboFormState): ComboFormState =
        it.copy(etiqueta = valor)

    private fun generarBarrasEstado(it: ComboFormState): ComboFormState =
        it.copy(codigoBarras = generarEan13())

    private fun abrirCalendarioEstado(campo: String?, it: ComboFormState): ComboFormState =
        it.copy(calendarioAbierto = campo)

    /**
     * Picking a date, or null, also closes the calendar.
     */
    private fun updateFechaInicioEstado(v: String?, it: ComboFormState): ComboFormState =
        it.copy(fechaInicioVigencia = v, calendarioAbierto = null)

    private fun updateFechaFinEstado(v: String?, it: ComboFormState): ComboFormState =
        it.copy(fechaFinVigencia = v, calendarioAbierto = null)

    private fun proponerImagenEstado(bytes: ByteArray, it: ComboFormState): ComboFormState =
        it.copy(imagenPorEncuadrar = bytes)

    private fun cancelarEncuadreEstado(it: ComboFormState): ComboFormState =
        it.copy(imagenPorEncuadrar = null)

    // Convierte la imagen en espera de encuadre en la imagen pendiente de subir.
    private fun aceptarEncuadreEstado(
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
        it: ComboFormState
    ): ComboFormState {
        // With no image waiting to be framed, the state stays unchanged.
        val bytes = it.imagenPorEncuadrar ?: return it
        return it.copy(
            imagenPorEncuadrar = null,
            imagenPendiente = ImagenComboPendiente(bytes, fondoArgb, giro, encuadre)
        )
    }

    private fun quitarImagenSeleccionadaEstado(it: ComboFormState): ComboFormState =
        it.copy(imagenPendiente = null)

    private fun abrirSelectorUnidadEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorUnidadAbierto = true)

    private fun cerrarSelectorUnidadEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorUnidadAbierto = false)

    private fun seleccionarUnidadEstado(u: UnidadMedidaComboResponse, it: ComboFormState): ComboFormState =
        it.copy(
            unidadMedidaId = u.id,
            unidadMedidaLabel = labelUnidad(u),
            selectorUnidadAbierto = false,
            unidadError = null
        )

    private fun abrirSelectorProductoEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorProductoAbierto = true)

    /**
     * Clearing nivelSelectorProducto keeps the next opening from staying tied to an old level.
     */
    private fun cerrarSelectorProductoEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorProductoAbierto = false, nivelSelectorProducto = null)

    private fun seleccionarProductoEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorProductoAbierto = false, nivelSelectorProducto = null)

    private fun agregarSeleccionEstado(it: ComboFormState): ComboFormState =
        it.copy(selectorProductoAbierto = false, nivelSelectorProducto = null)

    /**
     * The new component goes at the end and clears the components error.
     */
    private fun agregarComponenteEstado(nuevo: ComboComponenteForm, it: ComboFormState): ComboFormState =
        it.copy(componentes = it.componentes + nuevo, componentesError = null)

}
