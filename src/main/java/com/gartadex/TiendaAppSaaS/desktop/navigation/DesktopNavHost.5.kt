package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosScreen
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel

// Opens a product's detail screen directly; every view model is keyed by [clave]
// so each opened detail keeps its own instances.
@Composable
private fun FichaProductoDirecta(
    clave: String,
    productoId: Long,
    migaVolver: String,
    onVolver: () -> Unit,
) {
    // The factory runs only when the store holds nothing under this key, so each Koin instance is
    // fetched once per [clave] and reused across recompositions.
    val vm = viewModel(key = clave) {
        getKoinInstance<ProductoViewModel>()
    }
    // Each suffix must stay distinct from [clave] and from the others, since a shared key would
    // make the store return or replace another type's instance.
    val vmRendimiento = viewModel(key = "$clave-rendimiento") {
        getKoinInstance<ProductoRendimientoViewModel>()
    }
    val vmDepartamento = viewModel(key = "$clave-departamentos") {
        getKoinInstance<DepartamentoViewModel>()
    }
    val vmCategoria = viewModel(key = "$clave-categorias") {
        getKoinInstance<CategoriaViewModel>()
    }
    val vmMarca = viewModel(key = "$clave-marcas") {
        getKoinInstance<MarcaViewModel>()
    }
    val vmUnidadMedida = viewModel(key = "$clave-unidades") {
        getKoinInstance<UnidadMedidaViewModel>()
    }
    // onVolver also serves as the consumed-open handler, and archivosProducto always answers false
    // here.
    ProductosScreen(
        viewModel = vm,
        archivosProducto = { false },
        rendimientoViewModel = vmRendimiento,
        departamentoViewModel = vmDepartamento,
        categoriaViewModel = vmCategoria,
        marcaViewModel = vmMarca,
        unidadMedidaViewModel = vmUnidadMedida,
        productoIdAbrir = productoId,
        onAbrirProductoConsumido = onVolver,
        migaVolver = migaVolver,
    ) { }
}
