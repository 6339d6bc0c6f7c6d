package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * configuracionVentas defaults to null, so the view model can be built without it. The sales tiers
 * (escalones) then stay at their CombosUiState defaults.
 */
class CombosViewModel @Inject constructor(
    private val repository: ComboRepository,
    private val unidadRepository: UnidadMedidaRepository,
    // Opcional: si falta, no se carga la configuración de ventas.
    private val configuracionVentas: ConfiguracionVentasRepository? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(CombosUiState())

    /**
     * True while a configuration load is running or has succeeded. It is reset only by a failure.
     */
    private var configuracionCargada = false

    // Se incrementa en cada carga de edición; permite descartar respuestas de cargas anteriores.
    private var edicionGeneracion = 0

    /**
     * Loads the combo detail and the unit catalog together for editing. If the catalog fails, an
     * empty list is used, so the combo's unit label falls back to the detail's unidadMedidaNombre
     * and level unit labels stay "".
     */
    private fun cargarEdicion(id: Long) {
        edicionGeneracion += 1
        // The generation is captured before the request starts so that onError can tell whether a
        // newer cargarEdicion call has begun since.
        val generacion = edicionGeneracion
        ejecutarOperacion(
            operacion = "edicionCombo",
            limpiarErrorPrevio = false,
            bloque = {
                val detalle = repository.obtenerDetalle(id)
                // Un fallo al listar unidades no impide editar el combo.
                val unidades = runCatching { unidadRepository.listarParaCombo() }.getOrElse {
                    // runCatching also catches CancellationException, so it is rethrown here;
                    // otherwise a cancelled load would carry on as if the unit list were simply
                    // empty.
                    if (it is CancellationException) throw it
                    emptyList()
                }
                detalle to unidades
            },
            onSuccess = { (detalle, unidades) ->
                _uiState.update { it.copy(form = formDesde(combo = detalle, unidades = unidades)) }
                // Resuelve la foto de cada producto por su id.
                detalle.componentes.forEach { c ->
                    resolverFoto(c.productoId) { url ->
                        _uiState.update { el ->
                            el.copy(form = el.form.copy(componentes = el.form.componentes.map { comp ->
                                if (comp.productoId == c.productoId && comp.presentacionId == null) comp.copy(imagenUrl = url) else comp
                            }))
                        }
                    }
                }
                detalle.niveles.forEach { nivel ->
                    nivel.figuras.forEach { fig ->
                        resolverFoto(fig.productoId) { url ->
                            _uiState.update { el ->
                                el.copy(form = el.form.copy(niveles = el.form.niveles.map { niv ->
                                    if (niv.referenciaServidor == nivel.id) niv.copy(figuras = niv.figuras.map { f ->
                                        if (f.productoId == fig.productoId && f.presentacionId == null) f.copy(imagenUrl = url) else f
                                    }) else niv
                                }))
                            }
                        }
                    }
                }
                // Portada del combo.
                resolverFoto("combo", detalle.urlImagenFull ?: detalle.urlImagen) { url ->
                    _uiState.update { it.copy(form = it.form.copy(imagenUrl = url)) }
                }
            },
            onError = { e ->
                // PLAN_LIMIT_EXCEEDED abre el diálogo de error del plan.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                // Si el combo no carga, se sale del modo edición, solo si esta
                // carga sigue siendo la vigente.
                if (generacion == edicionGeneracion) {
                    // Leaving edit mode happens only for the current generation, so a stale
                    // failure cannot close a form that a newer load has already filled. A blank
                    // backend message is replaced by a fixed text.
                    updateForm {
                        it.copy(
                            modoEdicion = false,
                            errorFormulario = e.mensaje.ifBlank { "No se pudo cargar el combo" }
                        )
                    }
                }
            }
        )
    }

    /** Etiqueta legible de una unidad del catálogo. */
    private fun labelUnidad(u: UnidadMedidaComboResponse): String =
        u.nombre ?: u.abreviatura ?: u.codigoSistema ?: "Unidad"

    /**
     * Mapea el detalle (con `componentes` y `niveles`) a un [ComboFormState]
     * poblado para edición.
     */
    internal fun formDesde(
        combo: ComboDetalleResponse,
        unidades: List<UnidadMedidaComboResponse>,
        urls: Map<Long, String> = emptyMap()
    ): ComboFormState {
        // Etiqueta de la unidad con ese id en el catálogo; "" si no la encuentra.
        fun etiquetaUnidad(id: Long?): String =
            unidades.firstOrNull { it.id == id }?.let { labelUnidad(it) }.orEmpty()

        // Raw values are normalised for the form. A unidadMedidaId of 0 or less becomes null, and
        // a precioVenta of 0 becomes null. Dates keep only their first 10 characters, so an ISO
        // timestamp with a time part keeps just its yyyy-MM-dd date. Each level gets localId
        // "srv-<id>", for example id 7 gives "srv-7", and referenciaServidor keeps the server id
        // that photo updates match on. Photos start from urls, which is empty by default, and are
        // filled in later by resolverFoto.
        return ComboFormState(
            tipoCombo = combo.tipoCombo,
            nombre = combo.nombre,
            nombreFacturacion = combo.nombreFacturacion ?: "",
            codigoInterno = combo.codigoInterno,
            unidadMedidaId = combo.unidadMedidaId?.takeIf { it > 0L },
            // Etiqueta desde el catálogo de unidades; si no la resuelve, la que trae el detalle.
            unidadMedidaNombre = etiquetaUnidad(combo.unidadMedidaId)
                .ifBlank { combo.unidadMedidaNombre.orEmpty() },
            cantidadMinimaGranel = formatoCantidad(combo.cantidadMinimaVenta ?: 1.0),
            etiqueta = combo.etiqueta,
            descripcion = combo.descripcion.orEmpty(),
            codigoBarras = combo.codigoBarras.orEmpty(),
            // Un precio de 0 se trata como "sin precio": el formulario se abre vacío.
            precioVentaCentavos = combo.precioVenta?.let(::aCentavos)?.takeIf { it > 0L },
            // Liquidación: el descuento llega como decimal y se pasa a centavos.
            permitirDescuento = combo.permitirDescuento,
            precioDescuentoCentavos = combo.precioDescuento?.let(::aCentavos),
            fechaInicio = combo.fechaInicio?.take(10),
            fechaFin = combo.fechaFin?.take(10),
            componentes = combo.componentes.map { c ->
                ComboComponenteForm(
                    productoId = c.productoId,
                    presentacionId = c.presentacionId,
                    nombre = c.nombreProducto ?: "Producto #${c.productoId}",
                    presentacionNombre = c.nombrePresentacion,
                    factorConversion = c.factorConversion ?: 1.0,
                    imagenUrl = urls[c.productoId],
                    costoReferencia = c.costoReferencia.aDouble(),
                    precioReferencia = c.precioReferencia.aDouble(),
                    stockActual = c.stockActual ?: 0.0,
                    cantidadMaxima = null,
                    cantidad = c.cantidad
                )
            },
            niveles = combo.niveles.map { n ->
                NivelForm(
                    localId = "srv-${n.id}",
                    referenciaServidor = n.id,
                    nombre = n.nombre,
                    nombreUnidadMedidaId = n.nombreUnidadMedidaId,
                    unidadMedidaRepartoId = n.unidadMedidaRepartoId,
                    // Etiqueta de la unidad de reparto desde el catálogo ya cargado.
                    nombreUnidadMedida = etiquetaUnidad(n.unidadMedidaRepartoId),
                    topeCantidad = formatoCantidad(n.topeCantidad),
                    cantidadMinima = formatoCantidad(n.cantidadMinima),
                    precioVentaCentavos = aCentavos(n.precioVenta),
                    pesoPlano = n.pesoPlano,
                    figuras = n.figuras.map { f ->
                        FiguraForm(
                            productoId = f.productoId,
                            presentacionId = f.presentacionId,
                            nombre = f.nombreProducto ?: "Producto #${f.productoId}",
                            presentacionNombre = f.nombrePresentacion,
                            unidadCoincidePadre = f.unidadCoincide,
                            costoReferencia = f.precioReferencia.aDouble(),
                            imagenUrl = urls[f.productoId],
                            factorMultiplicacion = f.cantidadDefault
                        )
                    }
                )
            },
            // Portada versionada que trae el detalle.
            imagenUrl = combo.urlImagenFull,
            unidades = unidades
        )
    }

    // Valor numérico del decimal; 0.0 si es nulo o no se puede leer.
    private fun Decimal?.aDouble(): Double =
        this?.toString()?.toDoubleOrNull() ?: 0.0

    /**
     * Loads the sales configuration at most once per view model while it succeeds. It does nothing
     * when no ConfiguracionVentasRepository was injected, and a failure clears the flag so a later
     * call can retry.
     */
    private fun cargarConfiguracion() {
        val repo = configuracionVentas ?: return
        if (configuracionCargada) return
        // The flag is set before the operation launches, so a second call made while the first is
        // still in flight returns early instead of starting a duplicate load.
        configuracionCargada = true
        ejecutarOperacion(
            operacion = "configuracionVentasCombo",
            limpiarErrorPrevio = false,
            bloque = { repo.cargarConfiguracionBloque() },
            onSuccess = { configuracion ->
                _uiState.update { it.copy(escalones = configuracion.escalones) }
            },
            onError = {
                // Permite reintentar la carga más adelante.
                configuracionCargada = false
            }
        )
    }

}
