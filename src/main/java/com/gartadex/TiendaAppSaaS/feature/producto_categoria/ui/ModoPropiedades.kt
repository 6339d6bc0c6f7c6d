/*
 * Enumerates two modes, LISTA and AGREGAR, for handling a category's properties.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

enum class ModoPropiedades { LISTA, AGREGAR }
