/*
 * Adapts a CompraViewModel into a (ProductoConPresentacionesLocal) -> Unit, forwarding the chosen
 * product to seleccionarProductoEnLinea on the bound view model.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SeleccionarProductoEnLineaReference(viewModel: CompraViewModel) :
    FunctionReferenceImpl(1, viewModel, CompraViewModel::class.java, "seleccionarProductoEnLinea", "seleccionarProductoEnLinea(Lcom/gartadex/TiendaAppSaaS/feature/producto/domain/ProductoConPresentacionesLocal;)V", 0),
    (ProductoConPresentacionesLocal) -> Unit {
    override fun invoke(producto: ProductoConPresentacionesLocal) {
        (receiver as CompraViewModel).seleccionarProductoEnLinea(producto)
    }
}
