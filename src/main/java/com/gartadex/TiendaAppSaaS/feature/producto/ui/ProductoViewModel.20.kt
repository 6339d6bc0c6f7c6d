package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@OptIn(ExperimentalUuidApi::class)
class ProductoViewModel(
    private val unidadesRepository: UnidadMedidaRepository?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    // Kept across retries until the creation succeeds, so the backend can deduplicate requests.
    private var crearUnidadKey: String? = null

    fun crearUnidad(
        nombre: String,
        abreviatura: String,
        codigoSistema: String,
        descripcion: String,
    ) {
        val repo = unidadesRepository ?: return
        // Ignores taps while a creation is in flight, so one submission never sends two requests.
        if (_uiState.value.creandoUnidad) return
        if (!puedeCrearUnidad) return
        val n = nombre.trim()
        val a = abreviatura.trim()
        // Checked after trimming, so whitespace-only input is rejected before any key exists or a
        // request is sent.
        if (n.isEmpty() || a.isEmpty()) {
            _uiState.update {
                it.copy(
                    errorCrearUnidad = "El nombre y la abreviatura son obligatorios.",
                )
            }
            return
        }
        // The key is created only once and cleared only on success, so a retry after a backend or
        // network failure reuses it.
        val key = crearUnidadKey ?: Uuid.random().toString().also { crearUnidadKey = it }
        _uiState.update {
            it.copy(
                creandoUnidad = true,
                errorCrearUnidad = null,
            )
        }
        ejecutarOperacion(
            clearErrorBefore = true,
            backendTag = "crearUnidadMedida",
            request = {
                repo.crear(
                    idempotencyKey = key,
                    nombre = n,
                    abreviatura = a,
                    codigoSistema = codigoSistema.trim().takeIf { it.isNotEmpty() },
                    descripcion = descripcion.trim().takeIf { it.isNotEmpty() },
                )
            },
            onSuccess = {
                crearUnidadKey = null
                _uiState.update {
                    // Stores the trimmed name so the screen can pick up the new unit after the
                    // forced reload.
                    it.copy(
                        creandoUnidad = false,
                        unidadCreadaPendiente = n,
                    )
                }
                cargarUnidades(forzar = true)
            },
            onBackendError = { e ->
                _uiState.update {
                    // A 403 always gets a fixed message; any other status uses the backend text,
                    // or a default if it is blank.
                    val msg = when (e.statusCode) {
                        403 -> "No tienes permiso para crear unidades de medida."
                        else -> e.mensaje.ifBlank { "No se pudo crear la unidad de medida." }
                    }
                    it.copy(
                        creandoUnidad = false,
                        errorCrearUnidad = msg,
                    )
                }
            },
            onNetworkError = {
                _uiState.update {
                    // Only unlocks the form; no creation error message is set here.
                    it.copy(
                        creandoUnidad = false,
                    )
                }
            },
        )
    }

    fun consumirUnidadCreada() {
        _uiState.update { it.copy(errorCrearUnidad = null, unidadCreadaPendiente = null) }
    }

    fun limpiarErrorUnidad() {
        _uiState.update { it.copy(errorCrearUnidad = null) }
    }

}
