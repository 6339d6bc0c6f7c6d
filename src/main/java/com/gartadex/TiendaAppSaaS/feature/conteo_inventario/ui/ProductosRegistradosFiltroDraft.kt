/*
 * Immutable filter selection: a view, separate orderings for grouped and record lists, and two
 * nullable ids.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoItemsOrden
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosOrden
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosVista

/**
 * No field has a default, so each caller passes all five values.
 */
data class ProductosRegistradosFiltroDraft(
    val vista: ConteoRegistrosVista,
    val ordenAgrupado: ConteoItemsOrden,
    val ordenRegistros: ConteoRegistrosOrden,
    val bodegaId: Long?,
    val usuarioEmpresaId: Long?
)
