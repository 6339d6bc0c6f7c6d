package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FacturacionViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
    private val configuracionVentasRepository: ConfiguracionVentasRepository? = null,
) : BaseViewModel() {

    private companion object {
        val log: Logger = Logger.getLogger(FacturacionViewModel::class.java.name)
    }

    private val _uiState = MutableStateFlow(FacturacionUiState())

    /**
     * Configuración de reglas de venta vigente. Cada vez que se carga se
     * copia también al estado de la UI.
     */
    private var configuracion: ConfiguracionVentas = ConfiguracionVentas()

    private fun cargarConfiguracion(refresco: Boolean = false) {
        viewModelScope.launch {
            val nueva = try {
                // Without a repository, the default configuration is used.
                configuracionVentasRepository?.obtener() ?: ConfiguracionVentas()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine is not treated as a failed
                // load and does not fall back to defaults.
                throw e
            } catch (_: Exception) {
                // En un refresco fallido se conserva la configuración actual.
                if (refresco) return@launch
                ConfiguracionVentas()
            }
            val cambio = nueva != configuracion
            configuracion = nueva
            _uiState.update {
                it.copy(
                    mostrarBotonCostos = configuracion.mostrarBotonCostos,
                    configuracion = configuracion,
                    guardarLocalPrincipal = configuracion.guardarLocalPrincipal,
                )
            }
            // On a refresh whose configuration is unchanged, only the already loaded catalog is
            // refreshed. A first load, or any change in configuration, triggers a full reload.
            if (refresco && !cambio) {
                refrescarCatalogoCargado()
            } else {
                recargarCatalogo()
            }
        }
    }

    /**
     * Streamea categorías. Si no se puede abrir el flujo del catálogo, no
     * se observa nada.
     */
    private fun observarCategorias() {
        viewModelScope.launch {
            runCatching { catalogo.observarCategorias() }
                .getOrNull()
                ?.collect { lista -> _uiState.update { it.copy(categorias = lista) } }
        }
    }

    /**
     * Dos colectores por separado:
     *   - Uno con debounce de 150 ms.
     *   - Otro que reacciona de inmediato.
     */
    @OptIn(FlowPreview::class)
    private fun observarFiltros() {
        viewModelScope.launch {
            _uiState
                .map { it.busqueda }
                .distinctUntilChanged()
                .drop(1)
                .debounce(150L)
                .collect { aplicarFiltros() }
        }
        // Category and order changes use their own collector so they are not delayed by the search
        // debounce.
        viewModelScope.launch {
            _uiState
                .map { it.categoriaSeleccionada to it.orden }
                .distinctUntilChanged()
                .drop(1)
                .collect { aplicarFiltros() }
        }
    }

}
