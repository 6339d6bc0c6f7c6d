package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboConComponentesLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import java.util.UUID
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@StabilityInferred(parameters = 0)
class FacturacionViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val syncConfiguracionRepository: SyncConfiguracionRepository,
    private val usuarioMesasRepository: UsuarioMesasRepository,
    private val usuarioMedioPagoRepository: UsuarioMedioPagoRepository,
    private val syncVentasRepository: SyncVentasRepository,
    private val syncNegocioRepository: SyncNegocioRepository,
    private val bluetoothConfigStore: BluetoothConfigStore,
    private val pingCloudUseCase: PingCloudUseCase,
    private val uiMessageBus: UiMessageBus?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FacturacionUiState())

    // Mutex que protege operaciones destructivas del carrito (eliminar, incrementar, etc.)
    // contra condiciones de carrera cuando el cajero hace múltiples acciones rápidas.
    private val carritoMutex = Mutex()

    // Cuántos combos completos alcanzan con el stock actual; null si ningún componente limita.
    private suspend fun combosQueAlcanzan(
        cc: ComboConComponentesLocal,
        producto: suspend (Long) -> ProductoUiModel?,
    ): Int? {
        var min: Int? = null
        for (comp in cc.componentes) {
            // A component whose product cannot be resolved does not limit the count.
            val p = producto(comp.productoId) ?: continue
            if (!p.controlaStock) continue               // ilimitado
            // A missing presentation or a non-positive factor counts as 1.0, so the quantity is
            // read in base units.
            val factor = comp.presentacionId
                ?.let { pid -> p.presentaciones.firstOrNull { it.id == pid }?.factorConversion }
                ?.takeIf { it > 0.0 } ?: 1.0
            val unidadesPorCombo = comp.cantidad * factor
            // A zero or negative quantity is skipped rather than divided by, so it never limits
            // the count.
            if (unidadesPorCombo <= 0.0) continue
            // Negative stock clamps to 0, so the combo reports none available. Example: stock 7,
            // cantidad 2, factor 1 gives floor(3.5) = 3 combos.
            val cuantos = floor(p.stockActual / unidadesPorCombo).toInt().coerceAtLeast(0)
            min = if (min == null) cuantos else kotlin.math.min(min, cuantos)
        }
        // No components, or none with stock control, returns null, which means unlimited.
        return min
    }
    fun agregarComboAlCarrito(combo: ComboUiModel, cantidad: Double = 1.0) {
        // Taps during initialization are ignored.
        if (_uiState.value.inicializando) return
        if (!esSeleccionable(combo)) return
        viewModelScope.launch(Dispatchers.IO) {
            // The pedido is read and written under the lock, so rapid taps run one after another.
            carritoMutex.withLock {
                val pedidoBase = _uiState.value.pedidoActivo

                // ── INCREMENTAR: comparte la línea de combo ya en carrito ───────────
                // Solo cuando el comportamiento es INCREMENTAR. En DUPLICAR cada
                // toque crea su propia línea siempre (cae al bloque del final).
                if (getComportamientoDuplicado() == ComportamientoItemDuplicado.INCREMENTAR) {
                    val existente = pedidoBase.items.firstOrNull { it.esCombo && it.comboId == combo.id }
                    // A line whose lineaId does not parse as a Long cannot be incremented, so it
                    // falls through and adds a new line.
                    val lineaId = existente?.lineaId?.toLongOrNull()
                    if (existente != null && lineaId != null) {
                        // The quantity passed is the new total, not a delta.
                        ventaLocalRepository.incrementarCantidad(
                            pedidoBase.id,
                            itemId = lineaId,
                            nuevaCantidad = existente.cantidad + cantidad,
                        )
                        recargarPedidoActivo()
                        return@launch
                    }
                }

                // ── DUPLICAR: crea una línea nueva ───
                // con su propio detalle/cantidad. Llegar aquí en INCREMENTAR significa
                // que el combo no tiene aún una línea reutilizable en el carrito, así que
                // esto también lo agrega la primera vez.
                val snapshot = construirSnapshotCombo(combo)
                // An empty snapshot means no component product is in the local catalog. Nothing is
                // added.
                if (snapshot.isEmpty()) {
                    log.warning("agregarComboAlCarrito() sin componentes resolubles para comboId=${combo.id}")
                    uiMessageBus?.emit(OverlayMessages.advertencia(
                        titulo = "Combo sin componentes",
                        descripcion = "Sus productos no están en el catálogo de este equipo. Actualiza el catálogo e intenta de nuevo."
                    ))
                    return@launch
                }
                val itemCombo = ItemPedidoUiModel(
                    productoId        = 0L,
                    productoReceta    = 0L,
                    nombreProducto    = combo.nombre,
                    nombreProductoReal = combo.nombre,
                    codigoInterno     = combo.codigoInterno,
                    urlImagenThumb    = combo.urlImagenThumb,
                    precioLista       = combo.precioEfectivo,
                    cantidad          = cantidad,
                    unidadMedidaNombre = combo.unidadMedidaNombre ?: "",
                    unidadMedidaNombreReal = combo.unidadMedidaNombre ?: "",
                    comboId           = combo.id,
                    loteId            = UUID.randomUUID().toString(),   // Detalle propio; no se fusiona después
                    comboComponentes  = snapshot,
                )
                ventaLocalRepository.agregarItem(pedidoBase.id, itemCombo)
                recargarPedidoActivo()
            }
        }
    }
}
