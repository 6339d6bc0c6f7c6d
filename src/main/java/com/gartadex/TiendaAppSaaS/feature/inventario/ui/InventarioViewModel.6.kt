package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.cantidadPositivaONull
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.decimalTecleadoONull
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow

class InventarioViewModel(
    private val repository: InventarioRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(InventarioUiState())

    private var consumosGeneracion = 0
    private var origenGeneracion = 0
    private var presentacionesGeneracion = 0

    /**
     * Last submitted adjustment: its key, its sign and its request. It is cleared on success and
     * when the form is reopened.
     */
    private var ajusteIntento: Triple<String, Boolean, AjusteInventarioRequest>? = null

    fun abrirConsumos(loteId: Long) {
        val f = _uiState.value.ficha ?: return
        val productoId = f.productoId
        // Each load takes a new generation, and results from an older load, or one closed
        // meanwhile, are dropped.
        val gen = ++consumosGeneracion
        actualizarFicha { it.abrirConsumosFicha(loteId) }
        ejecutarOperacion(
            false,
            accion = "consumosLote",
            operacion = { repository.consumosLote(loteId) },
            onExito = { consumos ->
                if (gen == consumosGeneracion) {
                    actualizarFichaDe(productoId) {
                        it.copy(consumos = ConsumosLoteState(loteId, loading = false, consumos = consumos))
                    }
                }
            },
            onError = { e ->
                // El límite del plan se muestra además en el diálogo de error.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                // Solo la carga más reciente actualiza el estado inline.
                if (gen != consumosGeneracion) return@ejecutarOperacion
                actualizarFichaDe(productoId) { f2 ->
                    f2.copy(
                        consumos = ConsumosLoteState(
                            loteId = loteId,
                            loading = false,
                            error = e.mensaje.ifBlank { "No se pudieron cargar los consumos" },
                        ),
                    )
                }
            },
        )

    }

    fun cerrarConsumos() {
        // Bumping the generation makes any load still in flight discard its result once the panel
        // is closed.
        consumosGeneracion++
        actualizarFicha { it.cerrarConsumosFicha() }
    }

    fun atras(): Boolean {
        val f = _uiState.value.ficha ?: return false
        // While submitting, back is consumed but does nothing, so the card cannot be left
        // mid-request.
        if (f.isSubmitting) return true
        // The innermost layer closes first: expiry editor, reference, consumptions, product
        // selection, other panels, and only then the card.
        when {
            f.editarVencimiento != null -> cerrarEditarVencimiento()
            f.referencia != null -> cerrarReferencia()
            f.consumos != null -> cerrarConsumos()
            f.panelMode == InventarioPanelMode.SELECCION_PRODUCTO -> volverATransferencia()
            f.panelMode != InventarioPanelMode.DETALLE -> volverALaFicha()
            else -> cerrarFicha()
        }
        return true
    }

    fun abrirAjuste() {
        val f = _uiState.value.ficha ?: return
        if (!puedeAjustar || f.isSubmitting) return
        // A freshly opened form forgets the previous attempt, so its key is never reused.
        ajusteIntento = null
        actualizarFicha { it.abrirAjusteFicha(this) }
    }

    fun updateAjuste(transform: (AjusteFormState) -> AjusteFormState) {
        actualizarFicha { it.updateAjusteFicha(transform) }
    }

    fun volverALaFicha() {
        if (_uiState.value.ficha?.isSubmitting == true) return
        // Bumping these generations marks pending origin and presentation loads as stale.
        origenGeneracion++
        presentacionesGeneracion++
        actualizarFicha { it.volverALaFichaLimpia() }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarAjuste() {
        val f = _uiState.value.ficha ?: return
        if (!puedeAjustar || f.isSubmitting) return
        val form = f.ajuste

        // Validar localmente antes de llamar.
        val bodegaId = form.bodegaId
        val cantidad = cantidadPositivaONull(form.cantidad)
        val errBodega = if (bodegaId == null) "Selecciona la bodega" else null
        val errCantidad = if (cantidad == null) "Ingresa una cantidad válida" else null
        // bodegaId and cantidad are checked again so they are smart-cast to non-null below.
        if (errBodega != null || errCantidad != null || bodegaId == null || cantidad == null) {
            actualizarFicha { it.confirmarAjusteError(errBodega, errCantidad) }
            return
        }

        val productoId = f.productoId
        val costo = if (form.esPositivo) {
            // Cost applies only to entries. A negative or unparseable value is sent as null rather
            // than rejected.
            form.costo.decimalTecleadoONull()?.takeIf { it.signum() >= 0 }
        } else null
        val request = AjusteInventarioRequest(
            productoId = productoId,
            bodegaId = bodegaId,
            cantidad = cantidad,
            costo = costo,
            motivo = form.observacion.trim().ifBlank { null },
            // Motivo solo aplica a salidas; un stale en una entrada se ignora.
            motivoMerma = if (!form.esPositivo) form.motivo?.codigo else null,
            // Fecha de vencimiento y lote solo se envían en entradas.
            fechaVencimiento = form.fechaVencimiento
                .ifBlank { null }
                .takeIf { form.esPositivo },
            numeroLote = form.numeroLote
                .trim()
                .ifBlank { null }
                .takeIf { form.esPositivo },
        )

        // Reutilizar la llave del intento anterior si el formulario no cambió;
        // si cambió, llave nueva.
        val actual = ajusteIntento
        // The key is reused only when the sign and the whole request match the last attempt, so an
        // unchanged retry sends the same key. For example, an entry of 5 retried as-is keeps its
        // key, but changing it to 6 gets a new one.
        val key = if (actual != null && actual.second == form.esPositivo && actual.third == request) {
            actual.first
        } else {
            Uuid.random().toString()
        }
        ajusteIntento = Triple(key, form.esPositivo, request)

        // Submitting is set before the call so repeated taps stop at the isSubmitting check.
        actualizarFicha { it.confirmarAjusteEnviando() }
        val id = f.productoId
        ejecutarOperacion(
            true,
            accion = if (form.esPositivo) "ajustePositivo" else "ajusteNegativo",
            operacion = {
                if (form.esPositivo) repository.ajustePositivo(request, key)
                else repository.ajusteNegativo(request, key)
            },
            onExito = {
                ajusteIntento = null
                actualizarFichaDe(id) {
                    it.copy(
                        panelMode = InventarioPanelMode.DETALLE,
                        ajuste = AjusteFormState(),
                    )
                }
                avisar(OverlayMessages.stockAplicado())
                recargarTrasOperacion(id)
            },
            onError = { e -> errorAlGuardar(id, e, "Error al aplicar ajuste") },
            onFinalizar = { actualizarFichaDe(id) { it.confirmarAjusteFinalizado() } },
            onTerminar = { actualizarFichaDe(id) { it.copy(isSubmitting = false) } },
        )

    }
}
