package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import kotlinx.coroutines.flow.MutableStateFlow

class ProductoViewModel : BaseViewModel() {

    private val _uiState: MutableStateFlow<ProductoUiState> = MutableStateFlow(ProductoUiState())

    @Suppress("UNCHECKED_CAST")
    fun cargarCatalogoEdicion(catalogo: CatalogoEdicion, forzar: Boolean = false) {
        // Without an edit in progress there is nowhere to store the list, so nothing is requested.
        val edicionProducto = _uiState.value.edicionProducto ?: return
        val e = edicionProducto
        // A catalogue already loading is not requested again, even with forzar.
        if (catalogo in e.catalogosCargando) return
        val departamentoId = e.form?.departamentoId
        val yaEsta = when (catalogo) {
            CatalogoEdicion.DEPARTAMENTOS -> e.departamentos.isNotEmpty()
            // Categories count as loaded only for the department they were fetched for, so
            // changing the department triggers a reload.
            CatalogoEdicion.CATEGORIAS -> e.categoriasDepartamentoId == departamentoId
                    && e.categorias.isNotEmpty()
            CatalogoEdicion.MARCAS -> e.marcas.isNotEmpty()
            CatalogoEdicion.PROVEEDORES -> e.proveedores.isNotEmpty()
        }
        // forzar reloads data already present but still respects the loading and department checks
        // below.
        if (yaEsta && !forzar) return
        if (catalogo == CatalogoEdicion.CATEGORIAS && departamentoId == null) return

        // The product id and departamentoId are captured now, so the callbacks apply the result
        // with the values that issued the request.
        val id = e.productoId
        // Marca el catálogo como en carga antes de pedirlo
        actualizarEdicionSi(id) { it.copy(catalogosCargando = it.catalogosCargando + catalogo) }

        ejecutarOperacion(
            mostrarCargando = false,
            clave = "catalogoEdicion",
            onExito = { lista: List<Any> ->
                actualizarEdicionSi(id) {
                    when (catalogo) {
                        // These casts assume obtenerCatalogoEdicion returns elements of the type
                        // matching catalogo.
                        CatalogoEdicion.DEPARTAMENTOS ->
                            it.copy(departamentos = lista as List<DepartamentoFiltroResponse>)
                        CatalogoEdicion.CATEGORIAS -> it.copy(
                            categorias = lista as List<CategoriaFiltroResponse>,
                            categoriasDepartamentoId = departamentoId
                        )
                        CatalogoEdicion.MARCAS ->
                            it.copy(marcas = lista as List<MarcaComboResponse>)
                        CatalogoEdicion.PROVEEDORES -> it.copy(
                            proveedores = lista as List<ProveedorSelectorResponse>,
                            proveedoresCargados = true
                        )
                    }
                }
            },
            onError = { er: BackendException ->
                actualizarEdicionSi(id) {
                    // A 403 gets a fixed permission message, and a blank backend message falls
                    // back to a generic one.
                    val mensaje = if (er.statusCode == 403) {
                        "No tienes permiso para ver esta lista."
                    } else {
                        er.mensaje.ifBlank { "No se pudo cargar la lista." }
                    }
                    it.copy(catalogosError = it.catalogosError + (catalogo to mensaje))
                }
            },
            onFinalmente = {
                actualizarEdicionSi(id) { it.copy(catalogosCargando = it.catalogosCargando - catalogo) }
            }
        ) {
            obtenerCatalogoEdicion(catalogo, departamentoId)
        }
    }

}
