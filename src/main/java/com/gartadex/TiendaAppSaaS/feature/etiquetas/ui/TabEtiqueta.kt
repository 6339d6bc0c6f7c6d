/*
 * Three TabEtiqueta constants, each carrying its own fixed label text.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

enum class TabEtiqueta(val label: String) { PLANTILLA("Plantilla"), TAMANO("Tamaño"), HOJA("Hoja") }
