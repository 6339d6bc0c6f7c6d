package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Both optional dependencies may be null. Without preferencias, view choices stay in state only.
 * Without configuracionVentasRepository, the sales configuration is never loaded.
 */
class ProductoViewModel(
    private val repository: ProductoRepository,
    private val preferencias: PreferenciasListado?,
    private val configuracionVentasRepository: ConfiguracionVentasRepository?
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    // Generaciones de las cargas extra: una respuesta cuya generación ya no es
    // la vigente pertenece a un producto reemplazado y se descarta.
    private var extrasGeneracion = 0
    private var bitacoraGeneracion = 0

    private var configuracionCargada = false  // guarda contra lecturas dobles

    private fun cargarConfiguracionVentas() {
        // With no repository this returns before touching the flag, so configuracionCargada stays
        // false.
        val repo = configuracionVentasRepository ?: return
        if (configuracionCargada) return
        // The flag is set before the request returns, so a second call while the first is in
        // flight returns early instead of reading again.
        configuracionCargada = true
        ejecutarOperacion(
            prendido = false,
            operacionKey = "configuracionVentas",
            invocar = { repo.obtener() },
            onSuccess = { config ->
                _uiState.update {
                    it.copy(configuracionVentas = config)
                }
            },
            // Permite reintentar la carga en la siguiente llamada.
            onFailure = { configuracionCargada = false }
        )
    }

    // Cierra el detalle completo e invalida las cargas extra en curso, para que
    // sus respuestas tardías se descarten.
    fun cerrarDetalleCompleto() {
        // Bumping both counters makes every pending callback see a newer value and drop its
        // result. The loading flags are reset directly below, since stale onFinally callbacks will
        // not clear them.
        extrasGeneracion++
        bitacoraGeneracion++
        _uiState.update {
            it.copy(
                productoSeleccionado = null,
                editandoPropiedadId = null,
                listadoValoresProductoId = null,
                historialCostosCargando = false,
                movimientosProductoId = null,
                movimientosCargando = false,
                movimientosErrorMessage = null,
                avisoDetalle = null,
                avisoPresentacion = null
            )
        }
    }

    // Guarda en estado y preferencias la vista y el orden elegidos para el
    // listado de presentaciones.
    fun setVistaPresentaciones(vista: String, orden: String) {
        _uiState.update {
            it.copy(
                vistaPresentaciones = vista,
                modoOrdenPresentaciones = orden
            )
        }
        // State is updated synchronously first; persisting runs afterwards in viewModelScope and
        // is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            preferencias?.guardarVistaPresentaciones(vista, orden)
        }
    }

    // Carga las propiedades del producto y, si el usuario puede ver costos, su
    // historial de costos. La generación descarta las respuestas de un
    // producto ya reemplazado.
    private fun cargarExtras(id: Long) {
        // Both requests below capture this same generation. A later cargarExtras or
        // cerrarDetalleCompleto discards the properties and the history responses together.
        extrasGeneracion++
        val generacion = extrasGeneracion
        ejecutarOperacion(
            operacionKey = "propiedadesProducto",
            prendido = false,
            invocar = { repository.listarValoresPropiedad(id) },
            onSuccess = { ok ->
                if (generacion == extrasGeneracion) {
                    _uiState.update {
                        it.copy(
                            propiedadesProducto = ok,
                            propiedadesProductoCargando = false,
                            propiedadesProductoError = null
                        )
                    }
                }
            },
            onFailure = { e ->
                if (generacion == extrasGeneracion) {
                    _uiState.update {
                        it.copy(propiedadesProductoCargando = false, propiedadesProductoError = e.message)
                    }
                }
            },
        )
        // Without cost permission the history is neither cleared nor requested, so its previous
        // state fields are left as they were.
        if (!puedeVerCostos) return
        // historialProductoId is nulled while loading and set again only on success. A repeat call
        // for the same id during a pending load, or after a failed one, therefore starts from an
        // empty list.
        _uiState.update {
            it.copy(
                // El historial en caché solo se conserva si es de este mismo producto.
                historialCostos = if (it.historialProductoId != id) {
                    emptyList()
                } else {
                    it.historialCostos
                },
                historialProductoId = null,
                historialCostosCargando = true
            )
        }
        ejecutarOperacion(
            operacionKey = "historialCostosProducto",
            prendido = false,
            invocar = { repository.historialCostos(id, 5) },
            onSuccess = { ok ->
                if (generacion == extrasGeneracion) {
                    _uiState.update {
                        it.copy(
                            historialCostos = ok,
                            historialProductoId = id
                        )
                    }
                }
            },
            onFailure = {
                if (generacion == extrasGeneracion) {
                    // After a failure the list is empty and historialProductoId stays null, so the
                    // next load never reuses this result.
                    _uiState.update { it.copy(historialCostos = emptyList()) }
                }
            },
            onFinally = {
                if (generacion == extrasGeneracion) {
                    // Only the current generation clears the loading flag. A stale finally must
                    // not end the spinner of a newer load.
                    _uiState.update { it.copy(historialCostosCargando = false) }
                }
            },
        )
    }

    // Lectura y limpieza de los avisos de listado, detalle y presentación.
    private val ProductoUiState.avisoListadoActual get() = avisoListado

    private fun ProductoUiState.limpiarAvisoListado() = copy(
        avisoListado = null,
    )

    private val ProductoUiState.avisoDetalleActual get() = avisoDetalle

    private fun ProductoUiState.limpiarAvisoDetalle() = copy(
        avisoDetalle = null,
    )

    private val ProductoUiState.avisoPresentacionActual get() = avisoPresentacion

    private fun ProductoUiState.limpiarAvisoPresentacion() = copy(
        avisoPresentacion = null,
    )

    // Rellena el código de barras de la presentación con un EAN-13 generado.
    private fun PresentacionForm.generarCodigoBarrasPresentacion() = copy(
        codigoBarras = generarEan13(),
    )

    // Vacía los atributos cargados y su estado de carga.
    private fun EdicionProducto.limpiarAtributos() = copy(
        atributos = emptyList(),
        valoresAtributos = emptyList(),
        atributosCategoriaId = null,
        atributosCargando = false,
        atributosError = null,
        atributosCargados = false,
    )

    // Marca el inicio de la carga de atributos de la categoría indicada.
    private fun EdicionProducto.iniciarCargaAtributos(
        categoriaId: Long,
    ) = copy(
        atributosCategoriaId = categoriaId,
        atributosCargando = true,
        atributosError = null,
    )

    // Al elegir otro departamento se descarta la categoría elegida.
    private fun ProductoEdicionForm.elegirDepartamento(
        d: DepartamentoFiltroResponse,
    ) = copy(
        departamentoId = d.id,
        departamentoNombre = d.nombre,
        categoriaId = null,
        categoriaNombre = "",
    )

    private fun ProductoEdicionForm.restaurarUnidad(
        o: ProductoEdicionForm,
    ) = copy(
        unidadId = o.unidadId,
        unidadNombre = o.unidadNombre,
        unidadAbreviatura = o.unidadAbreviatura,
    )

    // Restaura el departamento original junto con su categoría.
    private fun ProductoEdicionForm.restaurarDepartamento(
        o: ProductoEdicionForm,
    ) = copy(
        departamentoId = o.departamentoId,
        departamentoNombre = o.departamentoNombre,
        categoriaId = o.categoriaId,
        categoriaNombre = o.categoriaNombre,
    )

    // Restaura la categoría original solo si el departamento actual es el original.
    private fun ProductoEdicionForm.restaurarCategoria(
        o: ProductoEdicionForm,
    ) = if (departamentoId == o.departamentoId) {
        // Restoring the original category under a different department would pair a category with
        // a department it was not chosen for, so the form is returned unchanged.
        copy(
            categoriaId = o.categoriaId,
            categoriaNombre = o.categoriaNombre,
        )
    } else {
        this
    }

    // Marca el catálogo como en carga y descarta su error anterior.
    private fun EdicionProducto.marcarCatalogoCargando(catalogo: CatalogoEdicion) = copy(
        catalogosCargando = catalogosCargando + catalogo,
        catalogosError = catalogosError - catalogo,
    )

    // Adjunta los errores al formulario y avanza el token de error.
    private fun EdicionProducto.aplicarErrores(
        form: ProductoEdicionForm,
        errores: ProductoEdicionErrores,
    ) = copy(
        formProducto = form.copy(errores = errores),
        errorToken = errorToken + 1,
    )
}
