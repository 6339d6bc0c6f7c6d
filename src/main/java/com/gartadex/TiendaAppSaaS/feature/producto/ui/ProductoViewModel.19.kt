package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
class ProductoViewModel(
    private val repository: ProductoRepository,
    private val unidadesRepository: UnidadMedidaRepository? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())
    /**
     * Bumped on every units load. A callback applies its result only if its own number is still
     * the latest.
     */
    private var unidadesGeneracion = 0

    /**
     * Idempotency key for creating a product. Null means the next create attempt draws a fresh
     * random key.
     */
    private var nuevoProductoKey: String? = null

    private fun crearProducto(e: EdicionProducto, form: ProductoEdicionForm) {
        // The key is reused across retries until the product is created or the editor is closed
        val key = nuevoProductoKey ?: Uuid.random().toString().also { nuevoProductoKey = it }
        // Attribute values are sent only once they have been loaded. Otherwise an empty list goes
        // out. Attributes whose aRequest() gives null are dropped.
        val valores = if (e.atributosCargados) e.atributos.mapNotNull { it.aRequest() } else emptyList()
        actualizarEdicionSi(0L) { it.copy(guardando = true, errorGeneral = null) }
        ejecutarOperacion(
            conCarga = true,
            tag = "crearProducto",
            operacion = { repository.crearProducto(key, form.aCrearRequest(valores), form.codigoAuto) },
            alEjecutar = { creado ->
                nuevoProductoKey = null
                _uiState.update {
                    it.copy(
                        edicionProducto = null,
                        exito = AvisoPresentacion(
                            true,
                            if (form.esServicio) "Servicio creado: ${creado.nombre}"
                            else "Producto creado: ${creado.nombre}",
                        ),
                    )
                }
                refresh()
                seleccionar(creado.id)
            },
            alFallar = { er ->
                val msg = when {
                    // A 403 always gets this fixed text, whatever the server sent.
                    er.statusCode == 403 -> "No tienes permiso para crear productos."
                    er.mensaje.isNotBlank() -> er.mensaje
                    else -> "Error al guardar"
                }
                val campo = campoDelConflicto(msg)
                actualizarEdicionSi(0L) { ed ->
                    val f = ed.form
                        ?: return@actualizarEdicionSi ed.copy(
                            guardando = false,
                            errorGeneral = msg,
                        )
                    // A message not tied to NOMBRE or CODIGO leaves the field errors as they were,
                    // and only errorGeneral shows it.
                    val erroresUi = when (campo) {
                        CampoConflicto.NOMBRE -> f.errores.copy(nombre = msg)
                        CampoConflicto.CODIGO -> f.errores.copy(codigo = msg)
                        null -> f.errores
                    }
                    // errorToken grows only when a field received the error, so the state changes
                    // even if the same message repeats.
                    ed.copy(
                        guardando = false,
                        form = f.copy(errores = erroresUi),
                        errorGeneral = msg,
                        errorToken = if (campo != null) ed.errorToken + 1 else ed.errorToken,
                    )
                }
            },
            alFinalizar = {
                actualizarEdicionSi(0L) { it.copy(guardando = false) }
            },
        )
    }

    fun cerrarEdicionProducto() {
        // Closing is refused while saving, so the key cannot be cleared while its request is still
        // running.
        if (_uiState.value.edicionProducto?.guardando == true) return
        nuevoProductoKey = null
        _uiState.update { it.copy(
            edicionProducto = null,
        ) }
    }

    fun abrirGestor() {
        // The manager opens only while a presentation form exists.
        if (_uiState.value.presentacionForm != null)
            _uiState.update { it.copy(gestorPrecioAbierto = true) }
    }

    fun cerrarGestor() = _uiState.update { it.copy(gestorPrecioAbierto = false) }

    fun actualizarConfigGestor(config: GestorPrecioConfig) =
        _uiState.update { it.copy(gestorPrecioConfig = config) }

    /**
     * Forces the price mode to MANUAL. If formatCentsADecimal gives "12.50", the field gets
     * "12,50".
     */
    fun usarPrecioGestor(cents: Long) {
        actualizarPresentacionForm { f ->
            f.copy(
                presentacionModoPrecio = TipoPrecioProducto.MANUAL,
                presentacionPrecio = formatCentsADecimal(cents).replace(".", ","),
            )
        }
        cerrarGestor()
    }

    /**
     * With no units repository this does nothing. A running load is never restarted, even when
     * forzar is true.
     */
    fun cargarUnidades(forzar: Boolean = false) {
        val repo = unidadesRepository ?: return
        val estado = _uiState.value
        if (estado.unidadesCargando) return
        if (!forzar && estado.unidades.isNotEmpty()) return
        val generacion = ++unidadesGeneracion
        _uiState.update { it.copy(unidadesCargando = true, unidadesError = null) }
        // Results of a load superseded by a newer one are ignored
        ejecutarOperacion(
            conCarga = false,
            tag = "unidadesMedida",
            operacion = { repo.obtenerTodos() },
            alEjecutar = { lista ->
                _uiState.update { current ->
                    if (unidadesGeneracion != generacion) current
                    else current.copy(
                        unidades = lista,
                        unidadesCargando = false,
                    )
                }
                ItemForm.catalogoUnidades = lista
            },
            alFallar = {
                _uiState.update { current ->
                    if (unidadesGeneracion != generacion) current
                    else current.copy(unidadesCargando = false)
                }
            },
            alTerminar = {
                _uiState.update { current ->
                    if (unidadesGeneracion != generacion) current
                    else current.copy(unidadesCargando = false)
                }
            },
        )
    }
}
