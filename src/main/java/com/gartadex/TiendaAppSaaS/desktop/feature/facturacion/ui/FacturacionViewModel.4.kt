package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FacturacionViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
    private val combosRepo: ComboSyncRepositoryImpl?,
) : BaseViewModel() {

    internal val _uiState = MutableStateFlow(FacturacionUiState())

    // Sync en curso; mientras siga activa no se lanza otra.
    private var syncJob: Job? = null

    private fun sincronizarCatalogo() {
        // A forzarSync call during a running sync does nothing.
        if (syncJob?.isActive == true) return
        syncJob = viewModelScope.launch(Dispatchers.IO) {
            // Sin catálogo local (o si no se puede contar) la carga es bloqueante;
            // con catálogo la sync corre en segundo plano.
            val vacio = runCatching { catalogo.contarLocal() == 0 }.getOrDefault(true)
            _uiState.update {
                it.copy(
                    carga = vacio,
                    sincronizando = !vacio,
                    etapaCombos = false,
                    cargados = 0,
                    total = 0,
                    sinCambiosCatalogo = false,
                )
            }
            var prodCambiados = 0
            var combosCambiados = 0
            try {
                catalogo.sincronizar { cargados, total ->
                    if (total > 0) prodCambiados = total
                    _uiState.update { it.copy(cargados = cargados, total = total) }
                }
                // Combos: misma sincronización; su fallo no corta la de productos.
                combosRepo?.let { repo ->
                    _uiState.update { it.copy(etapaCombos = true, cargados = 0, total = 0) }
                    runCatching {
                        repo.sincronizar { cargados, total ->
                            if (total > 0) combosCambiados = total
                            _uiState.update { it.copy(cargados = cargados, total = total) }
                        }
                    }.onFailure { e ->
                        if (e is CancellationException) throw e
                        log.warning("sync de combos falló: ${e.message}")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Sin conexión no es un error: se queda con el catálogo local.
                log.warning("sincronizarCatalogo() sin conexión, se usa el catálogo local: ${e.message}")
            } finally {
                // Runs even on cancel. For example, 5 products and 0 combos changed gives
                // sinCambiosCatalogo false. It is true only when both totals stay 0.
                _uiState.update {
                    it.copy(
                        carga = false,
                        sincronizando = false,
                        cargados = 0,
                        total = 0,
                        sinCambiosCatalogo = prodCambiados + combosCambiados == 0,
                        productosCambiados = prodCambiados,
                        combosCambiados = combosCambiados,
                    )
                }
            }
            // Runs after the finally block, so it follows offline failures too, but never a
            // cancellation.
            recargarCatalogo()
        }
    }

    fun forzarSync() { sincronizarCatalogo() }

    companion object {
        val log: Logger = Logger.getLogger(FacturacionViewModel::class.java.name)
    }
}
