package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto.ValidarStockItemRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto.ValidarStockRequest

import java.util.concurrent.CancellationException

/**
 * Compuerta de stock ante VENTA.
 *
 * Devuelve:
 *  - `emptyList()` si no hay faltantes o el nivel de inventario no bloquea la venta sin stock.
 *  - lista de [FaltanteStock] si se debe bloquear.
 *  - `null` si la validacion no se pudo hacer (sin red u otro error).
 */
class ValidadorStockVenta(
    private val repository: InventarioRepository,
    private val sessionManager: SessionManager
) {
    suspend fun validar(lineas: List<LineaStockVenta>): List<FaltanteStock>? {
        val nivel = sessionManager.nivelInventario.value
        // Si el nivel no bloquea la venta sin stock, no se valida nada.
        if (!nivel.bloqueaVentaSinStock) return emptyList()
        // Agrupa por producto.
        val porProducto = lineas
            .filter { it.controlaStock && it.productoId > 0 && it.cantidadBase.signum() > 0 }
            .groupBy { it.productoId }
        // Lines without stock control, positive id or positive quantity never block.
        if (porProducto.isEmpty()) return emptyList()

        // Lines of one product are summed so the server checks the total; e.g. 2 and 3 units of
        // product 7 become one item of 5.
        val items = porProducto.map { (productoId, ls) ->
            ValidarStockItemRequest(productoId, ls.fold(Decimal.ZERO) { acc, l -> acc.mas(l.cantidadBase) })
        }
        val request = ValidarStockRequest(
            items = items
        )

        // A failure returns null rather than empty, so callers can tell it from a pass.
        return try {
            val resultado = repository.validarStock(request)
            if (resultado.todoSuficiente) {
                emptyList()
            } else {
                // Each shortage is linked to all sale lines of its product; a product absent from
                // the request gets no lines and an id-based name.
                resultado.faltantes.map { f ->
                    val origenes = porProducto[f.productoId].orEmpty()
                    val nombre = origenes.firstOrNull()?.nombre ?: "Producto #${f.productoId}"
                    FaltanteStock(
                        productoId = f.productoId,
                        nombre = nombre,
                        cantidadSolicitada = f.cantidadSolicitada,
                        cantidadDisponible = f.cantidadDisponible,
                        origenes = origenes
                    )
                }
            }
        } catch (e: CancellationException) {
            // No tragar la cancelacion de coroutine.
            throw e
        } catch (e: Exception) {
            // Sin red u otro error: la validacion no se pudo hacer.
            null
        }
    }
}
