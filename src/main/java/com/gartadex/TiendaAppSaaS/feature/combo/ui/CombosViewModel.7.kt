package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ActualizarComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.ComboDetalleItemRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.CrearComboRequest
import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class CombosViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(CombosUiState())

    /**
     * Agrega una presentación de producto como figura en un NIVEL.
     */
    private fun agregarFiguraANivel(nivelKey: String, p: ProductoConPresentacionesLocal, pres: PresentacionLocal) {
        val prod = p.producto
        // An unknown level key does nothing and shows no message.
        val nivel = _uiState.value.form.niveles.find { it.localKey == nivelKey } ?: return
        // A product may appear only once per level, whatever presentation is chosen.
        if (nivel.figuras.any { it.productoId == prod.id }) {
            avisar(OverlayMessages.errorOperacion("${prod.nombre} ya está en el nivel"))
            return
        }
        val nuevaFigura = FiguraForm(
            productoId = prod.id,
            presentacionId = pres.id,
            productoNombre = prod.nombre,
            unidadNombre = pres.nombrePresentacion,
            unidadMedidaId = pres.unidadMedidaId,
            precioVenta = pres.precioVenta,
            urlImagen = prod.urlImagenThumb,
            cantidad = 1.0
        )
        mapNivel(nivelKey) { nivel ->
            nivel.copy(figuras = nivel.figuras + nuevaFigura)
        }
        avisar(OverlayMessages.exitoCorto("${prod.nombre} agregado"))
    }

    /** Remueve una figura (producto) de un nivel. */
    fun quitarFigura(nivelKey: String, productoId: Long) {
        mapNivel(nivelKey) { nivel ->
            nivel.copy(figuras = nivel.figuras.filter { it.productoId != productoId })
        }
    }

    /**
     * Ajusta la cantidad de una figura en un nivel (+1 o -1).
     */
    private fun cambiarFigura(nivelKey: String, productoId: Long, delta: Double) {
        mapNivel(nivelKey) { nivel ->
            nivel.copy(
                figuras = nivel.figuras.map { f ->
                    if (f.productoId != productoId) f
                    else f.copy(cantidad = (f.cantidad + delta).coerceAtLeast(1.0))
                }
            )
        }
    }

    fun incrementarFigura(nivelKey: String, productoId: Long) =
        cambiarFigura(nivelKey, productoId, delta = 1.0)

    fun decrementarFigura(nivelKey: String, productoId: Long) =
        cambiarFigura(nivelKey, productoId, delta = -1.0)

    // ── Copiar configuración de figuras entre niveles ────────────────────────

    /** Muestra el selector de nivel origen. */
    fun abrirCopiarFiguras(destKey: String) {
        updateForm { it.copy(copiarFigurasHaciaKey = destKey) }
    }

    fun cerrarCopiarFiguras() {
        updateForm { it.copy(copiarFigurasHaciaKey = null) }
    }

    /** Copia la configuración de figuras del nivel [sourceKey] al nivel destino elegido. */
    fun copiarFigurasDesde(sourceKey: String) {
        val f = _uiState.value.form
        // With no destination chosen, or an unknown source, nothing changes and the selector stays
        // open.
        val destKey = f.copiarFigurasHaciaKey ?: return
        val source = f.niveles.find { it.localKey == sourceKey } ?: return
        // Replaces the destination's figures rather than merging; each figure is copied.
        mapNivel(destKey) { dest ->
            dest.copy(figuras = source.figuras.map { it.copy() })
        }
        updateForm { it.copy(copiarFigurasHaciaKey = null) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun guardar() {
        val f0 = _uiState.value.form
        // Blocks a second save while one is in flight or while the combo being edited is still
        // loading, so repeated taps do not send duplicate requests.
        if (f0.isSubmitting || f0.isLoadingEdicion) return
        // The validated form is written back before the validity check so that its field errors
        // show even when saving stops here.
        val f = validarForm(f0)
        updateForm { f }
        if (!esFormValido(f)) return

        val esSurtido = f.esSurtido
        val componentes = if (esSurtido) emptyList<ComboDetalleItemRequest>() else {
            // orden is 1-based and follows list order: the third component is sent with orden = 3.
            f.componentes.mapIndexed { idx, c ->
                ComboDetalleItemRequest(
                    productoId = c.productoId,
                    comboPresentacionId = c.presentacionId!!,
                    cantidad = decimalDe(c.cantidad),
                    orden = idx + 1
                )
            }
        }
        val nivelesReq = if (esSurtido) construirNiveles(f) else null
        // The price is kept in cents and converted to a decimal only for the request; null if
        // unset.
        val precio = if (esSurtido) null else f.precioVentaCents?.let(::centavosADecimal)
        val minV = if (esSurtido) null else decimalDe(f.cantidadMinimaVenta)
        // Combo surtido: la unidad del combo ES la unidad de reparto de sus niveles.
        val unidadCombo = if (esSurtido)
            // The first level that has a reparto unit supplies the combo unit; levels without one
            // are skipped.
            f.niveles.firstOrNull { it.unidadRepartoId != null }?.unidadRepartoId
        else f.unidadMedidaId
        // A blank date counts as absent. The start date gets the first second of its day and the
        // end date the last, so the whole end day is included: a day D becomes "DT00:00:00" to
        // "DT23:59:59".
        val fechaIni = f.fechaInicio?.takeIf { it.isNotBlank() }?.let { "${it}T00:00:00" }
        val fechaFin = f.fechaFin?.takeIf { it.isNotBlank() }?.let { "${it}T23:59:59" }
        // A discount price entered while permitirDescuento is off is dropped, not sent.
        val precioDesc = if (f.permitirDescuento) f.precioDescuentoCents?.let(::centavosADecimal) else null

        // Set before either request starts; onFinally clears it in both branches, on success or
        // error.
        _uiState.update { it.copy(form = it.form.copy(isSubmitting = true)) }

        if (f.isEditing && f.comboId != null) {
            // Captured in a local so the callbacks below use a non-null id.
            val comboId = f.comboId
            val request = ActualizarComboRequest(
                nombre = f.nombre.trim(),
                nombreFacturacion = f.nombreFacturacion.trim().takeIf { it.isNotBlank() },
                descripcion = f.descripcion.trim().takeIf { it.isNotBlank() },
                etiqueta = f.etiqueta,
                codigoBarrasVenta = f.codigoBarras.trim().takeIf { it.isNotBlank() },
                unidadMedidaId = unidadCombo!!,
                cantidadMinimaVenta = minV,
                precioVentaDirecto = precio,
                permitirDescuento = f.permitirDescuento,
                precioDescuento = precioDesc,
                fechaInicio = fechaIni,
                fechaFin = fechaFin,
                detalles = componentes,
                niveles = nivelesReq
            )
            ejecutarOperacion(
                mostrarCarga = true,
                operationName = "actualizarCombo",
                onExito = { abrirFormulario(comboId) },
                onError = { mensaje -> avisar(OverlayMessages.errorOperacion(mensaje)) },
                onFinally = { updateForm { it.copy(isSubmitting = false) } },
                onRefrescar = { cargarCombos(forzarRefresco = true) }
            ) {
                actualizarCombo(comboId, request).also {
                    avisar(OverlayMessages.cargaCompletada(if (f.esSurtido) "Combo surtido actualizado" else "Combo actualizado"))
                }
            }
        } else {
            // Los empaques surtidos SIEMPRE se crean ABIERTOS.
            val estadoCreacion = if (esSurtido) "ABIERTO" else null
            val request = CrearComboRequest(
                estadoCombo = estadoCreacion,
                nombre = f.nombre.trim(),
                nombreFacturacion = f.nombreFacturacion.trim().takeIf { it.isNotBlank() },
                descripcion = f.descripcion.trim().takeIf { it.isNotBlank() },
                etiqueta = f.etiqueta,
                codigoInterno = if (f.codigoAuto) null else f.codigoInterno.trim().takeIf { it.isNotBlank() },
                codigoBarrasVenta = f.codigoBarras.trim().takeIf { it.isNotBlank() },
                unidadMedidaId = unidadCombo!!,
                cantidadMinimaVenta = minV,
                precioVentaDirecto = precio,
                permitirDescuento = f.permitirDescuento,
                precioDescuento = precioDesc,
                fechaInicio = fechaIni,
                fechaFin = fechaFin,
                detalles = componentes,
                niveles = nivelesReq
            )
            // A new key is generated on every call to guardar and passed to crearCombo with the
            // request.
            val key = Uuid.random().toString()
            ejecutarOperacion(
                mostrarCarga = true,
                operationName = "crearCombo",
                onExito = { resultado -> abrirFormulario(resultado.comboId) },
                onError = { mensaje -> avisar(OverlayMessages.errorOperacion(mensaje)) },
                onFinally = { updateForm { it.copy(isSubmitting = false) } },
                onRefrescar = { cargarCombos(forzarRefresco = true) }
            ) {
                crearCombo(key, request).also {
                    avisar(OverlayMessages.exitoCorto(if (f.esSurtido) "Combo surtido creado" else "Combo creado"))
                }
            }
        }
    }
}
