package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.FiguraNivelRequest
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.request.NivelComboRequest
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class CombosViewModel(
    private val repository: ComboRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(CombosUiState())

    private suspend fun subirImagen(id: Long, imagen: ImagenComboPendiente, reemplazar: Boolean) {
        try {
            // Image preparation runs on Dispatchers.Default; a null result skips the upload
            // without any message.
            val (full, thumb) = withContext(Dispatchers.Default) { subirImagenBloque(imagen) }
                ?: return
            repository.subirImagen(id, reemplazar, full, thumb)
        } catch (e: CancellationException) {
            throw e
        } catch (e: BackendException) {
            // A blank backend message shows nothing, so the upload failure passes silently.
            e.mensaje.takeIf { it.isNotBlank() }?.let { avisar(OverlayMessages.errorOperacion(it)) }
        }
    }

    private var edicionGeneracion = 0

    private fun terminarGuardado(id: Long, page: Int) {
        edicionGeneracion++ // invalida cualquier detalle que estuviera en vuelo
        _uiState.update {
            it.copy(
                pestana = ComboPanelMode.DETALLE,
                form = it.form.copy(saving = false),
                selectedId = id,
            )
        }
        // The detail reload starts after the generation bump, so older in-flight loads are already
        // invalid.
        cargarDetalle(id, false)
        cargar(page) // refresca el panel
    }

    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        // A plan-limit error also opens a dialog, in addition to the form error and the overlay
        // below.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        val msg = e.mensaje.takeIf { it.isNotBlank() } ?: porDefecto
        updateForm {
            it.copy(
                saving = false,
                generalError = msg,
                importandoImagen = false,
                imagenError = null,
            )
        }
        avisar(OverlayMessages.errorOperacion(msg))
    }

    private fun decimalDe(v: Double): Decimal = Decimal(formatoCantidad(v))

    /**
     * Call only after validarForm passes: a null name or unit id throws here. Missing tope or
     * price is sent as 0, and orden is the 1-based list position.
     */
    private fun construirNiveles(f: ComboFormState) = f.niveles.mapIndexed { i, n ->
        NivelComboRequest(
            id = n.serverId,
            nombreUnidadMedidaId = n.nombreUnidadMedidaId!!,
            unidadRepartoId = n.unidadRepartoId!!,
            cantidadTope = decimalDe(n.topeCantidad ?: 0.0),
            cantidadMinima = decimalDe(n.cantidadMinima),
            precioVenta = centavosADecimal(n.precioVentaCents ?: 0L),
            pesoPlano = n.pesoPlano,
            orden = i + 1,
            figuras = n.figuras.mapIndexed { j, f2 ->
                FiguraNivelRequest(
                    productoId = f2.productoId,
                    presentacionId = f2.presentacionId,
                    cantidadDefault = decimalDe(f2.cantidadDefault),
                    orden = j + 1,
                )
            },
        )
    }

    private fun validarForm(f: ComboFormState): ComboFormState {
        val nombre = if (f.nombre.isBlank()) "El nombre es obligatorio" else null
        val unidad = if (!f.esSurtido && f.unidadMedidaId == null) "Selecciona una unidad de medida" else null
        if (f.esSurtido) {
            val niveles = f.niveles.map { n ->
                n.copy(
                    nombreError = if (n.nombreUnidadMedidaId == null) "Nombre requerido" else null,
                    unidadError = if (n.unidadRepartoId == null) "Unidad requerida" else null,
                    topeError = if ((n.topeCantidad ?: 0.0) <= 0.0) "Cantidad mayor a 0" else null,
                    precioError = if ((n.precioVentaCents ?: 0L) <= 0L) "Precio requerido" else null,
                    figurasError =
                        if (n.figuras.isEmpty()) "Agrega al menos 1 producto" else null,
                )
            }
            val nivelesError =
                when {
                    // An empty level list reports this message, not the per-level review message.
                    f.niveles.isEmpty() -> "Agrega al menos un nivel"
                    niveles.any {
                        it.nombreError != null ||
                            it.unidadError != null ||
                            it.topeError != null ||
                            it.precioError != null ||
                            it.figurasError != null
                    } -> "Revisa los datos de los niveles"
                    else -> null
                }
            // Price and component errors are cleared because an assorted combo takes its prices
            // and products from its levels.
            return f.copy(
                nombreError = nombre,
                unidadError = unidad,
                niveles = niveles,
                precioError = null,
                componentesError = null,
                nivelesError = nivelesError,
            )
        }
        val precio = if ((f.precioVentaCents ?: 0L) <= 0L) "El precio de venta es obligatorio" else null
        val comp =
            when {
                // With fewer than 2 products, the missing-presentation check is not reached.
                f.componentes.size < 2 -> "El combo debe tener al menos 2 productos"
                f.componentes.any { it.presentacionId == null } -> "Vuelve a agregar los productos sin presentación"
                else -> null
            }
        // Levels are not checked for a plain combo, so any earlier levels error is cleared.
        return f.copy(
            nombreError = nombre,
            unidadError = unidad,
            precioError = precio,
            componentesError = comp,
            nivelesError = null,
        )
    }
}
