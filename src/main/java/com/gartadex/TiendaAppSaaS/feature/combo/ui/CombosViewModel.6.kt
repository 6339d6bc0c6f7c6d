package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import java.util.concurrent.CancellationException
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class CombosViewModel(
    private val repository: ComboRepository,
    private val productoSync: ProductoSyncRepository?
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(CombosUiState())

    /**
     * Sincroniza desde el backend los productos modificados y recarga la lista
     * local del selector. Muestra `selectorLoading = true` durante ambas fases.
     */
    fun refrescarProductosSelector() {
        // Without a sync repository nothing happens, and the loading flag is never set.
        val sync = productoSync ?: return
        // Ignores the call while a refresh is already shown as loading.
        if (_uiState.value.selectorLoading) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    selectorLoading = true,
                    selectorSyncCompleta = false
                )
            }
            var huboCambios = false
            var cargados = 0
            try {
                // Any progress report with total > 0 marks that changes were downloaded, so
                // selectorSyncCompleta ends false. cargados keeps only the last reported count.
                sync.sincronizar { c, total ->
                    if (total > 0) huboCambios = true
                    cargados = c
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Seguimos con búsqueda local aunque la sincronización falle.
            }
            // The query is read after the sync, so text typed meanwhile is used. This runs even
            // when the sync failed.
            val locales = buscarLocal(_uiState.value.selectorQuery)
            _uiState.update {
                it.copy(
                    selectorResults = locales,
                    selectorLoading = false,
                    selectorSyncCompleta = !huboCambios,
                    selectorCantidadBajada = cargados
                )
            }
        }
    }

    /**
     * Returns at most 300 results, or an empty list when there is no sync repository.
     */
    private suspend fun buscarLocal(query: String): List<ProductoConPresentacionesLocal> =
        productoSync?.buscarParaSelector(query, 300) ?: emptyList()

    /**
     * Keeps only active presentations of type "VENTA" that are visible for sale, largest factor
     * first. For example, factors 1, 12 and 6 come out as 12, 6, 1.
     */
    private fun presentacionesVendibles(p: ProductoConPresentacionesLocal): List<PresentacionLocal> =
        p.presentaciones
            .filter { it.activo && it.tipoPresentacion == "VENTA" && it.visibleEnVenta }
            .sortedByDescending { it.factorConversion }

    fun seleccionarProducto(p: ProductoConPresentacionesLocal) {
        val vendibles = presentacionesVendibles(p)
        // None: error, and the active level is cleared. One: added directly. Several: kept pending
        // until confirmarPresentacion or cancelarSeleccionPresentacion.
        when (vendibles.size) {
            0 -> {
                avisar(
                    OverlayMessages.errorOperacion(
                        "${p.producto.nombre} no tiene una presentación de venta, no se puede agregar"
                    )
                )
                updateForm { it.copy(nivelActivoParaFigura = null) }
            }
            1 -> agregarSeleccion(p, vendibles.first())
            else -> _uiState.update {
                it.copy(productoPendientePresentacion = p)
            }
        }
    }

    /** El usuario elige la presentación desde el selector del producto con varias VENTA. */
    fun confirmarPresentacion(pres: PresentacionLocal) {
        val p = _uiState.value.productoPendientePresentacion ?: return
        // The pending product is cleared before adding, so the picker closes even if the add is
        // rejected as a duplicate.
        _uiState.update {
            it.copy(productoPendientePresentacion = null)
        }
        agregarSeleccion(p, pres)
    }

    fun cancelarSeleccionPresentacion() {
        _uiState.update {
            it.copy(productoPendientePresentacion = null)
        }
    }

    /**
     * FIJO: agrega al final de la lista compartida.
     * SURTIDO: agrega a la lista `componentes` del nivel activo para figura.
     */
    private fun agregarSeleccion(p: ProductoConPresentacionesLocal, pres: PresentacionLocal) {
        val f = _uiState.value.form
        val nivelKey = f.nivelActivoParaFigura
        // A SURTIDO form with no active level falls back to the shared component list.
        if (f.esSurtido && nivelKey != null) {
            agregarFiguraANivel(nivelKey, p, pres)
        } else {
            agregarComponente(p, pres)
        }
        // Cleared after every pick, so each figure needs pedirFiguraParaNivel again.
        updateForm { it.copy(nivelActivoParaFigura = null) }
    }

    private fun agregarComponente(p: ProductoConPresentacionesLocal, pres: PresentacionLocal) {
        val prod = p.producto
        // A duplicate is the same product with the same presentation. The same product with
        // another presentation is allowed.
        val existe = _uiState.value.form.componentes.any {
            it.productoId == prod.id && it.presentacionId == pres.id
        }
        if (existe) {
            avisar(
                OverlayMessages.errorOperacion(
                    "${prod.nombre} (${pres.nombrePresentacion}) ya está en el combo"
                )
            )
            return
        }
        // Cost, price and stock are copied from the local product at the moment it is added.
        val nuevo = ComboComponenteForm(
            productoId = prod.id,
            presentacionId = pres.id,
            productoNombre = prod.nombre,
            nombrePresentacion = pres.nombrePresentacion,
            unidadAbreviatura = pres.unidadAbreviatura,
            factorConversion = pres.factorConversion,
            urlImagenThumb = prod.urlImagenThumb,
            costoUnitario = prod.precioCostoReferencia,
            precioUnitario = pres.precioVenta,
            stockSnapshot = prod.stockActual
        )
        updateForm { it.copy(componentes = it.componentes + nuevo) }
        avisar(OverlayMessages.exitoCorto("${prod.nombre} agregado"))
    }

    fun quitarComponente(productoId: Long, presentacionId: Long?) {
        updateForm { f ->
            f.copy(componentes = f.componentes.filterNot {
                // presentacionId is compared as nullable, so null matches only null.
                it.productoId == productoId && it.presentacionId == presentacionId
            })
        }
    }

    private fun cambiarCantidad(productoId: Long, presentacionId: Long?, delta: Double) {
        updateForm { f ->
            f.copy(componentes = f.componentes.mapNotNull { c ->
                if (c.productoId != productoId || c.presentacionId != presentacionId) c
                else {
                    // Quantity never drops below 1.0. Decrementing at 1 leaves 1, and removing
                    // needs quitarComponente.
                    val nueva = (c.cantidad + delta).coerceAtLeast(1.0)
                    c.copy(cantidad = nueva)
                }
            })
        }
    }
    fun incrementarCantidad(productoId: Long, presentacionId: Long?) = cambiarCantidad(productoId, presentacionId, 1.0)
    fun decrementarCantidad(productoId: Long, presentacionId: Long?) = cambiarCantidad(productoId, presentacionId, -1.0)

    /**
     * The random uuidLocal is the key used by every level operation.
     */
    private fun nivelVacio(unidadId: Long?, unidadLabel: String) = NivelForm(
        uuidLocal = Uuid.random().toString(),
        unidadMedidaSugeridaId = unidadId,
        unidadMedidaSugeridaLabel = unidadLabel
    )

    /**
     * An unknown key leaves the form unchanged.
     */
    private fun mapNivel(key: String, transform: (NivelForm) -> NivelForm) {
        updateForm { f ->
            f.copy(niveles = f.niveles.map { n ->
                if (n.uuidLocal == key) transform(n) else n
            })
        }
    }


    fun agregarNivel() {
        updateForm { f ->
            val ultimo = f.niveles.lastOrNull()
            // El nuevo nivel hereda la unidad sugerida del último nivel.
            val nuevo = nivelVacio(
                ultimo?.unidadMedidaSugeridaId,
                ultimo?.unidadMedidaSugeridaLabel ?: ""
            )
            // The new level becomes the target for the next product pick.
            f.copy(niveles = f.niveles + nuevo, nivelActivoParaFigura = nuevo.uuidLocal)
        }
    }

    fun quitarNivel(key: String) {
        updateForm { f ->
            val nuevos = f.niveles.filterNot { it.uuidLocal == key }
            f.copy(
                niveles = nuevos,
                nivelActivoParaFigura = if (f.nivelActivoParaFigura == key) null else f.nivelActivoParaFigura
            )
        }
    }

    fun updateNivelTope(key: String, v: String) = mapNivel(key) { it.copy(tope = v) }
    fun updateNivelMinima(key: String, v: String) = mapNivel(key) { 
        it.copy(
            minima = v
        ) 
    }
    fun updateNivelPrecioCents(key: String, cents: Long?) = mapNivel(key) { it.copy(precioCents = cents) }

    fun toggleNivelPesoPlano(key: String) = mapNivel(key) { n ->
        val activo = n.esPesoPlano
        // When esPesoPlano holds, the grams are cleared. Otherwise they start at 0.
        n.copy(pesoPlanoGramos = if (activo) null else 0)
    }

    fun abrirSelectorNombreNivel(key: String) = updateForm { f ->
        f.copy(
            selectorNombreNivelKey = key,
            selectorQueryNombreNivel = "",
        )
    }

    fun cerrarSelectorNombreNivel() = updateForm { f ->
        f.copy(
            selectorNombreNivelKey = null,
            selectorQueryNombreNivel = ""
        )
    }

    fun seleccionarNombreNivel(u: UnidadMedidaComboResponse) {
        // Ignored when no name selector is open.
        val key = _uiState.value.form.selectorNombreNivelKey ?: return
        mapNivel(key) { 
            it.copy(
                nombreNivel = u.abreviatura
            ) 
        }
        updateForm { it.copy(selectorNombreNivelKey = null, selectorQueryNombreNivel = "") }
    }

    // --- Selector de unidad contable del precio por nivel ---

    fun abrirSelectorUnidadNivel(key: String) = updateForm { f ->
        f.copy(
            selectorUnidadNivelKey = key,
            selectorQueryUnidadNivel = ""
        )
    }
    fun cerrarSelectorUnidadNivel() = updateForm { it.copy(selectorUnidadNivelKey = null, selectorQueryUnidadNivel = "") }
    fun seleccionarUnidadNivel(u: UnidadMedidaComboResponse) {
        // Ignored when no unit selector is open.
        val key = _uiState.value.form.selectorUnidadNivelKey ?: return
        mapNivel(key) {
            it.copy(
                unidadMedidaSugeridaId = u.id,
                unidadMedidaSugeridaLabel = u.abreviatura
            )
        }
        updateForm { it.copy(selectorUnidadNivelKey = null, selectorQueryUnidadNivel = "") }
    }

    // --- Nivel activo (selector de figura en SURTIDO) ---

    fun pedirFiguraParaNivel(key: String) {
        // Set before opening the selector so the chosen product goes to this level.
        updateForm { it.copy(nivelActivoParaFigura = key) }
        abrirSelectorProducto()
    }

}
