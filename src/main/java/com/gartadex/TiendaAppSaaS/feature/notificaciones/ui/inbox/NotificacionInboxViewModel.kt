package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NotificacionInboxRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Bandeja de notificaciones (campana): contador de no leídas por sondeo, lista
 * paginada, marcar leídas, eliminar y vaciar.
 */
class NotificacionInboxViewModel(
    private val repository: NotificacionInboxRepository,
    private val intervaloSondeoMs: Long = SONDEO_MS,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotificacionInboxUiState())
    val uiState: StateFlow<NotificacionInboxUiState> = _uiState.asStateFlow()

    private var sondeoJob: Job? = null
    private var listaJob: Job? = null
    /** La lista se cargó al menos una vez desde que se abrió el panel. */
    private var listaCargada = false

    /** Consulta el contador de no leídas cada [intervaloSondeoMs]; llamadas siguientes no tienen efecto. */
    fun iniciarSondeo() {
        if (sondeoJob?.isActive == true) return
        sondeoJob = viewModelScope.launch {
            while (true) {
                val antes = _uiState.value.noLeidas
                val ahora = consultar { repository.noLeidas() }
                if (ahora != null) {
                    _uiState.update { it.copy(noLeidas = ahora) }
                    // Llegaron nuevas con la lista abierta: se recarga la primera página.
                    if (ahora > antes && listaCargada) cargarPagina(0, refresco = true)
                }
                delay(intervaloSondeoMs)
            }
        }
    }

    /** Al abrir el popover: carga la primera página si aún no se cargó. */
    fun cargarSiHaceFalta() {
        if (listaCargada || _uiState.value.isLoading) return
        cargarPagina(0, refresco = false)
    }

    /** Al abrir el diálogo o pulsar F5: recarga contador y primera página. */
    fun sincronizar() {
        cargarPagina(0, refresco = _uiState.value.notificaciones.isNotEmpty())
    }

    fun reintentar() = cargarPagina(0, refresco = false)

    fun cargarMas() {
        val s = _uiState.value
        if (!s.hayMas || s.cargandoMas || s.isLoading) return
        cargarPagina(s.pagina + 1, refresco = false)
    }

    /** Al cerrar el popover: detiene la carga en curso (el sondeo sigue). */
    fun pausar() {
        listaJob?.cancel()
        _uiState.update { it.copy(isLoading = false, isRefreshing = false, cargandoMas = false) }
    }

    /** Al cerrar el diálogo: suelta la lista cargada para que la próxima apertura empiece de cero. */
    fun limpiarRaices() {
        pausar()
        listaCargada = false
        _uiState.update { it.copy(notificaciones = emptyList(), pagina = 0, hayMas = false, error = null) }
    }

    private fun cargarPagina(pagina: Int, refresco: Boolean) {
        listaJob?.cancel()
        _uiState.update {
            it.copy(
                isLoading = pagina == 0 && !refresco,
                isRefreshing = pagina == 0 && refresco,
                cargandoMas = pagina > 0,
                error = null,
            )
        }
        listaJob = viewModelScope.launch {
            try {
                val page = repository.listar(pagina, TAM_PAGINA)
                val noLeidas = if (pagina == 0) consultar { repository.noLeidas() } else null
                listaCargada = true
                _uiState.update {
                    it.copy(
                        notificaciones = if (pagina == 0) page.content else (it.notificaciones + page.content).distinctBy { n -> n.id },
                        pagina = pagina,
                        hayMas = !page.last,
                        noLeidas = noLeidas ?: it.noLeidas,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(error = mensajeDe(e, "No se pudieron cargar las notificaciones")) }
            } finally {
                _uiState.update { it.copy(isLoading = false, isRefreshing = false, cargandoMas = false) }
            }
        }
    }

    fun marcarLeida(id: Long) {
        val n = _uiState.value.notificaciones.firstOrNull { it.id == id }
        if (n != null && n.leida) return
        enviar {
            val restantes = repository.marcarLeida(id)
            _uiState.update { s ->
                s.copy(
                    noLeidas = restantes,
                    notificaciones = s.notificaciones.map { if (it.id == id) it.copy(leida = true) else it },
                )
            }
        }
    }

    fun marcarTodasLeidas() = enviar {
        val restantes = repository.marcarTodasLeidas()
        _uiState.update { s -> s.copy(noLeidas = restantes, notificaciones = s.notificaciones.map { it.copy(leida = true) }) }
    }

    fun eliminar(id: Long) = enviar {
        repository.eliminar(id)
        val noLeidas = consultar { repository.noLeidas() }
        _uiState.update { s ->
            s.copy(notificaciones = s.notificaciones.filterNot { it.id == id }, noLeidas = noLeidas ?: s.noLeidas)
        }
    }

    fun pedirConfirmarVaciar() = _uiState.update { it.copy(mostrarConfirmarVaciar = true) }

    fun cerrarConfirmarVaciar() {
        if (_uiState.value.isVaciando) return
        _uiState.update { it.copy(mostrarConfirmarVaciar = false) }
    }

    fun vaciarHistorial() {
        if (_uiState.value.isVaciando) return
        _uiState.update { it.copy(isVaciando = true) }
        enviar {
            try {
                repository.vaciarHistorial()
                _uiState.update {
                    it.copy(notificaciones = emptyList(), hayMas = false, pagina = 0, noLeidas = 0, mostrarConfirmarVaciar = false)
                }
            } finally {
                _uiState.update { it.copy(isVaciando = false) }
            }
        }
    }

    /** Una escritura a la vez; el error queda en [NotificacionInboxUiState.error]. */
    private fun enviar(bloque: suspend () -> Unit) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, error = null) }
        viewModelScope.launch {
            try {
                bloque()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(error = mensajeDe(e, "No se pudo completar la acción")) }
            } finally {
                _uiState.update { it.copy(isSubmitting = false) }
            }
        }
    }

    private suspend fun <T> consultar(bloque: suspend () -> T): T? =
        try {
            bloque()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }

    private fun mensajeDe(e: Exception, porDefecto: String): String =
        (e as? BackendException)?.mensaje?.ifBlank { null } ?: porDefecto

    private companion object {
        const val TAM_PAGINA = 20
        const val SONDEO_MS = 30_000L
    }
}
