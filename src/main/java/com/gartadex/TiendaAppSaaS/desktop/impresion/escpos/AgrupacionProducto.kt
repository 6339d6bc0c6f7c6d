/*
 * Immutable key pairing a department with a category for grouping products.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

data class AgrupacionProducto(val departamento: String, val categoria: String)
