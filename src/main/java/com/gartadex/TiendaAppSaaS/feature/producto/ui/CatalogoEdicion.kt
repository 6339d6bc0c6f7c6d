/*
 * Four constants, one per catalog: DEPARTAMENTOS, CATEGORIAS, MARCAS and PROVEEDORES.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

enum class CatalogoEdicion { DEPARTAMENTOS, CATEGORIAS, MARCAS, PROVEEDORES }
