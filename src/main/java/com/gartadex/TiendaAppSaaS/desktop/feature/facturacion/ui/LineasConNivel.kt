package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario

/**
 * Reúne las líneas del carrito con su nivel de inventario actual en un par.
 */
internal suspend fun lineasConNivel(
    lineas: List<Pair<Long, String>>,
    nivel: NivelInventario,
): Pair<List<Pair<Long, String>>, NivelInventario> = lineas to nivel
