package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel

class ConteosViewModel : BaseViewModel() {

    // --- Formulario ---

    fun setFormObservacion(v: String) = updateForm { it.copy(observacion = v.take(255)) }

    fun sincronizarCatalogo() = updateForm { it.copy(sincronizandoCatalogo = true) }

    fun buscarProductoCrear(query: String) = updateForm {
        it.copy(
            productoQueryCrear = query,
            cargandoProductosCrear = true,
        )
    }

    /** Selecciona o quita un producto del conteo. */
    fun alternarProducto(producto: ConteoProductoUi) = updateForm { f ->
        val seleccionados = if (f.estaSeleccionado(producto.productoId)) {
            // Matching is by productoId, so every entry with that id is removed.
            f.seleccionados.filterNot { it.productoId == producto.productoId }
        } else {
            f.seleccionados + producto
        }
        f.copy(seleccionados = seleccionados, error = null)
    }

    /** Quita un producto de la seleccion. */
    fun quitarSeleccionado(productoId: Long) = updateForm { f ->
        f.copy(seleccionados = f.seleccionados.filterNot { it.productoId == productoId })
    }

    // --- Captura de productos ---

    /** Fija la bodega de trabajo de la captura. */
    private fun resolverBodegaTrabajo(destino: Long) = updateCaptura { it.copy(bodegaTrabajoId = destino) }

    fun cargarCapturas() = updateCaptura { it.copy(cargando = true, error = null) }

    fun setSelectorQuery(query: String) {
        updateCaptura { it.copy(selectorQuery = query, selectorError = null, mensajeLectura = null) }
        // Sin texto no se busca: se vacian los resultados del selector
        if (query.isBlank()) {
            updateCaptura { it.copy(selectorResults = emptyList(), selectorLoading = false, selectorAviso = null) }
            return
        }
        updateCaptura { it.copy(selectorLoading = true) }
    }

    fun limpiarSelector() = updateCaptura {
        it.copy(
            selectorQuery = "",
            selectorResults = emptyList(),
            selectorLoading = false,
            selectorAviso = null,
            selectorError = null,
            mensajeLectura = null,
        )
    }

    fun sincronizarCatalogoSelector() = updateCaptura { it.copy(sincronizandoCatalogo = true) }

    fun lecturaFallida(mensaje: String) {
        updateCaptura { it.copy(mensajeLectura = mensaje) }
        // The quantity and its base-unit equivalent are cleared so a failed read leaves no stale
        // value.
        updateDialogo { it.copy(cantidad = "", mensajeLectura = mensaje, equivalenteUnidadBase = null) }
    }

    /** Reinicia la captura del dialogo; conserva la presentacion actual si no llega una nueva. */
    fun abrirCaptura(nueva: Long?) = updateDialogo {
        it.copy(
            cantidad = "",
            error = null,
            presentacionId = nueva ?: it.presentacionId,
            mensajeLectura = null,
            equivalenteUnidadBase = null,
        )
    }

    fun cerrarDialogoCaptura() = updateCaptura { it.copy(dialogo = null) }

    private fun cargarDatosCaptura() = updateDialogo { it.copy(cargando = true, errorCarga = null) }

    fun setCapturaCantidad(cantidad: String) {
        // Keeps only digits and '.', so "-1,5 kg" becomes "15" and negative quantities cannot be
        // typed.
        val limpio = cantidad.filter { ch -> ch.isDigit() || ch == '.' }
        updateDialogo { d ->
            d.copy(
                cantidad = limpio,
                error = null,
                mensajeLectura = null,
                equivalenteUnidadBase = equivalenteDe(limpio, d.presentacionSeleccionada),
            )
        }
    }

    fun setCapturaPresentacion(presentacionId: Long?) = updateDialogo { d ->
        val cantidad = d.cantidad
        // A null or unknown id gives a null presentation, and the equivalent is computed from that
        // null.
        val presentacion = d.presentaciones.firstOrNull { it.id == presentacionId }
        d.copy(
            presentacionId = presentacionId,
            mensajeLectura = null,
            equivalenteUnidadBase = equivalenteDe(cantidad, presentacion),
        )
    }

    fun setCapturaBodega(bodegaId: Long?) {
        updateDialogo { it.copy(bodegaId = bodegaId, mensajeLectura = null) }
        // The chosen warehouse also becomes the capture's working warehouse.
        updateCaptura { it.copy(bodegaTrabajoId = bodegaId) }
    }

    fun alternarCostosCaptura() = updateDialogo { it.copy(costosVisibles = false) }

    fun confirmarCaptura() {
        // Without an open dialog there is nothing to confirm.
        val current = captura.value.dialogo ?: return
        // Blank is rejected; recording "nothing found" needs an explicit 0.
        if (current.cantidad.isBlank()) {
            updateDialogo { it.copy(error = "Teclea la cantidad (si no hallaste nada, escribe 0)") }
            return
        }
        val decimal = current.cantidad.toDecimalOrNull()
        if (decimal == null) {
            updateDialogo { it.copy(error = "Cantidad inválida") }
            return
        }
        val intento = CapturaIntento(current.productoId, decimal, current.presentacionId, current.bodegaId)
        // Una captura identica a la anterior pide confirmacion antes de guardarse
        if (intento == ultimoIntento) {
            updateDialogo { it.copy(confirmacionPendiente = true) }
            return
        }
        // Recorded before the save starts, so a second identical tap during saving is also caught
        // as a repeat.
        ultimoIntento = intento
        updateDialogo { it.copy(error = null, guardando = true, mensajeLectura = null) }
        // guardando is reset only when guardarCaptura invokes this callback.
        guardarCaptura(intento) {
            updateDialogo { it.copy(guardando = false) }
        }
    }

    private data class CapturaIntento(
        val productoId: Long,
        val cantidad: Decimal,
        val presentacionId: Long?,
        val bodegaId: Long?,
    )
}
