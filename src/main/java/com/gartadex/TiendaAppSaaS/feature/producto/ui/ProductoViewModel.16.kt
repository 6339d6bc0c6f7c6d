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

    fun cargarAtributos() {
        val e = _uiState.value.edicionProducto ?: return
        val productoId = e.productoId
        val catId = e.form?.categoriaId
        if (catId == null) {
            // Without a category no request is made; attributes and loading state are reset
            // immediately.
            actualizarEdicionSi(productoId) { it.copy(atributos = emptyList(), cargandoAtributos = false, errorAtributos = null, propiedadesVisibles = emptyList()) }
            return
        }
        // Visible properties are cleared before loading so the previous category's list isn't
        // shown meanwhile.
        actualizarEdicionSi(productoId) {
            it.copy(
                cargandoAtributos = true,
                errorAtributos = null,
                propiedadesVisibles = emptyList()
            )
        }
        ejecutarOperacion(
            mostrarCargando = false,
            operacion = "atributosProducto",
            onExito = { lista ->
                // Results are dropped if the form's category changed while loading
                actualizarEdicionSi(productoId) {
                    // Compared against catId captured before the request, so a late result never
                    // overwrites attributes for a newer category.
                    if (it.form?.categoriaId != catId) it
                    else it.copy(
                        atributos = lista,
                        propiedadesVisibles = lista,
                        cargandoAtributos = false,
                        atributosCargados = true
                    )
                }
            },
            onError = { error ->
                actualizarEdicionSi(productoId) {
                    // Errors from a request whose category is no longer selected are ignored too,
                    // leaving the newer load's state intact.
                    if (it.form?.categoriaId != catId) it
                    else it.copy(
                        atributos = emptyList(),
                        cargandoAtributos = false,
                        errorAtributos = error.mensaje.ifBlank { "No se pudieron cargar las especificaciones." },
                        atributosCargados = false
                    )
                }
            }
        ) {
            val propedades = repository.listarPropiedadesFinales(catId)
            // A product being created has no saved values, so only the category's properties are
            // merged; otherwise the product's stored values are fetched and merged.
            if (e.creando) mezclarAtributos(
                propedades,
                emptyList()
            ) else mezclarAtributos(
                propedades,
                repository.listarValoresPropiedad(productoId)
            )
        }
    }

    fun actualizarAtributo(
        propiedadId: Long,
        cambio: (AtributoEdicion) -> AtributoEdicion
    ) {
        // Without an edit in progress the state is left unchanged.
        _uiState.update { estado ->
            estado.edicionProducto?.let { e ->
                estado.copy(
                    edicionProducto = e.copy(
                        error = null,
                        atributos = e.atributos.map {
                            if (it.propiedadId == propiedadId) cambio(
                                it
                            ) else it
                        }
                    )
                )
            } ?: estado
        }
    }

    fun elegirDepartamentoEdicion(d: DepartamentoFiltroResponse) {
        val actual = _uiState.value.edicionProducto?.form ?: return
        // Picking the current department is a no-op and keeps the category; any other choice
        // clears it.
        if (actual.departamentoId == d.id) return
        actualizarFormProducto {
            it.copy(
                departamentoId = d.id,
                categoriaId = null
            )
        }
    }


    fun restaurarUnidadEdicion() {
        val o = _uiState.value.edicionProducto?.original ?: return
        actualizarFormProducto { it.copy(unidadId = o.unidadId) }
    }

    fun restaurarDepartamentoEdicion() {
        val o = _uiState.value.edicionProducto?.original ?: return
        actualizarFormProducto {
            it.copy(
                departamentoId = o.departamentoId,
                categoriaId = o.categoriaId
            )
        }
    }

    /**
     * Department and category are restored together, keeping the pair consistent.
     */
    fun restaurarCategoriaEdicion() {
        val o = _uiState.value.edicionProducto?.original ?: return
        actualizarFormProducto {
            it.copy(
                departamentoId = o.departamentoId,
                categoriaId = o.categoriaId
            )
        }
    }
}
