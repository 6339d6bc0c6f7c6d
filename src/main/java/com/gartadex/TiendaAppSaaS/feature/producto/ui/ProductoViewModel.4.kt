package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProductoViewModel(
    private val repository: ProductoRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    /** Generación de la carga de categorías; las respuestas de cargas anteriores se descartan. */
    private var categoriasGeneracion = 0

    /** Selección visual de departamento en el sheet de filtros (sin disparar carga de productos). */
    fun seleccionarDepartamentoEnFiltro(depto: DepartamentoFiltroResponse?) {
        _uiState.update {
            // The category belongs to the previous department, so any department change drops it.
            it.copy(
                filtroDraft = it.filtroDraft.copy(
                    departamento = depto,
                    categoria = null
                )
            )
        }
        // Clearing the department also bumps the generation, so a load that is still running
        // cannot fill categories back in afterwards.
        if (depto != null) {
            cargarCategorias(depto.id)
        } else {
            // Resetear también el estado derivado; si no, la UI muestra categorías viejas.
            categoriasGeneracion++
            _uiState.update {
                it.copy(
                    categorias = emptyList(),
                    isCargandoCategorias = false,
                    errorCategorias = null
                )
            }
        }
    }

    /** Carga la lista de departamentos para el filtro, ordenada. */
    fun cargarDepartamentos() {
        // Skips a second request while one is running; onFinish always resets the flag, whether
        // the load succeeds or fails.
        if (_uiState.value.isCargandoDepartamentos) return
        _uiState.update {
            it.copy(
                isCargandoDepartamentos = true,
                errorDepartamentos = null
            )
        }
        ejecutarOperacion(
            // Sin indicador de carga global: el estado de carga vive en el propio filtro.
            mostrarCargando = false,
            operacionKey = "departamentosFiltro",
            bloqueRepositorio = { repository.listarDepartamentos() },
            onExito = { lista ->
                _uiState.update {
                    it.copy(
                        departamentos = lista.sortedBy { depto -> depto.nombre }
                    )
                }
            },
            onErrorExpected = { e ->
                _uiState.update {
                    it.copy(
                        errorDepartamentos = e.mensaje.ifBlank { "No se pudieron cargar los departamentos" }
                    )
                }
            },
            onFinish = {
                _uiState.update {
                    it.copy(
                        isCargandoDepartamentos = false
                    )
                }
            }
        )
    }

    /** Carga las categorías de un departamento; solo la última carga pedida actualiza el estado. */
    fun cargarCategorias(departamentoId: Long) {
        // Each load takes a new generation, and every callback checks it before touching state.
        // For example, picking department A gives generation 1 and then picking B gives generation
        // 2, so A's late reply sees 1 != 2 and is dropped.
        val generacion = ++categoriasGeneracion
        _uiState.update {
            it.copy(
                categorias = emptyList(),
                isCargandoCategorias = true,
                errorCategorias = null
            )
        }
        ejecutarOperacion(
            mostrarCargando = false,
            operacionKey = "categoriasFiltro",
            bloqueRepositorio = { repository.listarCategoriasPorDepartamento(departamentoId) },
            onExito = { lista ->
                if (generacion == categoriasGeneracion) {
                    _uiState.update {
                        it.copy(
                            categorias = lista
                        )
                    }
                }
            },
            onErrorExpected = { e ->
                if (generacion == categoriasGeneracion) {
                    _uiState.update {
                        it.copy(
                            errorCategorias = e.mensaje.ifBlank { "No se pudieron cargar las categorías" }
                        )
                    }
                }
            },
            onFinish = {
                if (generacion == categoriasGeneracion) {
                    _uiState.update {
                        it.copy(
                            isCargandoCategorias = false
                        )
                    }
                }
            }
        )
    }

    /**
     * Aplica el borrador del sheet (`filtroDraft`) como filtro real, cierra el sheet y recarga productos desde el inicio.
     */
    fun aplicarFiltro() {
        _uiState.update {
            it.copy(
                filtros = it.filtroDraft,
                mostrarSheetFiltros = false
            )
        }
        recargarDesdeInicio()
    }

    /**
     * Resetea los filtros (borrador y aplicados) a su estado vacío, cierra el sheet y recarga.
     */
    fun limpiarFiltros() {
        _uiState.update {
            // The draft is reset too, so reopening the sheet does not show the old selection.
            it.copy(
                filtroDraft = ProductoFiltros(),
                filtros = ProductoFiltros(),
                mostrarSheetFiltros = false
            )
        }
        recargarDesdeInicio()
    }

}
