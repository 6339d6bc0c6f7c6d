package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import java.util.concurrent.CancellationException

/**
 * Aplica el combo cargado al form, si esta carga sigue siendo la vigente,
 * junto con las miniaturas de sus productos.
 */
class CargarEdicionUpdate(
    private val ticket: Int,
    private val viewModel: CombosViewModel,
    private val id: Long,
) {
    suspend operator fun invoke(combo: Pair<ComboDetalleResponse, List<UnidadMedidaComboResponse>>) {
        val (dto, unidades) = combo
        // Checked before the thumbnail request, so a superseded load skips that request entirely.
        if (ticket != viewModel.edicionGeneracion) return // otra carga tomo el mando
        // Miniaturas de mejor esfuerzo: ante un error (salvo cancelacion) se usa un mapa vacio.
        val thumbs = viewModel.productoSync?.let { sync ->
            val ids = (dto.componentes.map { it.productoId } +
                dto.niveles.flatMap { n -> n.figuras.map { it.productoId } }).distinct()
            // runCatching catches every Throwable, including cancellation; rethrowing it lets the
            // coroutine stop instead of carrying on with an empty map.
            sync.runCatching { obtenerUrlsThumb(ids) }.getOrElse {
                if (it is CancellationException) throw it
                emptyMap()
            }
        }.orEmpty()
        viewModel.updateForm {
            viewModel.formDesde(dto, unidades, thumbs).copy(
                cargando = true, editandoId = id,
            )
        }
    }
}
