package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboConComponentesLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl

class FacturacionViewModel(
    private val combosRepo: ComboSyncRepositoryImpl?,
) : BaseViewModel() {

    // Convierte los combos locales en modelos de UI; cada producto se carga
    // una sola vez a través de la caché.
    internal suspend fun mapearCombos(
        combos: List<ComboConComponentesLocal>,
    ): List<ComboUiModel> {
        // Without a repository no combos are mapped at all, so the caller gets an empty list
        // rather than combos with placeholder data.
        val repo = combosRepo ?: return emptyList()
        // Shared by stock, component and figure lookups across every combo in this call, so a
        // product used in several places is loaded once; it is rebuilt on each call.
        val cacheProductos = mutableMapOf<Long, ProductoUiModel>()
        return combos.map { cc ->
            val c = cc.combo
            // Only the exact value "ABIERTO" marks an open combo; any other value is treated as
            // closed.
            val esAbierto = c.tipo == "ABIERTO"
            val inventario = nivelInventario

            // Stock del combo: solo aplica a combo cerrado y si el nivel
            // de inventario lo muestra.
            val stockDisponible = if (esAbierto || !nivelInventario.muestraExistencia) null
                else combosQueAlcanzan(cc) { id -> mapearCombosProducto(cacheProductos, this, id) }

            // Sorting by product id keeps the component order stable regardless of storage order.
            val componentesUi = cc.componentes
                .sortedBy { it.productoId }
                .map { comp ->
                    val p = mapearCombosProducto(cacheProductos, this, comp.productoId)
                    // A product that cannot be loaded still shows, e.g. id 42 becomes "Producto
                    // #42".
                    val nombre = p?.nombre ?: "Producto #${comp.productoId}"
                    val presNombre = comp.presentacionId?.let { pid ->
                        p?.presentaciones?.firstOrNull { it.id == pid }?.nombre
                    }
                    ComboComponenteUiModel(
                        productoId = comp.productoId,
                        productoNombre = nombre,
                        cantidad = comp.cantidad,
                        urlImagenThumb = p?.urlImagenThumb,
                        presentacionNombre = presNombre,
                    )
                }

            // Los niveles solo aplican a combos abiertos.
            val nivelesUi = if (!esAbierto) {
                // A closed combo drops any stored levels.
                emptyList()
            } else {
                // Levels are listed from the smallest minimum quantity upward.
                cc.niveles.sortedBy { it.cantidadMinima }.map { n ->
                    val figuras = repo.figuras(n)
                        .sortedBy { it.productoId }
                        .map { f ->
                            val p = mapearCombosProducto(cacheProductos, this, f.productoId)
                            // If the presentation is not found, both its name and unit
                            // abbreviation stay null.
                            val pres = p?.presentaciones?.firstOrNull { it.id == f.presentacionId }
                            ComboFiguraUiModel(
                                productoId = f.productoId,
                                presentacionId = f.presentacionId,
                                productoNombre = p?.nombre ?: "Producto #${f.productoId}",
                                presentacionNombre = pres?.nombre,
                                urlImagenThumb = p?.urlImagenThumb,
                                nombreFacturacion = p?.nombreFacturacion?.takeIf { it.isNotBlank() },
                                cantidadDefault = f.cantidadDefault,
                                unidadAbreviatura = pres?.unidadAbreviatura,
                            )
                        }
                    ComboNivelUiModel(
                        id = n.id,
                        nombre = n.nombre,
                        precioVenta = n.precioVenta,
                        topeCantidad = n.topeCantidad,
                        cantidadMinima = n.cantidadMinima,
                        pesoPlano = n.pesoPlano,
                        figuras = figuras,
                    )
                }
            }

            ComboUiModel(
                id = c.id,
                codigoInterno = c.codigoInterno,
                nombre = c.nombre,
                precioVenta = c.precioVenta,
                urlImagenThumb = c.urlImagenThumb,
                cantidadMinimaVenta = c.cantidadMinimaVenta,
                unidadMedidaNombre = c.unidadMedidaNombre,
                nivelInventario = inventario,
                stockDisponible = stockDisponible,
                componentes = componentesUi,
                esAbierto = esAbierto,
                precioDesde = c.precioDesde,
                niveles = nivelesUi,
            )
        }
    }
}
