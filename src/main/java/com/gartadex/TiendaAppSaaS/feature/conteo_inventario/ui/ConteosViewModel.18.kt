package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CapturaConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow

@OptIn(ExperimentalUuidApi::class)
class ConteosViewModel internal constructor(
    private val repository : ConteoRepository,
    private val aritmetica : AritmeticaDecimal? = null,
    ) : BaseViewModel() {
    private val _uiState = MutableStateFlow(ConteosUiState())
    // Sesión de captura vigente: los resultados de sesiones anteriores no tocan el diálogo actual.
    private var capturaSesion = 0
    private var capturaIntento: Pair<String, CapturaIntento>? = null
    private var bodegaRecordada: Long? = null
    private var verCostosCaptura = false

    internal fun presentacionDeLectura(
        presentaciones: List<ConteoPresentacionUi>,
        codigoLeido: String?,
        presentacionLeidaId: Long?,
    ): Long? {
        if (codigoLeido == null) return null
        val codigo = codigoLeido.trim()
        if (codigo.isBlank()) return null
        // A barcode match wins over the read id, and that id is used only if it is in the list; a
        // null or blank code returns null even with an id.
        return presentaciones.firstOrNull { presentacion ->
            presentacion.codigosBarras.any { it.equals(codigo, ignoreCase = true) }
        }?.id ?: presentacionLeidaId?.takeIf { id ->
            presentaciones.any { it.id == id }
        }
    }

    internal fun equivalenteDe(cantidad: String, presentacion: ConteoPresentacionUi?): Decimal? {
        val calculadora = aritmetica ?: return null
        // Base presentations, or those without a factor, have no equivalent.
        if (presentacion == null || presentacion.esBase) return null
        val factor = presentacion.factor ?: return null
        val valor = decimalDe(cantidad) ?: return null
        return calculadora.multiplicar(valor, factor)
    }
    internal fun costosPorPresentacion(
        costoBase: Decimal?,
        presentaciones: List<ConteoPresentacionUi>
    ): Map<Long, Decimal> {
        val calculadora = aritmetica ?: return emptyMap()
        // Presentations without a factor are left out of the map.
        return costoBase?.let { costo ->
            presentaciones.mapNotNull { p -> p.factor?.let { p.id to calculadora.multiplicar(costo, it) } }.toMap()
        } ?: emptyMap()
    }

    private fun decimalDe(texto: String): Decimal? {
        // Normalizes partial input, e.g. "5." becomes "5" and ".5" becomes "0.5"; blank or
        // unparseable text yields null.
        val limpio = texto.trim().trimEnd('.')
            .let { if (it.startsWith('.')) "0$it" else it }
        if (limpio.isEmpty()) return null
        return try {
            Decimal(limpio)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
    fun setCapturaCantidad(texto: String) {
        // A comma is accepted as the decimal separator; non-matching text is dropped, leaving the
        // previous value, while empty text always clears.
        val limpio = texto.replace(',', '.')
        if (limpio.isNotEmpty() && !CANTIDAD_CAPTURA.matches(limpio)) return
        updateDialogo {
            it.copy(
                cantidad = limpio,
                errorDatos = null
            )
        }
    }

    fun setCapturaPresentacion(presentacionId: Long?) =
        updateDialogo {
            it.copy(
                presentacionId = presentacionId,
                errorDatos = null
            )
        }

    fun moverPresentacionCaptura(delta: Int) {
        val d = _uiState.value.captura.dialogo ?: return
        if (d.isSubmitting || d.presentaciones.size < 2) return
        val actual = d.presentaciones.indexOfFirst { it.id == d.presentacionId }
        // Clamped to the list bounds, so moving past either end stays on the edge; with no current
        // match the index is -1, so +1 lands on the first.
        setCapturaPresentacion(d.presentaciones[(actual + delta).coerceIn(0, d.presentaciones.lastIndex)].id)
    }

    fun setCapturaBodega(bodegaId: Long?) {
        updateDialogo { it.copy(bodegaId = bodegaId, errorDatos = null) }
        if (bodegaId != null) {
            // Only a non-null warehouse is remembered; clearing the selection keeps the last one.
            bodegaRecordada = bodegaId
            updateCaptura { it.copy(bodegaRecordada = bodegaId) }
        }
    }

    fun alternarCostosCaptura() {
        // The flag flips even with no dialog open; hiding also resets the tax percentage to 0.
        verCostosCaptura = !verCostosCaptura
        val d = _uiState.value.captura.dialogo ?: return
        if (verCostosCaptura) cargarDatosCaptura(d.productoId, null, null, conservarSeleccion = true)
        else updateDialogo { it.copy(costoPorPresentacion = emptyMap(), igvPorcentaje = 0) }
    }

    fun confirmarCaptura() {
        val captura = _uiState.value.captura
        val d = captura.dialogo ?: return
        if (d.isSubmitting || !puedeCapturar) return
        val conteoId = captura.conteoId ?: return
        val texto = d.cantidad.trim()
        // Text that looks like a barcode is resolved as a scan instead of being parsed as a
        // quantity.
        if (pareceCodigoBarras(texto)) {
            resolverLectura(texto); return
        }
        if (!d.puedeCapturar || d.errorDatos != null) return
        val cantidad = decimalDe(texto)
        if (texto.isEmpty()) {
            updateDialogo { it.copy(errorDatos = "Ingresa una cantidad") }; return
        }
        // Rejects negatives and more than nine integer digits, e.g. "1234567890.5" fails while
        // "123456789.5" passes.
        if (cantidad == null || cantidad.signum() < 0 || texto.substringBefore('.').length > 9) {
            updateDialogo { it.copy(errorDatos = "Cantidad inválida") }; return
        }
        if (d.cargandoDatos) {
            updateDialogo { it.copy(errorDatos = "Cargando datos del producto…") }; return
        }

        val intento = CapturaIntento(
            productoId = d.productoId,
            cantidad = cantidad,
            presentacionId = d.presentacionId,
            bodegaId = d.bodegaId
        )
        // Un reintento del mismo intento reutiliza su clave de idempotencia.
        val key = capturaIntento?.takeIf { it.second == intento }?.first
            ?: Uuid.random().toString()
        capturaIntento = key to intento
        // Snapshot of the session; callbacks compare against it so a stale result leaves a newer
        // dialog alone.
        val sesion = capturaSesion
        updateDialogo { it.copy(isSubmitting = true, errorDatos = null) }

        ejecutarOperacion(
            true,
            clave = "capturaConteoInicial",
            operacion = { repository.agregarCaptura(
                idempotencyKey = key,
                conteoId = conteoId,
                request = CapturaConteoRequest(d.productoId, cantidad, d.presentacionId, d.bodegaId))
            },
            onSuccess = {
                // Solo el intento vigente actúa: un resultado previo de otra
                // sesión NO cierra el diálogo nuevo ni relee capturas ajenas.
                capturaIntento = null
                if (sesion == capturaSesion) {
                    limpiarSelector()
                    updateCaptura { it.copy(pedirFoco = true, dialogo = null) }
                    cargarCapturas()
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo guardar la captura" }
                if (sesion == capturaSesion) updateDialogo { it.copy(errorDatos = mensaje) }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onInterrupted = {
                if (sesion == capturaSesion) updateDialogo {
                    it.copy(isSubmitting = false)
                }
                avisarOcupado()
            },
            alInterrumpir = {
                if (sesion == capturaSesion) cargarCapturas()
            },
        )
    }

    companion object {
        private fun formConBodega(bodegaId: Long, form: ConteoCrearFormState): ConteoCrearFormState {
					return form.copy(
							bodegaId = bodegaId,
							error = null)
				}

    }

}
